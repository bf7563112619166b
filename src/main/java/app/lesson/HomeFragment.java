/*
 * Shows the home tab, where a pull-to-refresh container wraps a HomeContentView. The content is
 * reloaded once in onInit and again on every pull-down. Each refresh indicator is stopped by a
 * fixed 500 ms timer rather than by any signal from reload(). The nav bar titled 首页, with its
 * shadow, is shown again each time the tab becomes visible.
 */
package app.lesson;

import com.andview.refreshview.XRefreshView;
import com.valsanor.gtedu.R;
import com.valsanor.sheying.main.view.HomeContentView;

import app.element.ElementRef;

import m.query.annotation.MQBindElement;
import m.query.main.MQElement;
import m.query.utils.ThreadUtils;
import m.query.widget.refresh.MQRefreshViewHeader;

public class HomeFragment extends BaseTabFragment {

    @MQBindElement(R.id.rl_user_info)
    ElementRef refreshView;

    @MQBindElement(R.id.current)
    ElementRef homeContent;

    @Override
    public int onLayout() {
        return R.layout.jz_dialog_brightness;
    }

    @Override
    public void onInit(MQElement element) {
        XRefreshView xRefreshView = refreshView.toView(XRefreshView.class);

        xRefreshView.setCustomHeaderView(new MQRefreshViewHeader($.getContext()));

        // Content stays pinned while pulling, for 500 ms. Only pull-down can trigger onRefresh,
        // because pull-up is switched off.
        xRefreshView.setPinnedContent(true);
        xRefreshView.setPinnedTime(500);
        xRefreshView.setEnableScrollPullUp(false);
        xRefreshView.setEnableScrollPullDown(true);

        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);

                homeContent.toView(HomeContentView.class).reload();

                // The header is stopped 500 ms after reload() returns, whatever reload() is still
                // doing at that point, so the indicator always clears.
                $.util().thread().delayed(500, new ThreadUtils.MQThreadDelayedListener() {
                    @Override
                    public void onFinish() {
                        refreshView.refreshStop();
                    }
                });

            }
        });

        // Loads the content once on init, so the page is filled without a pull.
        homeContent.toView(HomeContentView.class).reload();
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        showHomeNavBar();
    }

    void showHomeNavBar() {
        getHostActivity().showNavBar("首页", false);
        getHostActivity().getNavBar().showShadow();
    }
}
