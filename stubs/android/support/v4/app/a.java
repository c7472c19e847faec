// Stand-in for the support library's ActivityCompat under its shrunk name; hands on to Activity.
package android.support.v4.app;

import android.app.Activity;

public class a extends android.support.v4.content.a {

    /** Requests permissions with the given request code. */
    public static void a(final Activity activity, final String[] permissions, final int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /** Tells whether a rationale is due. */
    public static boolean a(final Activity activity, final String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
