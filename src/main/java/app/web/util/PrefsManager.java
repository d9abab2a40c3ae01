/*
 * One shared wrapper over the private "app_prefs" file, which holds every key the app stores.
 */
package app.web.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {

    private static final PrefsManager INSTANCE = new PrefsManager();

    public static PrefsManager getInstance() {
        return INSTANCE;
    }

    public SharedPreferences getPrefs() {
        // Looked up again on each call, and needs AppInitializer.context to be set.
        return AppInitializer.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply changes the in-memory value at once and writes it to disk in the background.
        getPrefs().edit().putString(key, value).apply();
    }
}
