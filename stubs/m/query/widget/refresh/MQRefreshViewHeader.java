// Stand-in for the m.query framework's m.query.widget.refresh.MQRefreshViewHeader, written from the project's calls:
// a refresh header for XRefreshView.setCustomHeaderView: a spinner centred in the pulled-down space.
package m.query.widget.refresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MQRefreshViewHeader extends FrameLayout {

    public MQRefreshViewHeader(Context context) {
        super(context);
        int size = (int) (28 * context.getResources().getDisplayMetrics().density);
        addView(new ProgressBar(context), new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
    }
}
