/*
 * Runs the symbol memory level. Balls get distinct random symbols plus one extra fake symbol, the
 * board is shown briefly and then hidden, and a header shows which symbol to find next.
 * setupNewBoard builds the balls through genereerBallen, creates the header and schedules the
 * drop, the header slide-in and the hiding; the hiding step calls chooseNextBall for the first
 * target. The touch listener checks each tap on a ball, or a press on the header's no-ball button,
 * against the header's target and counts opened real balls in aantalOpen. The board ends when all
 * real balls are open or after an uncovered mistake.
 */
package elsato.nl.deballen.activities;

import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;

import elsato.nl.deballen.R;
import elsato.nl.deballen.model.Bal;
import elsato.nl.deballen.model.SymbolBal;
import elsato.nl.deballen.model.SymbolGameHeader;

public class SymbolGameActivity extends GameActivity {
    public static final int START_TIMEOUT = 1500;
    private int topOffset = 50, screenWidth, screenHeight, vakGrootte = 100, balGrootte = 100;
    /**
     * Counts real balls opened so far, whether by correct taps or by reveals after a wrong no-ball
     * press; the board ends when it reaches aantalBallen.
     */
    private int aantalOpen = 0;
    private boolean gameOver = false;
    /**
     * Upper end of the symbol numbers drawn in genereerBallen.
     */
    private int aantalSymbolen = 98;
    /**
     * Set only when the player correctly rejects the fake ball; after that, chooseNextBall never
     * offers the fake again on this board.
     */
    private boolean fakeBallDisplayed = false;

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
                    for (Bal b: ballen) {
                        // The no-ball test does not depend on b, so it is settled on the first
                        // pass of the loop, and the break below ends the loop; otherwise each ball
                        // is tested in turn.
                        if (header.getNoBall().containsPoint(sx, sy, vakGrootte)) {
                            //gebruikt de no-ball button
                            if (ballen.get(aantalBallen).getNummer() == header.getNextBall().getNummer()) {
                                // The fake ball sits at index aantalBallen, after the real ones,
                                // so pressing no-ball while the header shows it is right and earns
                                // 3 points.
                                fakeBallDisplayed = true;
                                score=score+3;
                                playSound(SoundType.CLICK);
                                for (Bal bal: ballen) {
                                    if (bal.hasWarning()) bal.clearWarning();
                                }
                                chooseNextBall();
                            } else {

                                // Pressing no-ball while the target is a real ball costs 2 points,
                                // clamped at zero, but no life; that ball is revealed and counted
                                // as opened.
                                score=score-2;
                                if (score < 0) {
                                    score = 0;
                                }
                                // subList(0, aantalBallen) keeps the fake ball out of the search
                                // for the target.
                                for (Bal bal: ballen.subList(0,aantalBallen)) {
                                    if (bal.getNummer() == header.getNextBall().getNummer()) {
                                        bal.open();
                                        break;
                                    }
                                }
                                aantalOpen++;
                                // If the reveal opened the last real ball, the board ends without
                                // a win: no life saver is earned, and the button text depends on
                                // the lives left.
                                if (aantalOpen == aantalBallen) {
                                    //alle ballen geopend
                                    gameOver = true;
                                    txtMsg.setText(getString(R.string.keep_trying));
                                    if (livesLeft > 0) {
                                        btnAction.setText(getString(R.string.next_level));
                                        showMessage(getString(R.string.keep_trying), R.drawable.ic_saver);
                                    } else {
                                        btnAction.setText(getString(R.string.new_game));
                                        showMessage(String.format(getString(R.string.game_over), score), R.drawable.ic_number_game);
                                        calculateHighScores("SymbolHighScores", score);
                                    }
                                    btnAction.setVisibility(View.VISIBLE);
                                    btnAction.bringToFront();
                                    playSound(SoundType.ENDLEVEL);

                                } else {
                                    for (Bal bal: ballen) {
                                        if (bal.hasWarning()) bal.clearWarning();
                                    }
                                    playSound(SoundType.CLICK);
                                    chooseNextBall();
                                }
                            }
                            txtScore.setText(String.format(getString(R.string.score_txt), score));
                            break;
                        } else if (b.isClosed() && b.containsPoint(sx, sy, vakGrootte) && !b.hasWarning()) {
                            // Symbols are compared by number because the header holds its own copy
                            // made in chooseNextBall, not the ball on the board.
                            if (b.getNummer() == header.getNextBall().getNummer()) {
                                //goed, open de bal
                                score++;
                                b.open();
                                aantalOpen++;
                                // Winning needs every real ball open, and reveals from wrong
                                // no-ball presses count toward that total as well.
                                if (aantalOpen == aantalBallen) {
                                    //alle ballen correct gevonden
                                    gameOver = true;
                                    txtMsg.setText(getString(R.string.well_done));
                                    lifeSavers++;
                                    txtSavers.setText("" + lifeSavers);
                                    showMessage(getString(R.string.saver_earned), R.drawable.ic_saver);
                                    playSound(SoundType.ENDLEVEL);

                                } else {
                                    for (Bal bal : ballen) {
                                        if (bal.hasWarning()) bal.clearWarning();
                                    }
                                    playSound(SoundType.CLICK);
                                    // A new target is picked only while closed real balls remain,
                                    // which the search loop in chooseNextBall depends on.
                                    chooseNextBall();
                                    txtMsg.setText(getString(R.string.tip_which_symbol));
                                }


                            } else {//fout
                                if (lifeSavers > 0) {
                                    txtMsg.setText(getString(R.string.life_saved));
                                    // A warned ball fails the tap filter above until a later right
                                    // answer clears all warnings.
                                    b.setWarning();
                                    lifeSavers--;
                                    txtSavers.setText("" + lifeSavers);
                                    playSound(SoundType.SAVED);
                                } else {
                                    //verkeerde bal, verlies een leven
                                    int remainingBalls = aantalBallen - aantalOpen;
                                    // With 8 balls and 2 open, 6 remain and the penalty is 3; 3 to
                                    // 5 remaining costs 2, and fewer costs 1. The score is clamped
                                    // at zero.
                                    int penalty = 1;
                                    if (remainingBalls > 5) penalty = 3;
                                    else if (remainingBalls > 2) penalty = 2;
                                    score = score-penalty;
                                    if (score < 0) {
                                        score = 0;
                                    }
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
                                    // Only the real balls are opened, leaving the fake one as it
                                    // was.
                                    for (Bal bal: ballen.subList(0,aantalBallen)) {
                                        bal.open(true);
                                    }
                                    error = true;
                                }
                                drawing.invalidate();
                            }
                            txtScore.setText(String.format(getString(R.string.score_txt), score));
                            // Both endings meet here: with lives left the button offers the next
                            // level, otherwise the final score goes to calculateHighScores under
                            // the "SymbolHighScores" key.
                            if (gameOver) {
                                if (livesLeft > 0) {
                                    btnAction.setText(getString(R.string.next_level));
                                } else {
                                    btnAction.setText(getString(R.string.new_game));
                                    showMessage(String.format(getString(R.string.game_over), score), R.drawable.ic_symbol_game);
                                    calculateHighScores("SymbolHighScores", score);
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
        txtMsg.setText(getString(R.string.tip_remember_symbols));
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
        int headerBorderColor = ContextCompat.getColor(this, R.color.primary_dark);
        int headerColor = ContextCompat.getColor(this, R.color.primary);
        // The header is three cells wide and centred: on a 1080 px wide screen with vakGrootte 270
        // it is 810 wide at x 135. It sits 14 px from the top with height vakGrootte - 28, so it
        // stays within the first cell height.
        int headerWidth = 3 * vakGrootte;
        int finalHeaderPos = (screenWidth - headerWidth)/2;
        header = new SymbolGameHeader(finalHeaderPos, 14, vakGrootte - 28, headerWidth, headerBorderColor, headerColor, drawing);
        // Starts the header past the left edge until the slide-in animation moves it.
        header.setLeftPos(-headerWidth-30);
        drawing.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                drawing.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //toon de ballen - laat ze vallen
                final Handler ballenAnimatieHandler = new Handler();
                Runnable ballenAnimatie = new Runnable() {
                    @Override
                    public void run() {
                        for (Bal bal: ballen) {
                            ObjectAnimator anim = ObjectAnimator.ofInt(bal, "yPos", -100, bal.getFinalYPos());
                            anim.setDuration(1000);
                            anim.setInterpolator(new AccelerateDecelerateInterpolator());
                            anim.start();
                        }

                        // The header slides from -headerWidth to its centred position over 1.2 s,
                        // in the same runnable as the ball drop, 500 ms after layout.
                        ObjectAnimator anim = ObjectAnimator.ofInt(header, "leftPos", -headerWidth, header.getFinalLeftPos());
                        anim.setDuration(1200);
                        anim.setInterpolator(new AccelerateDecelerateInterpolator());
                        anim.start();

                    }
                };
                ballenAnimatieHandler.postDelayed(ballenAnimatie, 500);

                //wacht START_TIMEOUT tel er voor elke bal 0,65s bij op en verberg ballen
                //verberg de ballen na een tijdje
                int hideDelay = START_TIMEOUT + aantalBallen*650;
                // With 4 balls the hide runs at 1500 + 4 * 650 = 4100 ms after layout.
                Handler hideNummerHandler = new Handler();
                Runnable hideNummers = new Runnable() {
                    @Override
                    public void run() {
                        for (Bal n: ballen) {
                            n.close();
                        }
                        txtMsg.setText(getString(R.string.tip_which_symbol));
                        // The first target is chosen only here, after the symbols are hidden, so
                        // the header shows nothing to find while the board is being memorised.
                        chooseNextBall();
                        drawing.invalidate();
                    }
                };
                hideNummerHandler.postDelayed(hideNummers, hideDelay);

            }
        });
        // Reset after the listener is registered but before it can fire, so the first
        // chooseNextBall of this board may offer the fake ball again.
        fakeBallDisplayed = false;
    }

    private void genereerBallen() {
        ballen = new ArrayList<Bal>();
        int deler = (aantalBallen / 4) + 3;
        int kleinsteDimensie = Math.min(screenWidth, screenHeight);
        vakGrootte = kleinsteDimensie / deler;
        int volgendeVakGrootte = kleinsteDimensie / (deler + 1);
        balGrootte = vakGrootte - (((vakGrootte - volgendeVakGrootte) / 4) * (aantalBallen % 4));
        // The grid has one row fewer than the height allows, while the header at the top takes one
        // cell height.
        int[][] vakken = new int[screenWidth / vakGrootte][screenHeight / vakGrootte - 1];
        for (int i = 0; i < vakken.length; i++) {
            for (int j = 0; j < (vakken[i].length); j++) {
                vakken[i][j] = 0;
            }
        }

        //kies unieke symbolen (78 wordt overgeslagen); de extra laatste bal is de nepbal
        int nieuwNummer;
        // Flags for used symbols, indexed by symbol number minus 1.
        int[] nummers = new int[aantalSymbolen];

        // One ball more than aantalBallen is created, and the last one is the fake. Because 78 is
        // excluded, aantalBallen + 1 must stay below aantalSymbolen or the redraw loop never ends.
        for (int i = 0; i < (aantalBallen+1); i++) {
            do {
                nieuwNummer = (int) Math.ceil(aantalSymbolen * Math.random());
            } while (nummers[nieuwNummer - 1] != 0 || nieuwNummer == 78);
            nummers[nieuwNummer - 1] = 1;
            // The balls are not sorted, since targets are picked at random rather than in order.
            Bal bal = new SymbolBal(nieuwNummer, vakken, vakGrootte, balGrootte, drawing);
            bal.setYPos(-vakGrootte);
            ballen.add(bal);
        }
        aantalOpen = 0;

    }

    @Override
    protected void setNextLevelNumOfBalls() {
        // Grows with a chance of 1 in aantalBallen: with 4 balls, one board in four gets an extra
        // ball. nextInt needs aantalBallen to be positive.
        int random = rnd.nextInt(aantalBallen);
        Log.d("Random: ", "" + random);
        if (random < 1) {
            aantalBallen++;
        }
    }

    private void chooseNextBall() {
        int i;
        SymbolBal nextBall;
        // Unless the fake was already rejected, (int)(Math.random() * 20) is 0 about one time in
        // 20, which selects the fake ball. Otherwise random indices among the real balls are drawn
        // until a closed one turns up, so at least one real ball must still be closed when this is
        // called.
        if (fakeBallDisplayed || (int) (Math.random()*20.0) >= 1) {
            while (true) {
                i = (int) (Math.random() * aantalBallen);
                nextBall = (SymbolBal) ballen.get(i);
                if (nextBall.isClosed()) break;
            }
        } else {
            nextBall = (SymbolBal) ballen.get(aantalBallen);
        }
        // The header gets a new, smaller SymbolBal (balGrootte - 30) carrying only the chosen
        // symbol number; the chosen ball on the board is left as it was.
        header.setNextBall(new SymbolBal(nextBall.getNummer(), vakGrootte, balGrootte - 30,drawing));
    }
}
