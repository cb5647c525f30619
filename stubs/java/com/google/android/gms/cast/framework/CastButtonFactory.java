// Stand-in for Google Cast's CastButtonFactory: hands back the menu's media route item.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        // Only finds the item; no route selector is set on it, as Cast would do.
        return menu.findItem(menuResourceId);
    }
}
