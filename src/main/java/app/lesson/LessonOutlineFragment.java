/*
 * Paged list of posts for one category, created by newInstance with the category id and shown as
 * one page of the category pager. onInit builds a refresh manager with a page size of 10, which
 * calls load for pull-to-refresh and load-more. The adapter is told to hide each post's type and
 * tag.
 */
package app.lesson;

import android.support.v7.widget.LinearLayoutManager;

import java.util.List;

import app.adapter3.ArticleAdapter;
import app.response.v8.Response;
import app.callback.v8.ResponseCallback;
import app.request.alt.AltServiceFactory;
import app.contract.v8.ArticleService;
import app.element.ElementRef;
import m.query.R;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.manager.MQRefreshManager;

public class LessonOutlineFragment extends BaseTabFragment {


    @MQBindElement(R.id.screen)
    ElementRef screenView;

    MQRefreshManager<ArticleAdapter> refreshManager;

    ArticleService service;

    /**
     * Passed to createRefreshManager; load then reads the size back from the manager, so this
     * value sets how many posts each page requests.
     */
    int pageSize = 10;

    int categoryId;

    /**
     * Stores the id on the new instance; a fragment built any other way keeps 0.
     */
    public static LessonOutlineFragment newInstance(int categoryId){
        LessonOutlineFragment fragment = new LessonOutlineFragment();
        fragment.categoryId = categoryId;
        return fragment;
    }

    @Override
    public int onLayout() {
        return com.valsanor.gtedu.R.layout.fragment_lesson_outline;
    }

    void load(final boolean showLoading, final boolean refresh){

        if (showLoading){
            $.openLoading();
        }

        // The category id is sent as a decimal string, for example 16 becomes "16", together with
        // the manager's current page and page size.
        service.loadPostsByType("" + categoryId, -1, refreshManager.getPage(), refreshManager.getPageSize(), new ResponseCallback() {
            @Override
            public void onResult(final Response response) {

                if (showLoading){
                    $.closeLoading();
                }

                if (response.isSuccess()){

                    List data = response.getData(List.class);

                    // refresh decides whether the manager replaces the list or appends this page
                    // to it.
                    refreshManager.loadData(refresh, data);

                } else {
                    refreshManager.error(refresh);
                }

            }
        });
    }

    @Override
    public void onInit(final MQElement element) {

        // no category given: fall back to the default one
        if (categoryId == 0) {
            categoryId = Integer.parseInt("16");
        }

        service = AltServiceFactory.create($).articleService();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager($.getContext());

        screenView.toRecycleView().setLayoutManager(linearLayoutManager);


        refreshManager = $.createRefreshManager(ArticleAdapter.class, screenView, pageSize,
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

        // These flags can only be set after createRefreshManager, since the adapter is reached
        // through the manager.
        refreshManager.getAdapter().setHideType(true);

        refreshManager.getAdapter().setHideTag(true);

        load(true, true);

    }
}
