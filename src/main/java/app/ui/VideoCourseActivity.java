/*
 * Shows a titled screen whose body is a HomeTabFragment, placed into a container by a fragment
 * transaction in onInit.
 */
package app.ui;

import android.support.v4.app.FragmentTransaction;

import app.lesson.HomeTabFragment;

import m.query.R;

public class VideoCourseActivity extends BaseRatingActivity {

    public static void launch(BaseActivity activity) {
        activity.startActivityAnimate(VideoCourseActivity.class);
    }


    @Override
    protected int onLayout() {
        return com.valsanor.gtedu.R.layout.activity_lesson_play_history;
    }

    @Override
    protected void onInit() {
        showNavBar("视频课程", true);
        FragmentTransaction transaction = $.supportFragmentManager().beginTransaction();

        // replace removes anything already in the container first, so the screen holds one
        // HomeTabFragment.
        transaction.replace(R.id.forever, new HomeTabFragment());
        transaction.commit();
    }
}
