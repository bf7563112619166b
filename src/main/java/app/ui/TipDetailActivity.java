/*
 * Shows one tip post in a web view built from an HTML template in assets, with collect and like
 * actions. onInit uses the Post passed in the intent under "model" when present; otherwise it
 * loads the post by the "id" extra. Either way, loadTipContent sets the title, injects the content
 * into the template, attaches the JS bridge and picks the collect icon from the collected flag.
 * The like click sends likePost only once the tip is set and ignores the answer. The collect click
 * sends the current tip to the collect service and, on success, marks it collected, shows a toast
 * and switches the icon.
 */
package app.ui;

import android.content.Intent;

import m.query.R;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.MQManager;

import app.callback.v8.ResponseCallback;
import app.config.Config;
import app.element.ElementRef;
import app.model.Post;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;
import app.contract.v8.CollectService;

/**
 * 技巧文章内容浏览
 */
public class TipDetailActivity extends BaseActivity {

    @MQBindElement(com.valsanor.psedu.R.id.wv_privacy)
    ElementRef webView;

    /**
     * Set first in onInit, before any click handler can use it.
     */
    CollectService tipService;

    @MQBindElement(com.valsanor.gtedu.R.id.iv_image)
    ElementRef collectIcon;

    /**
     * Filled from the intent extra or from the load callback; the like handler checks it for null,
     * and the collect handler takes a local copy.
     */
    Post tip;

    @MQBindElement(R.id.label)
    ElementRef likeButton;

    public String getId() {
        return getIntent().getStringExtra("id");
    }

    /**
     * Does nothing while tip is null. It builds the page by replacing every {CONTENT} in
     * detail.html with the post content; for example, a template "<body>{CONTENT}</body>" with
     * content "<p>a</p>" becomes "<body><p>a</p></body>".
     */
    private void loadTipContent() {

        if(tip!=null){

            showNavBar(tip.getTitle());

            String content = $.assetsFile("detail.html");

            content = content.replace("{CONTENT}",tip.getContent());

            webView.webResponsive();

            // The bridge is registered before the HTML loads, so the page's scripts can reach it
            // under Config.jsInterfaceName from their first run.
            webView.webJSInterface(AltServiceFactory.create($).webBridge(), Config.jsInterfaceName);

            webView.webLoadHtml(content);

            // The icon follows the collected flag each time content is shown, so a post passed in
            // already collected starts with the collected icon.
            if(tip.isCollected()){
                collectIcon.image(com.valsanor.gtedu.R.mipmap.icon_mid_close);
            }
            else
            collectIcon.image(com.valsanor.gtedu.R.mipmap.icon_logintype_weixin);
        }
    }

    @Override
    protected int onLayout() {
        return com.valsanor.gtedu.R.layout.activity_launch;
    }

    /**
     * Passes the whole Post as an intent extra, which getTipModel reads back as a Serializable.
     * The manager's animation type is set just before the start call.
     */
    public static void launch(MQManager $,Post tip){
        Intent intent = new Intent($.getActivity(),TipDetailActivity.class);
        intent.putExtra("model", tip);
        $.activityAnimateType(5);
        $.getActivity(BaseActivity.class).startActivityAnimate(intent);
    }

    /**
     * Returns the Post only when the "model" extra exists and is non-null; otherwise it returns
     * null, which sends onInit down the network path.
     */
    public Post getTipModel(){
        if(getIntent().hasExtra("model")&&getIntent().getSerializableExtra("model")!=null){
            return (Post) getIntent().getSerializableExtra("model");
        }
        return null;
    }

    @Override
    protected void onInit() {

        tipService = AltServiceFactory.create($).collectService();

        showNavBar("技巧");

        showNavBarLeftButton(com.valsanor.gtedu.R.mipmap.nav_icon_download_dark, new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                finish();
            }
        });

        // launch sets only "model", so the id path serves starts that pass only "id".
        tip = getTipModel();

        if(tip!=null){
            loadTipContent();
        }
        else {

            $.openLoading();

            AltServiceFactory.create($).articleService().loadPost(getId(), true, new ResponseCallback() {
                @Override
                public void onResult(Response response) {
                    $.closeLoading();

                    if (response.isSuccess()) {
                        $.closeLoading();

                        tip = response.getData(Post.class);

                        loadTipContent();
                    } else {
                        $.toast(response.getMessage());
                        finish();
                    }
                }
            });
        }

        likeButton.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                if(tip!=null)
                AltServiceFactory.create($).coinService().likePost(tip.getPostId(),new ResponseCallback() {
                    @Override
                    public void onResult(Response response) {

                    }
                });
            }
        });

        collectIcon.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {

                // The copy lets the callback mark the same Post that was sent, even if tip is
                // replaced in the meantime.
                Post currentTip = tip;

                //埋点
                AltServiceFactory.create($).statService().recordEvent("301","点击攻略页面收藏");

                tipService.collect(currentTip, new ResponseCallback() {
                    @Override
                    public void onResult(Response response) {

                        // A failed collect is silent: no toast, and the icon stays as it was.
                        if(response.isSuccess()){
                            //设置为已经收藏状态
                            currentTip.setCollected(true);

                            //显示收藏成功提示
                            $.toast("技巧收藏成功");

                            collectIcon.image(com.valsanor.gtedu.R.mipmap.icon_mid_close);
                        }
                    }
                });
            }
        });
    }
}
