/*
 * Holds the status string and memo of one Alipay answer, and maps the status to the 1, 0 or -1
 * code that PayHelper hands to its callback.
 */
package alipay;

/**
 * What an Alipay payment answered: resultStatus "9000" is paid, "6001" cancelled, any other
 * failed; memo says why.
 */
public class PayResult {

    private final String resultStatus;
    private final String memo;

    public PayResult(String resultStatus, String memo) {
        this.resultStatus = resultStatus;
        this.memo = memo;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    /** 1 paid, -1 cancelled, 0 failed. */
    int toStatus() {
        if ("9000".equals(resultStatus)) {
            return 1;
        }
        // A null resultStatus maps to 0, because equals is called on the literals and not on the
        // field.
        return "6001".equals(resultStatus) ? -1 : 0;
    }
}
