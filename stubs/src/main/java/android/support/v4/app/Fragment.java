/*
 * Stand-in for the old support library's android.support.v4.app.Fragment (not served by any
 * registry): the framework's android.app.Fragment, hosted by a FragmentManager of the framework.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
