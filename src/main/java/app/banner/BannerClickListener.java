/*
 * Click callback taking a banner position, extending the library's banner listener.
 */
package app.banner;

public interface BannerClickListener extends com.youth.banner.listener.OnBannerListener {
    void OnBannerClick(int position);
}
