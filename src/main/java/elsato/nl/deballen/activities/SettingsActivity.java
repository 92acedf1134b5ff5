/*
 * Shows the app's preferences by putting a SettingsFragment in place of the window's whole content
 * area.
 */
package elsato.nl.deballen.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import elsato.nl.deballen.util.SettingsFragment;

/**
 * Hosts the settings. Coming back always answers OK, so MainActivity reads the settings again.
 */
public class SettingsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The result is set first, so it holds however the screen is left, Back included.
		setResult(RESULT_OK);
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment())
				.commit();
	}
}
