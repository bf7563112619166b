// Stand-in for youth banner 1.x's OnBannerListener (library not served here); written from its callers.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
