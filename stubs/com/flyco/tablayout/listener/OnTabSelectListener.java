// Stand-in for FlycoTabLayout's com.flyco.tablayout.listener.OnTabSelectListener, written from the project's calls:
// told when a tab of a CommonTabLayout is tapped.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
