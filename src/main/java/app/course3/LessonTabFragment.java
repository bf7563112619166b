/*
 * Hosts a LessonFragment in fl_main as a child fragment and hides the host activity's nav bar,
 * both on creation and each later time the tab becomes visible.
 */
package app.course3;

import android.support.v4.app.FragmentTransaction;

import com.valsanor.gtedu.R;

import m.query.main.MQElement;

public class LessonTabFragment extends BaseLazyFragment {

    @Override
    public void onInit(MQElement self) {
        // 动态加载
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        // replace leaves exactly one fragment in fl_main, even if one was already there.
        transaction.replace(R.id.fl_main, new LessonFragment());
        transaction.commit();

        getHostActivity().hideNavBar();
    }

    @Override
    public int onLayout() {
        return R.layout.fragment_tab_lesson;
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        getHostActivity().hideNavBar();
    }
}
