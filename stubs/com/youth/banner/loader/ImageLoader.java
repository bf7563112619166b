// Stand-in for youth banner 1.x's ImageLoader (library not served here); written from its callers.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows one banner item: the Banner hands each object given to setImages back as path.
 */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
