// Stand-in for the easysp library, which no reachable registry serves: int values in the app's
// SharedPreferences.
package com.heima.easysp;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private final SharedPreferences preferences;

    private SharedPreferencesUtils(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtils init(Context context) {
        return new SharedPreferencesUtils(context);
    }

    public SharedPreferencesUtils put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
        return this;
    }

    /** 0 when the key is unset. */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }
}
