// Stands in for com.navdrawer.SimpleSideDrawer (a side drawer library, not served by any
// registry): the behind view is laid over the activity's content (android.R.id.content), hidden
// until toggled, so the activity's own findViewById finds the views in it.
package com.navdrawer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class SimpleSideDrawer {
    private final Activity activity;
    private View behind;

    public SimpleSideDrawer(Activity activity) {
        this.activity = activity;
    }

    public View setLeftBehindContentView(int layoutRes) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        behind = activity.getLayoutInflater().inflate(layoutRes, content, false);
        behind.setVisibility(View.GONE);
        content.addView(behind);
        return behind;
    }

    public void toggleLeftDrawer() {
        behind.setVisibility(behind.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
