/*
 * Stand-in for the old support library's android.support.v7.app.ActionBarActivity (not served by
 * any registry): a framework Activity whose support action bar passes to the framework one.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {

    /** The window's action bar, or null when the theme gives the window none. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
