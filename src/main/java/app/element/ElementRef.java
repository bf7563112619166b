package app.element;

import android.view.View;

import m.query.main.MQElement;

/**
 * Element bound by @MQBindElement in the sheying screens.
 */
public class ElementRef extends MQElement {

    public ElementRef(View view) {
        super(view);
    }
}
