/*
 * Lists posts of type "105" in a vertical list with pull-to-refresh and load-more. onInit creates
 * the article service and the refresh manager, then starts the first load. Both listener callbacks
 * and that first load go through load, which asks for the manager's current page and hands the
 * result back to it.
 */
package app.lesson;

import android.support.v7.widget.LinearLayoutManager;

import java.util.List;

import app.adapter3.HomeListAdapter;
import app.response.v8.Response;
import app.callback.v8.ResponseCallback;
import app.request.alt.AltServiceFactory;
import app.contract.v8.ArticleService;
import app.element.ElementRef;
import m.query.R;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.manager.MQRefreshManager;

public class HomeTabFragment extends BaseLazyFragment {

    @MQBindElement(R.id.screen)
    ElementRef screenView;

    MQRefreshManager<HomeListAdapter> refreshManager;

    ArticleService service;


    @Override
    public int onLayout() {
        return com.valsanor.gtedu.R.layout.fragment_tab_home;
    }

    /**
     * showLoading puts up the blocking overlay only for the first load. refresh tells the manager
     * whether the result replaces the list or is appended, and it is passed to error on failure.
     */
    void load(final boolean showLoading, final boolean refresh){

        if (showLoading){
            $.openLoading();
        }

        // Asks for 100 posts per page, with -1 as the second argument, for the page the refresh
        // manager is on.
        service.loadPostsByType("105", -1, refreshManager.getPage(), 100, new ResponseCallback() {
            @Override
            public void onResult(final Response response) {

                if (showLoading){
                    $.closeLoading();
                }

                if (response.isSuccess()){

                    List data = response.getData(List.class);

                    refreshManager.loadData(refresh, data);

                } else {
                    refreshManager.error(refresh);
                }

            }
        });
    }

    @Override
    public void onInit(final MQElement element) {

        service = AltServiceFactory.create($).articleService();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager($.getContext());

        screenView.toRecycleView().setLayoutManager(linearLayoutManager);


        refreshManager = $.createRefreshManager(HomeListAdapter.class, screenView,
                new MQRefreshManager.MQRefreshListener() {
                    @Override
                    public void onLoadMore(MQRefreshManager e) {
                        load(false, false);
                    }
                    @Override
                    public void onRefresh(MQRefreshManager e) {
                        load(false, true);
                    }
                }
        );

        // Must follow createRefreshManager, because load reads the page from it.
        load(true, true);

    }
}
