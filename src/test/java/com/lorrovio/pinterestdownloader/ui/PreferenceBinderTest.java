/*
 * Checks the generated SharedPreferences binder for MainActivity without starting the activity.
 * After bind, it should forward changes to the grid-column and thumbnail keys to the activity's
 * callbacks, skip keys that were removed, and go quiet after unbind. On a new bind it should
 * deliver only the values currently stored. A Probe subclass records each callback as text so the
 * order can be compared.
 */
package com.lorrovio.pinterestdownloader.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorrovio.pinterestdownloader.R;
import com.lorrovio.pinterestdownloader.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PreferenceBinderTest {
    /** Records what the binder delivers to MainActivity's two preference callbacks. */
    static class Probe extends MainActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        void onPrefKey_NumberOfGridColumn(int value) { calls.add("columns " + value); }

        @Override
        void onPrefKey_ThumbnailView(boolean value) { calls.add("thumbnails " + value); }
    }

    @Test
    public void deliversOnlyKeysThatExistAndNothingAfterUnbind() {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String columns = ctx.getString(R.string.PrefKey_NumberOfGridColumn), thumbnails = ctx.getString(R.string.PrefKey_ThumbnailView);
        MainActivity$$SharedPreferenceBinder<Probe> binder = new MainActivity$$SharedPreferenceBinder<>();
        Probe bound = new Probe(), later = new Probe();

        // Trace: saving 2 columns calls back columns 2; removing that key produces no call;
        // writing thumbnails false calls back; after unbind, the true write reaches nobody.
        binder.bind(ctx, bound, prefs);
        AppSettings.getInstance().numberOfGridColumns = 2;
        AppSettings.getInstance().saveGridColumns(ctx);
        prefs.edit().remove(columns).commit();
        prefs.edit().putBoolean(thumbnails, false).commit();
        binder.unbind(bound);
        prefs.edit().putBoolean(thumbnails, true).commit();
        assertEquals(List.of("columns 2", "thumbnails false"), bound.calls);

        // Binding a second object replays the stored values at once. Columns was removed, so only
        // thumbnails true arrives.
        binder.bind(ctx, later, prefs);
        assertEquals(List.of("thumbnails true"), later.calls);
        binder.unbind(later);
    }
}
