/*
 * Wraps BundleBase so that constructing it with saved state immediately runs onCreate, and reports
 * a fixed layout number.
 */
package app.bundle;

import android.os.Bundle;

import app.core.BundleBase;

public class BundleBaseView extends BundleBase {


    public BundleBaseView(Bundle savedInstanceState){
        onCreate(savedInstanceState);
    }


    @Override
    public int getLayoutId() {
        return 24;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
