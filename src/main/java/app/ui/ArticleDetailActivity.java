/*
 * Shows one article, identified by the KEY_ID extra that start puts in the intent. onInit gets the
 * ad and collect services, records the page view and reports the id. Each onResume reloads the
 * post, and inView binds it to the title, author, HTML body and the collect and share buttons. A
 * failed load toasts the message and closes the screen, and onDestroy records the page end under
 * the same code as onInit.
 */
package app.ui;

import android.content.Intent;

import m.query.R;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.optimize.MQCircleTransform;

import app.config.Config;

import app.model.Post;
import app.request.alt.AltServiceFactory;
import app.callback.v8.ResponseCallback;
import app.response.v8.Response;
import app.contract.v8.AdManager;
import app.contract.v8.CollectService;
import app.element.ElementRef;
import com.bumptech.glide.request.RequestOptions;

public class ArticleDetailActivity extends BaseRatingActivity {

    CollectService collectService;
    AdManager adManager;
    Post article;
    /**
     * false until the first onResume, which is the only resume that shows the loading indicator;
     * later resumes reload without it.
     */
    boolean firstResume = false;

    @MQBindElement(R.id.ucrop_photobox) ElementRef titleText;
    @MQBindElement(com.valsanor.gtedu.R.id.iv_author_avatar) ElementRef avatarView;
    @MQBindElement(com.valsanor.gtedu.R.id.tv_lesson_detail_author) ElementRef authorView;
    @MQBindElement(com.valsanor.psedu.R.id.wv_resource_detail) ElementRef webView;
    @MQBindElement(com.valsanor.gtedu.R.id.tv_empty) ElementRef collectView;
    @MQBindElement(com.valsanor.gtedu.R.id.ll_vip_tequan) ElementRef shareView;

    @Override
    protected int onLayout() {
        return com.valsanor.gtedu.R.layout.activity_article_detail;
    }

    @Override
    protected void onInit() {
        adManager = AltServiceFactory.create($).adManager();
        collectService = AltServiceFactory.create($).collectService();

        showNavBar("攻略详情", true);
        AltServiceFactory.create($).statService().recordPage("300", "进入攻略页面");
        AltServiceFactory.create($).articleService().report(getId());
        adManager.load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AltServiceFactory.create($).statService().recordPageEnd("300", "进入攻略页面");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loading is true only on the first resume, and it is also passed to loadPost.
        boolean loading = !firstResume;
        if (loading) {
            $.openLoading();
            firstResume = true;
        }

        // The post is fetched again on every resume, and the whole view is rebound from the
        // result.
        AltServiceFactory.create($).articleService().loadPost(getId(), loading, new ResponseCallback() {
            @Override
            public void onResult(Response response) {
                $.closeLoading();
                if (response.isSuccess()) {
                    $.closeLoading();
                    article = response.getData(Post.class);
                    inView();
                } else {
                    $.toast(response.getMessage());
                    finish();
                }
            }
        });
    }

    void inView() {
        // The response can arrive after the screen has started finishing; binding is skipped in
        // that case.
        if (isFinishing()) return;

        titleText.text(article.getTitle());

        RequestOptions myOptions = new RequestOptions()
                .centerCrop()
                .placeholder(com.valsanor.gtedu.R.mipmap.avatar_default)
                .error(com.valsanor.gtedu.R.mipmap.avatar_default)
                .transform(new MQCircleTransform());

        $.imageRequestManager().load(article.getAuthor().getAvatar()).apply(myOptions).into(avatarView.toImageView());
        authorView.text(article.getAuthor().getNickname());
        updateCollect();

        // The body is inserted into the detail.html asset at its {CONTENT} placeholder and then
        // loaded into the web view, with the bridge exposed to its scripts under
        // Config.jsInterfaceName.
        String content = $.assetsFile("detail.html").replace("{CONTENT}", article.getContent());
        webView.webResponsive();
        webView.webJSInterface(AltServiceFactory.create($).webBridge(), Config.jsInterfaceName);
        webView.webLoadHtml(content);

        collectView.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                AltServiceFactory.create($).statService().recordEvent("301", "点击攻略页面收藏");
                ResponseCallback callback = new ResponseCallback() {
                    @Override
                    public void onResult(Response response) {
                        // The local flag flips only on success, and updateCollect then relabels
                        // the button; the server message is toasted on both outcomes.
                        if (response.isSuccess()) {
                            article.setCollected(!article.isCollected());
                            updateCollect();
                        }
                        $.toast(response.getMessage());
                    }
                };
                // Removing uses only the post id, while collecting passes the whole article.
                if (article.isCollected()) {
                    collectService.uncollect(article.getPostId(), callback);
                } else {
                    collectService.collect(article, callback);
                }
            }
        });

        shareView.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement element) {
                AltServiceFactory.create($).statService().recordEvent("302", "点击攻略页面分享");
                AltServiceFactory.create($).shareService().shareArticle(article, new ResponseCallback() {
                    @Override
                    public void onResult(Response response) {
                        $.toast(response.getMessage());
                    }
                });
            }
        });
    }

    void updateCollect() {
        // Shows 已收藏 when collected and 收藏 otherwise.
        collectView.text(article.isCollected() ? "已收藏" : "收藏");
    }

    public String getId() {
        // Null when the activity was started without the extra; start always sets it.
        return getIntent().getStringExtra("KEY_ID");
    }

    public static void start(BaseActivity activity, String newsId) {
        Intent it = new Intent(activity, ArticleDetailActivity.class);
        it.putExtra("KEY_ID", newsId);
        activity.startActivityAnimate(it);
    }
}
