/*
 * Shows the user's favorites in a paged list driven by an MQRefreshManager. The manager supplies
 * the page and page size for each loadFavorites request and receives the results converted to
 * PostItem. onInit wires the manager's refresh and load-more callbacks to load, then makes a first
 * refresh with the loading overlay. On a refresh, an empty or failed result hides the list box and
 * shows the empty text, while load-more results only append data or report an error. The static
 * launch method opens FavoritesActivity instead when the app config is missing or in review mode.
 */
package app.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.valsanor.gtedu.R;

import java.util.List;

import app.adapter3.ArticleAdapter;
import app.callback.v8.ResponseCallback;
import app.element.ElementRef;
import app.model.AppConfig;
import app.model.PostItem;
import app.request.alt.AltServiceFactory;
import app.response.v8.Response;
import app.contract.v8.CollectService;
import m.query.annotation.MQBindElement;
import m.query.application.MQApplication;
import m.query.manager.MQRefreshManager;

/**
 * 收藏列表
 */
public class CollectionActivity extends BaseActivity {

    CollectService collectionService;

    /**
     * This page opens only when a config is loaded and is not in review; a null config or review
     * mode goes to FavoritesActivity.
     */
    public static void launch(BaseActivity baseActivity){
        AppConfig appConfig = AltServiceFactory.create(MQApplication.$).appSettings().getConfig();
        if(appConfig==null||appConfig.isReview()){
            baseActivity.startActivityAnimate(FavoritesActivity.class);
            return;
        }
        baseActivity.startActivityAnimate(CollectionActivity.class);
    }

    @MQBindElement(R.id.rl_user_info)
    ElementRef listBox;

    @MQBindElement(R.id.tv_my_gold_num)
    ElementRef emptyText;

    @Override
    protected int onLayout() {
        return R.layout.activity_collection;
    }

    @MQBindElement(m.query.R.id.scrollIndicatorDown)
    ElementRef favoritesList;

    MQRefreshManager<ArticleAdapter> refreshManager;
    /**
     * Handed to the refresh manager at creation; requests read it back through getPageSize.
     */
    int pageSize = 10;

    @Override
    protected void onInit() {

        collectionService = AltServiceFactory.create($).collectService();

        //埋点
        AltServiceFactory.create($).statService().recordPage("400","进入收藏页面");

        showNavBar("收藏",true);

        //布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        favoritesList.toRecycleView().setLayoutManager(linearLayoutManager);

        //列表控制器
        refreshManager = $.createRefreshManager(ArticleAdapter.class, favoritesList, pageSize, new MQRefreshManager.MQRefreshListener() {
            @Override
            public void onLoadMore(MQRefreshManager $Recycler) {
                load(false,false);
            }

            @Override
            public void onRefresh(MQRefreshManager $Recycler) {
                load(false,true);
            }
        });

        // Both adapter settings are applied right after the manager creates the adapter and before
        // the first load, so the first rows already use them.
        refreshManager.getAdapter().setType(176);

        refreshManager.getAdapter().setHideTag(true);

        load(true,true);
    }

    /**
     * The first flag opens the overlay and the second chooses between replacing and appending. For
     * example, load(true,true) from onInit opens the overlay and replaces the list, while
     * load(false,false) from load-more appends the next page. The overlay is closed on every
     * refresh answer, whether or not this call opened it.
     */
    void load(boolean isHideLoading,boolean isRefresh){
        if(isHideLoading)
        $.openLoading();
        collectionService.loadFavorites(refreshManager.getPage(), refreshManager.getPageSize(), new ResponseCallback() {
            @Override
            public void onResult(Response response) {
                if(isRefresh)
                $.closeLoading();
                if(response.isSuccess()){
                    List data = response.getData(List.class);
                    // Only a refresh decides the empty state; an empty later page leaves the
                    // visible list as it is.
                    if(isRefresh){
                        if(data==null||data.size()==0){
                            //影藏父容器
                            listBox.visible(View.GONE);
                            emptyText.visible(View.VISIBLE);
                        }
                        else{
                            //显示父容器
                            listBox.visible(View.VISIBLE);
                            emptyText.visible(View.GONE);
                        }
                    }
                    // The refresh flag tells the manager whether the converted items replace the
                    // list or are appended to it.
                    refreshManager.loadData(isRefresh, PostItem.toPostList(data));
                }
                else{
                    // A failed refresh also swaps in the empty text; both branches report the
                    // error to the manager with the same flag.
                    if(isRefresh){
                        //影藏父容器
                        listBox.visible(View.GONE);
                        emptyText.visible(View.VISIBLE);
                        refreshManager.error(isRefresh);
                    }
                    else
                    refreshManager.error(isRefresh);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //埋点
        AltServiceFactory.create($).statService().recordPageEnd("400","进入收藏页面");
    }
}
