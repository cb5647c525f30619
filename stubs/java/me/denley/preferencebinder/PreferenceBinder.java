// Stand-in for preferencebinder's PreferenceBinder: binds a target through its generated <Target>$$SharedPreferenceBinder.
package me.denley.preferencebinder;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public final class PreferenceBinder {
    private static final Map<Object, Binder<Object>> BINDERS = new HashMap<>();

    private PreferenceBinder() {
    }

    public static void bind(Context target) {
        bind(target, target);
    }

    @SuppressWarnings("unchecked")
    public static void bind(Context context, Object target) {
        String name = target.getClass().getName() + "$$SharedPreferenceBinder";
        try {
            Binder<Object> binder = (Binder<Object>) Class.forName(name, true, target.getClass().getClassLoader())
                    .getDeclaredConstructor().newInstance();
            binder.bind(context, target, PreferenceManager.getDefaultSharedPreferences(context));
            BINDERS.put(target, binder);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to bind preferences for " + target.getClass().getName(), e);
        }
    }

    public static void unbind(Object target) {
        Binder<Object> binder = BINDERS.remove(target);
        if (binder != null) binder.unbind(target);
    }

    public interface Binder<T> {
        void bind(Context context, T target, SharedPreferences prefs);

        void unbind(T target);
    }
}
