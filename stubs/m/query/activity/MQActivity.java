// Stands in for the m.query Android framework (not served by any registry): written from its callers.
package m.query.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import m.query.main.MQManager;

/**
 * Base screen: onCreate sets the layout of onLayout(), binds the @MQBindElement fields, then calls
 * onInit().
 */
public abstract class MQActivity extends FragmentActivity {

    protected MQManager $ = new MQManager(this);

    private MQOnActivityRequestPermissionsResult permissionsResult;

    protected abstract int onLayout();

    protected abstract void onInit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onLayout());
        $.binder(this);
        onInit();
    }

    public void setActivityRequestPermissionsResult(MQOnActivityRequestPermissionsResult listener) {
        this.permissionsResult = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionsResult != null) {
            permissionsResult.onActivityRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public interface MQOnActivityRequestPermissionsResult {
        void onActivityRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
