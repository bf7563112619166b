// Stand-in for the m.query framework's m.query.widget.base.MQNavBar, written from the project's calls:
// a navigation bar with a status-bar spacer, a left icon, a centred title, a right icon, a right text and a shadow line.
package m.query.widget.base;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import m.query.main.MQElement;

public class MQNavBar extends LinearLayout {

    private final View statusView;
    private final ImageView leftIcon;
    private final TextView titleView;
    private final ImageView rightIcon;
    private final TextView rightText;
    private final View shadowView;

    public MQNavBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        int barHeight = (int) (48 * density);

        statusView = new View(context);
        int statusId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusHeight = statusId > 0 ? context.getResources().getDimensionPixelSize(statusId) : 0;
        statusView.setVisibility(GONE);
        addView(statusView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight));

        FrameLayout bar = new FrameLayout(context);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        leftIcon = new ImageView(context);
        leftIcon.setScaleType(ImageView.ScaleType.CENTER);
        leftIcon.setVisibility(GONE);
        bar.addView(leftIcon, new FrameLayout.LayoutParams(barHeight, barHeight, Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        bar.addView(titleView, titleParams);

        LinearLayout right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(right, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));

        rightIcon = new ImageView(context);
        rightIcon.setScaleType(ImageView.ScaleType.CENTER);
        rightIcon.setVisibility(GONE);
        right.addView(rightIcon, new LayoutParams(barHeight, barHeight));

        rightText = new TextView(context);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightText.setGravity(Gravity.CENTER);
        rightText.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
        rightText.setVisibility(GONE);
        right.addView(rightText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        shadowView = new View(context);
        shadowView.setBackgroundColor(Color.parseColor("#1A000000"));
        addView(shadowView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColorRes(int colorRes) {
        titleView.setTextColor(getResources().getColor(colorRes));
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
        leftIcon.setVisibility(VISIBLE);
    }

    public void setLeftIconClickListener(MQElement.MQOnClickListener listener) {
        click(leftIcon, listener);
    }

    public void setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
        rightIcon.setVisibility(VISIBLE);
    }

    public void setRightIconClickListener(MQElement.MQOnClickListener listener) {
        click(rightIcon, listener);
    }

    public void setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
    }

    public void setRightTextColorRes(int colorRes) {
        rightText.setTextColor(getResources().getColor(colorRes));
    }

    public void setRightTextClickListener(MQElement.MQOnClickListener listener) {
        click(rightText, listener);
    }

    public void showStatus() {
        statusView.setVisibility(VISIBLE);
    }

    public void hideStatus() {
        statusView.setVisibility(GONE);
    }

    public void showShadow() {
        shadowView.setVisibility(VISIBLE);
    }

    public void hideShadow() {
        shadowView.setVisibility(GONE);
    }

    private void click(View view, final MQElement.MQOnClickListener listener) {
        if (listener == null) {
            view.setOnClickListener(null);
            return;
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(new MQElement(v));
            }
        });
    }
}
