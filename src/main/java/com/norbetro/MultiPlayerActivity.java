/*
 * Runs a two-player memory card game on a grid built from the selected Level, and chains rounds
 * into a match that ends when one player has won three rounds. The cards are laid out after the
 * window first gains focus. Each FlipImageView reports its flips back to this activity. The second
 * finished flip of a turn schedules resolveOpenedCards after a delay, which either scores the pair
 * for currentPlayer or turns the cards back and passes the turn. The player whose turn it is shows
 * in the colour of every unsolved card back. When all pairs are found, levelSolved shows the round
 * dialog; closing it starts the next round, restarts the match or closes the screen.
 */
package com.norbetro;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbetro.customComponents.DialogPlayerWinRound;
import com.norbetro.customComponents.FlipImageView;
import com.norbetro.helpers.PreferencesManager;
import com.norbetro.helpers.SoundManager;
import com.norbetro.models.Game;
import com.norbetro.models.Level;
import com.norbetro.models.OneGame;
import com.norbetro.models.Settings;
import com.norbetro.start.AdHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class MultiPlayerActivity extends MasterActivity implements FlipImageView.OnFlipListener {

	public int max_card_width;
	int rows;
	int columns;
	RelativeLayout.LayoutParams tmpParams;
	RelativeLayout card;
	ArrayList<Integer> cardsResources;
	Level myLevel;
	public int cardPadding;

	int movesLeft;
	LayoutInflater layoutInflater;
	TextView player1Moves;
	TextView player2Moves;
	/**
	 * Player, 1 or 2, who opens the current round; nextGame alternates it and restartGame leaves
	 * it unchanged.
	 */
	int whoIsFirst;
	/**
	 * Either 1 or 2; it picks the cards_bg_ drawable for card backs and which score a found pair
	 * adds to.
	 */
	int currentPlayer;
	int solvedFirstPlayer;
	int solvedSecondPlayer;
	int cardColorId;
	/**
	 * Pairs found this round by both players together; reaching myLevel.getPairs() ends the round.
	 */
	int numberOfSolvedPairs;
	ImageView starsEarnedPlayer1;
	ImageView starsEarnedPlayer2;
	private RelativeLayout cardsContainer;
	private RelativeLayout p1Container;
	int currentRound;
	/**
	 * Rounds won in this match by each player; a tied round adds to neither, and the match ends
	 * when either reaches three.
	 */
	int won1;
	int won2;
	OneGame myGame;
	ImageView pauseBtn;
	ImageView pauseTitle;
	/**
	 * The two cards of the current turn, in the order their flips ended; resolveOpenedCards clears
	 * both.
	 */
	FlipImageView firstClickedFlipView;
	FlipImageView secondClickedFlipView;
	/**
	 * Non-null only while a comparison is scheduled, so restartGame can cancel the pending
	 * runnable.
	 */
	Handler customHandler;
	Runnable runnable;
	boolean isStoped;
	/**
	 * Counts of flips finished and started in the current turn; resolveOpenedCards resets both to
	 * zero.
	 */
	int numOfFlipped = 0;
	int numOfStarted = 0;

	View.OnClickListener pauseClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The buttons do nothing unless the pause dialog is open.
			if (pauseDialogOpened) {
				boolean soundState;
				switch (v.getId()) {
				case R.id.homeBtn:
					closePauseDialog();
					AdHelper.getInstance(MultiPlayerActivity.this)
							.showInterstitalForActionName("onBack");
					finish();
					break;
				case R.id.restartBtn:
					closePauseDialog();
					restartGame();
					break;
				case R.id.resumeBtn:
					closePauseDialog();
					levelResumed();
					break;
				case R.id.musicBtn:
					boolean musicState = PreferencesManager.getInstance(
							MultiPlayerActivity.this.getApplicationContext())
							.getBooleanValue("is_music_on", true);
					// The icon shows the opposite of the stored state, matching the value written
					// just below.
					musicBtn.setImageResource(getResources().getIdentifier(
							"music_" + (musicState ? "off" : "on"), "drawable",
							getPackageName()));
					if (musicState) {
						PreferencesManager.getInstance(
								MultiPlayerActivity.this
										.getApplicationContext())
								.setBooleanValue("is_music_on", false);
						UIAplication.mediaPlayer.stop();
					} else {
						PreferencesManager.getInstance(
								MultiPlayerActivity.this
										.getApplicationContext())
								.setBooleanValue("is_music_on", true);
						if (!UIAplication.mediaPlayer.isPlaying()) {
							// A stopped MediaPlayer cannot start again without being prepared, so
							// the old player is released and a new looping one is created.
							UIAplication.mediaPlayer.release();
							UIAplication.mediaPlayer = MediaPlayer.create(
									MultiPlayerActivity.this
											.getApplicationContext(),
									R.raw.bg_music);
							UIAplication.mediaPlayer.setLooping(true);
							UIAplication.mediaPlayer.setVolume(100, 100);
							UIAplication.mediaPlayer.start();

						}
					}
					break;
				case R.id.soundBtn:
					soundState = PreferencesManager.getInstance(
							MultiPlayerActivity.this.getApplicationContext())
							.getBooleanValue("is_sound_on", true);
					// This is the same toggle as music, but the new state is also passed to
					// SoundManager through changeSound.
					soundBtn.setImageResource(getResources().getIdentifier(
							"sound_" + (soundState ? "off" : "on"), "drawable",
							getPackageName()));
					PreferencesManager.getInstance(
							MultiPlayerActivity.this.getApplicationContext())
							.setBooleanValue("is_sound_on", !soundState);
					changeSound(!soundState);
					break;

				}
			}
		}
	};

	boolean firstInit = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_player);
		myLevel = Game.getInstance().selectedLevel;
		// findGame compares levels by reference, and init reads myGame.getNumOfMoves(). The
		// selected level must therefore be the instance held by one of Game.games.
		myGame = findGame();
		rows = myLevel.getRow();
		columns = myLevel.getCol();
		cardPadding = 10;
		if (myLevel.getPairs() > 20) {
			cardPadding = 8;
		}
		whoIsFirst = 1;
		currentPlayer = 1;
		won1 = won2 = 0;

		solvedFirstPlayer = solvedSecondPlayer = 0;
		currentRound = 1;

		init();
		initSettings();

		mask = findViewById(R.id.mask);
		// Consuming every touch lets the mask, once visible, block taps on the cards beneath it.
		mask.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		AdHelper.getInstance(this).addAdMobBanner(
				findViewById(R.id.adView));

	}

	public void initSettings() {
		TextView player1Moves = findViewById(R.id.player1Moves);
		// The stored colour is a hex string without the leading #. Color.parseColor throws
		// IllegalArgumentException if the combined string is not a valid colour.
		player1Moves.setTextColor(Color.parseColor("#"
				+ Settings.getInstance(this.getApplicationContext()).getValue(
						"player1MovesColor")));
		TextView player2Moves = findViewById(R.id.player2Moves);
		player2Moves.setTextColor(Color.parseColor("#"
				+ Settings.getInstance(this.getApplicationContext()).getValue(
						"player2MovesColor")));
	}

	public int calculatecardWidth() {
		// The card side is limited by the width split over columns + 1 cells and by the height left
		// after p1Container split over rows + 2 cells, and it is never more than a fifth of the
		// screen width. For example, 1080 wide, 1920 high, a 200 high header and a 4x5 grid give
		// min(216, 245) = 216, which is then capped at 216.
		int maxCardWidthByHeight = Math
				.min(HomeActivity.SCREEN_WIDTH / (columns + 1),
						(HomeActivity.SCREEN_HEIGHT - p1Container.getHeight())
								/ (rows + 2));
		if (maxCardWidthByHeight > HomeActivity.SCREEN_WIDTH / 5)
			maxCardWidthByHeight = HomeActivity.SCREEN_WIDTH / 5;
		return maxCardWidthByHeight;
	}

	public OneGame findGame() {
		OneGame result = null;
		for (OneGame tmpGame : Game.getInstance().games) {
			// This is an identity comparison, so only the exact Level instance from
			// Game.selectedLevel matches; null is returned when none does.
			if (tmpGame.getMyLevel() == myLevel) {
				result = tmpGame;
				break;
			}
		}
		return result;
	}

	public void changeSound(boolean isSoundOn) {
		SoundManager.getInstance(this.getApplicationContext()).setSoundState(
				isSoundOn);
	}

	public void init() {

		starsEarnedPlayer1 = findViewById(R.id.starsEarnedPlayer1);
		starsEarnedPlayer2 = findViewById(R.id.starsEarnedPlayer2);
		container = findViewById(R.id.container);

		resumeBtn = findViewById(R.id.resumeBtn);
		resumeBtn.setOnClickListener(pauseClick);
		resumeBtn.setSoundEffectsEnabled(false);

		restartBtn = findViewById(R.id.restartBtn);
		restartBtn.setOnClickListener(pauseClick);
		restartBtn.setSoundEffectsEnabled(false);

		homeBtn = findViewById(R.id.homeBtn);
		homeBtn.setOnClickListener(pauseClick);
		homeBtn.setSoundEffectsEnabled(false);

		musicBtn = findViewById(R.id.musicBtn);
		musicBtn.setOnClickListener(pauseClick);
		musicBtn.setSoundEffectsEnabled(false);

		soundBtn = findViewById(R.id.soundBtn);
		soundBtn.setOnClickListener(pauseClick);
		soundBtn.setSoundEffectsEnabled(false);

		cardsContainer = findViewById(R.id.cardsContainer);
		p1Container = findViewById(R.id.p1Container);

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"HelveticaRoundedLT-Bold.otf");

		player1Moves = findViewById(R.id.player1Moves);
		player1Moves.setTypeface(tf);
		// Both score labels start from the current solved counts, which are zero when called from
		// onCreate.
		player1Moves.setText(String.valueOf(solvedFirstPlayer));

		player2Moves = findViewById(R.id.player2Moves);
		player2Moves.setTypeface(tf);
		player2Moves.setText(String.valueOf(solvedSecondPlayer));

		movesLeft = myGame.getNumOfMoves();
		numberOfSolvedPairs = 0;
		pauseBtn = findViewById(R.id.pauseBtn);
		pauseBtn.setSoundEffectsEnabled(false);
		pauseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The animators list is replaced with an empty one before the pause dialog opens.
				MultiPlayerActivity.this.animators = new ArrayList<>();

				levelPaused();
				openPauseDialog();

			}
		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// calculatecardWidth reads p1Container.getHeight(), which stays zero until the view is
		// laid out, so the first grid waits for window focus. firstInit keeps this from running
		// again.
		if (firstInit) {
			initGame();
			firstInit = false;
			isStoped = false;
		}
	}

	public void initGame() {
		max_card_width = calculatecardWidth();
		// Card backs use cards_bg_1 or cards_bg_2 depending on whose turn it is.
		cardColorId = getResources().getIdentifier(
				"cards_bg_" + currentPlayer, "drawable", getPackageName());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				columns * max_card_width, rows * max_card_width);

		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		cardsContainer.setLayoutParams(params);
		// Touch-blocking mask fills the whole parent
		RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mask.setLayoutParams(maskParams);

		// Old cards from a previous round are unbound and removed before the new grid is inflated.
		unbindDrawables(cardsContainer);
		cardsContainer.removeAllViews();
		layoutInflater = LayoutInflater.from(getApplicationContext());
		// This must run before the loop, which reads one face per cell from cardsResources.
		addCardResourcesToArrayByNumberOfPairs();

		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++) {
				card = (RelativeLayout) layoutInflater.inflate(
						R.layout.item_grid_play, null);
				tmpParams = new RelativeLayout.LayoutParams(max_card_width,
						max_card_width);
				// Cards are placed with left and top margins inside a RelativeLayout that is
				// exactly columns by rows cards, which makes an absolute grid.
				tmpParams.setMargins(max_card_width * j, max_card_width * i, 0,
						0);
				card.setLayoutParams(tmpParams);
				((FlipImageView) card.findViewById(R.id.card))
						.setInterpolator(new AccelerateDecelerateInterpolator());
				((FlipImageView) card.findViewById(R.id.card))
						.setActivity(MultiPlayerActivity.this);

				ImageLoader.getInstance().displayImage(
						"drawable://" + cardColorId,
						((FlipImageView) card.findViewById(R.id.card)));

				((FlipImageView) card.findViewById(R.id.card))
						.setDrawable(getResources().getDrawable(cardColorId));
				((FlipImageView) card.findViewById(R.id.card))
						.setFlippedDrawable(getResources()
								.getDrawable(
										cardsResources.get(columns * i + j)));

				((FlipImageView) card.findViewById(R.id.card))
						.setTag(cardsResources.get(columns * i + j));
				((FlipImageView) card.findViewById(R.id.card))
						.setOnFlipListener(this);
				((FlipImageView) card.findViewById(R.id.card))
						.setIsFlippingEnabled(true);
				((FlipImageView) card.findViewById(R.id.card))
						.setForeverDisableFlipping(false);
				((FlipImageView) card.findViewById(R.id.card)).setDuration(200);
				((FlipImageView) card.findViewById(R.id.card))
						.setSoundEffectsEnabled(false);
				cardsContainer.addView(card);
			}

	}

	public void addCardResourcesToArrayByNumberOfPairs() {
		if (cardsResources == null) {
			cardsResources = new ArrayList<Integer>();
		}
		cardsResources.clear();
		// Faces rotate across rounds starting at the stored last_used index. For example, with
		// last_used 7, numberOfPairs 8 and 3 pairs, the faces are 7, 8, then 9 wraps to 1, and 2
		// is stored.
		int prefLastCard = PreferencesManager
				.getInstance(MultiPlayerActivity.this.getApplicationContext())
				.getIntValue("last_used", 1);

		int i = 0;
		while (i < myLevel.getPairs()) {
			if (prefLastCard > numberOfPairs) {
				prefLastCard = 1;
			}
			// Each face is added twice, once for each card of the pair; the list must end up
			// holding rows * columns entries, because initGame indexes it as columns * i + j.
			cardsResources.add(getResources().getIdentifier(
					"card_" + prefLastCard, "drawable", getPackageName()));
			cardsResources.add(getResources().getIdentifier(
					"card_" + prefLastCard, "drawable", getPackageName()));

			i++;
			prefLastCard++;
		}
		// The stored value can be one past numberOfPairs; the wrap check at the next call turns it
		// back to 1.
		PreferencesManager
				.getInstance(MultiPlayerActivity.this.getApplicationContext())
				.setIntValue("last_used", prefLastCard);

		// The shuffle spreads the pairs across the grid; without it, the two copies of each face
		// would sit next to each other.
		Collections.shuffle(cardsResources, new Random());
	}

	public void restartGame() {
		// A pair still waiting to be compared belongs to the old board.
		if (customHandler != null)
			customHandler.removeCallbacks(runnable);
		// Resets the whole match, including round wins and stars, while whoIsFirst keeps its
		// value.
		currentRound = 1;
		won1 = won2 = 0;
		numOfTouched = 0;
		numOfFlipped = 0;
		numOfStarted = 0;
		starsEarnedPlayer1.setImageResource(android.R.color.transparent);
		starsEarnedPlayer2.setImageResource(android.R.color.transparent);
		currentPlayer = 1;
		solvedFirstPlayer = solvedSecondPlayer = 0;
		numberOfSolvedPairs = 0;
		changeCardColorToAll();
		player1Moves.setText(String.valueOf(solvedFirstPlayer));
		player2Moves.setText(String.valueOf(solvedSecondPlayer));

		initGame();
		isStoped = false;
	}

	public void nextGame() {
		currentRound++;
		// Alternates the opener: 1 % 2 + 1 = 2 and 2 % 2 + 1 = 1.
		whoIsFirst = whoIsFirst % 2 + 1;
		currentPlayer = whoIsFirst;
		numOfTouched = 0;
		solvedFirstPlayer = solvedSecondPlayer = 0;
		numberOfSolvedPairs = 0;
		changeCardColorToAll();
		// Star images follow each player's wins so far; for example, player_1_stars_2 after two
		// round wins.
		starsEarnedPlayer1.setImageResource(getResources().getIdentifier(
				"player_1_stars_" + won1, "drawable", getPackageName()));
		starsEarnedPlayer2.setImageResource(getResources().getIdentifier(
				"player_2_stars_" + won2, "drawable", getPackageName()));
		player1Moves.setText(String.valueOf(solvedFirstPlayer));
		player2Moves.setText(String.valueOf(solvedSecondPlayer));
		movesLeft = myGame.getNumOfMoves();
		initGame();
		isStoped = false;
	}

	public int setStars(long time) {
		return 0;
	}

	public void levelFailed() {

	}

	public boolean checkGameAndStageStatus() {
		// If myGame is not in the list, indexOf gives -1, so the game number is 0 and integer
		// division gives (0 - 1) / 15 = 0, the first stage.
		int currentGameNumber = Game.getInstance().games.indexOf(myGame) + 1;
		// Games are grouped fifteen per stage: game numbers 1..15 give stage 0, 16..30 stage 1.
		int currentStageNumber = (currentGameNumber - 1) / 15;
		// A game after the last stage's fifteen has no stage to open it.
		if (currentStageNumber >= Game.getInstance().stages.size())
			return false;
		boolean isStageLocked = Game.getInstance().stages.get(currentStageNumber)
				.isLocked(getApplicationContext());

		// Returns true when the game's stage is unlocked.
		return !isStageLocked;
	}

	@Override
	public boolean enableClickEvent(FlipImageView v) {
		// Allows a tap only while fewer than two flips have started this turn, so a third card
		// cannot open before the pair is resolved.
		return numOfStarted < 2;
	}

	@Override
	public void onClick(FlipImageView v) {
		// The tapped card cannot be flipped again until a miss turns flipping back on; a match
		// disables it for good.
		v.setIsFlippingEnabled(false);
	}

	@Override
	public void onFlipStart(FlipImageView v) {
		numOfStarted++;
		if (v.isFlipped())
			SoundManager.getInstance(getApplicationContext()).playSounds(
					R.raw.filp_card);
	}

	@Override
	public void onFlipEnd(FlipImageView v) {
		numOfFlipped++;
		// The first card to finish flipping is remembered; the second triggers the comparison.
		if (numOfFlipped == 1) {
			firstClickedFlipView = v;
		} else if (numOfFlipped == 2) {

			secondClickedFlipView = v;
			// Both open cards get the current back colour, so they show it when they turn back
			// over.
			secondClickedFlipView.setDrawable(getResources().getDrawable(
					cardColorId));
			firstClickedFlipView.setDrawable(getResources().getDrawable(
					cardColorId));

			customHandler = new Handler();
			runnable = new Runnable() {

				@Override
				public void run() {
					resolveOpenedCards();
					customHandler = null;

				}
			};
			// The delay comes from a string resource; Integer.valueOf throws NumberFormatException
			// if it is not a whole number.
			customHandler.postDelayed(runnable, Integer.valueOf(
					getString(R.string.sleep_interval_to_view_cards)));

		}
	}

	boolean moveLeftFlag = false;

	private void resolveOpenedCards() {

		// Two cards match when their tags, the face resource ids, are equal.
		if (((Integer) secondClickedFlipView.getTag()).intValue() != ((Integer) firstClickedFlipView
				.getTag()).intValue()) {

			// With one move left, the mask is shown so no more cards can be tapped.
			if (movesLeft == 1) {
				mask.setVisibility(View.VISIBLE);
			}
			secondClickedFlipView.setFlipped(false, true);
			firstClickedFlipView.setFlipped(false, true);
			secondClickedFlipView.setIsFlippingEnabled(true);
			firstClickedFlipView.setIsFlippingEnabled(true);

			// A miss is judged twice: after the look at both faces, and again when the two cards
			// have turned back, since their flips end as a pair too. The first pass plays the miss
			// sound and the second passes the turn, so every miss passes it.
			if (moveLeftFlag) {
				currentPlayer = (currentPlayer % 2) + 1;
				changeCardColorToAll();
			} else {
				SoundManager.getInstance(getApplicationContext()).playSounds(
						R.raw.wrong_move);

			}
			moveLeftFlag = !moveLeftFlag;
		} else {

			numberOfSolvedPairs++;

			// The count passed here is the player's total before this pair. A first pair passes 0
			// and plays cards_guessed4; later pairs play cards_guessed1, 2 and 3, then
			// cards_guessed4 again from the fifth pair on.
			if (currentPlayer == 1)
				playSoundForCurrentPlayer(solvedFirstPlayer);
			else
				playSoundForCurrentPlayer(solvedSecondPlayer);

			// currentPlayer is left unchanged, so a player who finds a pair keeps the turn.
			if (currentPlayer == 1) {
				player1Moves.setText(String.valueOf(++solvedFirstPlayer));
			} else
				player2Moves.setText(String.valueOf(++solvedSecondPlayer));
			// Solved cards stay face up and are skipped by changeCardColorToAll.
			secondClickedFlipView.setForeverDisableFlipping(true);
			firstClickedFlipView.setForeverDisableFlipping(true);

			if (numberOfSolvedPairs == myLevel.getPairs()) {
				levelSolved();
			}
		}

		firstClickedFlipView = secondClickedFlipView = null;
		// Resetting numOfStarted lets enableClickEvent accept taps again.
		numOfFlipped = numOfStarted = numOfTouched = 0;
	}

	/**
	 * Maps a count of 1, 2 or 3 to its own sound; any other count plays cards_guessed4.
	 */
	public void playSoundForCurrentPlayer(int solvedCount) {
		if (solvedCount == 1)
			SoundManager.getInstance(getApplicationContext()).playSounds(
					R.raw.cards_guessed1);
		else if (solvedCount == 2)
			SoundManager.getInstance(getApplicationContext()).playSounds(
					R.raw.cards_guessed2);
		else if (solvedCount == 3)
			SoundManager.getInstance(getApplicationContext()).playSounds(
					R.raw.cards_guessed3);
		else
			SoundManager.getInstance(getApplicationContext()).playSounds(
					R.raw.cards_guessed4);
	}

	public void changeCardColorToAll() {
		// The colour is recomputed from currentPlayer, so any turn change must happen before this
		// call.
		cardColorId = getResources().getIdentifier(
				"cards_bg_" + currentPlayer, "drawable", getPackageName());

		for (int i = 0; i < cardsContainer.getChildCount(); i++) {
			View v = cardsContainer.getChildAt(i);

			if (v instanceof RelativeLayout) {
				// Children without a card view are skipped.
				if (v.findViewById(R.id.card) == null)
					continue;
				if (!((FlipImageView) v.findViewById(R.id.card)).isForeverDisableFlipping()) {
					((FlipImageView) v.findViewById(R.id.card)).setImageResource(cardColorId);
				}
			}

		}

		cardsContainer.requestLayout();
	}

	boolean dialogShowed = false;

	public void levelSolved() {
		// A tied round counts for neither player, since both comparisons are false.
		won1 += solvedFirstPlayer > solvedSecondPlayer ? 1 : 0;
		won2 += solvedFirstPlayer < solvedSecondPlayer ? 1 : 0;
		final DialogPlayerWinRound dialog = new DialogPlayerWinRound(this,
				solvedFirstPlayer > solvedSecondPlayer, won1, won2,
				Math.max(won1, won2) == 3);
		dialog.show();
		dialogShowed = true;

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog1) {
				// Clearing dialogShowed lets onResume show the pause dialog again after the app is
				// reopened.
				dialogShowed = false;
				SoundManager.getInstance(getApplicationContext()).playSounds(
						R.raw.popup_exit);
				// After a match-winning round, flag 1 restarts and flag 2 (home) closes the screen;
				// otherwise the method returns before the interstitial. Any other round leads to
				// the next round.
				if (Math.max(won1, won2) == 3) {
					DialogPlayerWinRound dialog = (DialogPlayerWinRound) dialog1;
					if (dialog.flag == 1)
						restartGame();
					else {
						if (dialog.flag == 2)
							finish();
						return;
					}
				} else
					nextGame();

				AdHelper.getInstance(MultiPlayerActivity.this)
						.showInterstitalForActionName("onFinished");
			}
		});
		SoundManager.getInstance(getApplicationContext()).playSounds(
				R.raw.level_solved);

	}

	public void addCoins(int coins) {
		// Adds to the stored total by reading it and writing back the sum; the total starts from 0
		// if nothing is stored.
		int tmpResult = PreferencesManager.getInstance(
				this.getApplicationContext()).getIntValue("coins_earned", 0);
		PreferencesManager.getInstance(this.getApplicationContext())
				.setIntValue("coins_earned", tmpResult + coins);
	}

	public void levelPaused() {
		if (!isStoped) {
			isStoped = true;
		}
	}

	public void levelResumed() {
		isStoped = false;
	}

	@Override
	protected void onStop() {
		levelPaused();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Back toggles the pause state: it closes the dialog when paused, and opens it otherwise.
		if (isStoped) {
			closePauseDialog();
			levelResumed();
		} else {
			animators = new ArrayList<>();
			openPauseDialog();
			levelPaused();
		}
	}

	@Override
	public void onPause() {
		// Leaving the screen always marks the level stopped; onResume then decides whether to show
		// the pause dialog.
		UIAplication.isPause = true;
		levelPaused();
		super.onPause();
	}

	boolean firstIn = true;

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume after onCreate, nothing is shown. Later, the pause dialog opens
		// unless an interstitial ad or the round dialog is up, in which case play resumes and
		// music restarts.
		if (!firstIn) {
			if (AdHelper.isInterstitialDisplayed == false && !dialogShowed) {
				openPauseDialog();
			} else {
				levelResumed();
				musicOnResume();
			}
		}
		firstIn = false;
		AdHelper.getInstance(this).onReload(AdHelper.ACTION_AD_ONLY);
	}
}
