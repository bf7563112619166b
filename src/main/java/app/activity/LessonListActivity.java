/*
 * A thin host screen: onInit sets the nav bar title and swaps a new LessonListFragment into the
 * fl_main container, and that fragment draws all the content.
 */
package app.activity;

import android.support.v4.app.FragmentTransaction;

import app.course3.LessonListFragment;

import com.valsanor.gtedu.R;

public class LessonListActivity extends BaseActivity {

    public static void openLessonList(BaseActivity activity) {

        activity.startActivityAnimate(LessonListActivity.class);

    }

    @Override
    protected void onInit() {

        showNavBar("精选课程", true);

        FragmentTransaction ft = $.supportFragmentManager().beginTransaction();

        // replace, not add, so any fragment already in the container is removed first.
        ft.replace(R.id.fl_main, new LessonListFragment());
        ft.commit();

    }

    @Override
    protected int onLayout() {

        return R.layout.activity_lesson_list;

    }

}
