// Stand-in for the support library's alert-dialog builder under its shrunk name;
// hands on to the framework's AlertDialog.Builder.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class p {
    private final AlertDialog.Builder builder;

    public p(final Context context) {
        builder = new AlertDialog.Builder(context);
    }

    /** Title. */
    public p a(final CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    /** Message. */
    public p b(final CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    /** Not cancelable: the dialog is left only through its buttons. */
    public p b() {
        builder.setCancelable(false);
        return this;
    }

    /** Positive button. */
    public p a(final CharSequence text, final DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    /** Negative button. */
    public p b(final CharSequence text, final DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /** Creates the dialog. */
    public AlertDialog c() {
        return builder.create();
    }
}
