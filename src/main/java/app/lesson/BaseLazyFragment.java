/*
 * Lazy-loading fragment base. When the element is created, it inflates the subclass's layout from
 * onLayout, binds the annotated ElementRef fields onto that view and then hands control to onInit.
 * getHostActivity gives subclasses the hosting BaseRatingActivity.
 */
package app.lesson;

import android.support.v4.app.FragmentActivity;

import app.ui.BaseRatingActivity;
import m.query.fragment.MQLazyFragment;
import m.query.main.MQElement;

public abstract class BaseLazyFragment extends MQLazyFragment {

    public abstract void onInit(final MQElement $);

    public abstract int onLayout();

    public boolean onAnimated() {
        return false;
    }

    /**
     * Returns null when the fragment is detached or sits in any other activity, so callers that
     * use the result depend on a BaseRatingActivity host.
     */
    public BaseRatingActivity getHostActivity() {
        FragmentActivity activity = getActivity();

        if (activity instanceof BaseRatingActivity) {
            return (BaseRatingActivity) activity;
        }
        return null;
    }

    @Override
    public void onFirstUserVisible() {

        super.onFirstUserVisible();
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
    }

    @Override
    protected void onCreateElement() {

        super.onCreateElement();

        setMainElement(onLayout(), onAnimated(), new MQLazyFragmentSetElementListener() {

            @Override
            public void onFinish(MQElement $) {

                // Binding must come before onInit, because every subclass reads its ElementRef
                // fields there.
                BaseLazyFragment.this.$.binder($.toView(), BaseLazyFragment.this);

                BaseLazyFragment.this.onInit($);
            }
        });

    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
    }

}
