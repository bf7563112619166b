// Stand-in for the m.query framework's m.query.widget.base.MQLinearLayout, written from the project's calls:
// a LinearLayout that inflates its onLayout() into itself, binds its @MQBindElement fields and then calls onInit().
package m.query.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import m.query.main.MQManager;

public abstract class MQLinearLayout extends LinearLayout {

    public MQManager $;

    public MQLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public MQLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MQLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        $ = new MQManager(context);
        LayoutInflater.from(context).inflate(onLayout(), this, true);
        $.binder(this);
        onInit();
    }

    public abstract int onLayout();

    public abstract void onInit();
}
