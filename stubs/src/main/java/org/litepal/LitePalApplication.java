/*
 * Stand-in for LitePal's LitePalApplication (LitePal is not served by any registry):
 * an Application that keeps its context for the database of org.litepal.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    @Override
    public void onCreate() {
        // The field is set again here as well as in the constructor, so getContext() answers this
        // instance in both cases.
        super.onCreate();
        sContext = this;
    }

    /** The running application, where the database lives. */
    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("No LitePalApplication is running");
        }
        return sContext;
    }
}
