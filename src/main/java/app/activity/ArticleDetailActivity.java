package app.activity;

import android.content.Intent;

import com.valsanor.gtedu.R;

import m.query.annotation.MQBindElement;
import m.query.main.optimize.MQCircleTransform;

import r2.f_2;
import service.CollectService;
import service.FlagContract;
import model.CourseBase;

import api.ApiResponse;
import app.base.ServiceFactory;
import callback.ApiCallback;
import element.ViewElement;

/**
 * Shows one article, identified by the id passed under "KEY_ID".
 */
public class ArticleDetailActivity extends BaseActivity2 {

    @MQBindElement(R.id.tv_weixin)
    ViewElement titleLayout;

    CollectService articleService;

    CourseBase article;

    boolean loadStarted = false;

    FlagContract articleStatService;

    public static void startArticleDetail(BaseActivity activity, String id) {
        Intent intent = new Intent(activity, ArticleDetailActivity.class);
        intent.putExtra("KEY_ID", id);
        activity.startActivityAnimate(intent);
    }

    public String getId() {
        return getIntent().getStringExtra("KEY_ID");
    }

    void inView() {
        if (isFinishing()) {
            return;
        }
        titleLayout.text(article.getTitle());

        f_2 requestOptions = ((f_2) new f_2().j()
                .i(R.mipmap.avatar_default)
                .W(R.mipmap.avatar_default)).T(new MQCircleTransform());
        $.imageRequestManager();
        article.getImageUrl();
        throw null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the "300" event that onInit started with the same label.
        ServiceFactory.create($).settingsService().endEvent("300", "进入攻略页面");
    }

    @Override
    protected void onInit() {
        articleStatService = ServiceFactory.create($).syncService();
        articleService = ServiceFactory.create($).dataService();
        showNavBar("攻略详情", true);
        ServiceFactory.create($).settingsService().startEvent("300", "进入攻略页面");
        ServiceFactory.create($).cacheService().recordView(getId());

        articleStatService.start();
    }

    @Override
    protected int onLayout() {
        return R.layout.activity_article_detail;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The spinner appears only on the first resume. Later resumes reload with isFirstLoad
        // false and no spinner.
        boolean isFirstLoad = true;
        if (!loadStarted) {
            $.openLoading();
            loadStarted = true;
        } else {
            isFirstLoad = false;
        }
        ServiceFactory.create($).cacheService().loadArticle(getId(), isFirstLoad, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse res) {
                $.closeLoading();
                if (res.isSuccess()) {
                    $.closeLoading();
                    article = res.get(CourseBase.class);
                    inView();
                } else {
                    $.toast(res.getMessage());
                    // Without an article there is nothing to show, so the screen closes.
                    finish();
                }
            }
        });
    }
}
