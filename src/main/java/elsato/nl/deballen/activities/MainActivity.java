/*
 * Launcher screen: a ViewPager shows two fragments, one per game, next to public methods taking a
 * View that start a game, show or hide its high-score table, or open its rules dialog.
 * readSettings stores the app version name in default preferences, reads the sound preference and
 * reopens the page saved as last_gametype. It runs in onCreate and again when the settings
 * activity returns RESULT_OK. Starting a game saves its page index first, so the next launch opens
 * on that game's page. High scores come from the "HighScores" and "SymbolHighScores" preference
 * files through Utilities.getHighscores.
 */
package elsato.nl.deballen.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import elsato.nl.deballen.R;
import elsato.nl.deballen.model.Score;
import elsato.nl.deballen.util.BallenDialogFragment;
import elsato.nl.deballen.util.Utilities;

public class MainActivity extends AppCompatActivity  {
	/**
	 * Request code for the settings activity, matched in onActivityResult.
	 */
	private static final int RESULT_SETTINGS = 1;
	/**
	 * Filled with the default display's size in onCreate; being static, it keeps the last measured
	 * size across instances.
	 */
	static Point size = new Point();
	Display display;
	/**
	 * Each constant's value equals its ViewPager page index and is the number stored under
	 * last_gametype.
	 */
	private enum GameType { NUMBER(0), SYMBOL(1);
		public final int type;
		GameType(int type) { this.type = type; }

		public int getType() {
			return type;
		}
	}

	private Toolbar toolbar;
	private boolean soundOn;

	SectionsPagerAdapter mSectionsPagerAdapter;

	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		// Create the adapter that will return a fragment for each of the two
		// primary sections of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(mSectionsPagerAdapter);

		display = getWindowManager().getDefaultDisplay();
		display.getSize(size);

		readSettings();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			// Return the game fragment (defined as a static inner class below).
			Fragment fragment = null;
			// Positions other than 0 and 1 return null; getCount returning 2 keeps the pager
			// inside that range.
			switch(position){
				case 0: fragment = NumberGameFragment.newInstance(); break;
				case 1: fragment = SymbolGameFragment.newInstance(); break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Show 2 total pages.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased with the device's default locale rules.
			Locale l = Locale.getDefault();
			String s = null;
			switch (position) {
				case 0:
					s = getString(R.string.title_section1).toUpperCase(l);
					break;
				case 1:
					s = getString(R.string.title_section2).toUpperCase(l);
					break;
			}
			return s;
		}
	}

    private void readSettings() {
        // Kept as the stored version name if the package lookup throws.
        String versionName = "onbekend";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) { }

        // With readAgain false, the XML defaults are only applied if they have never been applied
        // before, so user choices are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("version_name", versionName);
        editor.commit();

		setSoundOn(settings.getBoolean("pref_sound", true));
		// Without a saved value the pager opens on the number game, page 0.
		viewPager.setCurrentItem(settings.getInt("last_gametype", GameType.NUMBER.getType()));
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			Intent i = new Intent(this, SettingsActivity.class);
			// The result comes back in onActivityResult, which reloads settings on RESULT_OK.
			startActivityForResult(i, RESULT_SETTINGS);
		} else {
			// The game menu items only switch pages, then fall through to the superclass, whose
			// result is returned.
			if(id == R.id.action_number_game){
				viewPager.setCurrentItem(GameType.NUMBER.getType());
			}
			if(id == R.id.action_symbol_game){
				viewPager.setCurrentItem(GameType.SYMBOL.getType());
			}
			return super.onOptionsItemSelected(item);
		}

		// Settings clicks are reported as handled.
		return true;
	}

	private void saveLastGameType(final int gameType){
		//Save last game type
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor e=settings.edit();
		e.putInt("last_gametype", gameType);
		// commit writes synchronously, so the value is stored before the game activity starts.
		e.commit();
	}

	public void startNumberGame(View view) {
		saveLastGameType(GameType.NUMBER.getType());
		Intent intent = new Intent(this, NumberGameActivity.class);
		startActivity(intent);
	}

	public void startSymbolGame(View view) {
		saveLastGameType(GameType.SYMBOL.getType());
		Intent intent = new Intent(this, SymbolGameActivity.class);
		startActivity(intent);
	}

	/**
	 * Rebuilds the number-game table from the "HighScores" preferences on every call. Children
	 * from index 2 onward are removed first, so the first two children stay. For example, 7
	 * children lose 5 and keep 2, and with exactly 2 the removal removes nothing. Each score then
	 * adds a row of date, empty spacer and score.
	 */
	public void showNumberGameHighscores(View view) {
		final View highscoreView = findViewById(R.id.highscoreView);
		final SharedPreferences sharedPref = getSharedPreferences("HighScores", Context.MODE_PRIVATE);
		final List<Score> highscores = Utilities.getHighscores(sharedPref);
		final TableLayout scoreTable = ((TableLayout) findViewById(R.id.highscoreView));
		final int childCount = scoreTable.getChildCount();
		if (childCount > 1) {
			scoreTable.removeViews(2, childCount - 2);
		}
		for (Score score : highscores) {
			final TableRow tr = new TableRow(this);
			tr.setLayoutParams(new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT));
			tr.setPadding(20,6,20,0);

			final TextView tvDatum = new TextView(this);
			tvDatum.setText(score.getDate());
			tvDatum.setLayoutParams(new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT));
			tvDatum.setTextColor(Color.WHITE);
			tvDatum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tr.addView(tvDatum);

			final TextView tvSep = new TextView(this);
			tvSep.setText("");
			tvDatum.setLayoutParams(new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT));
			tr.addView(tvSep);

			final TextView tvScore = new TextView(this);
			// Right-aligns the score in 8 characters after a space, so 1234 shows as a space, four
			// padding spaces, then 1234.
			tvScore.setText(String.format(" %8d", score.getScore()));
			tvScore.setLayoutParams(new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT));
			tvScore.setTextColor(Color.WHITE);
			tvScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tr.addView(tvScore);

			scoreTable.addView(tr, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT));
		}
		highscoreView.setVisibility(View.VISIBLE);
		highscoreView.invalidate();
	}

	/**
	 * Same rebuild as showNumberGameHighscores, but on the symbol table and reading the
	 * "SymbolHighScores" preferences.
	 */
	public void showSymbolGameHighscores(View view) {
		final View highscoreView = findViewById(R.id.symbolHighscoreView);
		final SharedPreferences sharedPref = getSharedPreferences("SymbolHighScores", Context.MODE_PRIVATE);
		final List<Score> highscores = Utilities.getHighscores(sharedPref);
		final TableLayout scoreTable = ((TableLayout) findViewById(R.id.symbolHighscoreView));
		final int childCount = scoreTable.getChildCount();
		// Keeps the first two children and clears earlier score rows, so repeated calls do not
		// stack duplicates.
		if (childCount > 1) {
			scoreTable.removeViews(2, childCount - 2);
		}
		for (Score score : highscores) {
			final TableRow tr = new TableRow(this);
			tr.setLayoutParams(new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT));
			tr.setPadding(20,6,20,0);

			final TextView tvDatum = new TextView(this);
			tvDatum.setText(score.getDate());
			tvDatum.setLayoutParams(new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT));
			tvDatum.setTextColor(Color.WHITE);
			tvDatum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tr.addView(tvDatum);

			final TextView tvSep = new TextView(this);
			tvSep.setText("");
			tvDatum.setLayoutParams(new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT));
			tr.addView(tvSep);

			final TextView tvScore = new TextView(this);
			tvScore.setText(String.format(" %8d", score.getScore()));
			tvScore.setLayoutParams(new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT));
			tvScore.setTextColor(Color.WHITE);
			tvScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tr.addView(tvScore);

			scoreTable.addView(tr, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT));
		}
		highscoreView.setVisibility(View.VISIBLE);
		highscoreView.invalidate();
	}

	public void hideNumberGameHighscores(View view) {
		final View highscoreView = findViewById(R.id.highscoreView);
		// INVISIBLE hides the table but keeps its layout space.
		highscoreView.setVisibility(View.INVISIBLE);
	}

	public void hideSymbolGameHighscores(View view) {
		final View highscoreView = findViewById(R.id.symbolHighscoreView);
		highscoreView.setVisibility(View.INVISIBLE);
	}

	public void showNumberGameRules(View view) {
		// The dialog's caption, title, text and image are set as resource ids before show; the tag
		// passed to show is the localized action name.
		BallenDialogFragment dlgUitleg = new BallenDialogFragment();
		dlgUitleg.setCaptionResourceId(R.string.title_number_game_rules);
		dlgUitleg.setTitleResourceId(R.string.title_number_game_rules);
		dlgUitleg.setTextResourceId(R.string.speluitleg);
		dlgUitleg.setImgResourceId(R.drawable.ic_number_game);
		dlgUitleg.show(getSupportFragmentManager(), getString(R.string.action_number_game));
	}

	public void showSymbolGameRules(View view) {
		// Same dialog setup as showNumberGameRules, with the symbol game's strings and icon.
		BallenDialogFragment dlgUitleg = new BallenDialogFragment();
		dlgUitleg.setCaptionResourceId(R.string.title_symbol_game_rules);
		dlgUitleg.setTitleResourceId(R.string.title_symbol_game_rules);
		dlgUitleg.setTextResourceId(R.string.symbol_spel_uitleg);
		dlgUitleg.setImgResourceId(R.drawable.ic_symbol_game);
		dlgUitleg.show(getSupportFragmentManager(), getString(R.string.action_symbol_game));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case RESULT_SETTINGS:
				// Only a confirmed return from settings reloads the sound flag and the selected
				// page.
				if (resultCode == RESULT_OK){
					readSettings();
				}
				break;

		}

	}

	public boolean isSoundOn() {
		return soundOn;
	}

	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}

	public void showNumberGame(View view) {
		viewPager.setCurrentItem(GameType.NUMBER.getType());
	}
	public void showSymbolGame(View view) {
		viewPager.setCurrentItem(GameType.SYMBOL.getType());
	}

	/**
	 * Stateless page that only inflates the number game layout; newInstance just calls the empty
	 * constructor.
	 */
	public static class NumberGameFragment extends Fragment {

		public NumberGameFragment() {
		}

		/**
		 * Returns a new instance of this fragment.
		 */
		public static NumberGameFragment newInstance() {
			NumberGameFragment fragment = new NumberGameFragment();
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_number_game, container, false);
			return rootView;
		}
	}

	/**
	 * Stateless page that only inflates the symbol game layout.
	 */
	public static class SymbolGameFragment extends Fragment {

		public SymbolGameFragment() {
		}

		/**
		 * Returns a new instance of this fragment.
		 */
		public static SymbolGameFragment newInstance() {
			SymbolGameFragment fragment = new SymbolGameFragment();
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_symbol_game, container, false);
			return rootView;
		}
	}
}
