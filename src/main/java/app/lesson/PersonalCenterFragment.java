/*
 * Hosts MyFragment as a child fragment inside this tab's layout. The 个人中心 nav bar, without shadow,
 * is shown on init and whenever the tab becomes visible.
 */
package app.lesson;

import android.support.v4.app.FragmentTransaction;

import m.query.R;
import m.query.main.MQElement;

public class PersonalCenterFragment extends BaseTabFragment {

    @Override
    public int onLayout() {
        return com.valsanor.gtedu.R.layout.jz_layout_clarity_item;
    }

    @Override
    public void onInit(MQElement self) {
        showPersonalNavBar();

        //Fragment嵌套
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace swaps out whatever the container holds, so running onInit again does not stack
        // copies of MyFragment.
        transaction.replace(R.id.forever, new MyFragment());
        transaction.commit();
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        showPersonalNavBar();
    }

    void showPersonalNavBar() {
        getHostActivity().showNavBar("个人中心", false);
        getHostActivity().getNavBar().hideShadow();
    }
}
