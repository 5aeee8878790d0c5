/*
 * One shared wrapper around a private SharedPreferences file, reading and writing strings and
 * booleans by key. Each write applies at once to the in-memory values and is saved to disk in the
 * background.
 */
package seltavio.seltavio.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences file, AppDataString.SHARED_PREFERENCES. getInstance is often called
 * with a null context: the instance made from the first non-null context is kept.
 */
public class AppData {
    /**
     * Created once by the first call that passes a non-null context; until then getInstance
     * returns null.
     */
    private static AppData instance = null;

    private SharedPreferences preferences;

    private AppData(Context context) {
        // The application context is kept rather than the caller's, so the shared instance holds
        // on to no activity.
        this.preferences = context.getApplicationContext().getSharedPreferences(AppDataString.SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static AppData getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new AppData(context);
        }
        return instance;
    }

    public String get(String key) {
        // Null when the key has never been set.
        return preferences.getString(key, null);
    }

    public String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void set(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
