package com.chad.library.a.a.b;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * @des 帮助设置view显示状态
 */
public abstract class a {
    /**
     * Starts at 1, so the first view shown is the one from d(). Values outside 1 to 4 make a(BaseViewHolder)
     * change nothing.
     */
    private int a = 1;
    private boolean b = false;

    protected abstract int d();
    protected abstract int e();
    protected abstract int f();
    public abstract int c();

    private void a(BaseViewHolder helper, boolean visible) {
        helper.setGone(d(), visible);
    }

    private void b(BaseViewHolder helper, boolean visible) {
        helper.setGone(e(), visible);
    }

    private void c(BaseViewHolder helper, boolean visible) {
        int thirdId = f();

        // A zero id from f() means there is no third view, so it is never touched.
        if (thirdId != 0) {
            helper.setGone(thirdId, visible);
        }

    }

    public int a() {
        return a;
    }

    public void a(int state) {
        this.a = state;
    }

    public void a(BaseViewHolder helper) {
        // Exactly one of the views is shown per state: 1 hides all, 2 shows d(), 3 shows e(), 4
        // shows f().
        switch (a) {
            case 1:
                a(helper, false);
                b(helper, false);
                c(helper, false);
                break;
            case 2:
                a(helper, true);
                b(helper, false);
                c(helper, false);
                break;
            case 3:
                a(helper, false);
                b(helper, true);
                c(helper, false);
                break;
            case 4:
                a(helper, false);
                b(helper, false);
                c(helper, true);
                break;
            default:
                break;
        }

    }


    public final boolean b() {
        // With no third view (f() is zero) this is always true and the stored flag is ignored.
        if (f() == 0) {
            return true;
        } else {
            return this.b;
        }
    }
}
