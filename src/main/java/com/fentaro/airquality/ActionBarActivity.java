/*
 * Lets subclasses reach one ActionBarHelper and gives that helper each newly created options menu.
 * The helper needs the menu before any refresh-state change can show on the action bar.
 */
package com.fentaro.airquality;

import android.support.v4.app.FragmentActivity;
import android.view.Menu;

/**
 * Base activity that keeps an ActionBarHelper and hands it the options menu.
 */
public class ActionBarActivity extends FragmentActivity {
    private final ActionBarHelper mActionBarHelper = new ActionBarHelper();

    protected ActionBarHelper getActionBarHelper() {
        return mActionBarHelper;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is recorded before the superclass call, so the helper's next state change finds
        // the refresh item.
        mActionBarHelper.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }
}
