/*
 * Shows one editable folder setting and stores a default path the first time it opens.
 */
package velsatia.repost.downloderforinsagram.activity;

import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.io.File;

import velsatia.repost.downloderforinsagram.R;

/**
 * The save folder: DEFAULT_PATH in the "path" preferences, a full path, which every download
 * screen and the downloads list read.
 */
public class SettingsPrefActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before addPreferencesFromResource, so the entries load from and save to
        // "path".
        getPreferenceManager().setSharedPreferencesName("path");
        addPreferencesFromResource(R.xml.preferences);
        EditTextPreference folder = (EditTextPreference) findPreference("DEFAULT_PATH");
        // Null until a value is saved. The default is the external storage root plus /StorySaver,
        // e.g. /storage/emulated/0/StorySaver.
        if (folder.getText() == null) {
            folder.setText(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "StorySaver");
        }
        folder.setSummary(folder.getText());
        folder.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Runs before the new text is stored, so the summary takes newValue. Returning
                // true lets it be saved.
                preference.setSummary((String) newValue);
                return true;
            }
        });
    }
}
