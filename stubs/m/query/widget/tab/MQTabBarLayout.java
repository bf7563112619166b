// Stand-in for the m.query framework's m.query.widget.tab.MQTabBarLayout, written from the project's calls:
// a content area over a CommonTabLayout tab bar; the selected item's fragment is shown in the content area.
package m.query.widget.tab;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MQTabBarLayout extends LinearLayout {

    public static class MQTabBarItem implements CustomTabEntity {

        private final String title;
        private final int unselectedIcon;
        private final int selectedIcon;
        private final Fragment fragment;

        public MQTabBarItem(String title, int unselectedIcon, int selectedIcon, Fragment fragment) {
            this.title = title;
            this.unselectedIcon = unselectedIcon;
            this.selectedIcon = selectedIcon;
            this.fragment = fragment;
        }

        public Fragment getFragment() {
            return fragment;
        }

        @Override
        public String getTabTitle() {
            return title;
        }

        @Override
        public int getTabSelectedIcon() {
            return selectedIcon;
        }

        @Override
        public int getTabUnselectedIcon() {
            return unselectedIcon;
        }
    }

    public interface MQTabBarLayoutListener {
        // false keeps the current tab
        boolean onSelectItem(int index, MQTabBarItem item);

        void onSelectedItem(int index, MQTabBarItem item);

        void onSetItems(List<MQTabBarItem> items);

        void onSetItemsFinish(CommonTabLayout tabLayout);
    }

    private final FrameLayout container;
    private final CommonTabLayout tabLayout;
    private final Set<Fragment> added = new HashSet<>();
    private List<MQTabBarItem> items;
    private int currentIndex = -1;
    private MQTabBarLayoutListener listener;

    public MQTabBarLayout(Context context) {
        this(context, null);
    }

    public MQTabBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        container = new FrameLayout(context);
        container.setId(generateViewId());
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        tabLayout = new CommonTabLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * context.getResources().getDisplayMetrics().density)));
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (listener != null && !listener.onSelectItem(position, items.get(position))) {
                    tabLayout.setCurrentTab(currentIndex);
                    return;
                }
                show(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    public void setTabBarLayoutListener(MQTabBarLayoutListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<MQTabBarItem> tabItems) {
        FragmentTransaction transaction = fragmentTransaction();
        for (Fragment fragment : added) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
        added.clear();
        items = tabItems;
        currentIndex = -1;
        if (listener != null) {
            listener.onSetItems(items);
        }
        tabLayout.setTabData(new ArrayList<CustomTabEntity>(items));
        if (!items.isEmpty()) {
            tabLayout.setCurrentTab(0);
            show(0);
        }
        if (listener != null) {
            listener.onSetItemsFinish(tabLayout);
        }
    }

    public List<MQTabBarItem> getTabItems() {
        return items;
    }

    public void setCurrentItem(int index) {
        if (items == null || index < 0 || index >= items.size()) {
            return;
        }
        tabLayout.setCurrentTab(index);
        show(index);
    }

    private void show(int index) {
        FragmentTransaction transaction = fragmentTransaction();
        if (currentIndex >= 0 && currentIndex != index) {
            transaction.hide(items.get(currentIndex).getFragment());
        }
        Fragment fragment = items.get(index).getFragment();
        if (added.add(fragment)) {
            transaction.add(container.getId(), fragment);
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
        currentIndex = index;
        if (listener != null) {
            listener.onSelectedItem(index, items.get(index));
        }
    }

    private FragmentTransaction fragmentTransaction() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
    }
}
