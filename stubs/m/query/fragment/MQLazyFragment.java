// Stands in for the m.query Android framework (not served by any registry): written from its callers.
package m.query.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import m.query.main.MQElement;
import m.query.main.MQManager;

/**
 * Fragment whose view is set by setMainElement from onCreateElement(), with hooks for the first
 * and later times it becomes visible to the user and for when it is hidden.
 */
public abstract class MQLazyFragment extends Fragment {

    protected MQManager $;

    private LayoutInflater inflater;
    private ViewGroup container;
    private View rootView;
    private MQLazyFragmentSetElementListener pendingListener;
    private boolean firstVisibleDone;
    private boolean userVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        $ = new MQManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        rootView = null;
        onCreateElement();
        if (rootView == null && getLazyLoadingLayout() != 0) {
            rootView = inflater.inflate(getLazyLoadingLayout(), container, false);
        }
        return rootView;
    }

    /** A layout shown when no main element is set (0: none). */
    public int getLazyLoadingLayout() {
        return 0;
    }

    protected void onCreateElement() {
    }

    /**
     * Inflates layoutId as this fragment's view; the listener gets its element once the view is
     * created.
     */
    public void setMainElement(int layoutId, boolean animated, MQLazyFragmentSetElementListener listener) {
        LayoutInflater li = inflater != null ? inflater : LayoutInflater.from(getActivity());
        rootView = li.inflate(layoutId, container, false);
        if (animated) {
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(300);
            rootView.startAnimation(animation);
        }
        pendingListener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MQLazyFragmentSetElementListener listener = pendingListener;
        pendingListener = null;
        if (listener != null) {
            listener.onFinish(new MQElement(view));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && !isHidden()) {
            dispatchVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisible(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            dispatchVisible(isVisibleToUser);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed() && getUserVisibleHint()) {
            dispatchVisible(!hidden);
        }
    }

    private void dispatchVisible(boolean visible) {
        if (visible == userVisible) {
            return;
        }
        userVisible = visible;
        if (!visible) {
            onUserInvisible();
        } else if (!firstVisibleDone) {
            firstVisibleDone = true;
            onFirstUserVisible();
        } else {
            onUserVisible();
        }
    }

    public void onFirstUserVisible() {
    }

    public void onUserVisible() {
    }

    public void onUserInvisible() {
    }

    public interface MQLazyFragmentSetElementListener {
        void onFinish(MQElement root);
    }
}
