/*
 * Plays one video full screen from a URL and title passed as the intent extras "url" and "title".
 * open packs the extras. onInit styles the status bar, checks the URL and hands both values to the
 * MQVideoPlayer found in the layout. onDestroy releases player resources only if onInit got far
 * enough to assign the player.
 */
package app.activity;

import android.content.Intent;

import app.element.ViewElement;

import cn.jzvd.Jzvd;

import com.gyf.barlibrary.ImmersionBar;
import com.valsanor.gtedu.R;
import com.valsanor.psedu.main.widget.MQVideoPlayer;

import m.query.annotation.MQBindElement;
import m.query.main.MQManager;

public class VideoDetailActivity extends BaseActivity {

    public static void open(MQManager $, String videoUrl, String title) {

        Intent intent = new Intent($.getContext(), VideoDetailActivity.class);

        intent.putExtra("url", videoUrl);
        intent.putExtra("title", title);

        $.startActivity(intent);

    }

    @MQBindElement(R.id.replay_text)
    ViewElement videoContainer;

    @MQBindElement(m.query.R.id.wrapper_controls)
    ViewElement controlsWrapper;

    MQVideoPlayer videoPlayer;

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // videoPlayer stays null when the URL check ends the activity early, so the release is
        // skipped then.
        if (videoPlayer != null) {

            Jzvd.releaseAllVideos();

        }

    }

    @Override
    protected void onInit() {

        ImmersionBar.with(this)
                .barColor(R.color.colorBlackCun)
                .statusBarDarkFont(false)
                .init();

        // A top padding equal to the status bar height keeps the controls below the bar.
        controlsWrapper.toView().setPadding(0, $.statusHeight(), 0, 0);
        // the shared layout keeps the player hidden for the v8 page that also uses it
        controlsWrapper.visible($.VISIBLE);

        String videoUrl = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        // A blank title becomes an empty string, so setUp never receives null.
        if ($.util().str().isBlank(title)) {
            title = "";
        }

        if (!$.util().str().isNotBlank(videoUrl) || videoUrl.indexOf("http") != 0) {

            $.toast("视频链接不正确！");

            finish();

            return;

        }

        videoPlayer = videoContainer.toView(MQVideoPlayer.class);

        videoPlayer.setUp(videoUrl, title, 0);
        videoPlayer.startVideo();
        Jzvd.setVideoImageDisplayType(0);

    }

    @Override
    protected int onLayout() {

        return R.layout.activity_tao_detail;

    }

}
