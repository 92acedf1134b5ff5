/*
 * Runs the numbers memory level. Random distinct numbers are put on balls, shown briefly and then
 * hidden, and the player must tap the hidden balls in ascending order. setupNewBoard sizes the
 * cells from the screen, calls genereerBallen to build the sorted ball list, and schedules a drop
 * animation followed by hiding. The touch listener then moves through that list with the
 * volgendeBal index. It scores taps, spends life savers or lives, and ends the board on completion
 * or on an uncovered mistake. setNextLevelNumOfBalls decides whether the next board gets one more
 * ball.
 */
package elsato.nl.deballen.activities;

import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import elsato.nl.deballen.R;
import elsato.nl.deballen.model.Bal;

public class NumberGameActivity extends GameActivity {
    public static final int START_TIMEOUT = 1200;
    /**
     * topOffset is subtracted from the display height before layout; vakGrootte (cell size) and
     * balGrootte (drawn ball size) are recomputed by genereerBallen for each board.
     */
    private int topOffset = 50, screenWidth, screenHeight, vakGrootte = 100, balGrootte = 100;
    /**
     * Index into the sorted ballen list of the ball that must be tapped next, which is also the
     * number of balls opened correctly so far.
     */
    private int volgendeBal = 0;
    private boolean gameOver = false;
    /**
     * While this is above zero, a wrong tap only marks the ball instead of costing a life; each
     * won board adds one.
     */
    private int lifeSavers = 0;


    @Override
    protected View.OnTouchListener getOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only finger-down events count, and none after the board has ended; the listener
                // returns true in every case.
                if (!gameOver && event.getAction() == MotionEvent.ACTION_DOWN) {
                    int sx = Math.round( event.getX() );
                    int sy = Math.round( event.getY() );

                    txtMsg.setText("");
                    // Only a closed ball under the finger without a warning reacts, so opened
                    // balls and balls marked by a saved mistake are ignored; the break below
                    // limits each tap to one ball.
                    for (Bal b: ballen) {
                        if (b.isClosed() && b.containsPoint(sx, sy, vakGrootte) && !b.hasWarning()) {
                            // Because ballen is sorted by number, the expected ball is simply the
                            // one at volgendeBal.
                            if (b.equals(ballen.get(volgendeBal))) {
                                //volgende bal goed
                                score++;
                                b.open();
                                volgendeBal++;
                                // The board is won one tap early: once only the highest number is
                                // left, it is opened automatically. With 4 balls, the third
                                // correct tap makes volgendeBal 3, which equals size - 1.
                                if (volgendeBal == (ballen.size()-1)) {
                                    //alle ballen correct gevonden
                                    ballen.get(ballen.size()-1).clearWarning();
                                    ballen.get(ballen.size()-1).open();
                                    gameOver = true;
                                    txtMsg.setText(getString(R.string.well_done));
                                    lifeSavers++;
                                    txtSavers.setText("" + lifeSavers);
                                    showMessage(getString(R.string.saver_earned), R.drawable.ic_saver);
                                    playSound(SoundType.ENDLEVEL);

                                } else {
                                    // Warnings from an earlier saved mistake are lifted after the
                                    // next correct tap, so those balls can be tapped again.
                                    for (Bal bal: ballen) {
                                        if (bal.hasWarning()) bal.clearWarning();
                                    }
                                    playSound(SoundType.CLICK);
                                    txtMsg.setText(getString(R.string.tip_which_order));
                                }


                            } else {
                                //verkeerde volgorde
                                if (lifeSavers > 0) {
                                    txtMsg.setText(getString(R.string.life_saved));
                                    // The warning keeps this ball out of the tap filter above
                                    // until a correct tap clears it.
                                    b.setWarning();
                                    lifeSavers--;
                                    txtSavers.setText("" + lifeSavers);
                                    playSound(SoundType.SAVED);
                                } else {
                                    int penalty = 3;
                                    // The penalty grows with how much of the board remains. With
                                    // 10 balls and volgendeBal 3, 7 remain and 3 points are lost;
                                    // 3 to 5 remaining costs 2, and 2 or fewer costs 1.
                                    int remainingBalls = ballen.size() - volgendeBal;
                                    if (remainingBalls > 5) penalty = 3;
                                    else if (remainingBalls > 2) penalty = 2;
                                    else penalty = 1;
                                    score = score-penalty;
                                    if (score < 0) {
                                        score = 0;
                                    }
                                    //averechtse volgorde, verlies een leven
                                    livesLeft--;
                                    txtLives.setText("" + livesLeft);
                                    if (livesLeft > 0) {
                                        playSound(SoundType.LIVELOST);
                                    } else {
                                        playSound(SoundType.ENDGAME);
                                    }
                                    gameOver = true;
                                    b.setError();
                                    showMessage(getString(R.string.wrong_ball), R.drawable.ic_brokenheart);
                                    for (Bal bal: ballen) {
                                        bal.open(true);
                                    }
                                    error = true;
                                }
                                drawing.invalidate();
                            }
                            txtScore.setText(String.format(getString(R.string.score_txt), score));
                            // Both endings meet here: with lives left the button offers the next
                            // level, otherwise the final score goes to calculateHighScores under
                            // the "HighScores" key.
                            if (gameOver) {
                                if (livesLeft > 0) {
                                    btnAction.setText(getString(R.string.next_level));
                                } else {
                                    btnAction.setText(getString(R.string.new_game));
                                    showMessage(String.format(getString(R.string.game_over), score), R.drawable.ic_number_game);
                                    calculateHighScores("HighScores", score);
                                }
                                btnAction.setVisibility(View.VISIBLE);
                                btnAction.bringToFront();
                            }
                            break;
                        }
                    }
                    drawing.invalidate();
                    return true;
                }
                return true;
            }
        };
    }

    @Override
    protected void setupNewBoard() {
        gameOver = false;
        btnAction.setVisibility(View.INVISIBLE);
        txtMsg.setText(getString(R.string.tip_remember));
        // Locks the screen to its current orientation family, so the grid computed below keeps
        // matching the screen while the board is played.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        //getScreenDimensions
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y - topOffset;
        genereerBallen();
        drawing.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the animations are scheduled only once, after the
                // drawing view has its layout.
                drawing.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //toon de ballen - laat ze vallen
                final Handler ballenAnimatieHandler = new Handler();
                Runnable ballenAnimatie = new Runnable() {
                    @Override
                    public void run() {
                        for (Bal bal: ballen) {
                            // ObjectAnimator drives the "yPos" property through the ball's setter,
                            // dropping each ball from -100 to its final height over one second,
                            // starting 500 ms after layout.
                            ObjectAnimator anim = ObjectAnimator.ofInt(bal, "yPos", -100, bal.getFinalYPos());
                            anim.setDuration(1000);
                            anim.setInterpolator(new AccelerateDecelerateInterpolator());
                            anim.start();
                        }
                    }
                };
                ballenAnimatieHandler.postDelayed(ballenAnimatie, 500);

                //wacht START_TIMEOUT tel er voor elke bal 0,5s bij op en verberg ballen
                //verberg de ballen na een tijdje
                int hideDelay = START_TIMEOUT + aantalBallen*520;
                // Counted from layout: with 5 balls the hide runs at 1200 + 5 * 520 = 3800 ms,
                // about 2.3 s after the drop ends at 1500 ms. Closing the balls here is what makes
                // them tappable.
                Handler hideNummerHandler = new Handler();
                Runnable hideNummers = new Runnable() {
                    @Override
                    public void run() {
                        for (Bal n: ballen) {
                            n.close();
                        }
                        txtMsg.setText(getString(R.string.tip_which_order));
                        drawing.invalidate();
                    }
                };
                hideNummerHandler.postDelayed(hideNummers, hideDelay);

            }
        });
    }

    private void genereerBallen() {
        ballen = new ArrayList<>();
        // Cells shrink as balls are added, because every 4 balls add one to the divisor, and
        // balGrootte steps in quarters toward the next smaller cell size. Example: with a smallest
        // side of 1000 and 6 balls, deler is 4, vakGrootte 250, the next size 200, and balGrootte
        // = 250 - (50 / 4) * 2 = 226.
        int deler = (aantalBallen / 4) + 3;
        int kleinsteDimensie = Math.min(screenWidth, screenHeight);
        vakGrootte = kleinsteDimensie / deler;
        int volgendeVakGrootte = kleinsteDimensie / (deler + 1);
        balGrootte = vakGrootte - (((vakGrootte - volgendeVakGrootte) / 4) * (aantalBallen % 4));
        int[][] vakken = new int[screenWidth / vakGrootte][screenHeight / vakGrootte];
        for (int i = 0; i < vakken.length; i++) {
            for (int j = 0; j < vakken[i].length; j++) {
                vakken[i][j] = 0;
            }
        }

        //genereer ballen met unieke nummers van 1 tot 2 * aantalBallen
        int nieuwNummer;
        // Numbers run from 1 to 2 * aantalBallen, so index nieuwNummer - 1 always stays inside
        // this flag array.
        int[] nummers = new int[aantalBallen*2 + 1];

        for (int i = 0; i < aantalBallen; i++) {
            do {
                // Redraws until an unused number comes up; at most half of the 2 * aantalBallen
                // candidates are ever taken, so a free one always exists.
                nieuwNummer = (int) (Math.random() * (aantalBallen * 2) + 1);
            } while (nummers[nieuwNummer - 1] != 0);
            nummers[nieuwNummer - 1] = 1;
            Bal bal = new Bal(nieuwNummer, vakken, vakGrootte, balGrootte, drawing);
            bal.setYPos(-vakGrootte);
            ballen.add(bal);
        }
        // Sorting ascending makes list order equal to the required tap order, which the touch
        // listener follows through volgendeBal.
        Collections.sort(ballen, new Comparator<Bal>() {
            @Override
            public int compare(Bal lhs, Bal rhs) {
                return lhs.getNummer() - rhs.getNummer();
            }
        });
        volgendeBal = 0;
    }

    @Override
    protected void setNextLevelNumOfBalls() {
        // The chance of one more ball is 3 in aantalBallen, so with 3 or fewer balls the count
        // always grows and with 6 balls it grows half the time; nextInt needs aantalBallen to be
        // positive.
        int random = rnd.nextInt(aantalBallen);
        Log.d("Random: ", "" + random);
        if (random < 3) {
            aantalBallen++;
        }
    }

}
