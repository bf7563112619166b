// Stand-in for the m.query framework's m.query.widget.base.MQFragmentScrollable, written from the project's calls:
// a ViewPager showing a list of fragments, with their titles as page titles.
package m.query.widget.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class MQFragmentScrollable extends ViewPager {

    public MQFragmentScrollable(Context context) {
        super(context);
    }

    public MQFragmentScrollable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragments(List<Fragment> fragments, List<String> titles, int current) {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        setFragments(((FragmentActivity) context).getSupportFragmentManager(), fragments, titles, current);
    }

    public void setFragments(FragmentManager manager, List<Fragment> fragments, List<String> titles, int current) {
        if (getId() == NO_ID) {
            // the adapter names its fragments after the pager's id
            setId(generateViewId());
        }
        final List<Fragment> pages = new ArrayList<>(fragments);
        final List<String> pageTitles = titles == null ? new ArrayList<String>() : new ArrayList<>(titles);
        setAdapter(new FragmentPagerAdapter(manager) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public long getItemId(int position) {
                // a new list gets new fragments, not the ones kept under the old positions
                return System.identityHashCode(pages.get(position));
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position < pageTitles.size() ? pageTitles.get(position) : null;
            }
        });
        setCurrentItem(current);
    }
}
