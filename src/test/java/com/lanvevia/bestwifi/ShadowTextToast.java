package com.lanvevia.bestwifi;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host stand-in: gives a text toast the view that Android gives an app targeting 29 or lower, a
 * TextView {@code android.R.id.message} holding the text; Robolectric's own toast has no view.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(final Context context, final CharSequence text, final int duration) {
        final Toast toast = ShadowToast.makeText(context, text, duration);
        final TextView view = new TextView(context);
        view.setId(android.R.id.message);
        view.setText(text);
        toast.setView(view);
        return toast;
    }
}
