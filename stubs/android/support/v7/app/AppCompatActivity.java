// Stand-in for the support library's AppCompatActivity under the shrunk names the app calls;
// hands on to the framework's Activity.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /**
     * Sets the toolbar as the action bar.
     */
    public void a(final Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
