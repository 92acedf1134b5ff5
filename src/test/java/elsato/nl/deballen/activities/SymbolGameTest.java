/*
 * Plays the symbol game. The header asks for one symbol at a time, and the board shows the first
 * aantalBallen entries of ballen. ballen holds one extra ball whose symbol is not on the board,
 * and when the header asks for it, the no-ball button is the right reply. answer() always replies
 * correctly, so the tests can win boards, make chosen mistakes and reach game over.
 */
package elsato.nl.deballen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import elsato.nl.deballen.MainActivityTest;
import elsato.nl.deballen.R;
import elsato.nl.deballen.model.Bal;
import elsato.nl.deballen.model.SymbolBal;

@RunWith(RobolectricTestRunner.class)
public class SymbolGameTest {
    private SymbolGameActivity game;

    @Before
    public void startGame() {
        game = Play.start(1, SymbolGameActivity.class);
        // The opening wait lets the board show its balls and close them, so play starts with every
        // ball closed.
        Play.wait(5000);
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private int score() {
        // Drops every non-digit, so both "Score: 3" and a bare "0" read as numbers.
        return Integer.parseInt(text(R.id.txtScore).replaceAll("\\D", ""));
    }

    private List<Bal> realBalls() {
        return game.ballen.subList(0, game.aantalBallen);
    }

    private int asked() {
        return game.header.getNextBall().getNummer();
    }

    private int decoy() {
        return game.ballen.get(game.aantalBallen).getNummer();
    }

    private void pressNoBall() {
        Play.tap(game, game.header.getNoBall());
    }

    /** Answers what the header asks: its ball, or the no-ball button for the decoy. */
    private void answer() {
        if (asked() == decoy()) {
            pressNoBall();
            return;
        }
        for (Bal bal : realBalls()) {
            if (bal.getNummer() == asked()) {
                Play.tap(game, bal);
                assertFalse(bal.isClosed());
                return;
            }
        }
    }

    private Bal closedBallNotAsked() {
        for (Bal bal : realBalls()) {
            if (bal.isClosed() && !bal.hasWarning() && bal.getNummer() != asked()) return bal;
        }
        return null;
    }

    private void winBoard() {
        // Gives at most aantalBallen + 1 answers, one per board ball plus a possible decoy
        // question, and stops once btnAction shows the board is over.
        for (int i = 0; i <= game.aantalBallen && !game.findViewById(R.id.btnAction).isShown(); i++) answer();
        for (Bal bal : realBalls()) assertFalse(bal.isClosed());
    }

    @Test
    public void boardIsWonByTappingEachAskedSymbol() {
        for (Bal bal : game.ballen) assertTrue(bal.isClosed());
        assertEquals(game.getString(R.string.tip_which_symbol), text(R.id.txtMsg));
        winBoard();
        // A board without a decoy question scores 4; claiming the decoy adds the 3 seen in the
        // no-ball test, for 7.
        assertTrue(score() == 4 || score() == 7);
        assertEquals(game.getString(R.string.well_done), text(R.id.txtMsg));
        assertEquals("1", text(R.id.txtSavers));
        assertEquals(game.getString(R.string.saver_earned), text(R.id.txtScoreMsg));
        assertEquals(game.getString(R.string.next_level), text(R.id.btnAction));
    }

    @Test
    public void wrongBallSpendsALifeSaverElseALife() {
        winBoard();
        Play.continueGame(game);
        int before = score(), question = asked();
        // A closed ball that is neither asked for nor already warned, so the tap is surely wrong
        // and is not one that was already spent.
        Bal blocked = closedBallNotAsked();
        Play.tap(game, blocked);
        assertTrue(blocked.hasWarning());
        assertEquals("0", text(R.id.txtSavers));
        // A saved mistake does not move the game on: the same symbol is still asked.
        assertEquals(question, asked());
        assertEquals("3", text(R.id.txtLives));

        Play.tap(game, closedBallNotAsked());
        assertEquals("2", text(R.id.txtLives));
        // The two wrong taps together cost two points; the lost board opens every real ball but
        // leaves the decoy closed.
        assertEquals(before - 2, score());
        for (Bal bal : realBalls()) assertFalse(bal.isClosed());
        assertTrue(game.ballen.get(game.aantalBallen).isClosed());
        assertEquals(game.getString(R.string.wrong_ball), text(R.id.txtScoreMsg));
    }

    @Test
    public void noBallButtonClaimsTheDecoyElseCostsTwo() {
        // Forces the header to ask for the decoy, so the no-ball claim can be tested.
        game.header.setNextBall(new SymbolBal(decoy(), 80, 50, game.drawing));
        pressNoBall();
        // Claiming the decoy scores 3 and moves the question on.
        assertEquals(3, score());
        assertNotEquals(decoy(), asked());

        // Pressing no-ball for a real ball costs two points but stops at zero: 3 becomes 1, then 1
        // becomes 0 rather than −1; the asked ball opens and no life is lost.
        for (int expected : new int[] {1, 0}) {
            int question = asked();
            pressNoBall();
            assertEquals(expected, score());
            for (Bal bal : realBalls()) {
                if (bal.getNummer() == question) assertFalse(bal.isClosed());
            }
        }
        assertEquals("3", text(R.id.txtLives));
    }

    @Test
    public void gameOverStoresTheScoreInSymbolHighScores() {
        for (int life = 3; life > 0; life--) {
            if (life < 3) Play.continueGame(game);
            answer();
            answer();
            // Each round gives two right answers and then one wrong ball, so three rounds use up
            // all three lives.
            Play.tap(game, closedBallNotAsked());
            assertEquals(String.valueOf(life - 1), text(R.id.txtLives));
        }
        int score = score();
        assertTrue(score > 0);
        assertEquals(game.getString(R.string.new_game), text(R.id.btnAction));
        assertEquals(game.getString(R.string.game_over, score), text(R.id.txtScoreMsg));

        MainActivity main = MainActivityTest.startMain();
        MainActivityTest.clickButton(main, 1, R.string.highscores);
        TableLayout table = main.findViewById(R.id.symbolHighscoreView);
        assertEquals(View.VISIBLE, table.getVisibility());
        // Two leading rows plus this game's single score; the number game's list is not touched.
        assertEquals(3, table.getChildCount());
        // Uses the same nine-character alignment as the number table: a space, then the score
        // padded to eight.
        assertEquals(String.format(" %8d", score),
                ((TextView) ((TableRow) table.getChildAt(2)).getChildAt(2)).getText().toString());
    }
}
