/*
 * Wraps a View for MQuery binding and casts it to the sheying GoldInfoView through toView. The
 * three public getters are interchangeable, since asView and getView both return toGoldInfoView().
 */
package app.element;

import android.view.View;

import com.valsanor.sheying.main.view.GoldInfoView;

import m.query.main.MQElement;

/**
 * Element bound by @MQBindElement in the sheying screens; adds typed access to the gold info view.
 */
public class ElementRef extends MQElement {

    public ElementRef(View view) {
        super(view);
    }

    public GoldInfoView toGoldInfoView() {
        return toView(GoldInfoView.class);
    }

    public GoldInfoView asView() {
        return toGoldInfoView();
    }

    public GoldInfoView getView() {
        return toGoldInfoView();
    }
}
