/*
 * Plays a course's lessons: it loads the course by the id passed in the intent and shows a detail
 * tab and a catalog tab beside an embedded video player. The course service callback fills
 * `lessonData`. The first successful response sets up the player, the fragments and the buy
 * button; later responses only rebind the button and refresh the catalog.
 * `chapterIndex`/`lessonIndex` hold the 0-based position of the current lesson and are shared by
 * the next/previous handlers, `updateSwitchPlayer` and `play`. `play` takes 1-based positions and
 * converts them back.
 */
package app.course;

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

import app.activity.BaseActivity;
import app.activity.RatingActivity;
import app.contract.v7.ToggleContract;
import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import app.course2.LessonDetailFragment;
import app.course2.VipOutlineFragment;
import app.model.Course;
import app.model.Lesson;
import app.model.Section;
import app.model.User;
import app.model.AppConfig;
import app.response.v7.ApiResponse;
import app.util.MediaProxyProvider;
import app.element.ViewElement;

import java.util.ArrayList;
import java.util.List;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;
import m.query.module.alert.MQAlert;
import m.query.widget.tab.MQTabBarLayout;

/**
 * 课程播放页面
 */
public class LessonPlayerActivity extends RatingActivity {

    // 购买按钮
    @MQBindElement(R.id.matrix)
    ViewElement buyButton;
    /**
     * Looked up as the MQVideoPlayer in `onInit`.
     */
    @MQBindElement(R.id.replay_text)
    ViewElement videoContainer;
    /**
     * Made visible by `bindActions` once course data has arrived.
     */
    @MQBindElement(R.id.rl_privacy)
    ViewElement privacyLayout;
    /**
     * A HeaderViewPager whose top padding is set to the status bar height and whose scrollable
     * child follows the selected tab.
     */
    @MQBindElement(R.id.second_line)
    ViewElement headerPager;
    /**
     * An MQTabBarLayout whose two tab fragments are captured in `loadData`.
     */
    @MQBindElement(R.id.thumb)
    ViewElement tabLayoutView;

    // 数据
    Course lessonData;
    // 播放器
    MQVideoPlayer videoPlayer;
    // 数据仓库
    ToggleContract lessonRepository;
    // 关联的Fragment视图
    LessonDetailFragment chapterFragment;
    /**
     * Catalog tab fragment; its adapter is refreshed after each `play` so the selected lesson
     * redraws.
     */
    VipOutlineFragment catalogFragment;
    // 是否已经请求过数据
    boolean firstLoad = false;
    // 是否需要加载数据
    boolean needsLoad = false;
    // 当前播放的章节索引
    int chapterIndex = 0;
    // 当前播放的课程索引
    int lessonIndex = 0;
    // 当前播放的地址
    String playUrl = "";


    /**
     * 启动页面
     * @param $ App
     * @param id 课程ID
     */
    public static void startLesson(MQManager $, String id) {
        // The id travels under "KEY_LESSON_ID", the same key `getId` reads back.
        Intent intent = new Intent($.getActivity(), LessonPlayerActivity.class);
        intent.putExtra("KEY_LESSON_ID", id);
        $.getActivity(BaseActivity.class).startActivityAnimate(intent);
    }


    /**
     * 获取课程ID
     */
    String getId() {
        return getIntent().getStringExtra("KEY_LESSON_ID");
    }


    @Override protected int onLayout() {
        return com.valsanor.psedu.R.layout.yh_activity_lesson_player;
    }


    @Override
    protected void onInit() {
        // 赋值数据仓库
        lessonRepository = ServiceFactory.create($).courseService();
        // 状态栏颜色
        ImmersionBar.with(this)
            .barColor(R.color.colorBlackCun)
            .statusBarDarkFont(false)
            .init();
        // 状态栏高度
        headerPager.toView().setPadding(0, $.statusHeight(), 0, 0);
        // 视频播放器
        videoPlayer = videoContainer.toView(MQVideoPlayer.class);
        // 记录进入了视频页面
        ServiceFactory.create($).statService().trackPage("100",
            "进入视频页面");

        // Defers the first request to `onResume`, which clears the flag so later resumes do not
        // reload.
        needsLoad = true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resumes or pauses the Jzvd player together with the activity lifecycle, and releases all
        // videos on destroy.
        Jzvd.goOnPlayOnResume();

        // 首次显示时加载数据
        if (needsLoad) {
            loadData(true);
            // 更改数据加载标识
            needsLoad = false;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Jzvd.releaseAllVideos();
        ServiceFactory.create($).statService().trackPage("100",
            "进入视频页面");
    }


    @Override
    public void onBackPressed() {
        // Returns early when the player consumes the back press, so the activity is not closed.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }


    /**
     * 获取数据
     * @param showLoading 是否显示加载框
     */
    void loadData(final boolean showLoading) {
        // The listener is registered before `setItems` so that `onSetItems` sees the newly created
        // fragments.
        tabLayoutView.toView(MQTabBarLayout.class).setTabBarLayoutListener(new MQTabBarLayout.MQTabBarLayoutListener() {
            @Override
            public void onSetItems(List<MQTabBarLayout.MQTabBarItem> tabBarItems) {
                // 初始化Fragment视图
                chapterFragment = (LessonDetailFragment) tabBarItems.get(0).getFragment();
                // Casts by position, so tab order must match the list built below: detail first,
                // catalog second.
                catalogFragment = (VipOutlineFragment) tabBarItems.get(1).getFragment();
                // 滑动控件关联滑动视图
                headerPager.toView(HeaderViewPager.class).setCurrentScrollableContainer(chapterFragment);
                // The fragments and the network response can arrive in either order;
                // `initFragments` runs from both paths and does nothing until both fragments and
                // data exist.
                initFragments();
            }

            @Override
            public boolean onSelectItem(int i, MQTabBarLayout.MQTabBarItem item) {
                // 继续切换选项卡的点击事件
                return true;
            }

            @Override
            public void onSelectedItem(int i, MQTabBarLayout.MQTabBarItem item) {
                // HeaderViewPager需要替换接管滑动
                headerPager.toView(HeaderViewPager.class).setCurrentScrollableContainer((
                    HeaderScrollHelper.ScrollableContainer
                ) item.getFragment());
            }

            @Override
            public void onSetItemsFinish(CommonTabLayout tab) {
            }
        });
        // Tabs are built only once; a repeated `loadData` keeps the existing fragments.
        if (tabLayoutView.toView(MQTabBarLayout.class).getTabItems() == null) {
            ArrayList<MQTabBarLayout.MQTabBarItem> tabItems = new ArrayList<>();
            tabItems.add(new MQTabBarLayout.MQTabBarItem("详情", 0, 0, new LessonDetailFragment()));
            tabItems.add(new MQTabBarLayout.MQTabBarItem("目录", 0, 0, new VipOutlineFragment()));
            tabLayoutView.toView(MQTabBarLayout.class).setItems(tabItems);
        }
        // 是否显示加载框
        if (showLoading) {
            $.openLoading();
        }
        // 获取数据，仅第一次请求时传入true
        lessonRepository.loadCourse(getId(), !firstLoad && (firstLoad = true), new ApiCallback() {
            @Override
            public void onResult(ApiResponse response) {
                // 先关闭加载框
                if (showLoading) {
                    $.closeLoading();
                }
                // 是否获取数据成功
                if (response.isSuccess()) {
                    // 获取到了数据
                    lessonData = response.getData(Course.class);
                    // 更新视图
                    if (response.isInitial()) {
                        // 视频播发器初始化完成
                        initVideoPlayer();
                        // 给碎片赋值
                        initFragments();
                        // 绑定页面事件
                        bindActions();
                    } else {
                        // 给页面绑定事件，购买按钮啊，点击事件啊
                        bindActions();
                        // 更新选集界面
                        refreshCatalog();
                    }
                } else {
                    // 执行错误操作
                    $.toast(response.getMessage());
                    // A failed load shows the message and closes the page.
                    finish();
                }
            }
        });
    }


    /**
     * 加载视频播放器
     */
    void initVideoPlayer() {
        // The callback may arrive after the user has left; touching the player then is skipped.
        if (isFinishing()) {
            return;
        }

        // 播放器，背景图片等
        MQElement thumb = $.element(videoPlayer.thumbImageView);
        thumb.adjustViewBounds(true);
        thumb.scaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.loadImageFadeIn(lessonData.getImage());


        // 获取视频列表
        if (lessonData.getSessions() != null && lessonData.getSessions().size() > 0
            && lessonData.getSessions().get(0).getItems() != null
            && lessonData.getSessions().get(0).getItems().size() > 0) {
            // 设置视频播放地址，课程名称，0
            playUrl = lessonData.getSessions().get(0).getItems().get(0).getVideoUrl();
            // Playback goes through the media proxy, while `playUrl` keeps the raw address for the
            // start-click check.
            String playUrlText = MediaProxyProvider.getProxy($.getContext()).getProxyUrl(playUrl);
            videoPlayer.setUp(playUrlText, lessonData.getTitle(), 0);

            // 设置视频播放按钮
            chapterIndex = 0;
            lessonIndex = 0;
            // Position (0,0) disables the previous button.
            updateSwitchPlayer();
        }

        // 播放事件
        videoPlayer.setOnClickStartPlayListener(
            new MQVideoPlayer.OnClickStartPlayListener() {
                @Override
                public boolean onClickStartPlay() {
                    // 有播放地址则继续播放，否则提示去开通VIP
                    if ($.util().str().isNotBlank(playUrl)) {
                        return true;
                    }
                    // 显示提示
                    $.confirm("开通星课VIP后才可以学习课程，现在就去开通？", new MQAlert.MQOnClickListener() {
                        @Override
                        public void onClick() {
                            buyButton.click();
                        }
                    }, new MQAlert.MQOnClickListener() {
                        @Override
                        public void onClick() {
                        }
                    });
                    return false;
                }
            });


        // 下一集和上一集播放事件
        videoPlayer.setOnSwitchPlayListener(new MQVideoPlayer.OnSwitchPlayListener() {
            @Override
            public void onPlayNext() {
                // 播放下一曲
                int toChapterIndex = 0, toLessonIndex = 0;
                // 是否需要计算下一章
                if (lessonIndex + 1 >= lessonData.getSessions().get(chapterIndex).getItems().size()) {
                    // 这一章播放完了
                    // 计算下一章
                    toChapterIndex = chapterIndex + 1;
                } else {
                    // Example: chapter 0 with 3 lessons and lessonIndex 2 gives 2+1 >= 3, so the
                    // target is chapter 1 lesson 0, passed as play(2, 1).
                    toChapterIndex = chapterIndex;
                    toLessonIndex = lessonIndex + 1;
                }
                // 即将播放的索引
                play(toChapterIndex + 1, toLessonIndex + 1);
            }

            @Override
            public void onPlayPrevious() {
                // 播放上一曲
                int toChapterIndex = 0, toLessonIndex = 0;
                // 是否需要计算上一章
                if (lessonIndex <= 0) {
                    // 已是这一章的第一节
                    // 计算上一章的最后一节
                    toChapterIndex = chapterIndex - 1;
                    List<Lesson> previous = lessonData.getSessions().get(chapterIndex - 1).getItems();
                    // Example: at chapter 2 lesson 0, with chapter 1 holding 4 lessons, the target
                    // is chapter 1 lesson 3, passed as play(2, 4). An empty previous chapter gives
                    // lesson 0, and `play`'s size check then stops there.
                    toLessonIndex = previous == null || previous.isEmpty() ? 0 : previous.size() - 1;
                } else {
                    toChapterIndex = chapterIndex;
                    toLessonIndex = lessonIndex - 1;
                }
                // 即将播放的索引
                play(toChapterIndex + 1, toLessonIndex + 1);
            }
        });
    }


    /**
     * 给碎片赋值
     */
    void initFragments() {
        // Both fragments and the data must exist; see `loadData`.
        if (chapterFragment != null && catalogFragment != null && lessonData != null) {
            chapterFragment.setCourse(lessonData);
            catalogFragment.setCourse(lessonData);
        }
    }


    /**
     * 绑定购买按钮事件并显示隐私布局
     */
    void bindActions() {
        // 点击购买VIP
        buyButton.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                // 购买VIP
                VipActivity.start($, 1);
            }
        });
        // Shown only after a successful load.
        privacyLayout.visible(View.VISIBLE);
    }


    /**
     * 刷新选集数据
     */
    void refreshCatalog() {
        // Reuses `setCourse` on the catalog alone so the lesson list reflects the new data.
        if (catalogFragment != null && lessonData != null) {
            catalogFragment.setCourse(lessonData);
        }
    }


    /**
     * 播放一个视频
     * @param toChapterIndex 要播放的章节索引
     * @param toLessonIndex 要播放的课程索引
     */
    public void play(int toChapterIndex, int toLessonIndex) {
        // Chooses a path from the course's VIP flag, the app config's `isShowAd` and the user's
        // VIP status. A VIP course with ads on goes straight to playback only for a VIP user. A
        // non-VIP course plays directly when the config is missing or ads are off. Every other
        // case goes through `showAdAfterPlay`.
        AppConfig user = ServiceFactory.create($).appSettings().getConfig();
        // 是否为VIP课程
        if (lessonData.isVip() && user != null && user.isShowAd()) {
            User permission = ServiceFactory.create($).accountService().getUser();
            if (permission != null && permission.isVip()) {
                // VIP用户直接播放，不看广告
                play(toChapterIndex, toLessonIndex, 0);
                return;
            }
        } else if (user == null || !user.isShowAd() || !user.isShowAd()) {
            // 直接播放
            play(toChapterIndex, toLessonIndex, 0);
            return;
        }

        // Reached by a non-VIP user on a VIP course with ads on, or by any user on a non-VIP
        // course with ads on.
        showAdAfterPlay(toChapterIndex, toLessonIndex);
    }


    /**
     * 具体播放，会设置Fragment选项卡
     * @param toChapterIndex 要播放的章节索引
     * @param toLessonIndex 要播放的课程索引
     */
    public void play(int toChapterIndex, int toLessonIndex, int time) {
        // Indices are 1-based here; they are stored back 0-based below.
        if (isFinishing()) {
            return;
        }

        if (lessonData.getSessions() == null) {
            return;
        }
        // Selection is cleared on every lesson first, so no lesson stays highlighted even if a
        // check below returns early.
        for (Section chapter : lessonData.getSessions()) {
            if (chapter.getItems() == null) {
                continue;
            }
            for (Lesson lesson : chapter.getItems()) {
                lesson.setSelected(false);
            }
        }

        // Example: with 3 sections, toChapterIndex 4 fails 3 < 4 and nothing plays.
        if (lessonData.getSessions() == null || lessonData.getSessions().size() < toChapterIndex) {
            return;
        }

        if (lessonData.getSessions().get(toChapterIndex - 1).getItems() == null
            || lessonData.getSessions().get(toChapterIndex - 1).getItems().size() < toLessonIndex) {
            return;
        }

        Lesson lesson = lessonData.getSessions()
            .get(toChapterIndex - 1).getItems().get(toLessonIndex - 1);

        // A locked lesson shows a toast and leaves the current position and buttons unchanged.
        if (lesson.isVideoMissing()) {
            $.toast("本节课需要解锁后才可以继续观看！");
            return;
        }

        chapterIndex = toChapterIndex - 1;
        lessonIndex = toLessonIndex - 1;
        // Must run after the indices are updated, since it reads them.
        updateSwitchPlayer();

        lesson.setSelected(true);

        if (catalogFragment != null) {
            // The catalog shows the `selected` flags, so its adapter is redrawn after they change.
            RecyclerView.Adapter adapter = catalogFragment.getVipAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // 视频
        String proxyUrl = MediaProxyProvider.getProxy($.getContext()).getProxyUrl(lesson.getVideoUrl());
        videoPlayer.setUp(proxyUrl, lesson.getName(), 0);
        videoPlayer.startVideo();

        // 缓存记录
        ServiceFactory.create($).articleService().reportHit(getId());
        // 设置HeaderViewPager选项卡位置
        headerPager.toView(HeaderViewPager.class).scrollTo(0, 0);
    }


    /**
     * 播放指定视频
     * @param toChapterIndex 要播放的章节索引
     * @param toLessonIndex 要播放的课程索引
     */
    void showAdAfterPlay(final int toChapterIndex, final int toLessonIndex) {
        // Forwards straight to playback from position 0.
        play(toChapterIndex, toLessonIndex, 0);
    }


    /**
     * 控制播放下一集以及上一集的按钮是否可用
     */
    void updateSwitchPlayer() {
        $.util().log().debug(LessonPlayerActivity.class, "updateSwitchPlayer");
        if (lessonData == null) {
            return;
        }
        // Previous is disabled only at the very first lesson of the first section.
        if (chapterIndex == 0 && lessonIndex == 0) {
            videoPlayer.setHasPrevious(false);
            $.util().log().debug(LessonPlayerActivity.class, "setHasPrevious false");
        } else {
            videoPlayer.setHasPrevious(true);
            $.util().log().debug(LessonPlayerActivity.class, "setHasPrevious true");
        }
        // Example: with 2 sections and 5 lessons in the second, next is disabled only at (1, 4).
        if (chapterIndex == lessonData.getSessions().size() - 1
            && lessonIndex == lessonData.getSessions().get(chapterIndex).getItems().size() - 1) {
            videoPlayer.setHasNext(false);
            $.util().log().debug(LessonPlayerActivity.class, "setHasNext false");
        } else {
            videoPlayer.setHasNext(true);
            $.util().log().debug(LessonPlayerActivity.class, "setHasNext true");
        }
    }

}
