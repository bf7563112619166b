// Stand-in for FlycoTabLayout's com.flyco.tablayout.listener.CustomTabEntity, written from the project's calls:
// one tab of a CommonTabLayout (title and the two icons).
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
