// Stands in for the image preview library behind app.preview.ImagePreview (not served): written from its callers.
package app.preview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Shows one of a list of images; here the chosen image is handed to the system image viewer.
 */
public class ImagePreview {

    public static class Builder {

        final Activity activity;
        ArrayList<String> images = new ArrayList<>();
        int currentIndex;
        boolean showIndicator;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setImages(ArrayList<String> images) {
            this.images = images;
            return this;
        }

        public Builder setCurrentIndex(int currentIndex) {
            this.currentIndex = currentIndex;
            return this;
        }

        /**
         * Stored but never read by show(), so no position indicator appears here, unlike the
         * preview library, which shows one when this is on.
         */
        public Builder setShowIndicator(boolean showIndicator) {
            this.showIndicator = showIndicator;
            return this;
        }

        public void show() {
            if (images == null || currentIndex < 0 || currentIndex >= images.size()) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(images.get(currentIndex)), "image/*");
            activity.startActivity(intent);
        }
    }
}
