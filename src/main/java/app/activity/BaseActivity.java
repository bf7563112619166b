/*
 * setContentView drives the setup. It chooses a shell layout from the nullness of the side
 * fragments, inflates it, runs initBase for the status bar and drawer fragments, then inflates the
 * subclass layout into the shell's container. The nav bar is created on the first showNavBar, and
 * its setters are ignored until then. Transitions read a static type shared by all activities that
 * finish resets, and getResources pins the font scale to 1.
 */
package app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.gyf.barlibrary.ImmersionBar;

import app.util.ViewHelper;
import m.query.R;
import m.query.activity.MQActivity;
import m.query.main.MQElement;
import m.query.widget.base.MQNavBar;

/**
 * Base screen that wraps a subclass layout in one of four navigation shells and owns the lazily
 * built nav bar, the status bar setup and the finish animation.
 */
public abstract class BaseActivity extends MQActivity {

    /**
     * Milliseconds of the last press in confirmFinish that showed the exit toast.
     */
    private long lastBackPressTime = 0;

    /**
     * Filled by initBase from the shell layout, except navBar, which loadNavBar sets. initBase
     * tests drawerLayout for null before adding side fragments.
     */
    MQElement playNextView, passwordView, navBarParent, container, navBar, drawerLayout;
    /**
     * Created only when isImmerseStatus returns true; onDestroy releases it.
     */
    protected ImmersionBar statusBar;

    /**
     * Shared by all activities. setAnimateType changes it for every later start and finish until
     * restoreAnimateType puts 8 back.
     */
    static int animateType = 8;

    /**
     * -1 means no per-instance override, so getCurrentAnimateType falls back to the shared static
     * value.
     */
    int animateTypeOverride = -1;
    private int getCurrentAnimateType() {
        if (animateTypeOverride == -1) {
            return animateType;
        } else {
            return animateTypeOverride;
        }
    }

    /**
     * Set once by showNavBar right after loadNavBar. Every nav bar setter checks it because navBar
     * is null until then.
     */
    boolean navBarShown = false;

    public static void restoreAnimateType() {
        animateType = 8;
    }

    public static void setAnimateType(int type) {
        animateType = type;
    }

    /**
     * Subclasses return false to keep the system status bar. initBase then skips the ImmersionBar
     * setup and, on API 23 and up, sets dark status icons.
     */
    public boolean isImmerseStatus() {
        return true;
    }

    /**
     * Subclasses return non-null fragments to get a sliding shell. Whether each answer is null
     * must stay the same across calls, since setContentView picks the shell and initBase adds the
     * fragments from separate calls.
     */
    public Fragment getLeftFragment() {
        return null;
    }

    public Fragment getRightFragment() {
        return null;
    }

    /**
     * Must run after super.setContentView, because every lookup here reads views from the shell
     * layout that was just inflated.
     */
    void initBase() {
        // container is where setContentView later inflates the subclass layout.
        container = $.element(R.id.container);

        navBarParent = $.element(com.valsanor.gtedu.R.id.numIndicator);
        $.element(com.valsanor.gtedu.R.id.mobcommon_authorize_dialog_content_tv);
        playNextView = $.element(com.valsanor.gtedu.R.id.ll_play_next);
        passwordView = $.element(com.valsanor.gtedu.R.id.ll_password);
        $.element(com.valsanor.gtedu.R.id.tv_click);
        drawerLayout = $.element(com.valsanor.gtedu.R.id.drawer_main_layout);

        if(isImmerseStatus()) {
            ViewHelper.fitStatusBar(playNextView.toView());
            passwordView.toView().setBackgroundColor($.util().color().parse("#000"));
            // The transparent bar, keyboard handling and dark font are configured first, and init
            // applies them all together.
            statusBar = ImmersionBar.with(this)
                    .transparentBar()
                    .keyboardEnable(true);
            statusBar.statusBarDarkFont(true);
            statusBar.init();

            // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices skip it.
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up, non-immersive screens get dark status bar icons instead.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Only the sliding layouts have a drawer to host the side fragments
        if(drawerLayout != null) {
            Fragment leftFragment = getLeftFragment();
            Fragment rightFragment = getRightFragment();
            // Both fragments go into one transaction that is committed once.
            android.support.v4.app.FragmentTransaction fm = $.supportFragmentManager().beginTransaction();
            if(leftFragment != null) {
                fm.replace(com.valsanor.gtedu.R.id.linearlayout1, leftFragment);
            }
            if(rightFragment != null){
                fm.replace(com.valsanor.gtedu.R.id.rl_action_lesson_play_history, rightFragment);
            }
            fm.commit();
    }
    }

    /**
     * Picks the shell by which side fragments are non-null: right only, left only, both, or
     * neither. The subclass layout is then inflated into container.
     */
    @Override
    public void setContentView(int layoutResId) {
        // Example: a null left fragment and a non-null right one pick the right-sliding shell. Two
        // nulls pick the normal shell, which has no drawer.
        int resourceId = 0;
        if (getLeftFragment() == null && getRightFragment() != null) {
            resourceId = com.valsanor.gtedu.R.layout.activity_navigation_sliding_right;
        }else if(getLeftFragment() != null && getRightFragment() == null) {
            resourceId =  com.valsanor.gtedu.R.layout.activity_navigation_sliding_left;
        }else if(getLeftFragment() != null && getRightFragment() != null){
            resourceId = com.valsanor.gtedu.R.layout.activity_navigation_sliding;
        }else{
            resourceId = com.valsanor.gtedu.R.layout.activity_navigation_normal;
        }
        // container is only set inside initBase, so the subclass layout can be inflated only after
        // initBase has run.
        super.setContentView(resourceId);
        initBase();
        $.layoutInflateResId(layoutResId, container.toView(ViewGroup.class));
    }
    /**
     * Creates an MQNavBar, appends it under navBarParent and styles it. The navBarShown check in
     * showNavBar makes this run once per activity.
     */
    void loadNavBar(int bgColor) {
        navBar = $.element(new MQNavBar(this));
        navBarParent.add(navBar);
        navBar.toNavBar().setBackgroundResource(bgColor);
        navBar.toNavBar().setTitleColorRes(R.color.switch_thumb_disabled_material_dark);
        navBar.toNavBar().setRightTextColorRes(R.color.switch_thumb_disabled_material_dark);
        navBar.toNavBar().showStatus();
    }

    // Keeps text size independent of the system font scale
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Only a scale other than 1 is rewritten, so at exactly 1 the resources come back
        // untouched.
        if (configuration.fontScale != 1) {
            configuration.fontScale = 1;
            // From API 17 a configuration context supplies the resources. Older versions update
            // the existing resources in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Context configurationContext = createConfigurationContext(configuration);
                resources = configurationContext.getResources();
                // With density 2.0 and a system fontScale of 1.3, fontScale is forced to 1 and
                // scaledDensity becomes 2.0 × 1 = 2.0, so sp equals dp.
                displayMetrics.scaledDensity = displayMetrics.density * configuration.fontScale;
            } else {
                resources.updateConfiguration(configuration, displayMetrics);
            }
        }
        return resources;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // statusBar is only built when isImmerseStatus was true.
        if (statusBar != null) {
            statusBar.destroy();
        }
    }

    @Override
    public void finish () {

        // The type is read before super.finish so the closing transition uses it. Restoring
        // afterwards makes a setAnimateType call last for one finish only.
        $.activityAnimateType(getCurrentAnimateType(), true);

        super.finish();
        restoreAnimateType();
    }

    public void setNavBarTitle(String title) {
        // navBar stays null until showNavBar has run, so the nav bar setters do nothing before
        // that.
        if (this.navBarShown) {
            this.navBar.toNavBar().setTitle(title);
        }
    }

    /**
     * Requires showNavBar to have run first, because navBar is null before it.
     */
    public MQNavBar getNavBar() {
        return navBar.toNavBar();
    }

    /**
     * Like the other nav bar setters, this is ignored until showNavBar has run.
     */
    public void showNavBarLeftButton(int iconRes, MQElement.MQOnClickListener listener) {
        if (this.navBarShown) {
            this.navBar.toNavBar().setLeftIcon(iconRes);
            this.navBar.toNavBar().setLeftIconClickListener(listener);
        }
    }

    public void showNavBarBack() {
        if (this.navBarShown) {
            // The back button closes through finish, so it uses the current animate type and then
            // resets the shared one.
            this.navBar.toNavBar().setLeftIcon(com.valsanor.gtedu.R.mipmap.nav_icon_download_dark);
            this.navBar.toNavBar().setLeftIconClickListener(new MQElement.MQOnClickListener() {
                @Override
                public void onClick(MQElement e) {
                    finish();
                }
            });
        }
    }
    public void showNavBarRightButton(int iconRes, MQElement.MQOnClickListener listener) {
        if (this.navBarShown) {
            this.navBar.toNavBar().setRightIcon(iconRes);
            this.navBar.toNavBar().setRightIconClickListener(listener);
        }
    }

    /**
     * Unlike the other showNavBar forms, this also matches the bar's status area to
     * isImmerseStatus. When it returns false the status area is hidden, although loadNavBar had
     * shown it.
     */
    public void showNavBar(String title, boolean showBack) {
        // Shows the bar first so navBarShown is true and the title and back button setters below
        // take effect.
        this.showNavBar();
        this.setNavBarTitle(title);
        if (showBack) {
            this.showNavBarBack();
        }

        if(isImmerseStatus() == false){
            this.getNavBar().hideStatus();
        }else{
            this.getNavBar().showStatus();
        }
    }
    /**
     * Leaves the bar's status area as loadNavBar or an earlier showNavBar call set it.
     */
    public void showNavBar(String title) {
        this.showNavBar();
        this.setNavBarTitle(title);
    }

    public void showNavBar() {
        // Builds and attaches the bar only once. Later calls just make it visible again.
        if (navBarShown == false) {
            loadNavBar(com.valsanor.gtedu.R.color.colorPunct);
            navBarShown = true;
        }
        // Runs on every call, so this also re-shows a bar hidden by hideNavBar.
        this.navBar.visible(View.VISIBLE);
    }

    /**
     * Like getNavBar, this needs a prior showNavBar.
     */
    public void hideNavBar() {
        this.navBar.visible(View.GONE);
    }

    /**
     * Uses the shared static type, not animateTypeOverride.
     */
    public void startActivityAnimate(Intent intent) {
        $.startActivity(intent, animateType);
    }
    /**
     * Like the Intent form, this uses any pending setAnimateType value and does not reset it.
     */
    public void startActivityAnimate(Class<?> clazz) {
        $.startActivity(clazz, animateType);
    }

    public void confirmFinish() {
        // A second press within 2000 ms finishes. Because lastBackPressTime starts at 0, the first
        // press always shows the toast. Presses at t and t+1500 ms finish; presses at t and t+2500
        // ms toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            // lastBackPressTime is updated only on this toasting branch, so a press that finishes
            // leaves it unchanged.
            $.toast("再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
            return;
        }
        finish();
    }

}
