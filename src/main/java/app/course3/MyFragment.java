/*
 * Hosts a CategoryTabFragment in fl_main as a child fragment and hides the host nav bar on
 * creation and on each later visibility. The frame is shifted below the status bar.
 */
package app.course3;

import android.support.v4.app.FragmentTransaction;

import com.valsanor.gtedu.R;

import app.element.ViewElement;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;

public class MyFragment extends BaseLazyFragment {
    @MQBindElement(R.id.fl_main)
    ViewElement mainFrame;

    @Override
    public void onInit(MQElement self) {
        // 动态加载
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_main, new CategoryTabFragment());
        transaction.commit();

        getHostActivity().hideNavBar();
        // Top margin is the status height plus 10; for example, 24 gives 34.
        mainFrame.marginTop($.statusHeight() + 10);
    }

    @Override
    public int onLayout() {
        return R.layout.fragment_my;
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        getHostActivity().hideNavBar();
    }
}
