package app.element;

import android.view.View;

import m.query.main.MQElement;

/**
 * Element bound by @MQBindElement in the psedu screens.
 */
public class ViewElement extends MQElement {

    public ViewElement(View view) {
        super(view);
    }
}
