/*
 * Provides the shared game screen that concrete games extend. onCreate inflates the layout, finds
 * the score, lives and saver views, adds a DrawView that paints the balls and optional header,
 * loads sounds, installs the subclass's touch listener and finally asks the subclass to build the
 * first board. Subclasses supply setupNewBoard, setNextLevelNumOfBalls and the touch listener.
 * continueGame reads the shared counters aantalBallen, livesLeft, error and score to choose the
 * next board size or reset after game over, then rebuilds the board. calculateHighScores keeps a
 * five-entry list in a named SharedPreferences file.
 */
package elsato.nl.deballen.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import elsato.nl.deballen.R;
import elsato.nl.deballen.model.Bal;
import elsato.nl.deballen.model.Score;
import elsato.nl.deballen.model.SymbolGameHeader;
import elsato.nl.deballen.util.Utilities;

/**
 * The abstract {@link GameActivity} class defining generic game framework and
 * the implementation of the UI, score and sound.
 */
public abstract class GameActivity extends Activity {
	public static enum SoundType { CLICK, SAVED, LIVELOST, ENDLEVEL, ENDGAME }

	/**
	 * Starting values; continueGame restores ball count and lives to these on game over, and an
	 * error round never drops the ball count below START_AANTAL_BALLEN.
	 */
	public static final int START_AANTAL_BALLEN = 4;
	public static final int START_AANTAL_LIVES = 3;
	public static final int START_HERKANSINGEN = 0;

	protected int aantalBallen = START_AANTAL_BALLEN;
	protected int livesLeft = START_AANTAL_LIVES;
	/**
	 * When true, continueGame treats the round as failed: it shrinks the board by one ball instead
	 * of advancing, then clears the flag.
	 */
	protected boolean error = false;
	protected int score = 0;
	protected int lifeSavers = START_HERKANSINGEN;

	/**
	 * DrawView draws only the first aantalBallen entries, so the list must hold at least that many
	 * whenever a draw happens, or subList throws.
	 */
	protected List<Bal> ballen;
	protected SymbolGameHeader header;

	private boolean soundOn;
	private SoundPool soundPool;
	private Map<SoundType, Integer> sounds = new HashMap<>();
	/**
	 * Set by the first load-complete callback whatever its sample or status, so playSound can run
	 * before every sample has finished loading.
	 */
	private boolean soundsLoaded = false;

	protected DrawView drawing;	
	protected Typeface typeface;
	protected TextView txtScore;
	protected TextView txtLives;
	protected TextView txtSavers;
	protected TextView txtMsg;
	protected TextView txtScoreMsg;
	protected LinearLayout scoreMessage;
	protected ImageView msgIcon;
	protected Button btnAction;
	protected Random rnd = new Random();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full screen: hide the status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_number_game);

		final ViewGroup myLayout = ((ViewGroup) findViewById(R.id.gameLayout));

		txtScore = (TextView) findViewById(R.id.txtScore);
		txtScore.setText("0");
		txtScore.setGravity(Gravity.CENTER);

		txtLives = (TextView) findViewById(R.id.txtLives);
		txtLives.setText(""+livesLeft);
		txtLives.setGravity(Gravity.CENTER);

		txtSavers = (TextView) findViewById(R.id.txtSavers);
		txtSavers.setText(""+lifeSavers);
		txtSavers.setGravity(Gravity.CENTER);

		txtScoreMsg = (TextView) findViewById(R.id.txtScoreMsg);
		scoreMessage = (LinearLayout) findViewById(R.id.scoreMessage);

		txtMsg = (TextView) findViewById(R.id.txtMsg);
		txtMsg.setGravity(Gravity.CENTER);

		msgIcon = (ImageView) findViewById(R.id.msgIcon);

		btnAction = (Button) findViewById(R.id.btnAction);

		typeface = Typeface.createFromAsset(getAssets(), "fonts/ballsymbols.ttf");
		btnAction.setVisibility(View.INVISIBLE);

		// The draw view is added after the other views are found; it reads ballen only when drawn,
		// which setupNewBoard fills at the end of onCreate.
		drawing = new DrawView(this);
		myLayout.addView(drawing);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setSoundOn(prefs.getBoolean("pref_sound", true));

		loadSounds();

		drawing.setOnTouchListener(getOnTouchListener());

		// Called last so the subclass can rely on every view, the typeface and the sound pool
		// already existing.
		setupNewBoard();
	}

	@Override
	protected void onDestroy() {
		// Frees the pool's native sound resources created in loadSounds.
		soundPool.release();
		super.onDestroy();
	}

	protected abstract void setNextLevelNumOfBalls();

	protected abstract View.OnTouchListener getOnTouchListener();


	public void continueGame(View view){
		// animate away message and continue game logic
		scoreMessage.animate().translationY(0).alpha(0);

		// Example: with lives left, error set and 6 balls, the next board has 5; with 4 balls it
		// stays at 4. Without error the subclass picks the next level's count.
		if (livesLeft > 0) {
			if (error){
				if (aantalBallen > START_AANTAL_BALLEN) {
					aantalBallen -= 1;
				}
				error = false;
			} else {
				setNextLevelNumOfBalls();
			}
		} else {
			// GAME OVER // RESET //
			aantalBallen = START_AANTAL_BALLEN;
			score = 0;
			livesLeft = START_AANTAL_LIVES;
			txtScore.setText("0");
			txtLives.setText("" + livesLeft);
		}

		setupNewBoard();
	}

	protected abstract void setupNewBoard();

	/**
	 * Fades the message in from alpha 0 while sliding it down by its own height; continueGame
	 * reverses both, back to translation 0 and alpha 0.
	 */
	protected void showMessage(String msg, int iconId){
		txtScoreMsg.setText(msg);
		Drawable icon = getResources().getDrawable(iconId);
		msgIcon.setImageDrawable(icon);
		scoreMessage.setVisibility(View.VISIBLE);
		scoreMessage.setAlpha(0);
		scoreMessage.bringToFront();
		scoreMessage.animate().translationY(scoreMessage.getHeight()).alpha(1);
	}

	protected void loadSounds() {
		// Up to 10 simultaneous streams on the music stream.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				soundsLoaded = true;
			}
		});
		// Each load returns a sample id, stored per SoundType so playSound can look it up.
		sounds.put(SoundType.CLICK, soundPool.load(this, R.raw.click, 1));
		sounds.put(SoundType.SAVED, soundPool.load(this, R.raw.saved, 1));
		sounds.put(SoundType.LIVELOST, soundPool.load(this, R.raw.lifelost, 1));
		sounds.put(SoundType.ENDLEVEL, soundPool.load(this, R.raw.endlevel, 1));
		sounds.put(SoundType.ENDGAME, soundPool.load(this, R.raw.endgame, 1));
	}

	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}

	protected void playSound(SoundType soundType) {
		if (soundOn && soundsLoaded) {
			// Near-full left and right volume, priority 1, no loop, playback rate 0.99.
			soundPool.play(sounds.get(soundType), 0.99f, 0.99f, 1, 0, 0.99f);
		}
	}

	/**
	 * A score qualifies when fewer than five are stored, or when it beats the entry at index 4. It
	 * is then added and the list is sorted with Score's natural ordering. The first five entries
	 * are rewritten as keys d1..d5 (date) and s1..s5 (score).
	 */
	protected void calculateHighScores(final String prefName, final int score) {
		final SharedPreferences sharedPref = getSharedPreferences(prefName, Context.MODE_PRIVATE);
		final List<Score> highscores = Utilities.getHighscores(sharedPref);
		if(highscores.size() < 5 || score > highscores.get(4).getScore()) {
			final DateFormat df = new SimpleDateFormat(getString(R.string.date_format));
			final String now = df.format(new Date());
			highscores.add(new Score(now, score));
			Collections.sort(highscores);

			// Bounded by both list size and 5, so with six entries after adding, only the first
			// five are written and the sixth is dropped.
			for(int i = 1; i <= highscores.size() && i <= 5; i++) {
				final SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("d" + i, highscores.get(i-1).getDate());
				editor.putInt("s" + i, highscores.get(i-1).getScore());
				editor.commit();
			}
		}
	}

	public class DrawView extends View {
		public DrawView(Context context) {
			super(context);
			// Software layer, so drawing of balls and header goes through the CPU renderer.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (Bal bal : ballen.subList(0,aantalBallen)) {
				bal.draw(canvas, typeface);
			}
			if (header != null) {
				header.draw(canvas, typeface);
			}
		}
	}
}
