/*
 * Top-level tab for the tutorial categories. It sets the host's nav bar and fetches the
 * subcategories of category 27. For each result it builds one LessonOutlineFragment page and one
 * tab title, in a swipeable pager tied to a sliding tab strip. The nav bar is set at start and
 * again each time the tab becomes visible.
 */
package app.lesson;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.valsanor.gtedu.R;

import java.util.ArrayList;
import java.util.List;

import app.model.Category;
import app.response.v8.Response;
import app.callback.v8.ResponseCallback;
import app.request.alt.AltServiceFactory;
import app.contract.v8.ArticleService;
import app.element.ElementRef;
import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.widget.base.MQFragmentScrollable;

public class LessonCategoryFragment extends BaseTabFragment {

    @MQBindElement(R.id.tv_auth)
    ElementRef tabLayout;

    @MQBindElement(R.id.wv_tao_detail)
    ElementRef categoryPager;

    ArticleService service;


    private List<Category> categories;

    /**
     * Kept in step with the titles list by index, so each page sits at the same position as its
     * tab title.
     */
    private List<Fragment> fragments = new ArrayList();


    @Override
    public int onLayout() {
        return R.layout.fragment_lesson_list;
    }

    void setupNavBar(){
        getHostActivity().showNavBar("PS做图教程",false);

        getHostActivity().getNavBar().hideShadow();
    }

    void loadCategorys(){

        $.openLoading();

        service.loadSubcategories(Integer.parseInt("27"), new ResponseCallback() {
            @Override
            public void onResult(Response response) {

                // The overlay closes before the success check, so it also goes away on failure,
                // where the server message is shown instead.
                $.closeLoading();

                if (response.isSuccess()){

                    categories = response.getData(List.class);

                    List<String> titles = new ArrayList<>();

                    // one tab with its own outline page per category
                    fragments.clear();
                    for(Category item: categories){
                        titles.add(item.getName());
                        fragments.add(LessonOutlineFragment.newInstance(item.getCategoryId()));
                    }

                    // The child fragment manager holds the pages because they live inside this
                    // fragment; the pager opens on the first category.
                    categoryPager.toView(MQFragmentScrollable.class).setFragments(getChildFragmentManager(), fragments, titles, 0);

                    // The tab strip is attached only after the pager has its fragments and titles.
                    tabLayout.toView(SlidingTabLayout.class).setViewPager(categoryPager.toView(ViewPager.class));
                } else {
                    $.toast(response.getMessage());
                }

            }
        });

    }

    @Override
    public void onInit(final MQElement element) {

        service = AltServiceFactory.create($).articleService();

        loadCategorys();

        setupNavBar();
    }


    @Override
    public void onUserVisible() {

        super.onUserVisible();

        // Re-applied on each return to the tab, after the base class has shown the rating dialog.
        setupNavBar();
    }
}
