/*
 * Preference screen for the widget settings, loaded from the preferences XML and titled with the
 * program name and installed version. Between onStart and onStop it listens for preference
 * changes. Each change refreshes that preference's summary and sends three broadcasts whose
 * actions are built from string resources. updateSummary shows the chosen entry for list
 * preferences and the stored text for the weather location.
 */
package com.welvomex.HomeWidget.Selection04;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

public class ForumWidgetConfig extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Keys other than the eight list keys and the weather location key are ignored.
     */
    private void updateSummary(String key) {
        if (key.equals(getString(R.string.key_dateformat)) ||
                key.equals(getString(R.string.key_timecolor)) ||
                key.equals(getString(R.string.key_datecolor)) ||
                key.equals(getString(R.string.key_main)) ||
                key.equals(getString(R.string.key_clock)) ||
                key.equals(getString(R.string.key_favorite)) ||
                key.equals(getString(R.string.key_weather_update)) ||
                key.equals(getString(R.string.key_weather_unit))) {
            ListPreference listPreference = (ListPreference) getPreferenceManager().findPreference(key);
            // getEntry gives the visible label of the stored value, not the value itself, so the
            // summary matches what the user picked in the list.
            CharSequence entry = listPreference.getEntry();
            listPreference.setSummary(entry);
        }

        if (key.equals(getString(R.string.key_weather_location))) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The location isn't a list, so its summary is the stored text, falling back to
            // location_1 just as CheckLocation does.
            String Location = prefs.getString(key, getString(R.string.location_1));
            PreferenceScreen screen = (PreferenceScreen) getPreferenceManager().findPreference(key);
            screen.setSummary(Location);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        PackageManager packageManager = getPackageManager();
        String packageName = getPackageName();
        try {
            // With nameheader N1, namefooter N2 and versionName V, the title becomes "N1 N2 - V".
            String ProgramName = getString(R.string.nameheader) + " " + getString(R.string.namefooter);
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            String Version = packageInfo.versionName;
            String TitleText = ProgramName + " - " + Version;
            setTitle(TitleText);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean r;

        // Back, home and power all close the screen and report the key as handled; other keys get
        // the default handling.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                || (event.getKeyCode() == KeyEvent.KEYCODE_HOME) || (event.getKeyCode() == KeyEvent.KEYCODE_POWER)) {
            finish();
            r = true;
        } else {
            r = super.onKeyDown(keyCode, event);
        }

        return r;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stopped screen gets no change callbacks; onStart registers the listener again.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Commits an editor with no pending changes, so nothing new is written.
        edit.commit();
        // Only the changed key's summary is refreshed here; the others were filled in onStart.
        updateSummary(key);

        // Sent on every change whatever the key; the three actions join intentheader with
        // namefooter, weatherfooter_r and appahangefooter.
        Intent intent = new Intent(getString(R.string.intentheader) + getString(R.string.namefooter));
        sendBroadcast(intent);

        Intent intent2 = new Intent(getString(R.string.intentheader) + getString(R.string.weatherfooter_r));
        sendBroadcast(intent2);

        Intent intent3 = new Intent(getString(R.string.intentheader) + getString(R.string.appahangefooter));
        sendBroadcast(intent3);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Fills every summary on each start, so values changed while the screen was stopped are
        // shown.
        updateSummary(getString(R.string.key_main));
        updateSummary(getString(R.string.key_clock));
        updateSummary(getString(R.string.key_favorite));
        updateSummary(getString(R.string.key_weather_location));
        updateSummary(getString(R.string.key_weather_update));
        updateSummary(getString(R.string.key_weather_unit));
        updateSummary(getString(R.string.key_timecolor));
        updateSummary(getString(R.string.key_datecolor));
        updateSummary(getString(R.string.key_dateformat));
        // Registered after the summaries are filled. Paired with the unregister in onStop.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
}
