/*
 * Shows settings as headers loaded from R.xml.pref_headers, in two panes on extra-large screens,
 * with three fragments that each inflate an XML preference screen. Each fragment passes some
 * preferences to bindSummaryValue, which installs one shared listener and calls it at once with
 * the stored value. Summaries therefore show current values from the start and follow each change.
 * isValidFragment limits which fragment class names the activity will load.
 */
package com.drabera.musicplay;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.view.MenuItem;

import java.util.List;

public class SettingsActivity1 extends PreferenceActivity {
  /**
   * Static and stateless, so one instance serves every bound preference across all fragments; the
   * summary becomes the list entry label, the ringtone title or the raw value.
   */
  private static Preference.OnPreferenceChangeListener summaryChangeListener = new Preference.OnPreferenceChangeListener() {
    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
      String stringValue = value.toString();
      if (preference instanceof ListPreference) {
        ListPreference list = (ListPreference) preference;
        // findIndexOfValue returns -1 for a value not among the entries, which clears the summary
        // instead of indexing out of bounds.
        int index = list.findIndexOfValue(stringValue);
//          set summary to label corresponding to current value
        preference.setSummary(index >= 0 ? list.getEntries()[index] : null);
      } else if (preference instanceof RingtonePreference) {
        // An empty value gets the pref_ringtone_silent string as its summary.
        if(TextUtils.isEmpty(stringValue)) {
          preference.setSummary(R.string.pref_ringtone_silent);
        } else {
          Ringtone ringtone = RingtoneManager.getRingtone(
                  preference.getContext(), Uri.parse(stringValue));
          // getRingtone gives null when the URI cannot be resolved, and the summary is then
          // cleared.
          if (ringtone == null) {
            preference.setSummary(null);
          } else {
            preference.setSummary(ringtone.getTitle(preference.getContext()));
          }
        }
      } else {
        preference.setSummary(stringValue);
      }
      // Returning true lets the new value be stored.
      return true;
    }
  };

  private void setupActionBar() {
    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
        // Show the Up button in the action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

//  check device type
  private static boolean isXLargeScreen(Context context) {
    // Masks out the screen-size bits and compares them as ordered sizes, so XLARGE or anything
    // larger counts.
    return (context.getResources().getConfiguration().screenLayout
            & Configuration.SCREENLAYOUT_SIZE_MASK)
            >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
  }

//  set OnPreferenceChangeListener for the given preference and immediately fire change listener
  private static void bindSummaryValue(Preference preference) {
    preference.setOnPreferenceChangeListener(summaryChangeListener);
    // Reads the stored string, or "" when nothing is saved, and fires the listener at once so the
    // summary is correct before any change.
    summaryChangeListener.onPreferenceChange(preference,
            PreferenceManager.getDefaultSharedPreferences(preference.getContext())
              .getString(preference.getKey(), ""));
  }

//  only the known preference fragments may be loaded
  @Override
  protected boolean isValidFragment(String fragmentName) {
    return PreferenceFragment.class.getName().equals(fragmentName)
            || GeneralPreferenceFragment.class.getName().equals(fragmentName)
            || DataSyncPreferenceFragment.class.getName().equals(fragmentName)
            || NotificationPreferenceFragment.class.getName().equals(fragmentName);
  }

  @Override
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public void onBuildHeaders(List<Header> target) {
    loadHeadersFromResource(R.xml.pref_headers, target);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupActionBar();
  }

  @Override
  public boolean onIsMultiPane() {
    // Two panes (headers beside details) are used only on extra-large screens.
    return isXLargeScreen(this);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static class GeneralPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.pref_general);
      // Enables onOptionsItemSelected, so the Up button reaches this fragment.
      setHasOptionsMenu(true);
//      bind 'on selection' listener and invoke it immediately
      bindSummaryValue(findPreference("example_text"));
      bindSummaryValue(findPreference("example_list"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      if(id == android.R.id.home) {
//        This id represents the Home or Up button.
//        navigate up to parent activity
        startActivity(new Intent(getActivity(), SettingsActivity1.class));
        return true;
      }
      return super.onOptionsItemSelected(item);
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static class NotificationPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Same structure as GeneralPreferenceFragment, over the pref_notification screen with a
      // single bound preference.
      addPreferencesFromResource(R.xml.pref_notification);
      setHasOptionsMenu(true);
//      bind notification ringtone summary to its value
      bindSummaryValue(findPreference("notifications_new_message_ringtone"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      if(id == android.R.id.home) {
//        This id represents the Home or Up button
//        navigate up to parent activity
        startActivity(new Intent(getActivity(), SettingsActivity1.class));
        return true;
      }
      return super.onOptionsItemSelected(item);
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static class DataSyncPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Same structure again, over pref_data_sync with a single bound preference.
      addPreferencesFromResource(R.xml.pref_data_sync);
      setHasOptionsMenu(true);
//      bind sync frequency summary to its value
      bindSummaryValue(findPreference("sync_frequency"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      if(id == android.R.id.home) {
//        navigate up to parent activity
        startActivity(new Intent(getActivity(), SettingsActivity1.class));
        return true;
      }
      return super.onOptionsItemSelected(item);
    }
  }
}
