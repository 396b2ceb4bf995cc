/*
 * Extends the pull-to-refresh list so an adapter wrapper puts each row in a SwipeMenuLayout, with
 * a menu built by the creator. Touch events go first to a shared SwipeTouch, both when
 * intercepting and when handling, so a horizontal drag on a row slides its menu instead of
 * scrolling. Menu button clicks come back through onItemClick with the row's data position, and
 * the listener's return value decides whether the menu stays open.
 */
package com.evleno.cloudsurvey.hybird.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.evleno.cloudsurvey.hybird.callback.ConfirmCallback;

/**
 * 行可左滑露出菜单的 XListView。菜单由 SwipeMenuCreator 建立; 点菜单项回调
 * onMenuItemClick(数据位置, 菜单, 第几项), 返回 false 时收起菜单。
 */
public class SwipeMenuListView extends XListView implements SwipeMenuView.OnItemClick {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * One SwipeTouch tracks the touched row and the open row for the whole list.
	 */
	private final SwipeTouch swipe = new SwipeTouch(this);
	private SwipeMenuCreator creator;
	private OnMenuItemClickListener listener;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator creator) { this.creator = creator; }

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) { this.listener = listener; }

	public void setOnSwipeMenuItemToggleListenner(ConfirmCallback listener) { swipe.setToggleListener(listener); }

	/** 打开第 position 条数据的菜单(该行须在屏幕上) */
	public void openMenu(int position) {
		// Turns a data position into a child index. With one header, first visible position 2 and
		// data position 3, the child is 3 + 1 - 2 = 2. A row that is off-screen gives no
		// SwipeMenuLayout, and nothing happens.
		View v = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		if (v instanceof SwipeMenuLayout) swipe.open((SwipeMenuLayout) v);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Every adapter is wrapped, so rows always come back as SwipeMenuLayout.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting when SwipeTouch claims the event takes it away from the row's children.
		return swipe.onTouch(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swipe.onTouch(ev)) return super.onTouchEvent(ev);
		// When the swipe owns the event, the list still gets a CANCEL copy, which resets its own
		// scroll or press state and PullRefresh's drag state. The copy came from the pool, so it
		// is recycled.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	@Override
	public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
		// With no listener, the menu always closes.
		boolean keepOpen = listener != null && listener.onMenuItemClick(view.getPosition(), menu, index);
		if (!keepOpen) swipe.close(view.layout);
	}

	/** 把每行放进 SwipeMenuLayout */
	private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) { this.adapter = adapter; }

		@Override public ListAdapter getWrappedAdapter() { return adapter; }
		@Override public int getCount() { return adapter.getCount(); }
		@Override public Object getItem(int position) { return adapter.getItem(position); }
		@Override public long getItemId(int position) { return adapter.getItemId(position); }
		@Override public boolean hasStableIds() { return adapter.hasStableIds(); }
		@Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
		@Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
		@Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
		@Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
		@Override public void registerDataSetObserver(DataSetObserver o) { adapter.registerDataSetObserver(o); }
		@Override public void unregisterDataSetObserver(DataSetObserver o) { adapter.unregisterDataSetObserver(o); }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
			// The wrapped adapter is offered the old row's content view for reuse.
			View content = adapter.getView(position, layout == null ? null : layout.content, parent);
			// A new layout and menu are built when there is nothing to reuse or the adapter
			// returned a different view. The creator therefore runs once per newly built row, not
			// once per bind.
			if (layout == null || content != layout.content) {
				SwipeMenu menu = new SwipeMenu(getContext());
				if (creator != null) creator.create(menu);
				SwipeMenuView menuView = new SwipeMenuView(menu);
				menuView.onItemClick = SwipeMenuListView.this;
				layout = new SwipeMenuLayout(content, menuView, null, null);
			} else {
				// A reused row is closed at once, so an open menu doesn't carry over to other
				// data.
				layout.closeMenu();
			}
			// This is the data position, which SwipeMenuView.getPosition reports in clicks.
			layout.setPosition(position);
			return layout;
		}
	}
}
