package app.ui;

import android.content.Intent;

import m.query.R;
import m.query.annotation.MQBindElement;
import m.query.main.optimize.MQCircleTransform;

import app.model.Post;
import app.request.alt.AltServiceFactory;
import app.request.callback.ResponseCallback;
import app.request.response.Response;
import app.request.service.AdManager;
import app.request.service.CollectService;
import app.widget.ElementRef;
import r2.f_2;

public class ArticleDetailActivity extends BaseRatingActivity {

    CollectService detailLoader;
    AdManager commentPresenter;
    Post article;
    boolean firstResume = false;

    @MQBindElement(R.id.ucrop_photobox) ElementRef photoBoxView;

    @Override
    protected int onLayout() {
        return com.valsanor.gtedu.R.layout.activity_article_detail;
    }

    @Override
    protected void onInit() {
        commentPresenter = AltServiceFactory.create($).syncService();
        detailLoader = AltServiceFactory.create($).dataService();

        showNavBar("攻略详情", true);
        // This page-start event is paired with the onPageEnd call in onDestroy, which uses the
        // same id and label.
        AltServiceFactory.create($).settingsService().onPageStart("300", "进入攻略页面");
        AltServiceFactory.create($).cacheService().recordVisit(getId());
        commentPresenter.load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AltServiceFactory.create($).settingsService().onPageEnd("300", "进入攻略页面");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading overlay shows only on the first resume; later resumes reload the detail
        // silently.
        boolean loading = !firstResume;
        if (loading) {
            $.openLoading();
            firstResume = true;
        }

        // The detail is reloaded on every resume, including returns from other screens.
        AltServiceFactory.create($).cacheService().loadDetail(getId(), loading, new ResponseCallback() {
            @Override
            public void onResult(Response response) {
                $.closeLoading();
                if (response.isSuccess()) {
                    $.closeLoading();
                    article = response.getData(Post.class);
                    inView();
                } else {
                    $.toast(response.getMessage());
                    // The screen cannot show anything without the post, so a failed load closes it
                    // after the message.
                    finish();
                }
            }
        });
    }

    void inView() {
        // This guard covers a callback that arrives after the activity has started finishing.
        if (isFinishing()) return;

        photoBoxView.text(article.getTitle());

        f_2 myOptions = new f_2()
                .j()
                .i(com.valsanor.gtedu.R.mipmap.avatar_default)
                .W(com.valsanor.gtedu.R.mipmap.avatar_default)
                .T(new MQCircleTransform());

        $.imageRequestManager();
        article.getAuthor();
        throw null;
    }

    /**
     * The id is null if the activity was opened without the "KEY_ID" extra; start always sets it.
     */
    public String getId() {
        return getIntent().getStringExtra("KEY_ID");
    }

    public static void start(BaseActivity2 activity, String newsId) {
        Intent it = new Intent(activity, ArticleDetailActivity.class);
        it.putExtra("KEY_ID", newsId);
        activity.startActivityAnimate(it);
    }
}
