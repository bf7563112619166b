/*
 * Base for lazily created fragments. It builds each fragment's view from the layout that onLayout
 * returns. Once the view exists, it binds the annotated fields and then hands the root element to
 * onInit. Subclasses supply only the layout and their setup. The visibility callbacks just pass
 * through to MQLazyFragment.
 */
package app.course3;

import android.support.v4.app.FragmentActivity;

import app.activity.RatingActivity;
import m.query.fragment.MQLazyFragment;
import m.query.main.MQElement;

public abstract class BaseLazyFragment extends MQLazyFragment {

    /**
     * Returns null when the fragment is detached or hosted by any other activity, so callers must
     * check the result.
     */
    public RatingActivity getHostActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof RatingActivity) {
            return (RatingActivity) activity;
        }
        return null;
    }

    // 是否使用动画
    public boolean onAnimated() {
        return false;
    }

    // 获取布局ID
    public abstract int onLayout();

    // 事件初始化
    public abstract void onInit(MQElement element);

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
    }

    @Override
    protected void onCreateElement() {
        super.onCreateElement();
        // Binding runs before onInit, so the fields that subclasses mark with MQBindElement are
        // already filled when their onInit code reads them.
        setMainElement(onLayout(), onAnimated(),
                new MQLazyFragment.MQLazyFragmentSetElementListener() {
                    @Override
                    public void onFinish(MQElement element) {
                        $.binder(element.toView(), BaseLazyFragment.this);
                        onInit(element);
                    }
                });
    }
}
