/*
 * Hosts course2's VipTabFragment in a child container and sets the nav bar title on creation and
 * on each later visibility. getLazyLoadingLayout returns 0 instead of the base class value.
 */
package app.course3;

import android.support.v4.app.FragmentTransaction;

import com.awen.photo.R;

import app.course2.VipTabFragment;

import m.query.main.MQElement;

public class VipFragment extends BaseLazyFragment {

    @Override
    public int getLazyLoadingLayout() {
        return 0;
    }

    @Override
    public void onInit(MQElement self) {
        getHostActivity().showNavBar("翼狐VIP");
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        // replace keeps a single VipTabFragment in the container.
        transaction.replace(R.id.focusCrop, new VipTabFragment());
        transaction.commit();
    }

    @Override
    public int onLayout() {
        return com.valsanor.gtedu.R.layout.fragment_tab_my;
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        getHostActivity().showNavBar("翼狐VIP");
    }
}
