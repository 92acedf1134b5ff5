/*
 * Shows the preference screen from the preferences XML and shows the stored version name as a
 * summary. When the sound switch changes, its value is written to the default shared preferences.
 */
package elsato.nl.deballen.util;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import elsato.nl.deballen.R;

public class SettingsFragment extends PreferenceFragment {

    SharedPreferences mPrefs;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mPrefs is set here, after onCreate has registered the listener; the listener only reads
        // it later, when the user toggles the switch.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        Preference myPref = findPreference("version_name");
        // Shows vxxx when no version name is stored.
        myPref.setSummary(mPrefs.getString("version_name", "vxxx"));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        SwitchPreference pref = (SwitchPreference) findPreference("pref_sound");
        if (pref != null) {
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean soundValue = ((Boolean) newValue).booleanValue();
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putBoolean("pref_sound", soundValue);
                    // commit writes synchronously, and returning true also lets the switch store
                    // and show the new value.
                    editor.commit();
                    return true;
                }
            });
        }
    }
}
