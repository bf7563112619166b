/*
 * Builds a tabbed pager of lesson lists, one tab per category, under a collapsible header with an
 * optional banner. onInit sets the service and calls loadCategorys, which sends a banner request
 * and a category request at the same time. The category callback creates one VipLessonListFragment
 * per category and wires the pager and tabs. It also keeps the header pager's scrollable container
 * pointed at the visible tab's fragment.
 */
package app.course2;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.callback.v7.ApiCallback;
import app.response.v7.ApiResponse;
import app.base.ServiceFactory;
import app.contract.v7.ApiService;
import app.course.VipActivity;
import app.course3.BaseLazyFragment;
import app.model.BannerInfo;
import app.model.Category;
import app.element.ViewElement;

import com.flyco.tablayout.SlidingTabLayout;
import com.lzy.widget.HeaderScrollHelper;
import com.lzy.widget.HeaderViewPager;
import com.valsanor.gtedu.R;

import java.util.ArrayList;
import java.util.List;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.widget.base.MQFragmentScrollable;

public class VipTabFragment extends BaseLazyFragment {

    /**
     * Shared with the page listener, which looks up the selected fragment by position, so it must
     * keep the same order as the tab titles.
     */
    private List<Fragment> fragments = new ArrayList<>();
    @MQBindElement(com.valsanor.gtedu.R.id.second_line)
    ViewElement headerPager;
    @MQBindElement(com.valsanor.gtedu.R.id.tv_author_nickname)
    ViewElement tabLayoutView;
    @MQBindElement(R.id.wv_privacy)
    ViewElement pagerView;

    ApiService apiService;
    int currentPosition;

    @Override
    public int getLazyLoadingLayout() {
        return 0;
    }

    private List<Category> categories;

    void loadCategorys() {
        // Only the category callback closes this overlay; the banner request does not touch it.
        $.openLoading();

        ServiceFactory.create($).courseListService().loadBanners(new ApiCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (response.isSuccess()) {
                    List<BannerInfo> banners = response.getData(List.class);
                    // Only the first banner is used; with no banners or a failed request the
                    // banner view stays as the layout defines it.
                    if (banners != null && banners.size() > 0) {
                        BannerInfo banner = banners.get(0);
                        bannerView.loadImage(banner.getImage());
                        bannerView.visible(View.VISIBLE);
                        bannerView.click(new MQElement.MQOnClickListener() {
                            @Override
                            public void onClick(MQElement element) {
                                VipActivity.start($, 1);
                            }
                        });
                    }
                }
            }
        });

        apiService.loadCategories(27, new ApiCallback() {
            @Override
            public void onResult(ApiResponse response) {
                $.closeLoading();
                if (response.isSuccess()) {
                    categories = response.getData(List.class);
                    List<String> titles = new ArrayList<>();
                    // Cleared first so a repeated load does not append a second set of fragments.
                    fragments.clear();
                    // Titles and fragments are added in the same loop, so tab i shows fragment i;
                    // categories A and B give titles [A, B] and two list fragments for their ids.
                    for (Category c : categories) {
                        titles.add(c.getName());
                        fragments.add(VipLessonListFragment.newInstance(c.getCategoryId()));
                    }
                    currentPosition = 0;
                    pagerView.toView(MQFragmentScrollable.class).setFragments(getChildFragmentManager(), fragments, titles, currentPosition);
                    tabLayoutView.toView(SlidingTabLayout.class).setViewPager(pagerView.toView(ViewPager.class));
                    // Guards an empty category list, where get(0) would throw.
                    if (fragments.size() > 0) {
                        headerPager.toView(HeaderViewPager.class).setCurrentScrollableContainer(((HeaderScrollHelper.ScrollableContainer) fragments.get(0)));
                    }
                    pagerView.toView(MQFragmentScrollable.class).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            currentPosition = position;
                            // Each fragment here is a VipLessonListFragment, which implements
                            // ScrollableContainer, so the cast holds and the header then scrolls
                            // with the selected tab's list.
                            headerPager.toView(HeaderViewPager.class).setCurrentScrollableContainer(((HeaderScrollHelper.ScrollableContainer) fragments.get(position)));
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                } else {
                    // On failure the server message is shown and no tabs are built.
                    $.toast(response.getMessage());
                }
            }
        });
    }

    @MQBindElement(R.id.iv_locked)
    ViewElement bannerView;

    @Override
    public void onInit(MQElement element) {
        // Set before loadCategorys, whose category request uses it.
        apiService = ServiceFactory.create($).articleService();

        loadCategorys();
    }

    @Override
    public int onLayout() {
        return com.valsanor.psedu.R.layout.yh_fragment_yhvip;
    }
}
