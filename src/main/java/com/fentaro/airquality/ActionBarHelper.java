/*
 * Keeps the last options menu it was given and swaps the refresh item's action view between a
 * progress layout and none. Until onCreateOptionsMenu has run, state changes do nothing.
 */
package com.fentaro.airquality;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Shows a progress spinner in place of the action bar's refresh item while a refresh runs.
 */
public class ActionBarHelper {
    private Menu mOptionsMenu;

    public void onCreateOptionsMenu(Menu menu) {
        mOptionsMenu = menu;
    }

    public void setRefreshActionItemState(boolean refreshing) {
        // A change made before the menu exists is dropped, not saved for later.
        if (mOptionsMenu == null) {
            return;
        }

        MenuItem refreshItem = mOptionsMenu.findItem(R.id.menu_refresh);
        if (refreshing) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        } else {
            refreshItem.setActionView(null);
        }
    }
}
