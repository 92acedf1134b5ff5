/*
 * Every step drains or advances the main looper, so posted and delayed game work has run before a
 * test checks the screen.
 */
package elsato.nl.deballen.activities;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;

import java.time.Duration;

import elsato.nl.deballen.MainActivityTest;
import elsato.nl.deballen.R;
import elsato.nl.deballen.model.Bal;

/** Plays a game as a user does: starts it from the main screen, lets time pass and taps. */
class Play {

    /** Taps Start on the main screen's tab (0 number game, 1 symbol game) and opens the game. */
    static <T extends GameActivity> T start(int tab, Class<T> game) {
        MainActivity main = MainActivityTest.startMain();
        MainActivityTest.clickButton(main, tab, R.string.start_game);
        // Replays the intent MainActivity actually sent, so the game gets the same extras a user's
        // tap would give it.
        return Robolectric.buildActivity(game, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static void wait(int millis) {
        // Advances the looper's clock and runs any delayed posts that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps btnAction and lets the next board drop in and close. */
    static void continueGame(GameActivity game) {
        game.findViewById(R.id.btnAction).performClick();
        wait(7000);
    }

    /** The centre of a ball, found through its own hit test. */
    static Point centre(Bal bal) {
        // Scans a 1000 by 1000 grid and keeps the bounding box of the points the ball's own hit
        // test accepts; right needs no min because x only grows.
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = 0, bottom = 0;
        for (int x = 0; x < 1000; x++) {
            for (int y = 0; y < 1000; y++) {
                if (bal.containsPoint(x, y, 0)) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = x;
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return new Point((left + right) / 2, (top + bottom) / 2);
    }

    static void tap(GameActivity game, Bal bal) {
        Point p = centre(bal);
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent; the board counts a tap on that event alone.
        game.drawing.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
    }
}
