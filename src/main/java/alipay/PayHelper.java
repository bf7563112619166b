/*
 * Gives an Alipay payment entry point that in this build never reaches a payment service. pay
 * builds a result from the static test status, or a failed one, and delivers it on the main
 * thread. Callers set orderInfo and a callback, then call pay; the no-argument form uses the
 * stored callback.
 */
package alipay;

import android.os.Handler;
import android.os.Looper;

import m.query.main.MQManager;

/**
 * Pays an order with Alipay and answers the callback on the main thread with 1 (paid), 0 (failed)
 * or -1 (cancelled). The Alipay SDK is not part of this build, so a payment can never be made:
 * it answers failed, unless a test's own call to setTestResultStatus says otherwise.
 */
public class PayHelper {

    static String testResultStatus = null;

    MQManager $;
    String orderInfo;
    PayCallback payCallback;

    public PayHelper(MQManager $) {
        this.$ = $;
    }

    /** The signed order string the server made for this payment. */
    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public void pay() {
        pay(payCallback);
    }

    public void pay(final PayCallback callback) {
        // The status is read when pay is called, so a later setTestResultStatus does not change a
        // payment already posted.
        final PayResult result = testResultStatus != null
                ? new PayResult(testResultStatus, "")
                : new PayResult("4000", "支付宝不可用");
        // Posting to the main looper means the answer always arrives after pay returns, even when
        // pay itself runs on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null callback, such as pay() called before setPayCallback, drops the result
                // silently.
                if (callback != null) {
                    callback.onResult(result.toStatus(), result);
                }
            }
        });
    }

    /** Test hook only: the Alipay resultStatus later payments answer ("9000" paid); null restores "failed". */
    public static void setTestResultStatus(String resultStatus) {
        testResultStatus = resultStatus;
    }

    public interface PayCallback {
        void onResult(int status, PayResult result);
    }
}
