/*
 * Shows a paged, pull-to-refresh list of articles for the category and type passed in the intent.
 * onInit builds the refresh manager over the RecyclerView, sets up the adapter and the title from
 * the type, and then makes the first load. Refresh and load-more both go through load, which asks
 * the article service for the manager's current page and hands the result back to the manager.
 */
package app.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;

import com.valsanor.gtedu.R;

import java.util.List;

import m.query.annotation.MQBindElement;
import m.query.manager.MQRefreshManager;

import app.adapter2.ArticleListAdapter;
import app.response.v7.ApiResponse;
import app.base.ServiceFactory;
import app.callback.v7.ApiCallback;
import app.element.ViewElement;
import app.contract.v7.ApiService;

public class ArticleListActivity extends BaseActivity {

    MQRefreshManager<ArticleListAdapter> refreshManager;

    @MQBindElement(R.id.scalePhotoView)
    ViewElement listView;

    ApiService articleService;

    /**
     * Page size given to the refresh manager; load reads it back through getPageSize.
     */
    int pageSize = 10;

    /**
     * type, cate and title are passed as intent extras. A missing type reads back as 0.
     */
    public static void startArticleList(BaseActivity activity, String title, int type, String cate) {
        Intent intent = new Intent(activity, ArticleListActivity.class);
        intent.putExtra("type", type);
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
     * showLoading only opens the overlay. The callback closes it only for refresh loads, which
     * covers the first load from onInit because that call is both.
     */
    void load(boolean showLoading, boolean isRefresh) {

        if (showLoading) {
            $.openLoading();
        }
        int type = getType();
        // A blank or missing cate falls back to "13". Type 100 then overrides both values, sending
        // cate "14" with type 0.
        String cate = $.util().str().isNotBlank(getCate()) ? getCate() : "13";
        if (getType() == 100) {
            cate = "14";
            type = 0;
        }

        articleService.loadArticlesByType(cate, type, refreshManager.getPage(), refreshManager.getPageSize(), new ApiCallback() {
            @Override
            public void onResult(ApiResponse res) {
                if (isRefresh) {
                    $.closeLoading();
                }
                if (res.isSuccess()) {
                    List items = res.get(List.class);
                    // The manager gets isRefresh so it can tell a replaced first page from an
                    // appended page. Failures are reported to it with the same flag.
                    refreshManager.loadData(isRefresh, items);
                } else {
                    refreshManager.error(isRefresh);
                }

            }
        });
    }

    @Override
    protected void onInit() {
        articleService = ServiceFactory.create($).articleService();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        listView.toRecycleView().setLayoutManager(linearLayoutManager);
        refreshManager = $.createRefreshManager(ArticleListAdapter.class, listView, pageSize, new MQRefreshManager.MQRefreshListener() {
            @Override
            public void onLoadMore(MQRefreshManager refreshManager) {
                load(false, false);
            }

            @Override
            public void onRefresh(MQRefreshManager refreshManager) {
                load(false, true);
            }
        });

        refreshManager.getAdapter().setHideTag(true);
        refreshManager.getAdapter().setHideType(true);
        // These checks run in order. A non-blank title extra, checked at the end, replaces any nav
        // title chosen from the type.
        if (getType() == 0) {
            refreshManager.getAdapter().setType(179);
            showNavBar("攻略", true);
        }
        if (getType() == 2) {
            refreshManager.getAdapter().setType(177);
            showNavBar("课程", true);
        }
        if (getType() == 3) {
            refreshManager.getAdapter().setType(178);
            showNavBar("秘籍", true);
        }
        if (getType() == 100) {
            refreshManager.getAdapter().setType(178);
            showNavBar("每日早盘", true);
        }
        if (getType() == -1) {
            refreshManager.getAdapter().setHideType(false);
        }
        if ($.util().str().isNotBlank(getNavTitle())) {
            showNavBar(getNavTitle(), true);
        }
        load(true, true);
    }

    @Override
    protected int onLayout() {
        return R.layout.activity_article_list;
    }
}
