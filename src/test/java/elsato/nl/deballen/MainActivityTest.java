/*
 * Drives the main screen under Robolectric. startMain builds and settles it, and clickButton finds
 * a button by its visible text inside one tab's fragment. The tests then check the tab pager, the
 * rules dialog, the two high-score tables and the settings round trip. Both helpers are public and
 * static because the game tests reuse them to start games and to read the tables the games write.
 * Every interaction ends by idling the main looper, because fragment transactions and posted work
 * run only when the looper is drained.
 */
package elsato.nl.deballen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import elsato.nl.deballen.activities.MainActivity;
import elsato.nl.deballen.activities.NumberGameActivity;
import elsato.nl.deballen.activities.SettingsActivity;
import elsato.nl.deballen.activities.SymbolGameActivity;
import elsato.nl.deballen.util.BallenDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the main screen as the launcher does and lets its pages settle. */
    public static MainActivity startMain() {
        // setupActivity takes the activity through create, start, resume and becoming visible, so
        // its views are laid out.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Drains queued main-thread work, such as the pager adding its page fragments, which
        // clickButton needs to find.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks the button with this text on the game tab (0 number game, 1 symbol game). */
    public static void clickButton(MainActivity activity, int tab, int textId) {
        // Tab 0 picks the number-game page class and any other value picks the symbol-game one.
        Class<?> page = tab == 0 ? MainActivity.NumberGameFragment.class : MainActivity.SymbolGameFragment.class;
        // All attached fragments are searched, not only the one shown, because the pager keeps its
        // neighbouring page alive; the tests click buttons on the hidden tab.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                // The match is on the resolved string, not an id; if no button shows that text,
                // findButton gives null and the click throws.
                findButton((ViewGroup) fragment.getView(), activity.getString(textId)).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches nested view groups depth first; the first button whose text equals the string wins,
     * and null means no match anywhere below.
     */
    private static Button findButton(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) return (Button) child;
            if (child instanceof ViewGroup) {
                Button found = findButton((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The default preferences hold the settings these tests read and write: last_gametype and
     * pref_sound.
     */
    private static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startsWithTwoTabs() {
        ViewPager pager = startMain().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("CIJFERSPEL", pager.getAdapter().getPageTitle(0));
        assertEquals("SYMBOOLSPEL", pager.getAdapter().getPageTitle(1));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void opensOnTheSavedTabAndSwitchesTabs() {
        // commit writes synchronously, so the value is in place before the activity reads it on
        // start.
        settings().edit().putInt("last_gametype", 1).commit();
        MainActivity activity = startMain();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());

        shadowOf(activity).clickMenuItem(R.id.action_number_game);
        assertEquals(0, pager.getCurrentItem());
        // The in-page button on tab 0 switches to tab 1, as the menu item does.
        clickButton(activity, 0, R.string.action_symbol_game);
        assertEquals(1, pager.getCurrentItem());
        shadowOf(activity).clickMenuItem(R.id.action_number_game);
        // Choosing the number game and then the symbol game from the menu leaves the last choice,
        // tab 1, on screen.
        shadowOf(activity).clickMenuItem(R.id.action_symbol_game);
        assertEquals(1, pager.getCurrentItem());
        clickButton(activity, 1, R.string.action_number_game);
        assertEquals(0, pager.getCurrentItem());

        // The pager shows tab 0, yet tab 1's start button still works: starting a game stores its
        // tab as last_gametype and launches that tab's game.
        clickButton(activity, 1, R.string.start_game);
        assertEquals(1, settings().getInt("last_gametype", -1));
        // getNextStartedActivity removes the intent from the shadow's queue, so the next check
        // sees only the following start.
        assertEquals(SymbolGameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        clickButton(activity, 0, R.string.start_game);
        assertEquals(0, settings().getInt("last_gametype", -1));
        assertEquals(NumberGameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rulesDialogShowsAndDismisses() {
        MainActivity activity = startMain();
        clickButton(activity, 0, R.string.rules);
        // The dialog is tagged with the number game's action string, which is how it is found here
        // and later shown to be gone.
        BallenDialogFragment dialog = (BallenDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.action_number_game));
        assertTrue(dialog.getDialog().isShowing());
        View view = dialog.getView();
        assertEquals(activity.getString(R.string.title_number_game_rules),
                ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.speluitleg),
                ((TextView) view.findViewById(R.id.text)).getText().toString());
        assertNotNull(((ImageView) view.findViewById(R.id.dlgImage)).getDrawable());

        // Dismissing removes the fragment, but only once the looper has run the transaction.
        view.findViewById(R.id.dismiss).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.action_number_game)));
    }

    @Test
    public void highscoreTableShowsStoredScoresOnce() {
        // Two entries in slots 1 and 2 of the HighScores file, each with a date under dN and
        // points under sN.
        RuntimeEnvironment.getApplication().getSharedPreferences("HighScores", Context.MODE_PRIVATE).edit()
                .putString("d1", "02-03-2026 10:00").putInt("s1", 120)
                .putString("d2", "01-03-2026 09:00").putInt("s2", 7)
                .commit();
        MainActivity activity = startMain();
        TableLayout table = activity.findViewById(R.id.highscoreView);
        assertEquals(View.INVISIBLE, table.getVisibility());

        clickButton(activity, 0, R.string.highscores);
        // A second click must not add the rows again.
        clickButton(activity, 0, R.string.highscores);
        assertEquals(View.VISIBLE, table.getVisibility());
        // Two leading rows plus one row per stored score gives 2 + 2 = 4, so the best score is the
        // row at index 2.
        assertEquals(4, table.getChildCount());
        TableRow best = (TableRow) table.getChildAt(2);
        assertEquals("02-03-2026 10:00", ((TextView) best.getChildAt(0)).getText().toString());
        // Points are right-aligned in nine characters: 120 gets six leading spaces and 7 gets
        // eight.
        assertEquals("      120", ((TextView) best.getChildAt(2)).getText().toString());
        assertEquals("        7", ((TextView) ((TableRow) table.getChildAt(3)).getChildAt(2)).getText().toString());

        // Clicking the shown table hides it again.
        table.performClick();
        assertEquals(View.INVISIBLE, table.getVisibility());

        TableLayout symbolTable = activity.findViewById(R.id.symbolHighscoreView);
        clickButton(activity, 1, R.string.highscores);
        assertEquals(View.VISIBLE, symbolTable.getVisibility());
        // Only the two leading rows appear, because nothing was stored for the symbol game; the
        // two games keep separate lists.
        assertEquals(2, symbolTable.getChildCount());
    }

    @Test
    public void settingsSwitchSoundAndShowVersion() {
        MainActivity activity = startMain();
        assertTrue(activity.isSoundOn());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The settings screen is started for a result, and the shadow records the request so the
        // test can open the screen itself.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), request.intent.getComponent().getClassName());

        // Builds the settings screen from the very intent MainActivity sent, as the system would.
        Activity settingsScreen = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) settingsScreen.getFragmentManager()
                .findFragmentById(android.R.id.content);
        assertEquals("1.0", fragment.findPreference("version_name").getSummary());
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Clicking the first row of the preference list turns off the sound switch, which starts
        // on.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(settings().getBoolean("pref_sound", true));

        settingsScreen.finish();
        // Hands SettingsActivity's result code back to MainActivity; that code is always OK, so
        // MainActivity reads pref_sound again and sound goes off.
        shadowOf(activity).receiveResult(request.intent, shadowOf(settingsScreen).getResultCode(), null);
        assertFalse(activity.isSoundOn());
    }
}
