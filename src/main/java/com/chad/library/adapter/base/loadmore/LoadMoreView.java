/*
 * An abstract helper that shows one of three state views in a load-more row. Subclasses supply a
 * layout id and the ids of a loading view, a fail view and an end view. A caller stores an int
 * status with setLoadMoreStatus, and convert later applies that status to a BaseViewHolder. The
 * status is read only when convert runs, so a status change has no effect until the row is bound
 * again.
 */
package com.chad.library.adapter.base.loadmore;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * @des 帮助设置view显示状态
 */
public abstract class LoadMoreView {
    /**
     * Starts at 1, which hides all three views. Values outside 1 to 4 make convert(BaseViewHolder)
     * change nothing.
     */
    private int loadMoreStatus = 1;
    /**
     * Read only by isLoadEndGone(), and only when the end view id is nonzero.
     */
    private boolean loadMoreEndGone = false;

    /**
     * These return ids of views inside the layout from getLayoutId(). The end view id may be 0 to
     * mean there is no end view.
     */
    protected abstract int getLoadingViewId();
    protected abstract int getLoadFailViewId();
    protected abstract int getLoadEndViewId();
    public abstract int getLayoutId();

    /**
     * The boolean goes straight to BaseViewHolder.setGone as its second argument. The three
     * helpers differ only in which id they pass.
     */
    private void visibleLoading(BaseViewHolder helper, boolean visible) {
        helper.setGone(getLoadingViewId(), visible);
    }

    private void visibleLoadFail(BaseViewHolder helper, boolean visible) {
        helper.setGone(getLoadFailViewId(), visible);
    }

    private void visibleLoadEnd(BaseViewHolder helper, boolean visible) {
        int thirdId = getLoadEndViewId();

        // A zero id from getLoadEndViewId() means there is no third view, so it is never touched.
        if (thirdId != 0) {
            helper.setGone(thirdId, visible);
        }

    }

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    /**
     * Any int is accepted without a check.
     */
    public void setLoadMoreStatus(int state) {
        this.loadMoreStatus = state;
    }

    /**
     * All three ids are fetched from the subclass on every call, so the ids are read fresh each
     * time the row is bound.
     */
    public void convert(BaseViewHolder helper) {
        // Exactly one of the views is shown per state: 1 hides all, 2 shows the loading view, 3 the
        // fail view, 4 the end view.
        switch (loadMoreStatus) {
            case 1:
                visibleLoading(helper, false);
                visibleLoadFail(helper, false);
                visibleLoadEnd(helper, false);
                break;
            case 2:
                visibleLoading(helper, true);
                visibleLoadFail(helper, false);
                visibleLoadEnd(helper, false);
                break;
            case 3:
                visibleLoading(helper, false);
                visibleLoadFail(helper, true);
                visibleLoadEnd(helper, false);
                break;
            case 4:
                visibleLoading(helper, false);
                visibleLoadFail(helper, false);
                visibleLoadEnd(helper, true);
                break;
            default:
                break;
        }

    }


    public final boolean isLoadEndGone() {
        // With no end view (getLoadEndViewId() is zero) this is always true and the stored flag is
        // ignored.
        if (getLoadEndViewId() == 0) {
            return true;
        } else {
            return this.loadMoreEndGone;
        }
    }
}
