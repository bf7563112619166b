/*
 * Shows a paged, pull-to-refresh list of articles picked by a page type, a category and a title
 * carried in the launching Intent. start packs those three extras and the getters read them back.
 * onInit builds the article service and a refresh manager whose listener calls load, sets up the
 * adapter and nav bar from the type, then runs the first load. load turns the type and category
 * into request arguments, fetches the manager's current page, and hands the items or the error
 * back to the manager.
 */
package app.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;

import java.util.List;

import app.adapter3.ArticleAdapter;
import app.request.alt.AltServiceFactory;
import app.element.ElementRef;
import m.query.R;
import m.query.annotation.MQBindElement;
import m.query.manager.MQRefreshManager;
import app.response.v8.Response;
import app.callback.v8.ResponseCallback;
import app.contract.v8.ArticleService;

public class ArticleListActivity extends BaseActivity {

    @MQBindElement(R.id.screen)
    ElementRef screenBox;

    ArticleService articleService;

    int pageSize = 10;

    MQRefreshManager<ArticleAdapter> refreshManager;

    /**
     * Launch through this method: getType, getCate and getNavTitle read exactly these three extra
     * keys, and a missing one reads as 0 or null.
     */
    public static void start(BaseActivity activity, String title, int pageType, String cate) {
        Intent intent = new Intent(activity, ArticleListActivity.class);
        intent.putExtra("type", pageType);
        intent.putExtra("cate", cate);
        intent.putExtra("title", title);
        activity.startActivityAnimate(intent);
    }

    public String getCate() {
        return getIntent().getStringExtra("cate");
    }

    public String getNavTitle() {
        return getIntent().getStringExtra("title");
    }

    public int getType() {
        return getIntent().getIntExtra("type", 0);
    }


    /**
     * isInit only decides whether the loading overlay opens; isRefresh tells the refresh manager
     * to replace the list rather than append to it, and also decides whether the overlay is
     * closed.
     */
    void load(boolean isInit, boolean isRefresh) {

        if (isInit)
            $.openLoading();

        int pageType = getType();
        // A missing or blank category falls back to "13".
        String cate = $.util().str().isNotBlank(getCate()) ? getCate() : "13";
        // 每日早盘
        if (pageType == 100) {
            pageType = 0;
            cate = "14";
        }

        // Page number and page size come from the refresh manager, which tracks paging; its size
        // is the pageSize of 10 given at creation.
        articleService.loadPostsByType(cate, pageType, refreshManager.getPage(), refreshManager.getPageSize(), new ResponseCallback() {
            @Override
            public void onResult(Response response) {
                if (isRefresh)
                    $.closeLoading();
                if (response.isSuccess()) {
                    List items = response.getData(List.class);
                    refreshManager.loadData(isRefresh, items);
                } else {
                    refreshManager.error(isRefresh);
                }
            }
        });

    }

    @Override
    protected void onInit() {

        articleService = AltServiceFactory.create($).articleService();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        screenBox.toRecycleView().setLayoutManager(layoutManager);

        // Load-more passes isRefresh false, so results are appended; pull-to-refresh passes true,
        // so the list is replaced. Neither opens the overlay.
        refreshManager = $.createRefreshManager(ArticleAdapter.class, screenBox, pageSize, new MQRefreshManager.MQRefreshListener() {
            @Override
            public void onLoadMore(MQRefreshManager manager) {
                load(false, false);
            }

            @Override
            public void onRefresh(MQRefreshManager manager) {
                load(false, true);
            }
        });

        refreshManager.getAdapter().setHideTag(true);
        refreshManager.getAdapter().setHideType(true);
        // 攻略
        if (getType() == 0) {
            refreshManager.getAdapter().setType(179);
            showNavBar("攻略", true);
        }

        // 课程
        if (getType() == 2) {
            refreshManager.getAdapter().setType(177);
            showNavBar("课程", true);
        }
        // 秘籍
        if (getType() == 3) {
            refreshManager.getAdapter().setType(178);
            showNavBar("秘籍", true);
        }
        // 每日早盘
        if (getType() == 100) {
            refreshManager.getAdapter().setType(178);
            showNavBar("每日早盘", true);
        }

        if (getType() == -1) {
            refreshManager.getAdapter().setHideType(false);
        }

        // A non-blank title extra wins over the branch titles above, because this showNavBar call
        // runs last.
        if ($.util().str().isNotBlank(getNavTitle())) {
            showNavBar(getNavTitle(), true);
        }

        // Runs only after refreshManager exists, because load reads its page and page size.
        load(true, true);
    }

    @Override
    protected int onLayout() {
        return com.valsanor.gtedu.R.layout.activity_article_list;
    }
}
