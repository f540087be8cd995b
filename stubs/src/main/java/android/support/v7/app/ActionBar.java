/*
 * Stand-in for the old support library's android.support.v7.app.ActionBar (not served by any
 * registry): passes the calls the activities make to the framework android.app.ActionBar.
 */
package android.support.v7.app;

import android.view.View;

public class ActionBar {

    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        actionBar.setDisplayShowHomeEnabled(showHome);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        actionBar.setDisplayShowCustomEnabled(showCustom);
    }

    public void setCustomView(View view) {
        actionBar.setCustomView(view);
    }
}
