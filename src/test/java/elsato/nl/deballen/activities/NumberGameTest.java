/*
 * Plays the number game through Play, which starts it from the main screen, moves the clock on and
 * taps balls at their hit-test centres. The balls are shown open, close a few seconds later and
 * must then be tapped in the order of game.ballen. The tests cover winning a board and earning a
 * life saver, spending a saver or a life on a wrong tap, game over and its high-score entry, the
 * top-five rules of calculateHighScores, and sound that follows pref_sound and is released when
 * the game is left.
 */
package elsato.nl.deballen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import elsato.nl.deballen.MainActivityTest;
import elsato.nl.deballen.R;
import elsato.nl.deballen.model.Bal;
import elsato.nl.deballen.model.Score;
import elsato.nl.deballen.util.Utilities;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NumberGameTest {
    private NumberGameActivity game;

    @Before
    public void startGame() {
        game = Play.start(0, NumberGameActivity.class);
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private View view(int id) {
        return game.findViewById(id);
    }

    @Test
    public void boardIsWonByTappingInAscendingOrder() {
        // At 1.6 seconds the balls are still open; by 4.6 seconds all of them have closed.
        Play.wait(1600);
        for (Bal bal : game.ballen) assertFalse(bal.isClosed());
        Play.wait(3000);
        for (Bal bal : game.ballen) assertTrue(bal.isClosed());
        assertEquals(game.getString(R.string.tip_which_order), text(R.id.txtMsg));

        Play.tap(game, game.ballen.get(0));
        assertEquals(game.getString(R.string.tip_which_order), text(R.id.txtMsg));
        Play.tap(game, game.ballen.get(1));
        Play.tap(game, game.ballen.get(2));
        // Three correct taps score one point each and win the board; the fourth ball is then open
        // without being tapped.
        assertEquals("Score: 3", text(R.id.txtScore));
        assertEquals(game.getString(R.string.well_done), text(R.id.txtMsg));
        assertFalse(game.ballen.get(3).isClosed());
        // Winning a board banks one life saver.
        assertEquals("1", text(R.id.txtSavers));
        assertEquals(View.VISIBLE, view(R.id.scoreMessage).getVisibility());
        assertEquals(game.getString(R.string.saver_earned), text(R.id.txtScoreMsg));
        assertEquals(View.VISIBLE, view(R.id.btnAction).getVisibility());
        assertEquals(game.getString(R.string.next_level), text(R.id.btnAction));

        Play.continueGame(game);
        assertEquals(View.INVISIBLE, view(R.id.btnAction).getVisibility());
        // The next board holds four or five balls, all closed again after continueGame's wait.
        assertTrue(game.ballen.size() >= 4 && game.ballen.size() <= 5);
        for (Bal bal : game.ballen) assertTrue(bal.isClosed());
    }

    @Test
    public void wrongTapSpendsALifeSaverElseALife() {
        Play.wait(5000);
        for (int i = 0; i < 3; i++) Play.tap(game, game.ballen.get(i));
        Play.continueGame(game);
        int balls = game.ballen.size();
        // The last ball can never come first in the order, so tapping it is a wrong tap.
        Bal blocked = game.ballen.get(balls - 1);

        // The banked saver absorbs this wrong tap, so the ball gets a warning instead of a life
        // being lost.
        Play.tap(game, blocked);
        assertTrue(blocked.hasWarning());
        assertEquals("0", text(R.id.txtSavers));
        assertEquals("3", text(R.id.txtLives));
        assertEquals(game.getString(R.string.life_saved), text(R.id.txtMsg));
        // A ball that carries a warning is ignored; with no saver left, a counted tap would have
        // cost a life.
        Play.tap(game, blocked);
        assertEquals("3", text(R.id.txtLives));

        Bal wrong = game.ballen.get(balls - 2);
        // This wrong tap costs a life, opens every ball and ends the board; the score is now 1,
        // down from the 3 of the first board.
        Play.tap(game, wrong);
        assertEquals("2", text(R.id.txtLives));
        assertEquals("Score: 1", text(R.id.txtScore));
        for (Bal bal : game.ballen) assertFalse(bal.isClosed());
        assertEquals(game.getString(R.string.wrong_ball), text(R.id.txtScoreMsg));
        assertEquals(game.getString(R.string.next_level), text(R.id.btnAction));
        Bitmap board = Bitmap.createBitmap(game.drawing.getWidth(), game.drawing.getHeight(), Bitmap.Config.ARGB_8888);
        game.drawing.draw(new Canvas(board));
        Point highlight = Play.centre(wrong);
        // The wrong ball is marked in red: the pixel 20 up and 20 left of its centre must be
        // strongly red.
        int red = board.getPixel(highlight.x - 20, highlight.y - 20);
        assertTrue(Color.red(red) > 200 && Color.green(red) < 50 && Color.blue(red) < 50);

        Play.continueGame(game);
        // Losing a life shrinks the next board by one ball, but never below four: 5 balls give 4,
        // and 4 stay 4.
        assertEquals(Math.max(4, balls - 1), game.ballen.size());
    }

    @Test
    public void gameOverStoresTheScoreAndStartsANewGame() {
        SharedPreferences.Editor stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("HighScores", Context.MODE_PRIVATE).edit();
        // Fills all five slots with 10, 8, 6, 4 and 2, that is 12 − 2i for i = 1 to 5.
        for (int i = 1; i <= 5; i++) stored.putString("d" + i, "01-01-2026 12:0" + i).putInt("s" + i, 12 - 2 * i);
        stored.commit();

        for (int life = 3; life > 0; life--) {
            if (life < 3) Play.continueGame(game); else Play.wait(5000);
            Play.tap(game, game.ballen.get(0));
            Play.tap(game, game.ballen.get(1));
            // Skipping ball 2 makes ball 3 a wrong tap, and no board is won, so no saver is
            // banked: each round costs a life, going from 3 to 2 to 1 to 0.
            Play.tap(game, game.ballen.get(3));
            assertEquals(String.valueOf(life - 1), text(R.id.txtLives));
        }
        assertEquals("Score: 3", text(R.id.txtScore));
        assertEquals(game.getString(R.string.new_game), text(R.id.btnAction));
        assertEquals(game.getString(R.string.game_over, 3), text(R.id.txtScoreMsg));

        MainActivity main = MainActivityTest.startMain();
        MainActivityTest.clickButton(main, 0, R.string.highscores);
        TableLayout table = main.findViewById(R.id.highscoreView);
        // Two leading rows plus five scores: the 3 beat the fifth-place 2, so the list is 10, 8,
        // 6, 4, 3, with 3 in the last row.
        assertEquals(7, table.getChildCount());
        assertEquals("        3", ((TextView) ((TableRow) table.getChildAt(6)).getChildAt(2)).getText().toString());

        // After game over, btnAction starts a fresh game with zero score, three lives and a
        // four-ball board.
        Play.continueGame(game);
        assertEquals("0", text(R.id.txtScore));
        assertEquals("3", text(R.id.txtLives));
        assertEquals(4, game.ballen.size());
    }

    @Test
    public void topFiveSkipsEmptySlotsAndRefusesATieWithTheFifth() {
        SharedPreferences prefs = game.getSharedPreferences("HighScores", Context.MODE_PRIVATE);
        // Slot 3 is left empty to show that reading skips a gap rather than stopping at it.
        prefs.edit().putString("d1", "a").putInt("s1", 50).putString("d2", "b").putInt("s2", 40)
                .putString("d4", "d").putInt("s4", 30).putString("d5", "e").putInt("s5", 20).commit();
        assertEquals(List.of(50, 40, 30, 20), scores(prefs));

        // A free slot exists, so 10 enters as fifth even though it is the lowest.
        game.calculateHighScores("HighScores", 10);
        assertEquals(List.of(50, 40, 30, 20, 10), scores(prefs));
        game.calculateHighScores("HighScores", 10);
        // The repeated 10 only ties the fifth of a full list and is refused; 35 then lands between
        // 40 and 30 and pushes 10 out.
        game.calculateHighScores("HighScores", 35);
        assertEquals(List.of(50, 40, 35, 30, 20), scores(prefs));
    }

    private static List<Integer> scores(SharedPreferences prefs) {
        List<Integer> scores = new ArrayList<>();
        for (Score score : Utilities.getHighscores(prefs)) scores.add(score.getScore());
        return scores;
    }

    @Test
    public void soundPlaysOnlyWhenSwitchedOn() throws Exception {
        Play.wait(5000);
        SoundPool sounds = loadedSounds(game);
        Play.tap(game, game.ballen.get(0));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.click));
        // Ball 3 is a wrong first tap, so it plays the life-lost clip.
        Play.tap(game, game.ballen.get(3));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.lifelost));

        PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("pref_sound", false).commit();
        // A new game is started so that it reads the switched-off setting.
        game = Play.start(0, NumberGameActivity.class);
        Play.wait(5000);
        sounds = loadedSounds(game);
        Play.tap(game, game.ballen.get(0));
        Play.tap(game, game.ballen.get(3));
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.click));
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.lifelost));

        // Leaving the game releases its pool: the player state goes to 0, released.
        ActivityController<NumberGameActivity> left = Robolectric.buildActivity(NumberGameActivity.class).setup();
        sounds = loadedSounds(left.get());
        left.pause().stop().destroy();
        // mState sits on SoundPool's parent class, hence getSuperclass.
        Field state = SoundPool.class.getSuperclass().getDeclaredField("mState");
        state.setAccessible(true);
        assertEquals(0, state.getInt(sounds));
    }

    private static SoundPool loadedSounds(GameActivity game) throws Exception {
        // soundPool is private to GameActivity, so it is read by reflection; the game must already
        // be set up.
        Field field = GameActivity.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool sounds = (SoundPool) field.get(game);
        // Reports the click clip as loaded, as the platform would once loading ends, before any
        // tap.
        shadowOf(sounds).notifyResourceLoaded(R.raw.click, true);
        return sounds;
    }
}
