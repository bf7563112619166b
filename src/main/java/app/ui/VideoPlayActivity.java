/*
 * Plays one video in a page using the Jzvd-based MQVideoPlayer. open puts the url and title in the
 * intent. onInit colors the status bar, pads the wrapper below it, and starts playback only for a
 * non-blank url that begins with "http"; any other url shows a toast and finishes. onDestroy
 * releases all Jzvd videos only when a player was set up.
 */
package app.ui;

import android.content.Intent;

import cn.jzvd.Jzvd;

import com.gyf.barlibrary.ImmersionBar;
import com.valsanor.gtedu.R;
import com.valsanor.psedu.main.widget.MQVideoPlayer;

import app.element.ElementRef;
import m.query.annotation.MQBindElement;
import m.query.main.MQManager;

/**
 * 视频播放页面
 */
public class VideoPlayActivity extends BaseActivity {

    @MQBindElement(m.query.R.id.wrapper_rotate_by_angle)
    ElementRef wrapper;

    @MQBindElement(R.id.radioButton)
    ElementRef playerView;

    MQVideoPlayer player;

    public static void open(MQManager $,String url,String title){
        Intent intent = new Intent($.getContext(),VideoPlayActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);

        $.startActivity(intent);
    }

    @Override
    protected int onLayout() {
        return R.layout.activity_web_browser;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // player is set only when a valid url started playback, so a rejected url skips the
        // release.
        if(player!=null) {
            Jzvd.releaseAllVideos();
        }
    }

    @Override
    protected void onInit() {

        //修改颜色
        ImmersionBar.with(this).barColor(R.color.colorGrayWord).statusBarDarkFont(false).init();

        // The top padding equals the status bar height, so the player area starts below the
        // colored bar.
        wrapper.toView().setPadding(0,$.statusHeight(),0,0);

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        // A blank title becomes an empty string, so setUp never receives null.
        if($.util().str().isBlank(title)){
            title="";
        }

        if($.util().str().isNotBlank(url)&&url.indexOf("http")==0){

            player = playerView.toView(MQVideoPlayer.class);
            //设置播放地址、播放标题和播放类型
            player.setUp(url, title, Jzvd.SCREEN_NORMAL);

            //自动播放
            player.startVideo();

            Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);

        }
        else{
            $.toast("视频链接不正确！");
            finish();
        }
    }
}
