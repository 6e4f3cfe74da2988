/*
 * Preference screen for the scanner, built from an XML resource; it listens for changes to its own
 * preferences. When the "preferences_play" key changes, its value is copied into a separate
 * private "UserInfo" preferences file as "isAutomatism". CaptureActivity reads the beep and
 * vibrate keys defined here.
 */
package com.branozo.decode.decoding;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.branozo.safety.android.R;
import com.branozo.safety.base.ActivityList;

public final class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String KEY_CUSTOM_PRODUCT_SEARCH = "preferences_custom_product_search";
    static final String KEY_PLAY_BEEP = "preferences_play_beep";
    static final String KEY_PLAY = "preferences_play";
    static final String KEY_VIBRATE = "preferences_vibrate";
    static final String KEY_COPY_TO_CLIPBOARD = "preferences_copy_to_clipboard";
    static final String KEY_HELP_VERSION_SHOWN = "preferences_help_version_shown";
    static final String KEY_DECODE_QR = "preferences_decode_QR";
    static final String KEY_DECODE_1D = "preferences_decode_1D";
    public static final String KEY_NOT_OUR_RESULTS_SHOWN = "preferences_not_out_results_shown";
    /**
     * Opened again on each matching change, not in onCreate.
     */
    private SharedPreferences userInfo;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        ActivityList.addList(this);
        addPreferencesFromResource(R.xml.preferences);
        PreferenceScreen preferences = getPreferenceScreen();
        // Registering on the screen's SharedPreferences makes every stored change call
        // onSharedPreferenceChanged.
        preferences.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // All other keys are ignored; if KEY_PLAY is missing, true is copied.
        if (key.equals(KEY_PLAY)) {
            boolean isTrue = sharedPreferences.getBoolean(KEY_PLAY, true);
            // commit() writes synchronously.
            this.userInfo = getSharedPreferences("UserInfo", MODE_PRIVATE);
            SharedPreferences.Editor editor = this.userInfo.edit();
            editor.putBoolean("isAutomatism", isTrue);
            editor.commit();
        }
    }
}
