/*
 * Builds a tabbed pager of article categories. On init it fetches the category list once. For each
 * category it creates a CategoryListFragment and a title. It installs those fragments in the pager
 * through the child fragment manager and then attaches the sliding tab strip to that pager. On
 * failure it only shows the server message.
 */
package app.course3;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.valsanor.gtedu.R;

import java.util.ArrayList;
import java.util.List;

import app.base.ServiceFactory;
import app.element.ViewElement;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.widget.base.MQFragmentScrollable;
import app.response.v7.ApiResponse;
import app.callback.v7.ApiCallback;
import app.contract.v7.ApiService;
import app.model.Category;

public class CategoryTabFragment extends BaseLazyFragment {

    @MQBindElement(R.id.tv_author_nickname)
    ViewElement tabLayoutView;

    @MQBindElement(R.id.wv_privacy)
    ViewElement pagerView;

    ApiService service;
    private List<Fragment> fragments = new ArrayList<>();
    private List<Category> categories;

    /**
     * The loading indicator is closed on both success and failure, before the result is inspected.
     */
    void loadCategorys() {

        $.openLoading();
        service.loadCategories(Integer.parseInt("27"), new ApiCallback() {
            @Override
            public void onResult(ApiResponse response) {
                $.closeLoading();
                if (response.isSuccess()) {
                    categories = response.getData(List.class);

                    List<String> titles = new ArrayList<>();
                    // The list is cleared so that a repeated call replaces the pages instead of
                    // appending duplicates. The titles list is rebuilt alongside it, so both lists
                    // stay aligned index for index.
                    fragments.clear();
                    for (Category category : categories) {
                        titles.add(category.getName());
                        fragments.add(CategoryListFragment.newInstance(category.getCategoryId()));
                    }


                    // Pages are set before the tab layout is linked. The tab strip then reads its
                    // tabs from an already populated pager, and the first tab (index 0) is
                    // selected.
                    pagerView.toView(MQFragmentScrollable.class).setFragments(getChildFragmentManager(), fragments, titles, 0);
                    tabLayoutView.toView(SlidingTabLayout.class).setViewPager(pagerView.toView(ViewPager.class));
                } else {
                    $.toast(response.getMessage());
                }
            }
        });
    }

    @Override
    public int onLayout() {
        return R.layout.dialog_vip_tequan_fangqi;
    }

    @Override
    public void onInit(MQElement element) {

        service = ServiceFactory.create($).articleService();
        loadCategorys();
    }
}
