/*
 * Plays the lessons of one course, identified by the id in the launch intent, in an embedded video
 * player above two tabs: a detail tab and a lesson catalog. onInit sets resumeReload, so the first
 * onResume calls loadData. loadData builds the tabs once and requests the course. The result and
 * the tab setup both call initFragments, which resumes saved progress once both are ready. Lessons
 * are chosen with 1-based chapter and episode numbers, while the fields keep the 0-based position.
 * The course's watch record holds the last lesson and the time reached. Locked courses show a
 * price and a coin-unlock flow that reloads the course on success.
 */
package app.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.jzvd.Jzvd;

import com.flyco.tablayout.CommonTabLayout;
import com.gyf.barlibrary.ImmersionBar;
import com.lzy.widget.HeaderScrollHelper.ScrollableContainer;
import com.lzy.widget.HeaderViewPager;
import com.valsanor.gtedu.R;
import com.valsanor.psedu.main.widget.MQVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import app.callback.v8.ResponseCallback;
import app.element.ElementRef;
import app.util.MediaProxyProvider;
import app.lesson.BookDetailFragment;
import app.lesson.LessonTabFragment;
import db.LocalRecord;
import app.model.AppConfig;
import app.model.Course;
import app.model.Lesson;
import app.model.User;
import app.response.v8.Response;
import app.request.alt.AltServiceFactory;
import app.contract.v8.AdManager;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.module.alert.MQAlert;
import m.query.widget.tab.MQTabBarLayout;

public class LessonPlayerActivity extends BaseRatingActivity {

    /**
     * Starts the player for one course. The id travels in the KEY_LESSON_ID extra and is read back
     * by getId() for every load and report.
     */
    public static void launch(BaseActivity activity, String lessonId) {
        Intent intent = new Intent(activity, LessonPlayerActivity.class);

        intent.putExtra(KEY_LESSON_ID, lessonId);

        activity.startActivityAnimate(intent);
    }

    public static final String KEY_LESSON_ID = "KEY_LESSON_ID";
    /**
     * Set only from a successful load response and null until then. Many methods below use it
     * without a check, so they rely on a load having finished.
     */
    Course lessonDetail;


    AdManager adManager;

    @MQBindElement(R.id.rl_item)
    ElementRef itemList;


    @MQBindElement(R.id.matrix)
    ElementRef matrixView;

    @MQBindElement(R.id.tv_vip)
    ElementRef vipView;

    @MQBindElement(R.id.rl_store_review)
    ElementRef storeReviewView;


    @MQBindElement(R.id.ll_user_info)
    ElementRef userInfoView;

    @MQBindElement(R.id.radioButton)
    ElementRef playerView;

    @MQBindElement(m.query.R.id.search_voice_btn)
    ElementRef headerPager;

    @MQBindElement(m.query.R.id.text_view_scale)
    ElementRef tabBar;

    /**
     * requested picks which loadCourse call loadData makes: the first passes true, later ones pass
     * false. resumeReload makes the next onResume reload.
     */
    boolean requested = false, resumeReload = false;

    LessonTabFragment lessonFragment;
    BookDetailFragment chapterFragment;

    /**
     * Returns the lesson id at the current 0-based position. The chain of checks covers a missing
     * course or an empty current chapter. An index past the end of either list throws and is
     * caught, giving null.
     */
    public String getCurrentItemId() {
        try {
            if (lessonDetail == null
                    || lessonDetail.getSessions() == null
                    || lessonDetail.getSessions().size() <= 0
                    || lessonDetail.getSessions().get(chapterIndex) == null
                    || lessonDetail.getSessions().get(chapterIndex).getItems() == null
                    || lessonDetail.getSessions().get(chapterIndex).getItems().size() <= 0) {
                return null;
            }


            List<Lesson> itemList =
                    lessonDetail.getSessions().get(chapterIndex).getItems();
            return itemList.get(episodeIndex).getLessonId();
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * 0-based position of the lesson being played. play(int,int,int) takes 1-based numbers and
     * stores them minus one, e.g. play(2, 3, 0) leaves chapterIndex 1 and episodeIndex 2.
     */
    int chapterIndex = 0;
    int episodeIndex = 0;

    String getId() {
        return getIntent().getStringExtra(KEY_LESSON_ID);
    }

    MQVideoPlayer videoPlayer;


    /**
     * This runs from both the tab setup and the load result, and only the one that finishes second
     * does anything. Saved progress uses 1-based numbers, so both must be above 0. The saved time
     * is in seconds: 12 becomes 12000 ms.
     */
    void initFragments() {


        if (chapterFragment != null && lessonFragment != null && lessonDetail != null) {
            chapterFragment.setLesson(lessonDetail);

            lessonFragment.setLesson(lessonDetail);

            LocalRecord record = lessonDetail.getWatchProgress();

            if (record != null && record.getSession() > 0 && record.getItem() > 0) {
                play(record.getSession(), record.getItem(), (int) (record.getCurrTime() * 1000));
            }
        }

    }

    void initVideoPlayer() {
        // Called from the load callback, which may arrive after the screen began closing.
        if (isFinishing()) {
            return;
        }

        MQElement thumb = $.element(videoPlayer.thumbImageView);
        thumb.adjustViewBounds(true);
        thumb.scaleType(ImageView.ScaleType.CENTER_CROP);

        thumb.loadImageFadeIn(lessonDetail.getImage());


        String url = "";

        // Only a course whose first chapter has at least one lesson gets a prepared video and a
        // playing-state listener. Otherwise the player is left without a source, but it still gets
        // the switch listener below.
        if (lessonDetail.getSessions() != null && lessonDetail.getSessions().size() > 0
                && lessonDetail.getSessions().get(0).getItems() != null
                && lessonDetail.getSessions().get(0).getItems().size() > 0) {

            Lesson lesson = lessonDetail.getSessions().get(0).getItems().get(0);
            // The lesson's video URL goes through the media proxy before the player sees it, the
            // same way play() does it.
            url = MediaProxyProvider.getProxy($.getContext()).getProxyUrl(lesson.getVideoUrl());

            videoPlayer.setUp(url, lessonDetail.getTitle(), Jzvd.SCREEN_NORMAL);

            videoPlayer.setOnStatePlayingListener(new MQVideoPlayer.OnStatePlayingListener() {
                @Override
                public void onStatePlaying() {
                    $.util().log().debug(LessonPlayerActivity.class, "onStatePlaying");
                    // Redraws the catalog list when playback starts, so its selection marks follow
                    // the player.
                    if (lessonFragment != null && lessonFragment.getAdapter() != null) {
                        lessonFragment.getAdapter().notifyDataSetChanged();
                    }

                }
            });

            // The prepared video is the first lesson, so the position is reset to match before the
            // previous and next buttons are updated.
            chapterIndex = 0;
            episodeIndex = 0;
            updateSwitchPlayer();
        }


        videoPlayer.setOnSwitchPlayListener(new MQVideoPlayer.OnSwitchPlayListener() {
            @Override
            public void onPlayPrevious() {

                int currentChapter = chapterIndex;
                int currentEpisode = episodeIndex;

                // At the first lesson of a chapter, steps back to the last lesson of the chapter
                // before. E.g. chapterIndex 2, episodeIndex 0, with 4 lessons in chapter 1, gives
                // chapter 1, episode 3, played as play(2, 4).
                if (currentEpisode <= 0) {

                    currentChapter--;
                    currentEpisode = lessonDetail.getSessions().get(currentChapter).getItems().size() - 1;
                } else {
                    currentEpisode--;
                }

                // Converts the 0-based position back to the 1-based numbers play expects.
                LessonPlayerActivity.this.play(currentChapter + 1, currentEpisode + 1);

            }

            @Override
            public void onPlayNext() {
                int currentChapter = chapterIndex;
                int currentEpisode = episodeIndex;

                // At the last lesson of a chapter, moves to the first lesson of the next. E.g.
                // chapterIndex 0, episodeIndex 2 in a 3-lesson chapter gives play(2, 1). Past the
                // last chapter, play returns at its bounds check.
                if (currentEpisode + 1 >= lessonDetail.getSessions().get(chapterIndex).getItems().size()) {
                    currentEpisode = 0;
                    currentChapter++;
                } else {
                    currentEpisode++;
                }

                LessonPlayerActivity.this.play(currentChapter + 1, currentEpisode + 1);
            }

        });
    }

    public boolean isPlaying() {
        return videoPlayer.state == Jzvd.STATE_PLAYING;
    }

    void loadData(final boolean showLoading) {

        // The listener is set on every call, but tab items are created only once below. onSetItems
        // keeps the two fragments and calls initFragments, which acts only once the course has
        // also arrived.
        tabBar.toView(MQTabBarLayout.class).setTabBarLayoutListener(new MQTabBarLayout.MQTabBarLayoutListener() {
            @Override
            public boolean onSelectItem(int index, MQTabBarLayout.MQTabBarItem item) {

                // 如果需要进行点击事件的监听可以在这里进行
                return true;
            }

            @Override
            public void onSetItemsFinish(CommonTabLayout layout) {


            }

            @Override
            public void onSetItems(List<MQTabBarLayout.MQTabBarItem> items) {

                // Relies on the order the items are added below: index 0 is the detail fragment,
                // index 1 the catalog.
                chapterFragment = (BookDetailFragment) items.get(0).getFragment();
                lessonFragment = (LessonTabFragment) items.get(1).getFragment();
                //设置初始页
                headerPager.toView(HeaderViewPager.class).setCurrentScrollableContainer(chapterFragment);
                initFragments();
            }

            @Override
            public void onSelectedItem(int index, MQTabBarLayout.MQTabBarItem item) {

                // Each selected tab's fragment becomes the header pager's scroll target, so every
                // tab fragment must implement ScrollableContainer or this cast fails.
                headerPager.toView(HeaderViewPager.class).setCurrentScrollableContainer((ScrollableContainer) item.getFragment());
            }
        });
        // Tab items are created only when the bar has none, so a reload keeps the existing
        // fragments.
        if (tabBar.toView(MQTabBarLayout.class).getTabItems() == null) {
            ArrayList<MQTabBarLayout.MQTabBarItem> tabItems = new ArrayList<>();
            tabItems.add(new MQTabBarLayout.MQTabBarItem("详情", 0, 0, new BookDetailFragment()));
            tabItems.add(new MQTabBarLayout.MQTabBarItem("目录", 0, 0, new LessonTabFragment()));
            tabBar.toView(MQTabBarLayout.class).setItems(tabItems);
        }


        if (showLoading) {
            $.openLoading();
        }

        // The first request passes true to loadCourse and sets the flag. Every later call, such as
        // the reload after unlocking, passes false. Both callbacks handle the result the same way.
        if (!requested) {
            requested = true;


            AltServiceFactory.create($).courseService().loadCourse(getId(), true, new ResponseCallback() {
                @Override
                public void onResult(Response response) {
                    if (showLoading) {
                        $.closeLoading();
                    }
                    if (response.isSuccess()) {
                        lessonDetail = response.getData(Course.class);

                        // A response marked as first load builds the player and fragments. Other
                        // responses only rebind the lock state and hand the refreshed course to
                        // the catalog.
                        if (response.isFirstLoad()) {
                            initVideoPlayer();
                            initFragments();
                            bindPurchaseState();

                        } else {
                            bindPurchaseState();
                            refreshLessonList();

                        }
                    } else {
                        // A failed load shows the message and closes the screen, since nothing
                        // below works without lessonDetail.
                        $.toast(response.getMessage());
                        finish();
                    }
                }
            });
        } else {
            AltServiceFactory.create($).courseService().loadCourse(getId(), false, new ResponseCallback() {
                @Override
                public void onResult(Response response) {

                    if (showLoading) {
                        $.closeLoading();
                    }
                    if (response.isSuccess()) {
                        lessonDetail = response.getData(Course.class);

                        if (response.isFirstLoad()) {
                            initVideoPlayer();
                            initFragments();
                            bindPurchaseState();

                        } else {
                            bindPurchaseState();
                            refreshLessonList();


                        }
                    } else {
                        $.toast(response.getMessage());
                        finish();
                    }
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        // Lets the player handle back first, e.g. leaving fullscreen, and closes the screen only
        // when it did not.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player's videos. recordPageEnd pairs with recordPage in onInit under the
        // same code.
        Jzvd.releaseAllVideos();
        AltServiceFactory.create($).statService().recordPageEnd("100", "进入视频页面");
    }

    @Override
    protected int onLayout() {

        return R.layout.activity_local_collection;
    }

    @Override
    protected void onInit() {

        ImmersionBar.with(LessonPlayerActivity.this)
                .barColor(R.color.colorGrayWord)
                .statusBarDarkFont(false)
                .init();


        // Top padding of the status bar height keeps the header below the immersive status bar set
        // just above.
        headerPager.toView().setPadding(0, $.statusHeight(), 0, 0);
        // the shared layout keeps the player hidden for the v7 page that also uses it
        $.element(R.id.ll_player_box).visible(View.VISIBLE);

        // playerView must be an MQVideoPlayer in the layout, since every playback method uses this
        // reference.
        videoPlayer = playerView.toView(MQVideoPlayer.class);
        AltServiceFactory.create($).statService().recordPage("100", "进入视频页面");


        adManager = AltServiceFactory.create($).adManager();


        // The first load is left to onResume, which runs after onInit and shows a loading
        // indicator.
        resumeReload = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved before the player pauses, while it is still reported as playing.
        saveWatchPosition();
        Jzvd.goOnPlayOnPause();
    }

    /**
     * Keeps the position reached, in seconds, in the course's watch record.
     */
    void saveWatchPosition() {
        if (lessonDetail != null && videoPlayer != null && videoPlayer.getCurrentPositionWhenPlaying() > 0) {
            // The player reports milliseconds and the record keeps seconds, so 12500 ms is saved
            // as 12. A position of 0 is not saved.
            lessonDetail.getWatchProgress().saveCurrTime(videoPlayer.getCurrentPositionWhenPlaying() / 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Jzvd.goOnPlayOnResume();
        // Reloads only when flagged, then clears the flag so later resumes do not reload.
        // setResumeReload lets other code request one more reload.
        if (resumeReload) {
            loadData(true);
            resumeReload = false;

        }
    }

    public void setResumeReload(boolean resumeReload) {
        this.resumeReload = resumeReload;
    }

    public void openAd() {
        // The item row is hidden whenever this runs. The ad is loaded only for a locked course or
        // when the app config turns ads on.
        itemList.visible(View.GONE);

        AppConfig config = AltServiceFactory.create($).appSettings().getConfig();

        if (lessonDetail.isLocked()
                ||
                (config != null && config.isShowAd()
                )

        ) {

            adManager.load();

        }

    }

    /**
     * Chooses whether an ad goes with playback. For a locked course with ads on, a VIP user plays
     * straight away and others get the ad. An unlocked course with ads on also gets the ad.
     * Anything else, including a locked course with no config, plays without an ad. Every branch
     * starts the video at 0.
     */
    public void play(final int chapterIndex, final int episodeIndex) {

        AppConfig config = AltServiceFactory.create($).appSettings().getConfig();

        if (lessonDetail.isLocked() && config != null && config.isShowAd()) {
            User user = AltServiceFactory.create($).accountService().getProfile();

            if (user != null && user.isVip()) {
                // A VIP user plays without the ad.
                play(chapterIndex, episodeIndex, 0);
                return;
            }

            showAdAfterPlay(chapterIndex, episodeIndex);
        } else if (config != null && config.isShowAd() && config.isShowAd()) {

            showAdAfterPlay(chapterIndex, episodeIndex);

        } else {

            play(chapterIndex, episodeIndex, 0);

        }
    }

    /**
     * Plays a lesson by 1-based chapter and episode numbers, starting at currentTime milliseconds.
     * It clears every selection and checks both numbers against the lists. A lesson whose video is
     * missing is refused with a toast. Otherwise it stores the 0-based position, marks the lesson,
     * starts the video and records it as watch progress.
     */
    public void play(int chapterIndex, int episodeIndex, int currentTime) {

        if (isFinishing()) {
            return;
        }

        // Selection is cleared on every lesson before the bounds checks, so an early return leaves
        // nothing selected. Chapters without a lesson list are skipped.
        for (int i = 0; lessonDetail.getSessions() != null && i < lessonDetail.getSessions().size(); i++) {
            if (lessonDetail.getSessions().get(i).getItems() == null) continue;
            for (Lesson localItem : lessonDetail.getSessions().get(i).getItems()) {
                localItem.setSelected(false);
            }
        }

        // Rejects a chapter number past the end, e.g. 4 with 3 chapters.
        if (lessonDetail.getSessions() == null || lessonDetail.getSessions().size() < chapterIndex) {
            return;
        }


        if (lessonDetail.getSessions().get(chapterIndex - 1).getItems() == null
                || lessonDetail.getSessions().get(chapterIndex - 1).getItems().size() < episodeIndex) {
            return;
        }

        // Stepping back into a chapter without lessons gives episode 0: nothing plays.
        if (episodeIndex < 1) {
            return;
        }

        Lesson currentLesson = lessonDetail.getSessions().get(chapterIndex - 1).getItems().get(episodeIndex - 1);

        // A lesson flagged as missing its video shows the unlock message and leaves the current
        // position unchanged.
        if (currentLesson.isVideoMissing()) {
            $.toast("本节课需要解锁后才可以继续观看！");
            return;
        }

        this.chapterIndex = chapterIndex - 1;
        this.episodeIndex = episodeIndex - 1;

        updateSwitchPlayer();

        currentLesson.setSelected(true);

        if (lessonFragment != null) {

            RecyclerView.Adapter adapter = lessonFragment.getAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }


        String url = MediaProxyProvider.getProxy($.getContext()).getProxyUrl(currentLesson.getVideoUrl());

        videoPlayer.setUp(url, currentLesson.getName(), Jzvd.SCREEN_NORMAL);
        videoPlayer.seekToInAdvance = currentTime;
        videoPlayer.startVideo();

        // Reports a view of the course id from the intent, not of the lesson.
        AltServiceFactory.create($).articleService().report(getId());

        //保存当前观看的视频
        LocalRecord history = lessonDetail.getWatchProgress();
        // The parameters shadow the fields, so the 1-based numbers are saved here. initFragments
        // relies on this when it requires both to be above 0. The time is saved in seconds, e.g.
        // 12000 ms as 12.
        if (history != null) {
            history.saveSession(chapterIndex);
            history.saveItem(episodeIndex);
            history.saveImage(lessonDetail.getImage());
            history.saveTitle(lessonDetail.getTitle());
            history.saveItemTitle(currentLesson.getName());
            history.savePlayTime($.util().date().time());
            history.saveCurrTime(currentTime / 1000);
        }


        // Scrolls the header pager back to the top so the player is in view.
        headerPager.toView(HeaderViewPager.class).scrollTo(0, 0);//移动的Y轴坐标


    }

    /**
     * openAd starts the ad path before playback begins, and the video always starts from 0 here.
     */
    void showAdAfterPlay(final int chapterIndex, final int episodeIndex) {

        openAd();
        play(chapterIndex, episodeIndex, 0);

    }


    void showDownloadFile() {
        // No download row is bound on this screen; a course's download link is only logged.
        if ($.util().str().isNotBlank(lessonDetail.getDownloadUrl())) {
            $.util().log().debug(getClass(), "download " + lessonDetail.getDownloadUrl());
        }
    }


    /**
     * Enables previous everywhere except the first lesson of the first chapter, and next
     * everywhere except the last lesson of the last chapter. E.g. with 3 chapters and 4 lessons in
     * the last, position (2, 3) disables next.
     */
    void updateSwitchPlayer() {

        $.util().log().debug(LessonPlayerActivity.class, "updateSwitchPlayer");
        if (lessonDetail != null) {

            if (chapterIndex == 0 && episodeIndex == 0) {
                videoPlayer.setHasPrevious(false);
                $.util().log().debug(LessonPlayerActivity.class, "setHasPrevious false");

            } else {
                videoPlayer.setHasPrevious(true);
                $.util().log().debug(LessonPlayerActivity.class, "setHasPrevious true");
            }

            if (chapterIndex == lessonDetail.getSessions().size() - 1
                    && episodeIndex == lessonDetail.getSessions().get(chapterIndex).getItems().size() - 1) {

                videoPlayer.setHasNext(false);
                $.util().log().debug(LessonPlayerActivity.class, "setHasNext false");
            } else {
                videoPlayer.setHasNext(true);
                $.util().log().debug(LessonPlayerActivity.class, "setHasNext true");
            }

        }
    }


    /**
     * With the ad manager disabled, openAd runs. With it enabled, an unlocked course hides the
     * item row unless the config turns ads on. After that, a locked course gets the price text and
     * unlock handlers, and an unlocked one hides the lock rows.
     */
    void bindPurchaseState() {

        if (!adManager.isEnabled()) {

            openAd();
        } else if (!lessonDetail.isLocked()) {

            AppConfig config = AltServiceFactory.create($).appSettings().getConfig();

            if ((config != null && config.isShowAd()
            )) {

                //广告
            } else {
                itemList.visible(View.GONE);
            }

        }

        if (lessonDetail.isLocked()) {


            vipView.text(lessonDetail.getPrice() + " 资源币解锁课程");

            matrixView.click(new MQElement.MQOnClickListener() {
                @Override
                public void onClick(MQElement element) {

                    AltServiceFactory.create($).statService().recordEvent("102", "点击视频页面VIP充值");

                    CoinExchangeActivity.launchCoinExchange(LessonPlayerActivity.this);
                }
            });

            userInfoView.click(new MQElement.MQOnClickListener() {
                @Override
                public void onClick(MQElement element) {

                    AltServiceFactory.create($).statService().recordEvent("103", "点击视频页面解锁");
                    // The lock state is checked again at click time, since a reload may have
                    // unlocked the course after this handler was set.
                    if (!lessonDetail.isLocked()) {
                        return;
                    }

                    $.confirm("确定要消耗" + lessonDetail.getPrice() + "资源币解锁课程吗？", new MQAlert.MQOnClickListener() {

                        @Override
                        public void onClick() {
                            // Nothing happens unless ensureLoggedIn returns true.
                            if (AltServiceFactory.create($).accountService().ensureLoggedIn()) {
                                $.openLoading();

                                // Spends coins on the course's post id. On success, the course is
                                // fetched again without a loading overlay, and the load callback
                                // binds the new lock state. The message and the loading close run
                                // for success and failure alike.
                                AltServiceFactory.create($).coinService().removeItem(lessonDetail.getPostId(), new ResponseCallback() {
                                    @Override
                                    public void onResult(Response response) {
                                        if (response.isSuccess()) {

                                            AltServiceFactory.create($).statService().recordEvent("108", "成功消耗资源币解锁课程");
                                            loadData(false);


                                        }

                                        $.toast(response.getMessage());
                                        $.closeLoading();
                                    }
                                });


                            }
                        }
                    }, new MQAlert.MQOnClickListener() {
                        @Override
                        public void onClick() {

                        }
                    });


                }
            });


            //download file
            showDownloadFile();


            storeReviewView.visible(View.VISIBLE);

            userInfoView.visible(View.VISIBLE);

        } else {

            // An unlocked course hides the lock row its locked state showed.
            storeReviewView.visible(View.GONE);
            userInfoView.visible(View.GONE);
            try {
                // Here an exception from the download check only prints its trace instead of
                // stopping the binding.
                showDownloadFile();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    void refreshLessonList() {
        // Needs both the catalog fragment and the course. Before the tabs exist, initFragments
        // hands the course over instead.
        if (lessonFragment != null && lessonDetail != null) {
            lessonFragment.setLesson(lessonDetail);
        }

    }

}
