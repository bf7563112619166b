/*
 * Hands plain text to QQ's share screen through an explicit ACTION_SEND intent and reports whether
 * QQ could take it.
 */
package app.share;

import android.content.Context;
import android.content.Intent;

/**
 * Sends text to a QQ chat through QQ's own share screen.
 */
public class QqShareHelper {

    /** Opens QQ's share screen with text; false when QQ is not installed. */
    public static boolean shareToQq(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setPackage("com.tencent.mobileqq");
        // NEW_TASK lets the share screen start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity checks for the package before starting. Without this check,
        // startActivity would throw when QQ is absent.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
