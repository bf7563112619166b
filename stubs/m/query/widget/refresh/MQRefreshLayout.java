// Stand-in for the m.query framework's m.query.widget.refresh.MQRefreshLayout, written from the project's calls:
// the framework's pull-to-refresh layout, an XRefreshView around one list.
package m.query.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.andview.refreshview.XRefreshView;

public class MQRefreshLayout extends XRefreshView {

    public MQRefreshLayout(Context context) {
        super(context);
    }

    public MQRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
