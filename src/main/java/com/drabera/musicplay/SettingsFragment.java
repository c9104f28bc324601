/*
 * Edits the music folder preference and keeps its summary showing the current path.
 */
package com.drabera.musicplay;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

/**
 * The drawer's Settings page: the folder that downloads go to and that My Tracks lists from.
 */
public class SettingsFragment extends PreferenceFragment {
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set before the XML is added, so the preferences bind to the file named preferences rather
    // than the default one.
    getPreferenceManager().setSharedPreferencesName("preferences");
    addPreferencesFromResource(R.xml.pref_music);
    Preference folder = findPreference("musicFolder");
    // An unset folder shows an empty summary.
    folder.setSummary(getPreferenceManager().getSharedPreferences().getString("musicFolder", ""));
    folder.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override public boolean onPreferenceChange(Preference preference, Object value) {
        preference.setSummary(value.toString());
        // Returning true accepts the change, so the new value is saved.
        return true;
      }
    });
  }
}
