/*
 * Gives every page a common shell. setContentView picks a shell layout by which side fragments
 * exist, runs initBase to look up the shell's views and apply status bar styling, then inflates
 * the page layout into contentPanel. The nav bar is created lazily by showNavBar, and its setters
 * are no-ops until then. The transition animation type is a static default shared by all
 * instances. A caller may change it for one finish, after which it resets.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.gyf.barlibrary.ImmersionBar;

import m.query.R;
import m.query.activity.MQActivity;
import m.query.main.MQElement;
import m.query.widget.base.MQNavBar;
import app.util.ViewHelper;

/**
 * Base activity that wraps each page layout in a shell layout chosen by its side fragments, and
 * manages the optional nav bar, status bar styling and transition animations.
 */
public abstract class BaseActivity extends MQActivity {
    /**
     * Static, so a change made through setAnimateType affects whichever BaseActivity finishes
     * next, not only the one that made it.
     */
    static int defaultAnimateType = 8;
    MQElement contentPanel;
    MQElement playNextPanel;
    MQElement passwordPanel;
    MQElement navBarContainer;
    MQElement navBar;
    MQElement editQuery;

    /**
     * -1 means unset, so getCurrentAnimateType falls back to the shared default.
     */
    int animateType = -1;
    protected ImmersionBar immersionBar;

    /**
     * The instance field stays -1 unless set, so the shared static default normally applies.
     */
    private int getCurrentAnimateType() {
        return animateType == -1 ? defaultAnimateType : animateType;
    }

    /**
     * Called after every finish, so a type passed to setAnimateType lasts for one finish only.
     */
    public static void restoreAnimateType() {
        defaultAnimateType = 8;
    }

    /**
     * The new type applies to every instance until the next finish resets it.
     */
    public static void setAnimateType(int animateType) {
        BaseActivity.defaultAnimateType = animateType;
    }

    private long lastBackTime = 0;

    /**
     * Exit needs two presses within 2000 ms. lastBackTime starts at 0, so the first press always
     * shows the toast and records the time; a press 2500 ms later toasts again.
     */
    public void confirmFinish() {
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            $.toast("再按一次退出程序");
            lastBackTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // The animation type is applied before super.finish so the closing transition uses it, and
        // the default is restored only afterwards.
        $.activityAnimateType(getCurrentAnimateType(), true);
        super.finish();
        BaseActivity.restoreAnimateType();
    }


    public Fragment getLeftFragment() {
        return null;
    }


    /**
     * Expects showNavBar to have created navBar first.
     */
    public MQNavBar getNavBar() {
        return navBar.toNavBar();
    }

    /**
     * Pins fontScale to 1 so the system font size setting does not scale this app's text;
     * resources already at scale 1 are returned unchanged.
     */
    @Override
    public Resources getResources() {
        Resources mResources = super.getResources();
        Configuration configuration = mResources.getConfiguration();
        DisplayMetrics metrics = mResources.getDisplayMetrics();
        float fontScale = configuration.fontScale;
        // Acts only when the user's setting is not 1. For example, a fontScale of 1.3 is forced
        // down to 1.
        if (fontScale != 1) {
            configuration.fontScale = 1;
            // From API 17, resources are rebuilt from a configuration context. Older versions
            // change the existing resources in place through updateConfiguration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mResources = createConfigurationContext(configuration).getResources();
                // With fontScale 1 this makes scaledDensity equal density, so sp sizes match dp.
                metrics.scaledDensity = metrics.density * configuration.fontScale;
            } else {
                mResources.updateConfiguration(configuration, metrics);
            }
        }
        return mResources;
    }

    public Fragment getRightFragment() {
        return null;
    }

    /**
     * Must run after the shell layout is set, since every lookup here targets views in that shell.
     */
    void initBase() {
        // These lookups read ids from the shell layout that setContentView has just set.
        // contentPanel must exist, because the page layout is inflated into it.
        contentPanel = $.element(R.id.contentPanel);
        navBarContainer = $.element(R.id.notification_main_column_container);
        $.element(com.awen.photo.R.id.middle);
        playNextPanel = $.element(com.valsanor.gtedu.R.id.ll_play_next);
        passwordPanel = $.element(com.valsanor.gtedu.R.id.ll_password);
        $.element(com.valsanor.gtedu.R.id.tv_change_coin);

        editQuery = $.element(R.id.edit_query);

        // In immersive mode the content is padded to clear the status bar and the bar is made
        // transparent with dark icons. From KITKAT, translucent status is also requested on the
        // window.
        if (isImmerseStatus()) {
            ViewHelper.fitStatusBar(playNextPanel.toView());
            passwordPanel.toView().setBackgroundColor($.util().color().parse("#000"));
            immersionBar = ImmersionBar.with(this)
                    .transparentBar()
                    .keyboardEnable(true);
            immersionBar.statusBarDarkFont(true);
            immersionBar.init();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Side fragments are attached only when the shell contains this element, and each side
        // only when its getter returns non-null.
        if (editQuery != null) {
            Fragment leftFrag = getLeftFragment();
            FragmentTransaction transaction = $.supportFragmentManager().beginTransaction();
            if (leftFrag != null) {
                transaction.replace(R.id.line3, leftFrag);
            }
            Fragment rightFrag = getRightFragment();
            if (rightFrag != null) {
                transaction.replace(com.valsanor.gtedu.R.id.rl_action_lesson_play_history, rightFrag);
            }
            // The transaction is committed even when neither fragment was added.
            transaction.commit();
        }
    }

    /**
     * Whether the status bar is shown transparent over the content.
     */
    public boolean isImmerseStatus() {
        // Subclasses override this to return false for an opaque status bar.
        return true;
    }

    /**
     * Set once by the first showNavBar call. Every method that touches navBar checks it.
     */
    boolean navBarShown = false;


    void loadNavBar(int bgResId) {
        // The bar is built in code and added to navBarContainer, whose element was found in
        // initBase.
        navBar = $.element(new MQNavBar(this));
        navBarContainer.add(navBar);
        navBar.toNavBar().setBackgroundResource(bgResId);
        navBar.toNavBar().setTitleColorRes(R.color.switch_thumb_material_dark);
        navBar.toNavBar().setRightTextColorRes(R.color.switch_thumb_material_dark);
        navBar.toNavBar().showStatus();
    }

    @Override
    protected void onDestroy() {
        // The bar is released after super.onDestroy and only if it was created.
        super.onDestroy();
        // immersionBar is created only in the immersive branch of initBase, so it may be null
        // here.
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Shell layout by side fragments: neither uses this default, only right, only left and
        // both each pick their own layout below.
        int resId = com.valsanor.gtedu.R.layout.activity_navigation_sliding;
        if (this.getLeftFragment() == null
                && this.getRightFragment() != null
        ) {
            resId = com.valsanor.gtedu.R.layout.activity_photo_detail_pager;
        } else if (this.getLeftFragment() != null
                && this.getRightFragment() == null
        ) {
            resId = com.valsanor.gtedu.R.layout.activity_navigation_sliding_right;
        } else if (this.getLeftFragment() != null
                && this.getRightFragment() != null
        ) {
            resId = com.valsanor.gtedu.R.layout.activity_navigation_sliding_left;
        }

        super.setContentView(resId);
        // The page layout is inflated into contentPanel, which initBase must have found first.
        this.initBase();
        $.layoutInflateResId(layoutResID, contentPanel.toView(ViewGroup.class));
    }

    /**
     * Does nothing until showNavBar has created the bar; the same holds for the button setters
     * below.
     */
    public void setNavBarTitle(String title) {
        if (this.navBarShown) {
            this.navBar.toNavBar().setTitle(title);
        }
    }

    public void showNavBar() {
        // The bar is created and added to its container only once; later calls just make it
        // visible again.
        if (!this.navBarShown) {
            this.loadNavBar(com.valsanor.gtedu.R.color.colorRed);
            this.navBarShown = true;
        }
        // Each call makes the bar visible, even on the path where it already existed.
        this.navBar.visible(View.VISIBLE);
    }

    public void showNavBar(String title) {
        this.showNavBar();
        this.setNavBarTitle(title);
    }

    /**
     * showNavBarBack runs after showNavBar, so its navBarShown check passes here.
     */
    public void showNavBar(String title, boolean isBack) {
        this.showNavBar();
        this.setNavBarTitle(title);
        if (isBack) {
            this.showNavBarBack();
        }
        // The status area in the bar is shown only when the content extends under a transparent
        // status bar.
        if (!this.isImmerseStatus()) {
            this.getNavBar().hideStatus();
        } else {
            this.getNavBar().showStatus();
        }
    }

    public void showNavBarBack() {
        if (this.navBarShown) {
            this.navBar.toNavBar().setLeftIcon(com.valsanor.gtedu.R.mipmap.nav_icon_back_light);
            this.navBar.toNavBar().setLeftIconClickListener(new MQElement.MQOnClickListener() {
                @Override
                public void onClick(MQElement element) {
                    // The back icon finishes through the overridden finish, so the animation type
                    // and its reset apply.
                    finish();
                }
            });
        }
    }

    /**
     * Replaces any back icon and listener set earlier on the left side.
     */
    public void showNavBarLeftButton(int resId, MQElement.MQOnClickListener onClick) {
        if (this.navBarShown) {
            this.navBar.toNavBar().setLeftIcon(resId);
            this.navBar.toNavBar().setLeftIconClickListener(onClick);
        }
    }

    public void showNavBarRightButton(int resId, MQElement.MQOnClickListener onClick) {
        if (this.navBarShown) {
            this.navBar.toNavBar().setRightIcon(resId);
            this.navBar.toNavBar().setRightIconClickListener(onClick);
        }
    }

    /**
     * Uses the shared default type, not this instance's animateType.
     */
    public void startActivityAnimate(Intent intent) {
        // Reads the static default directly, so a pending setAnimateType also sets how the next
        // screen opens.
        $.startActivity(intent, BaseActivity.defaultAnimateType);
    }

    public void startActivityAnimate(Class<?> cls) {
        $.startActivity(cls, BaseActivity.defaultAnimateType);
    }
}
