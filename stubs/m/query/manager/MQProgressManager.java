// Stands in for the m.query Android framework (not served by any registry): written from its callers.
package m.query.manager;

import android.view.View;

/**
 * Loading options; the loading itself is shown by MQManager.openLoading / closeLoading.
 */
public class MQProgressManager {

    public static class MQLoadingOption {
        private View customView;
        private int backgroundColor;
        private boolean statusBarTextColorDark;
        private boolean cancelable = true;

        public MQLoadingOption() {
        }

        public View getCustomView() {
            return customView;
        }

        public void setCustomView(View customView) {
            this.customView = customView;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public boolean isStatusBarTextColorDark() {
            return statusBarTextColorDark;
        }

        public void setStatusBarTextColorDark(boolean statusBarTextColorDark) {
            this.statusBarTextColorDark = statusBarTextColorDark;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }
    }
}
