/*
 * Runs one round of a pair-matching card game for the game selected in the shared Game state. It
 * lays out a grid of face-down cards, counts cards flipped face-up into a pair, compares the pair
 * after a short delay and charges one move for each comparison. The round ends in a success or
 * failure dialog, which can restart it, move to the next game or close the activity. The flip
 * callbacks share the pair state (numOfStarted, numOfFlipped, the two clicked views and the
 * pending handler/runnable), and the clock logic shares flags such as startOfNewGame, gameStarted
 * and isStoped. onCreate prepares the views, but the board is only built on the first window
 * focus, when the layout has been measured.
 */
package com.norbetro;

import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbetro.customComponents.DialogFailed;
import com.norbetro.customComponents.DialogSuccess;
import com.norbetro.customComponents.FlipImageView;
import com.norbetro.customComponents.RaterDialog;
import com.norbetro.helpers.PreferencesManager;
import com.norbetro.helpers.SoundManager;
import com.norbetro.models.Game;
import com.norbetro.models.Level;
import com.norbetro.models.OneGame;
import com.norbetro.models.Settings;
import com.norbetro.models.Stage;
import com.norbetro.start.AdHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

public class PlayActivity extends MasterActivity implements FlipImageView.OnFlipListener{
	
	Level myLevel;
	int rows;
	int columns;
	OneGame myGame;
	Stage myStage;
	TextView gameNumber;
	public int max_card_width;
	public int cardPadding;
	int cardColorId;
	FlipImageView firstClickedFlipView;
	FlipImageView secondClickedFlipView;
	
	Handler customHandler; 
	Runnable runnable;
	
	LayoutInflater layoutInflater;
	/**
	 * Number of cards whose flip animation has ended face-up in the current pair; onFlipEnd
	 * schedules the comparison when it reaches 2.
	 */
	int numOfFlipped = 0;
	/**
	 * Number of face-up flips started in the current pair, counted in onFlipStart; a value of 3
	 * means a third card was opened while a comparison was still pending.
	 */
	int numOfStarted = 0;
	RelativeLayout.LayoutParams tmpParams;
	
	Chronometer timeTextView;
	TextView movesLeftTextView;
	
	RelativeLayout card;
	
	ArrayList<Integer> cardsResources;
	int numberOfSolvedPairs;
	int movesLeft;	
	private RelativeLayout cardsContainer;
	RelativeLayout timeContainer;
	/**
	 * True while the clock is held by levelPaused; onBackPressed uses it to choose between closing
	 * and opening the pause dialog.
	 */
	boolean isStoped;
	/**
	 * Minutes and seconds shown on the clock when the level failed, used to restart the clock if
	 * the player continues.
	 */
	int minutesBeforeFailed;
	int secondsBeforeFailed;
	/**
	 * Makes onWindowFocusChanged build the board only once.
	 */
	boolean firstInit = true;
	/**
	 * While true, the next card click starts the chronometer from zero.
	 */
	boolean startOfNewGame = true;
	boolean moveLeftFlag = false;
	/**
	 * True while a success or failure dialog is open; onResume then resumes instead of opening the
	 * pause dialog.
	 */
	boolean dialogShowed = false;
	boolean backFromFailed = false;
	/**
	 * True while a round's clock should be running, so levelResumed knows whether to restart it.
	 */
	boolean gameStarted = false;
	/**
	 * Lets onResume skip its first call, which directly follows onCreate.
	 */
	boolean firstIn = true;
	RaterDialog dialog;

 @Override
 public void onCreate(Bundle savedInstanceState) 
 {
 	super.onCreate(savedInstanceState);
 	setContentView(R.layout.activity_play);
 	myGame = Game.getInstance().selectedGame;
 	// selectedStageindex is 1-based, while the stages list is 0-based.
 	myStage = Game.getInstance().stages.get(Game.getInstance().selectedStageindex - 1);
 	myLevel = myGame.getMyLevel();
 	rows = myLevel.getRow();
 	columns = myLevel.getCol();
 	cardPadding = 10;
 	// Levels with more than 20 pairs get a card padding of 8 instead of 10.
 	if(myLevel.getPairs() > 20) {
 		cardPadding = 8;
 	}
 	init();
 	initSettings();
 	mask = findViewById(R.id.mask);
 	// the mask swallows all touches while it is visible
 	mask.setOnTouchListener(new View.OnTouchListener() {	
 		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	});
 	dialog = new RaterDialog(this,
			PreferencesManager.getInstance(getApplicationContext()).getPref(), 0, 1,
			4, getString(R.string.feedbackMail));
 	// Once the rating dialog closes, the round is treated as not started, and the clock's tick
 	// formatter is installed only now, so it does not run while the dialog is shown.
 	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			startOfNewGame = true;
			timeTextView.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
				
				@Override
				public void onChronometerTick(Chronometer chrnometer) {
					// Elapsed milliseconds since the base, shown as mm:ss; for example 125000 ms
					// gives 125000/60000 = 2 minutes and 125 % 60 = 5 seconds, so "02:05".
					long played = SystemClock.elapsedRealtime() - chrnometer.getBase();
					chrnometer.setText(String.format(Locale.US, "%02d:%02d", played / 60000 % 60, played / 1000 % 60));
					chrnometer.setVisibility(View.VISIBLE);
				}
			});
		}
	});
 	AdHelper.getInstance(this).addAdMobBanner(findViewById(R.id.adView));
   }


    /**
     * SET SETTINGS
     */
    public void initSettings() {
    	((TextView)findViewById(R.id.movesLeftTextView)).setTextColor(Color.parseColor("#"+Settings.getInstance(getApplicationContext()).getValue("movesColor")));
    	((TextView)findViewById(R.id.gameNumber)).setTextColor(Color.parseColor("#"+Settings.getInstance(getApplicationContext()).getValue("currentLevelColor")));
    	((Chronometer)findViewById(R.id.timeTextView)).setTextColor(Color.parseColor("#"+Settings.getInstance(getApplicationContext()).getValue("inGameTimeColor")));
    }
    
    
    
    /*
     * Method to calculate max card width for loaded level
     */
    public int calculateCardWidth() {
    	// Width is divided by columns + 1 and the height left under the time bar by rows + 2,
    	// leaving room around the grid; for example 1080x1920 with 4 columns, 5 rows and a 200 px
    	// bar gives min(216, 245) = 216.
    	int maxWidth = Math.min(HomeActivity.SCREEN_WIDTH / (columns + 1), (HomeActivity.SCREEN_HEIGHT - timeContainer.getHeight()) / (rows + 2));
    	// Caps a card at 1/4.5 of the screen width; with 2 columns on a 1080 px screen, 360 is cut
    	// down to 240.
    	if(maxWidth > HomeActivity.SCREEN_WIDTH / 4.5)
    		maxWidth = (int) (HomeActivity.SCREEN_WIDTH / 4.5);
    	return maxWidth;
    }
    
    
    @Override
	public boolean enableClickEvent(FlipImageView view) {
    	return true;
    }
    
    
    /*
     * Method that will be called at first time run  
     */
    public void init() {
    	int myGameIndex;
    	gameNumber = findViewById(R.id.gameNumber);
    	gameNumber.setTypeface(HomeActivity.typeface);
    	// The number shown is the game's 1-based position in the global game list.
    	myGameIndex = Game.getInstance().games.indexOf(myGame) + 1;
    	gameNumber.setText(String.valueOf(myGameIndex));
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
    	movesLeftTextView = findViewById(R.id.movesLeftTextView);
    	movesLeftTextView.setTypeface(HomeActivity.typeface);
    	timeTextView = findViewById(R.id.timeTextView);
    	timeTextView.setTypeface(HomeActivity.typeface);
    	timeTextView.setText(getString(R.string.startTime));
    	// The move budget is the game's extra moves plus one per pair, because every comparison
    	// costs a move, match or not; 6 pairs with 4 extra moves give 10.
    	movesLeft = myGame.getNumOfMoves() + myLevel.getPairs();
    	movesLeftTextView.setText(String.valueOf(movesLeft));
    	numberOfSolvedPairs = 0;
    	timeContainer = findViewById(R.id.timeContainer);
    	timeContainer.setSoundEffectsEnabled(false);
    	// Tapping the time bar pauses the round and opens the pause dialog.
    	timeContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				animators = new ArrayList<>();
				levelPaused();
		    	openPauseDialog();
			}
		});
    }
    
    
    /**
     * Click listener for the pause dialog buttons (resume, restart, home, music and sound)
     */
    
    View.OnClickListener pauseClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Button clicks are ignored unless the pause dialog is open.
			if(pauseDialogOpened) {
				switch (v.getId()) {
					case R.id.resumeBtn:
						closePauseDialog();
						levelResumed();
						break;
					case R.id.restartBtn:
						closePauseDialog();
						restartGame();
						break;
					case R.id.homeBtn:
						closePauseDialog();
						AdHelper.getInstance(PlayActivity.this).showInterstitalForActionName("onBack");
						finish();
						break;
					case R.id.musicBtn:
						boolean music = PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("is_music_on", true);
						// The icon switches to the new state: if music was on, "music_off" is
						// shown.
						musicBtn.setImageResource(getResources().getIdentifier("music_" + ((music) ? "off" : "on"), "drawable", getPackageName()));
						if(music) {
			        		PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("is_music_on", false);
			        		UIAplication.mediaPlayer.stop();
			        	}
			        	else {
			        		PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("is_music_on", true);
			        		// A stopped MediaPlayer cannot be restarted without preparing it
			        		// again, so the shared player is released and recreated from bg_music,
			        		// looping.
			        		if (!UIAplication.mediaPlayer.isPlaying()) {
			        			UIAplication.mediaPlayer.release();
			        			UIAplication.mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bg_music);
			        			UIAplication.mediaPlayer.setLooping(true);
			        			UIAplication.mediaPlayer.setVolume(100, 100);
			        			UIAplication.mediaPlayer.start();
			        		}
			        	}
						break;
					case R.id.soundBtn:
						boolean sound = PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("is_sound_on", true);
						soundBtn.setImageResource(getResources().getIdentifier("sound_" + ((sound) ? "off" : "on"), "drawable", getPackageName()));
						// Stores the inverted sound flag and passes the same value to
						// SoundManager.
						PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("is_sound_on", !sound);
						changeSound(!sound);
						break;
				}
			}
		}
	};
    
	public void changeSound(boolean soundState) {
		SoundManager.getInstance(getApplicationContext()).setSoundState(soundState);
	}
    /*
     * Method to check screen width height and place elements dinamically
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// Runs once, on the first focus, after the views are laid out, so
    	// timeContainer.getHeight() used by calculateCardWidth is measured.
    	if (firstInit) {
    		initGame();
    		int myGameIndex = Game.getInstance().games.indexOf(myGame) + 1;
    		// show_rate_after is read as a game number; on that game, if the rating dialog was not
    		// yet shown, it is shown, and its dismiss listener installs the clock formatter
    		// instead.
    		if(myGameIndex == Integer.valueOf(getString(R.string.show_rate_after))) {
    			if(dialog.isAlreadyShown()) {
    				timeTextView.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
    					
    					@Override
    					public void onChronometerTick(Chronometer chrnometer) {
    						long played = SystemClock.elapsedRealtime() - chrnometer.getBase();
    						chrnometer.setText(String.format(Locale.US, "%02d:%02d", played / 60000 % 60, played / 1000 % 60));
    						chrnometer.setVisibility(View.VISIBLE);
    					}
    				});
    			} else {
    				dialog.show();
    			}
    		} else {
    			timeTextView.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
    				
    				@Override
    				public void onChronometerTick(Chronometer chrnometer) {
    					long played = SystemClock.elapsedRealtime() - chrnometer.getBase();
    					chrnometer.setText(String.format(Locale.US, "%02d:%02d", played / 60000 % 60, played / 1000 % 60));
    					chrnometer.setVisibility(View.VISIBLE);
    					
    				}
    			});
    		}
    		isStoped = false;
    		firstInit = false;
    	}
    	
    }
    /*
     * Method that creates cards
     */
    public void initGame() {
    	max_card_width =  calculateCardWidth();
    	// The card back drawable is chosen by stage index, "cards_bg_" plus the index.
    	cardColorId = getResources().getIdentifier("cards_bg_" + myStage.getIndex(), "drawable", getPackageName());
    	// The container is sized to exactly columns x rows cards and centred; each card below is
    	// placed with margins at column and row times the card width.
    	RelativeLayout.LayoutParams rl  = new RelativeLayout.LayoutParams(columns * max_card_width, rows * max_card_width);
    	rl.addRule(RelativeLayout.CENTER_IN_PARENT);
    	cardsContainer.setLayoutParams(rl);
    	rl  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    	mask.setLayoutParams(rl);
    	// Drawables and views of any previous board are removed first, so restartGame and nextGame
    	// replace the board rather than add to it.
    	unbindDrawables(cardsContainer);
    	cardsContainer.removeAllViews();
    	layoutInflater = LayoutInflater.from(getApplicationContext());
    	// Must run before the loop, which reads cardsResources at i * columns + j; the list holds
    	// 2 * pairs ids, so rows * columns must not exceed that.
    	addCardResourcesToArrayByNumberOfPairs();
    	
    	for(int i = 0; i < rows ;i++) {
			for(int j = 0; j < columns ;j++) {
				card = (RelativeLayout)layoutInflater.inflate(R.layout.item_grid_play, null);
				tmpParams = new RelativeLayout.LayoutParams(max_card_width, max_card_width);
				// Each card sits at its column and row times the card width; with a 216 px card,
				// row 2 column 1 has margins 216 left and 432 top.
				tmpParams.setMargins(j * max_card_width, i * max_card_width, 0, 0);
				card.setLayoutParams(tmpParams);
				((FlipImageView)card.findViewById(R.id.card)).setInterpolator(new AccelerateDecelerateInterpolator());
				((FlipImageView)card.findViewById(R.id.card)).setActivity(this);
				ImageLoader.getInstance().displayImage("drawable://" + cardColorId, ((FlipImageView)card.findViewById(R.id.card)));
				((FlipImageView)card.findViewById(R.id.card)).setDrawable(getResources().getDrawable(cardColorId));
				((FlipImageView)card.findViewById(R.id.card)).setFlippedDrawable(getResources().getDrawable(cardsResources.get(i * columns + j)));
				((FlipImageView)card.findViewById(R.id.card)).setTag(cardsResources.get(i * columns + j));
				((FlipImageView)card.findViewById(R.id.card)).setOnFlipListener(this);
				((FlipImageView)card.findViewById(R.id.card)).setIsFlippingEnabled(true);
				((FlipImageView)card.findViewById(R.id.card)).setForeverDisableFlipping(false);
				((FlipImageView)card.findViewById(R.id.card)).setDuration(200);
				((FlipImageView)card.findViewById(R.id.card)).setSoundEffectsEnabled(false);
				cardsContainer.addView(card);
			}
		}		
	}
    
    /**
     * The base is set to now so the clock counts from 00:00, and gameStarted lets levelResumed
     * restart it after a pause.
     */
    public void initChronometer() {
    	timeTextView.setFormat("mm:ss");
		timeTextView.setBase(SystemClock.elapsedRealtime());
		timeTextView.start();
		gameStarted = true;
    }
    
    
    public void addCardResourcesToArrayByNumberOfPairs() {
    	if(cardsResources == null)
    		cardsResources = new ArrayList<Integer>();
    	cardsResources.clear();
    	// "last_used" keeps the next card image number across rounds, so successive levels cycle
    	// through the images, wrapping to 1 once it passes numberOfPairs.
    	int lastUsedCard = PreferencesManager.getInstance(getApplicationContext()).getIntValue("last_used", 1);
    	for(int i = 0; i < myLevel.getPairs(); i++) {
    		if(lastUsedCard > numberOfPairs)
    			lastUsedCard = 1;
    		cardsResources.add(getResources().getIdentifier("card_" + lastUsedCard, "drawable", getPackageName()));
    		// Each pair adds the same id twice, and the number is only advanced on the second add;
    		// from 5 with 3 pairs and numberOfPairs 6 the list gets 5,5,6,6,1,1 and 2 is stored.
    		cardsResources.add(getResources().getIdentifier("card_" + lastUsedCard++, "drawable", getPackageName()));
    	}
    		PreferencesManager.getInstance(getApplicationContext()).setIntValue("last_used", lastUsedCard);
    	// The grid reads the list in order, so shuffling here decides where each face lands.
    	Collections.shuffle(cardsResources, new Random());
    }

    public void restartGame() {
    	// A pair still waiting to be compared belongs to the old board.
    	if(customHandler != null)
    		customHandler.removeCallbacks(runnable);
    	// Hides the touch-blocking mask left visible by a failed round.
    	mask.setVisibility(View.GONE);
    	numberOfSolvedPairs = 0;
    	numOfFlipped = 0;
    	numOfTouched = 0;
    	moveLeftFlag = false;
    	numOfStarted = 0;
    	movesLeft = myGame.getNumOfMoves() + myLevel.getPairs();
    	movesLeftTextView.setText(String.valueOf(movesLeft));
    	timeTextView.setText(getString(R.string.startTime));
    	initGame();
    	// The next card click restarts the clock, and with gameStarted false a resume does not
    	// restart it earlier.
    	startOfNewGame = true;
		isStoped = false;
		gameStarted = false;
    }
    
    public void nextGame() {
    	
        	// Continues only if the next game's stage exists and is unlocked; otherwise the
        	// activity finishes.
        	if(checkGameAndStageStatus()) {
        		numberOfSolvedPairs = 0;
        		mask.setVisibility(View.GONE);
        		int myGameIndex = Game.getInstance().games.indexOf(myGame);
        		if(Game.getInstance().games.size() > myGameIndex + 1) {
        			myGame = Game.getInstance().games.get(myGameIndex + 1);
        			myGame.setIsLocked(false);
        			gameNumber.setText(String.valueOf(Game.getInstance().games.indexOf(myGame) + 1));
        			// Same rating dialog check as on first focus, for the game just reached.
        			if(Game.getInstance().games.indexOf(myGame) + 1 == Integer.valueOf(getString(R.string.show_rate_after))) {
        	   			if(dialog.isAlreadyShown()) {
        	   				startOfNewGame = true;
        	   				timeTextView.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
        						
        						@Override
        						public void onChronometerTick(Chronometer chrnometer) {
        							long played = SystemClock.elapsedRealtime() - chrnometer.getBase();
        							chrnometer.setText(String.format(Locale.US, "%02d:%02d", played / 60000 % 60, played / 1000 % 60));
        							chrnometer.setVisibility(View.VISIBLE);
        						}
        					});
        	   			} else {
        	   				dialog.show();
        	   			}
        	   		}
        			// Stages hold 15 games each, so the next game's stage is (current index + 1) /
        			// 15; from index 13 the next game stays in stage 0, from index 14 it moves to
        			// stage 1. Only within the same stage is the board rebuilt in place; a new
        			// stage finishes the activity.
        			if(myStage == Game.getInstance().stages.get((myGameIndex + 1) / 15)) {
        				myStage = Game.getInstance().stages.get((myGameIndex + 1) / 15);
            			myLevel = myGame.getMyLevel();
            	 		rows = myLevel.getRow();
            	 		columns = myLevel.getCol();
            	 		max_card_width = calculateCardWidth();
            	 		numberOfSolvedPairs = 0;
            	 		numOfTouched = 0;
            	 		movesLeft = myGame.getNumOfMoves() + myLevel.getPairs();
            	    	movesLeftTextView.setText(String.valueOf(movesLeft));
            	 		initGame();
            	 		startOfNewGame = true;
            	 		isStoped = false;
        			}else {
        				callFinish();
        			}
        		} else {
        			callFinish();
        		}
        	} else {
        		callFinish();
        	}
        
    }
    
    /*
     * Method that controls locked status for current game and stage
     */
    public boolean checkGameAndStageStatus() {
    	int myGameIndex = Game.getInstance().games.indexOf(myGame);
    	// After the last game of the last stage there is no next stage, so no next game.
    	if((myGameIndex + 1) / 15 >= Game.getInstance().stages.size())
    		return false;
    	// For example with 3 stages, from index 44 the next stage index is 45 / 15 = 3, which is
    	// caught just above and returns false.
    	Stage gameStage = Game.getInstance().stages.get((myGameIndex + 1) / 15);
    	if(gameStage.isLocked(getApplicationContext())) {
    		return false;
    	}
    	else return true;
    }
    
    

	
	@Override
	public void onClick(FlipImageView view) {
		// The first card click of a round starts the clock.
		if(startOfNewGame) {
	       	startOfNewGame = false;
	       	initChronometer();
        }
		// The opened card stops reacting to clicks, so tapping it again cannot flip it back; it is
		// re-enabled only on a mismatch.
		view.setIsFlippingEnabled(false);
	} 
    
	@Override
	public void onFlipStart(FlipImageView v) {
		
		// Only flips towards the face-up side are counted; flipping back after a mismatch is
		// ignored here.
		if(v.isFlipped() == true) {
			numOfStarted++;
			if(numOfStarted == 1) {				
				firstClickedFlipView = v;
			} else if (numOfStarted == 2) {
				secondClickedFlipView = v;
			}else if (numOfStarted == 3) {
				// a third card was opened before the pending pair was resolved
				if (customHandler != null) {
					customHandler.removeCallbacks(runnable);
					Log.i("TAG", "stopirao runnable");
				}
				// The pending pair is cancelled and resolved at once, then the third card becomes
				// the first card of a new pair; numOfStarted is still 3 during resolveOpenedCards,
				// so numOfFlipped is reset here instead.
				resolveOpenedCards();
				numOfFlipped = 0;
				numOfStarted = 1;
				firstClickedFlipView = v;
			}
			SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.filp_card);
		}
		
	}

	@Override
	public void onFlipEnd(FlipImageView v) {
		// Cards already matched are locked by setForeverDisableFlipping and are not counted again.
		if(v.isFlipped() == true && v.isForeverDisableFlipping() == false) {
			numOfFlipped++;
			Log.i("TAG", "numOfFlipped: " + numOfFlipped);
			 if(numOfFlipped == 1) {
				firstClickedFlipView = v;
			} else if(numOfFlipped == 2) {
				secondClickedFlipView = v;
				// The comparison is delayed by sleep_interval_to_view_cards milliseconds, so both
				// faces stay visible for that time.
				customHandler = new Handler();
				runnable = new Runnable() {
					
					@Override
					public void run() {
						resolveOpenedCards();
						// Clearing the handler after the run tells restartGame and the third-card
						// path that nothing is pending.
						customHandler = null;
					}
				};
				Log.i("TAG", "pauzira na kratko");
				customHandler.postDelayed(runnable, Integer.valueOf(getString(R.string.sleep_interval_to_view_cards)));
				
			}		
		}
		
	}
	
	
	
    
    private void resolveOpenedCards() {
    	if(((Integer)secondClickedFlipView.getTag()).intValue() != ((Integer)firstClickedFlipView.getTag()).intValue()) {
				
			// When this mismatch uses the last move, touches are blocked at once, before the
			// failure dialog appears.
			if(movesLeft == 1) {
				mask.setVisibility(View.VISIBLE);
			}
			secondClickedFlipView.setFlipped(false, true);
			firstClickedFlipView.setFlipped(false, true);
			// Both cards become clickable again after being turned back.
			secondClickedFlipView.setIsFlippingEnabled(true);
			firstClickedFlipView.setIsFlippingEnabled(true);
			movesLeft--;
    		movesLeftTextView.setText(String.valueOf(movesLeft));
    		if(movesLeft <= 0)
    			levelFailed();		
    		else
    			SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.wrong_move);	
		}
			
			
		else {
			// A match costs a move as well.
			movesLeft--;
					
			movesLeftTextView.setText(String.valueOf(movesLeft));
			numberOfSolvedPairs++;
			Log.i("TAG", "Broj resenih:" + numberOfSolvedPairs + ", potrebno:" + myLevel.getPairs());
			playSoundByNumOfSolvedPairs(numberOfSolvedPairs);
			secondClickedFlipView.setForeverDisableFlipping(true);
			firstClickedFlipView.setForeverDisableFlipping(true);
			// The win is checked before the move count, so a match that uses the last move still
			// solves the level: with 1 move left and one pair to go, movesLeft becomes 0 but the
			// level is solved.
			if(numberOfSolvedPairs == myLevel.getPairs()) {
				levelSolved();						
			}
			else if(movesLeft <= 0){
				levelFailed();
			}
		}
		firstClickedFlipView = null;
		secondClickedFlipView = null;
		// After a third-card interruption onFlipStart resets numOfFlipped itself; numOfStarted and
		// the touch count are always cleared for the next pair.
		if(numOfStarted != 3)
			numOfFlipped = 0;
		numOfStarted = 0;
		numOfTouched = 0;
    }
    
    
    
    private void playSoundByNumOfSolvedPairs(int numberOfSolvedPairs) {
    	// The first three matches get their own sound, every later match the fourth one.
    	if(numberOfSolvedPairs == 1) {
			SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.cards_guessed1);
		} else if(numberOfSolvedPairs == 2) {
			SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.cards_guessed2);
		} else if(numberOfSolvedPairs == 3) {
			SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.cards_guessed3);
		} else {
			SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.cards_guessed4);
		}
    }

    public void levelSolved() {
    	// Elapsed time of the round in milliseconds, read from the chronometer base before it
    	// stops.
    	long time = SystemClock.elapsedRealtime() - timeTextView.getBase();
    	timeTextView.stop();
    	
    	long bestTime = myGame.getBestTimeInMilliSeconds();
    	// A best time of 0 means none is recorded yet, so the first solve always sets it.
    	if(bestTime == 0 || time < bestTime)
    		myGame.setBestTimeInMilliSeconds(time);
		int earned = (int) myGame.calculateLevelSolved(movesLeft, time);
		addCoins(earned);
		int myGameIndex = Game.getInstance().games.indexOf(myGame);
		// The following game is unlocked, if there is one.
		if(myGameIndex + 1 < Game.getInstance().games.size())
			Game.getInstance().games.get(myGameIndex + 1).setIsLocked(false);		
		// setStars is evaluated here, so the star totals are updated before the dialog opens.
		DialogSuccess dialog = new DialogSuccess(this, earned, timeTextView.getText().toString(), setStars(time));
		dialog .show();
		dialogShowed = true;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) { 
				dialogShowed = false;
				  SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.popup_exit);
				DialogSuccess currentDialog = ((DialogSuccess)arg0);
				// Flag 1 restarts the level, flag 2 moves on to the next game, and any other value
				// unlocks and selects the next game and closes the activity.
				if(currentDialog.flag == 1){
					restartGame();
					AdHelper.getInstance(PlayActivity.this).showInterstitalForActionName("onFinished");
				} else if(currentDialog.flag == 2) {
					nextGame();
					AdHelper.getInstance(PlayActivity.this).showInterstitalForActionName("onFinished");
				} else {
					checkGameAndStageStatus();
					int myGameIndex = Game.getInstance().games.indexOf(myGame);
					if(myGameIndex + 1 < Game.getInstance().games.size()) {
						myGame = Game.getInstance().games.get(myGameIndex + 1);
						myGame.setIsLocked(false);
					}
					callFinish();
				}				
			}
		});
		SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.level_solved);
		
		gameStarted = false;
		timeTextView.setText(getString(R.string.startTime));
		// Persists the best time, stars and unlocks changed above.
		Game.getInstance().saveGame(getApplicationContext());
    }
    
    public int setStars(long time) {
    	// Times are compared in whole seconds; with gold 30, silver 45 and bronze 60, a 50 s round
    	// earns 2 stars and a 70 s round earns 0.
    	time = time/1000;
    	int numOfStars = 0;
    	if(time <= myLevel.getGoldTime())
    		numOfStars = 3;
    	else if(time > myLevel.getGoldTime() && time <= myLevel.getSilverTime()) {
    		numOfStars = 2;
    	} else if(time > myLevel.getSilverTime() && time <= myLevel.getBronzeTime()) {
    		numOfStars = 1;
    	}
    	// Only an improvement adds to the total: with 1 star earlier and 3 now, 2 are added; a
    	// worse result adds 0.
    	int totalStarsEarned = PreferencesManager.getInstance(getApplicationContext()).getIntValue("stars_earned", 0)
    			+ ((numOfStars - myGame.getStarsEarned()) >= 0 ? (numOfStars - myGame.getStarsEarned()) : 0);
    	PreferencesManager.getInstance(getApplicationContext()).setIntValue("stars_earned", totalStarsEarned);
    	// The game keeps its best star count.
    	myGame.setStarsEarned(Math.max(numOfStars, myGame.getStarsEarned()));
    	return numOfStars;    
    }
    
    public void addCoins(int earned) {
    	// Earned coins are added to the running total in preferences.
    	int totaCoinsEarned = PreferencesManager.getInstance(getApplicationContext()).getIntValue("coins_earned", 0) + (earned);
    	PreferencesManager.getInstance(getApplicationContext()).setIntValue("coins_earned", totaCoinsEarned);
    }
    
    public void levelFailed() {    	
    	mask.setVisibility(View.VISIBLE); 
    	mask.requestLayout();
    	// The clock text is read as "mm:ss"; "01:25" gives 1 minute and 25 seconds.
    	minutesBeforeFailed = Integer.valueOf(timeTextView.getText().toString().split(":")[0]);
		secondsBeforeFailed = Integer.valueOf(timeTextView.getText().toString().split(":")[1]);
		timeTextView.stop();
		
		final DialogFailed dialog = new DialogFailed(this);
		dialog.show();
		dialogShowed = true;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				dialogShowed = false;
				  SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.popup_exit);
				// The mask is hidden on any dismissal, whatever choice was made.
				mask.setVisibility(View.GONE); 
				DialogFailed currentDialog = ((DialogFailed)arg0);
				// Flag 1 restarts the level, flag 2 closes the activity, flag 3 continues with one
				// extra move, flag 4 with five extra moves, and any other value closes the
				// activity.
				if(currentDialog.flag == 1)
				{
					restartGame();
					AdHelper.getInstance(PlayActivity.this).showInterstitalForActionName("onFinished");
				}
				else if(currentDialog.flag == 2)
					callFinish();
				else if(currentDialog.flag == 3) {
					gameStarted = true;
					movesLeft ++;
					movesLeftTextView.setText(String.valueOf(movesLeft));
					// The base is moved back by the time played before the failure, so the clock
					// continues from it; 85 s gives a base of now minus 85000 ms.
					timeTextView.setBase(SystemClock.elapsedRealtime() - ((minutesBeforeFailed * 60) + secondsBeforeFailed) * 1000);
					timeTextView.start();
					
				} else if(currentDialog.flag == 4) {
					gameStarted = true;
					movesLeft = movesLeft + 5;
					movesLeftTextView.setText(String.valueOf(movesLeft));
					timeTextView.setBase(SystemClock.elapsedRealtime() - ((minutesBeforeFailed * 60) + secondsBeforeFailed) * 1000);
					timeTextView.start();
				} else
					callFinish();
				
			}
		});
		SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.level_failed);
		gameStarted = false;
    }
    
    public void levelPaused() {
    	// time should be stopped
    	if(!isStoped) {
    		isStoped = true;
    		timeTextView.stop();
    	}
    		
    }
    
    public void levelResumed() {
    	// resume time if game is started
    	if(gameStarted) {
    		resumeTime();
    	}
    	isStoped = false;
    }
    
    private void resumeTime() {
    	int minutes = 0;
    	int seconds = 0;
    	// A stopped Chronometer does not keep counting, so the elapsed time is rebuilt from the
    	// displayed "mm:ss"; text that does not parse restarts the clock from 0, and seconds
    	// already under way are lost.
    	try {
    		minutes = Integer.valueOf(timeTextView.getText().toString().split(":")[0]);
			seconds = Integer.valueOf(timeTextView.getText().toString().split(":")[1]);
    	}catch(Exception ex) {
    		minutes = 0;
    		seconds = 0;
    	}
    	if(backFromFailed) {
    		minutes = minutesBeforeFailed;
    		seconds = secondsBeforeFailed;
    		backFromFailed = false;
    	}
    	// For "02:05" the base becomes now minus 125000 ms, so the clock goes on from there.
    	timeTextView.setBase(SystemClock.elapsedRealtime() - ((minutes * 60) + seconds) * 1000);
		timeTextView.start();
    }
    
    
    @Override
    protected void onStop() {
    	levelPaused();
    	super.onStop();
    }
    
    @Override
    public void onBackPressed() {
    	// Back works as a toggle: it closes the pause dialog if the clock is held, otherwise it
    	// opens the dialog and pauses.
    	if(isStoped) {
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
    	// Marks the app as paused in the application class before the clock is held.
    	UIAplication.isPause = true;
    	levelPaused();
    	super.onPause();
    }
    
    public void callFinish() {
    	finish();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// When returning to the activity, the pause dialog is opened unless an interstitial or a
    	// result dialog was showing; in those cases the clock and music resume directly.
    	if(!firstIn) {
    		if(!AdHelper.isInterstitialDisplayed && !dialogShowed)
    			openPauseDialog();
    		else {
    			levelResumed();
    			musicOnResume();
    		}
    	}
    	firstIn = false;
    	// The ad reload runs on every resume, including the first one.
    	AdHelper.getInstance(this).onReload(AdHelper.ACTION_AD_ONLY);
    	
    }

	public void showRateApp() {
	}

}
