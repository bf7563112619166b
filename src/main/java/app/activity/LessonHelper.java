/*
 * Shows one course, picked by the id passed in the start intent, with a video player above two
 * tabs: a details tab and a directory tab of sections and their lessons. The course is fetched on
 * the first resume. The first successful response sets up the player, fills both tabs and builds
 * the lock, price and ad controls; later responses only rebuild the controls and the directory
 * data. Lesson changes go through the play methods, which keep the 0-based current section and
 * item, the player's previous and next buttons, the directory's selection and the course's watch
 * record in step. Pausing stores the position in seconds, which initFragments reads back to resume
 * that lesson.
 */
package app.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.jzvd.Jzvd;

import com.flyco.tablayout.CommonTabLayout;
import com.gyf.barlibrary.ImmersionBar;
import com.lzy.widget.HeaderScrollHelper;
import com.lzy.widget.HeaderViewPager;
import com.valsanor.gtedu.R;
import com.valsanor.psedu.main.widget.MQVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import app.response.v7.ApiResponse;
import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import app.contract.v7.FlagContract;
import app.course3.LessonDetailFragment;
import app.course3.VipListFragment;
import app.model.Course;
import app.model.Lesson;
import app.model.Section;
import app.model.User;
import app.model.AppConfig;
import db.LocalRecord;
import app.util.MediaProxyProvider;
import app.element.ViewElement;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.module.alert.MQAlert;
import m.query.widget.tab.MQTabBarLayout;

public class LessonHelper extends BaseActivity {

    /**
     * Launches this screen with the course id that getId later reads; the id is sent to the course
     * and hit services as it is.
     */
    public static void start(BaseActivity context, String id) {
        Intent intent = new Intent(context, LessonHelper.class);
        intent.putExtra("KEY_LESSON_ID", id);

        context.startActivityAnimate(intent);
    }

    @MQBindElement(R.id.rl_icon_right)
    ViewElement iconRight;

    @MQBindElement(R.id.matrix)
    ViewElement buyButton;

    @MQBindElement(R.id.replay_text)
    ViewElement videoContainer;

    @MQBindElement(R.id.tv_user)
    ViewElement priceText;

    @MQBindElement(R.id.rl_privacy)
    ViewElement privacyLayout;

    @MQBindElement(R.id.ll_user_info)
    ViewElement unlockLayout;

    @MQBindElement(R.id.second_line)
    ViewElement headerPager;

    @MQBindElement(R.id.thumb)
    ViewElement tabLayoutView;

    /**
     * Taken from the bound videoContainer view in onInit, so it is null until then.
     */
    MQVideoPlayer videoPlayer;

    /**
     * Null until the first successful load, and reassigned by every successful response after
     * that.
     */
    Course course;

    FlagContract adManager;

    /**
     * Marks whether a load has been requested; only the first loadCourse call passes true as its
     * sync flag.
     */
    boolean loadedOnce = false;

    /**
     * Set in onInit and cleared by onResume, so the course is fetched on the first resume only,
     * not each time the screen comes back.
     */
    boolean needsLoad = false;

    /**
     * 0-based position of the lesson loaded in the player; play takes 1-based numbers and
     * subtracts one before storing them here.
     */
    int currentSession = 0;

    int currentItem = 0;

    /**
     * Both fragments are assigned when the tab bar builds its items; they are null before that, so
     * the methods that use them check first.
     */
    LessonDetailFragment lessonListFragment;

    VipListFragment itemListFragment;

    /**
     * Returns the lesson id at the current position, or null when there is no course, no sections
     * or no items in the current section; any exception, such as an index past the end of a list,
     * also yields null.
     */
    public String getCurrentItemId(){
        try {
            if (course == null) {
                return null;
            }

            if (course.getSessions() == null) {
                return null;
            }

            if (course.getSessions().size() <= 0) {
                return null;
            }

            if (course.getSessions().get(currentSession).getItems() == null) {
                return null;
            }

            if (course.getSessions().get(currentSession).getItems().size() <= 0) {
                return null;
            }

            return course.getSessions().get(currentSession).getItems().get(currentItem).getLessonId();
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Read from the start intent on each call; it is null when the screen was launched without the
     * extra.
     */
    String getId() {
        return getIntent().getStringExtra("KEY_LESSON_ID");
    }

    /**
     * Called from two places because the tabs and the course can arrive in either order: from
     * onSetItems once the fragments exist and from the load callback once the course exists.
     * Whichever call comes first returns early, and the later one fills both tabs.
     */
    void initFragments() {
        if (lessonListFragment == null) {
            return;
        }

        if (itemListFragment == null) {
            return;
        }

        if (course == null) {
            return;
        }

        lessonListFragment.setDetail(course);

        itemListFragment.setVipData(course);

        LocalRecord lessonItem = course.getWatchProgress();
        if (lessonItem == null) {
            return;
        }

        // The watch record holds the 1-based numbers that play saved, so only values of 1 or more
        // name a lesson; otherwise nothing is started.
        int session = lessonItem.getSession();
        int item = lessonItem.getItem();

        if (session > 0 && item > 0) {
            // A saved time of 12 s becomes a start position of 12000 ms.
            play(session, item, (int) (lessonItem.getCurrTime() * 1000));
        }
    }

    void initVideoPlayer() {
        // The load callback can run while the screen is closing, so setup stops here in that case.
        if (isFinishing()) {
            return;
        }

        // The course cover fills the thumbnail, cropped to the view, until a video starts.
        MQElement playerImage = $.element(videoPlayer.thumbImageView);

        playerImage.adjustViewBounds(true);
        playerImage.scaleType(ImageView.ScaleType.CENTER_CROP);
        playerImage.loadImageFadeIn(course.getImage());

        // Only a course whose first section holds at least one lesson gets a video; the player is
        // set up with the first lesson's proxied address and the course title, but it is not
        // started.
        if (course.getSessions() != null
                && course.getSessions().size() > 0
                && course.getSessions().get(0).getItems() != null
                && course.getSessions().get(0).getItems().size() > 0) {

            String url = MediaProxyProvider.getProxy($.getContext()).getProxyUrl(

                    course.getSessions().get(0).getItems().get(0).getVideoUrl()
            );

            videoPlayer.setUp(url, course.getTitle(), 0);

            // Each time playback starts, the directory list is redrawn so its rows rebind against
            // the current selection.
            videoPlayer.setOnStatePlayingListener(new MQVideoPlayer.OnStatePlayingListener() {
                @Override
                public void onStatePlaying() {
                    $.util().log().debug(LessonHelper.class, "onStatePlaying");

                    if (itemListFragment != null) {
                        if (itemListFragment.getAdapter() != null) {
                            itemListFragment.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            });


            // Resets the position to the first lesson so updateSwitchPlayer turns previous off and
            // decides next from the course's shape.
            currentSession = 0;
            currentItem = 0;

            updateSwitchPlayer();
        }

        // Next and previous are worked out on 0-based copies and handed to the two-argument play
        // as 1-based numbers, so they go through its ad check.
        videoPlayer.setOnSwitchPlayListener(new MQVideoPlayer.OnSwitchPlayListener() {
            @Override
            public void onPlayNext() {
                int currentSession = LessonHelper.this.currentSession;
                int currentItem = LessonHelper.this.currentItem;

                // Example with sections of 3 and 2 lessons: from section 0 item 2 the next item
                // would reach the section size, so it moves to section 1 item 0 and calls play(2,
                // 1); from section 0 item 1 it calls play(1, 3).
                if (currentItem + 1 >= LessonHelper.this.course.getSessions()
                        .get(LessonHelper.this.currentSession).getItems().size()) {
                    currentSession = LessonHelper.this.currentSession + 1;
                    currentItem = 0;
                }
                else {
                    currentItem = LessonHelper.this.currentItem + 1;
                }

                LessonHelper.this.play(
                        currentSession + 1,
                        currentItem + 1
                );
            }

            @Override
            public void onPlayPrevious() {
                int currentSession = LessonHelper.this.currentSession;
                int currentItem = LessonHelper.this.currentItem;

                // Example with the same 3 and 2 lessons: from section 1 item 0 it steps back to
                // section 0 and that section's last item 2, calling play(1, 3).
                if (currentItem <= 0) {
                    currentSession = currentSession - 1;
                    currentItem = LessonHelper.this.course.getSessions()
                            .get(currentSession).getItems().size() -1;
                }
                else {
                    currentItem = LessonHelper.this.currentItem - 1;
                }

                LessonHelper.this.play(
                        currentSession + 1,
                        currentItem + 1
                );
            }
        });

    }

    /**
     * True only in Jzvd's playing state; any other player state reports false.
     */
    public boolean isPlaying() {
        return videoPlayer.state == Jzvd.STATE_PLAYING;
    }

    /**
     * Installs the tab listener on every call and creates the two tabs only when the bar has none,
     * so a reload keeps the existing fragments; then it requests the course. showLoading controls
     * the spinner, and the reload after an unlock passes false.
     */
    void loadData(final boolean showLoading) {
        tabLayoutView.toView(MQTabBarLayout.class)
                .setTabBarLayoutListener(new MQTabBarLayout.MQTabBarLayoutListener() {
                    @Override
                    public boolean onSelectItem(int index, MQTabBarLayout.MQTabBarItem item) {
                        return true;
                    }

                    @Override
                    public void onSelectedItem(int index, MQTabBarLayout.MQTabBarItem item) {
                        // The header pager takes its scrolling from the selected tab's fragment,
                        // so both fragments must implement ScrollableContainer for this cast to
                        // succeed.
                        headerPager.toView(HeaderViewPager.class).setCurrentScrollableContainer((HeaderScrollHelper.ScrollableContainer) item.getFragment());
                    }

                    @Override
                    public void onSetItems(List<MQTabBarLayout.MQTabBarItem> items) {
                        // Index 0 is the details fragment and index 1 the directory fragment,
                        // matching the order in which the items are added below.
                        lessonListFragment = (LessonDetailFragment) items.get(0).getFragment();
                        itemListFragment = (VipListFragment) items.get(1).getFragment();

                        headerPager.toView(HeaderViewPager.class).setCurrentScrollableContainer(lessonListFragment);

                        initFragments();
                    }

                    @Override
                    public void onSetItemsFinish(CommonTabLayout tabLayout) {

                    }
                });
        if (tabLayoutView.toView(MQTabBarLayout.class).getTabItems() == null) {
            ArrayList<MQTabBarLayout.MQTabBarItem> tabItems = new ArrayList<>();
            tabItems.add(new MQTabBarLayout.MQTabBarItem("详情", 0, 0, new LessonDetailFragment()));
            tabItems.add(new MQTabBarLayout.MQTabBarItem("目录", 0, 0, new VipListFragment()));
            tabLayoutView.toView(MQTabBarLayout.class).setItems(tabItems);
        }

        if (showLoading) {
            $.openLoading();
        }

        boolean sync = false;
        if (loadedOnce == false) {
            loadedOnce = true;
            sync = true;
        }

        ServiceFactory.create($).courseService().loadCourse(
                getId(),
                sync,
                new ApiCallback() {
                    @Override
                    public void onResult(ApiResponse response) {
                        if (showLoading) {
                            $.closeLoading();
                        }

                        // On failure the message is shown and the screen closes, because nothing
                        // on it works without a course.
                        if (response.isSuccess()) {
                            course = response.getData(Course.class);

                            // A first-load response builds the player and the tabs; any other
                            // response only rebuilds the controls and gives the directory tab the
                            // new course.
                            if (response.isFirstLoad()) {
                                initVideoPlayer();

                                initFragments();

                                setupControls();
                            }
                            else {
                                setupControls();

                                updateCommentFragment();
                            }
                        }
                        else {
                            $.toast(response.getMessage());
                            finish();
                        }
                    }
                }
        );
    }

    @Override
    public void onBackPressed() {
        // When the player takes the back press, such as when it leaves full screen, the activity
        // stays open.
        if (Jzvd.backPress()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases every player so that playback does not go on after the screen is gone.
        Jzvd.releaseAllVideos();

        // Sends the same page event code and text as onInit does.
        ServiceFactory.create($).statService().trackPage("100", "进入视频页面");
    }

    @Override
    protected void onInit() {
        // Colours the status bar and uses light status bar icons over it.
        ImmersionBar.with(this)
                .barColor(R.color.colorBlackCun)
                .statusBarDarkFont(false)
                .init();

        // Pads the header by the status bar height so its content starts below the bar.
        headerPager.toView().setPadding(0, $.statusHeight(), 0, 0);
        // the shared layout keeps the player hidden for the v8 page that also uses it
        $.element(R.id.ll_player_box).visible(View.VISIBLE);

        videoPlayer = videoContainer.toView(MQVideoPlayer.class);

        ServiceFactory.create($).statService().trackPage("100", "进入视频页面");

        adManager = ServiceFactory.create($).adManager();

        // The fetch itself waits for onResume.
        needsLoad = true;
    }

    @Override
    protected int onLayout() {
        return R.layout.activity_lesson_player;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The position is stored on every pause, before the player is paused, so initFragments can
        // later start from it.
        saveWatchPosition();

        Jzvd.goOnPlayOnPause();
    }

    /**
     * Keeps the position reached, in seconds, in the course's watch record.
     */
    void saveWatchPosition() {
        if (course != null && videoPlayer != null && videoPlayer.getCurrentPositionWhenPlaying() > 0) {
            // Example: a position of 83450 ms is kept as 83 s, because integer division drops the
            // rest.
            course.getWatchProgress().saveCurrTime(videoPlayer.getCurrentPositionWhenPlaying() / 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Jzvd.goOnPlayOnResume();

        if (needsLoad) {
            needsLoad = false;

            loadData(true);
        }
    }

    /**
     * Hides the right icon, then starts the ad manager when the course is locked or the config
     * asks for ads; with neither, only the icon changes.
     */
    public void openAd() {
        iconRight.visible(View.GONE);

        AppConfig userInfo = ServiceFactory.create($).appSettings().getConfig();

        if (course.isLocked()
                || (userInfo != null && userInfo.isShowAd())) {
            adManager.onInit();
        }
    }

    /**
     * Entry point with 1-based chapter and item numbers. The ad route is taken for a locked course
     * whose user has play ads and no active play permission. It is also taken for an unlocked
     * course whose user has both ad flags set. With an active permission on a locked course,
     * the item plays without the ad.
     */
    public void play(int session, int item) {
        AppConfig userInfo = ServiceFactory.create($).appSettings().getConfig();
        // Example: a locked course with ads on in the config and a user who is null or not VIP
        // falls through to the ad route, while a VIP user plays at once.
        if (course.isLocked()
                && userInfo != null && userInfo.isShowAd()) {
            User permission = ServiceFactory.create($).accountService().getUser();

            if (permission != null && permission.isVip()) {
                play(session, item, 0);
                return;
            }
        }
        else if (userInfo == null
                    || !userInfo.isShowAd()
                    || !userInfo.isShowAd()) {
            play(session, item, 0);
            return;
        }

        showAdAfterPlay(session, item);
    }

    /**
     * Both indices are 1-based; callers must pass a chapter of at least 1, while an item below 1
     * plays nothing.
     */
    public void play(int sessionIndex, int itemIndex, int startPosition) {
        if (isFinishing()) {
            return;
        }

        // Clears every lesson's selection before the checks, so a call that returns early below
        // leaves no lesson marked.
        if (course.getSessions() != null) for (Section chapter : course.getSessions()) {
            if (chapter.getItems() != null) for (Lesson lesson : chapter.getItems()) {
                lesson.setSelected(false);
            }
        }

        if (course.getSessions() == null) {
            return;
        }

        // Example: with 2 sections, play(3, 1) returns here; with 3 lessons in section 1, play(1,
        // 4) returns at the item check.
        if (course.getSessions().size() < sessionIndex) {
            return;
        }

        if (course.getSessions().get(sessionIndex - 1).getItems() == null) {
            return;
        }

        if (course.getSessions().get(sessionIndex - 1).getItems().size() < itemIndex) {
            return;
        }

        if (itemIndex < 1) {
            return;
        }

        Lesson lesson = course.getSessions().get(sessionIndex - 1).getItems().get(itemIndex - 1);

        // A lesson without a video shows an unlock prompt and leaves the current position and the
        // player unchanged.
        if (lesson.isVideoMissing()) {
            $.toast("本节课需要解锁后才可以继续观看！");

            return;
        }

        // The position is stored before updateSwitchPlayer runs, so the next and previous buttons
        // reflect the new lesson.
        currentSession = sessionIndex - 1;
        currentItem = itemIndex - 1;

        updateSwitchPlayer();

        lesson.setSelected(true);

        if (itemListFragment != null) {
            RecyclerView.Adapter adapter = itemListFragment.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        String url = MediaProxyProvider.getProxy($.getContext()).getProxyUrl(

                lesson.getVideoUrl()
        );

        videoPlayer.setUp(url, lesson.getName(), 0);
        // startPosition is in milliseconds and is applied by the player as the start offset of the
        // new source.
        videoPlayer.seekToInAdvance = startPosition;

        // 自动播放
        videoPlayer.startVideo();

        // Reports a hit with the course id from the intent, not the lesson's id, each time a
        // lesson starts.
        ServiceFactory.create($).articleService().reportHit(getId());

        // Records the 1-based numbers that initFragments reads back, plus the start offset in
        // seconds, so 12000 ms is stored as 12; saveWatchPosition later overwrites that offset on
        // pause.
        LocalRecord lessonItem = course.getWatchProgress();
        if (lessonItem != null) {
            lessonItem.saveSession(sessionIndex);
            lessonItem.saveItem(itemIndex);
            lessonItem.saveImage(course.getImage());
            lessonItem.saveTitle(course.getTitle());
            lessonItem.saveItemTitle(lesson.getName());
            lessonItem.savePlayTime(
                    $.util().date().time()
            );
            lessonItem.saveCurrTime(startPosition / 1000);
        }

        headerPager.toView(HeaderViewPager.class).scrollTo(0, 0);
    }

    /**
     * The ad manager is started through openAd and the lesson then starts at once at position 0;
     * nothing here waits for the ad.
     */
    void showAdAfterPlay(final int session, final int item) {
        openAd();

        play(session,item, 0);
    }

    void showDownloadFile() {
        // No download row is bound on this screen; a course's download link is only logged.
        if ($.util().str().isNotBlank(course.getDownloadUrl())) {
            $.util().log().debug(getClass(), "download " + course.getDownloadUrl());
        }
    }

    /**
     * Previous is off only at section 0 item 0, and next is off only at the last lesson of the
     * last section. Example with sections of 3 and 2 lessons: position (1, 1) turns next off,
     * while (0, 2) keeps both on.
     */
    void updateSwitchPlayer() {
        $.util().log().debug(LessonHelper.class, "updateSwitchPlayer");

        if (course == null) {
            return;
        }

        if (currentSession == 0
                && currentItem == 0) {
            videoPlayer.setHasPrevious(false);

            $.util().log().debug(LessonHelper.class, "setHasPrevious false");
        }
        else {
            videoPlayer.setHasPrevious(true);

            $.util().log().debug(LessonHelper.class, "setHasPrevious true");
        }

        if (currentSession == course.getSessions().size() - 1
                && currentItem == course.getSessions().get(currentSession).getItems().size() - 1) {
            videoPlayer.setHasNext(false);

            $.util().log().debug(LessonHelper.class, "setHasNext false");
        }
        else {
            videoPlayer.setHasNext(true);

            $.util().log().debug(LessonHelper.class, "setHasNext true");
        }
    }

    /**
     * When the ad manager reports itself disabled, openAd is called; otherwise an unlocked course
     * with ads off in the config only hides the right icon. After that, a locked course gets the
     * price text, the click handlers and visible lock rows, and an unlocked course gets those rows
     * hidden.
     */
    void setupControls() {
        if (adManager.isEnabled() == false) {
            openAd();
        }
        else {
            if (course.isLocked() == false) {
                AppConfig userInfo = ServiceFactory.create($).appSettings().getConfig();

                if (userInfo == null || userInfo.isShowAd() == false) {
                    iconRight.visible(View.GONE);
                }
            }
        }

        if (course.isLocked()) {
            priceText.text(course.getPrice()
                    + " 资源币解锁课程");

            buyButton.click(new MQElement.MQOnClickListener() {
                @Override
                public void onClick(MQElement element) {
                    ServiceFactory.create($).statService().trackEvent("102", "点击视频页面VIP充值");

                    PurchaseVipActivity.open($);
                }
            });

            unlockLayout.click(new MQElement.MQOnClickListener() {
                @Override
                public void onClick(MQElement element) {
                    ServiceFactory.create($).statService().trackEvent("103", "点击视频页面解锁");

                    // Checks the lock again when tapped, because the handler stays attached from
                    // an earlier build of the controls.
                    if (course.isLocked()) {
                        $.confirm(
                                "确定要消耗" + course.getPrice() + "资源币解锁课程吗？",
                                new MQAlert.MQOnClickListener() {
                                    @Override
                                    public void onClick() {
                                        // A false result from checkLogin ends the tap without any
                                        // unlock request.
                                        if (ServiceFactory.create($).accountService().checkLogin()) {
                                            $.openLoading();

                                            ServiceFactory.create($).coinService().unlockCourse(course.getPostId(), new ApiCallback() {
                                                @Override
                                                public void onResult(ApiResponse response) {
                                                    if (response.isSuccess()) {
                                                        ServiceFactory.create($).statService().trackEvent("108", "成功消耗资源币解锁课程");

                                                        // A successful unlock reloads the course without the
                                                        // spinner, which rebuilds the controls for the new
                                                        // lock state; the message is shown whether or not
                                                        // the unlock succeeded.
                                                        loadData(false);
                                                    }

                                                    $.toast(response.getMessage());

                                                    $.closeLoading();
                                                }
                                            });
                                        }
                                    }
                                },
                                new MQAlert.MQOnClickListener() {
                                    @Override
                                    public void onClick() {

                                    }
                                }
                        );
                    }
                }
            });

            showDownloadFile();

            privacyLayout.visible(View.VISIBLE);

            unlockLayout.visible(View.VISIBLE);
        }
        else {
            // An unlocked course hides the lock row its locked state showed.
            privacyLayout.visible(View.GONE);
            unlockLayout.visible(View.GONE);
            try {
                showDownloadFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives the directory tab the current course after a reload; the details tab keeps the course
     * it was given earlier.
     */
    void updateCommentFragment() {
        if (itemListFragment != null && course != null) {
            itemListFragment.setVipData(course);
        }
    }
}
