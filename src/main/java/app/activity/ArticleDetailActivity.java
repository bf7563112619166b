/*
 * Shows one article, chosen by the id in the launching intent, with its title, round author
 * avatar, author name, collect and share buttons, and an HTML body in a web view. onInit sets up
 * the services, records the page visit and reports a hit. Every onResume then reloads the article
 * through loadArticle, and on success inView fills the views from the loaded Post. The collect
 * button flips the Post's collected flag only after the server confirms, so the label built by
 * updateCollect follows the server state.
 */
package app.activity;

import android.content.Intent;

import com.valsanor.gtedu.R;

import app.bridge.JsBridge;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.main.optimize.MQCircleTransform;

import com.bumptech.glide.request.RequestOptions;
import app.contract.v7.CollectService;
import app.contract.v7.FlagContract;
import app.model.Post;

import app.response.v7.ApiResponse;
import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import app.element.ViewElement;

public class ArticleDetailActivity extends BaseActivity {

    @MQBindElement(R.id.tv_weixin)
    ViewElement titleView;

    @MQBindElement(R.id.iv_author_avatar)
    ViewElement avatarView;

    @MQBindElement(R.id.tv_lesson_detail_author)
    ViewElement authorView;

    @MQBindElement(com.valsanor.psedu.R.id.wv_resource_detail)
    ViewElement webView;

    @MQBindElement(R.id.tv_empty)
    ViewElement collectView;

    @MQBindElement(R.id.ll_vip_tequan)
    ViewElement shareView;

    CollectService articleService;

    Post article;

    /**
     * Set on the first onResume. Only that first load opens the loading overlay and passes
     * isFirstLoad as true; later resumes reload quietly.
     */
    boolean loadStarted = false;

    FlagContract adManager;

    /**
     * The id travels as the "KEY_ID" extra, which getId reads back on each call.
     */
    public static void startArticleDetail(BaseActivity activity, String id) {
        Intent intent = new Intent(activity, ArticleDetailActivity.class);
        intent.putExtra("KEY_ID", id);
        activity.startActivityAnimate(intent);
    }

    public String getId() {
        return getIntent().getStringExtra("KEY_ID");
    }

    /**
     * Needs article to be set. The isFinishing check drops results that arrive after the activity
     * has started to close. Because onResume calls this after every reload, the click listeners
     * are registered again each time.
     */
    void inView() {
        if (isFinishing()) {
            return;
        }
        titleView.text(article.getTitle());

        RequestOptions requestOptions = new RequestOptions().centerCrop()
                .placeholder(R.mipmap.avatar_default)
                .error(R.mipmap.avatar_default).transform(new MQCircleTransform());
        $.imageRequestManager().load(article.getAuthor().getAvatar()).apply(requestOptions).into(avatarView.toImageView());
        authorView.text(article.getAuthor().getNickname());
        updateCollect();

        // The asset page must contain the literal {CONTENT} marker, because the article body is
        // put there as raw HTML before loading.
        String html = $.assetsFile("detail.html").replace("{CONTENT}", article.getContent());
        webView.webResponsive();
        // The web bridge is exposed to page scripts under JsBridge.INTERFACE_NAME, and it is
        // attached before the HTML is loaded.
        webView.webJSInterface(ServiceFactory.create($).webBridge(), JsBridge.INTERFACE_NAME);
        webView.webLoadHtml(html);

        collectView.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement e) {
                ServiceFactory.create($).statService().trackEvent("301", "点击攻略页面收藏");
                ApiCallback callback = new ApiCallback() {
                    @Override
                    public void onResult(ApiResponse res) {
                        // Only a successful response flips the local flag. The message toast shows
                        // whether or not the call succeeded.
                        if (res.isSuccess()) {
                            article.setCollected(!article.isCollected());
                            updateCollect();
                        }
                        $.toast(res.getMessage());
                    }
                };
                // The current flag picks the call: a collected article is removed by its post id,
                // and otherwise the whole Post is sent to be added.
                if (article.isCollected()) {
                    articleService.removeFavorite(article.getPostId(), callback);
                } else {
                    articleService.addFavorite(article, callback);
                }
            }
        });

        shareView.click(new MQElement.MQOnClickListener() {
            @Override
            public void onClick(MQElement e) {
                ServiceFactory.create($).statService().trackEvent("302", "点击攻略页面分享");
                ServiceFactory.create($).shareService().shareArticle(article, new ApiCallback() {
                    @Override
                    public void onResult(ApiResponse res) {
                        $.toast(res.getMessage());
                    }
                });
            }
        });
    }

    void updateCollect() {
        // Shows "已收藏" when the article is collected and "收藏" otherwise.
        collectView.text(article.isCollected() ? "已收藏" : "收藏");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServiceFactory.create($).statService().trackPage("300", "进入攻略页面");
    }

    @Override
    protected void onInit() {
        adManager = ServiceFactory.create($).adManager();
        articleService = ServiceFactory.create($).collectService();
        showNavBar("攻略详情", true);
        ServiceFactory.create($).statService().trackPage("300", "进入攻略页面");
        ServiceFactory.create($).articleService().reportHit(getId());

        adManager.onInit();
    }

    @Override
    protected int onLayout() {
        return R.layout.activity_article_detail;
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean isFirstLoad = true;
        if (!loadStarted) {
            $.openLoading();
            loadStarted = true;
        } else {
            isFirstLoad = false;
        }
        // On failure the server message is shown as a toast and the activity closes, since there
        // is no article to display.
        ServiceFactory.create($).articleService().loadArticle(getId(), isFirstLoad, new ApiCallback() {
            @Override
            public void onResult(ApiResponse res) {
                $.closeLoading();
                if (res.isSuccess()) {
                    $.closeLoading();
                    article = res.get(Post.class);
                    inView();
                } else {
                    $.toast(res.getMessage());
                    finish();
                }
            }
        });
    }
}
