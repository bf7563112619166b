/*
 * Deprecated click callback taking a banner position, with no supertype.
 */
package app.banner;

//旧的监听
@Deprecated
public interface LegacyBannerListener {
    void OnBannerClick(int position);
}
