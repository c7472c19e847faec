// Stand-in for the support library's ContextCompat under its shrunk name; hands on to Context.
package android.support.v4.content;

import android.content.Context;

public class a {

    /** Checks a permission. */
    public static int a(final Context context, final String permission) {
        return context.checkSelfPermission(permission);
    }

    /** Gets a colour. */
    public static int b(final Context context, final int id) {
        return context.getColor(id);
    }
}
