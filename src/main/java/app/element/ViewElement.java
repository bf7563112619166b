/*
 * Has the same shape as ElementRef, but for the GoldInfoView of the psedu package, a different
 * class, so the two wrappers cannot stand in for each other. goldInfo and getGoldInfoView both
 * return toGoldInfoView().
 */
package app.element;

import android.view.View;

import com.valsanor.psedu.main.view.GoldInfoView;

import m.query.main.MQElement;

/**
 * Element bound by @MQBindElement in the psedu screens; adds typed access to the gold info view.
 */
public class ViewElement extends MQElement {

    public ViewElement(View view) {
        super(view);
    }

    public GoldInfoView toGoldInfoView() {
        return toView(GoldInfoView.class);
    }

    public GoldInfoView goldInfo() {
        return toGoldInfoView();
    }

    public GoldInfoView getGoldInfoView() {
        return toGoldInfoView();
    }
}
