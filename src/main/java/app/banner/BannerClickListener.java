package app.banner;

/**
 * Receives the position of the tapped banner item.
 */
public interface BannerClickListener {
    void OnBannerClick(int position);
}
