/*
 * Shows a confirm dialog and runs the finish listener only on confirm.
 */
package dialog;

import m.query.main.MQManager;
import m.query.module.alert.MQAlert;

/**
 * Asks before leaving a screen; the finish listener runs only when the user confirms.
 */
public class FinishDialog {

    MQManager $;
    OnFinishListener onFinishListener;

    public FinishDialog(MQManager $) {
        this.$ = $;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        onFinishListener = listener;
    }

    public void show() {
        // No cancel listener, so declining just closes the dialog.
        $.confirm("确定要离开吗？", new MQAlert.MQOnClickListener() {
            @Override
            public void onClick() {
                // The listener is read at click time, so it may be set after show.
                if (onFinishListener != null) {
                    onFinishListener.onFinish();
                }
            }
        }, null);
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
