/*
 * Maps each list item to an int view type through the subclass's getItemType. It also looks up
 * layout ids by int key in a SparseIntArray that each instance keeps.
 */
package com.chad.library.adapter.base.util;

import android.util.SparseIntArray;

import java.util.List;

/**
 * 通过item的类型解析出布局便于通过布局的type进行缓存<br/>
 * feat:解析类型
 */
public abstract class MultiTypeDelegate<T> {

    // 存储itemType
    private SparseIntArray layouts = new SparseIntArray();
    /**
     * Get type of the item at the given position.
     *
     * @param items Data.
     * @param pos Position.
     * @return Item type, or -255 for a null item.
     */
    public final int getDefItemViewType(final List<T> items, final int pos) {
        // The index is not bounds-checked, so pos outside the list throws.
        final T item = items.get(pos);
        // A null item maps to -255 and is never passed to the abstract getItemType(T).
        return null != item ? getItemType(item) : -255;
    }

    /**
     * 获取类型
     *
     * @param data Input data.
     * @return Item type.
     */
    protected abstract int getItemType(T data);

    /**
     * The argument is used as the lookup key, not as a fallback value. For example, with no entry
     * for 7, getLayoutId(7) gives -404.
     */
    public final int getLayoutId(final int defLayout) {
        // Keys missing from the table give -404 rather than the default of zero.
        return layouts.get(defLayout, -404);
    }
}
