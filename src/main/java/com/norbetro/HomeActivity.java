/*
 * Runs the main menu screen. On creation it loads game data, sets up image loading, the banner ad,
 * the TelvoZa daily-reward timer and the sound pool, and then adds a pager fragment into the
 * content frame. The star and coin counters and the music and sound toggles are read from
 * PreferencesManager. updateActivity reads them again after the shop dialog closes or after a
 * result with request code 1. The countdown reaches the screen through the DRObserver callbacks
 * onTimeTick and onTimeFinish. Background music uses the shared UIAplication.mediaPlayer, which is
 * stopped on pause and rebuilt on resume while the music preference is on.
 */
package com.norbetro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvoza.helpers.TelvoZa;
import com.telvoza.helpers.DRObserver;
import com.norbetro.customComponents.ShopDialog;
import com.norbetro.fragments.FragmentsPagerFragment;
import com.norbetro.helpers.FireInterstitalOnStartHelper;
import com.norbetro.helpers.PreferencesManager;
import com.norbetro.helpers.SoundManager;
import com.norbetro.models.Game;
import com.norbetro.models.Settings;
import com.norbetro.start.AdHelper;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class HomeActivity extends FragmentActivity implements DRObserver,AdHelper.RewardListener{

    public static Typeface typeface;
    /**
     * SCREEN_WIDTH and SCREEN_HEIGHT are filled by setScale, and the item sizes come from the
     * measured tmpImage view. All four stay 0 until the first window focus callback.
     */
    public static int SCREEN_WIDTH, SCREEN_HEIGHT, ITEM_HEIGHT, ITEM_WIDTH;
    /**
     * This is the display density, doubled on screens with a diagonal over 9 inches and raised by
     * half on screens over 6 inches.
     */
    public static float scale;
    FragmentsPagerFragment mFragmentsPagerFragment;
    TextView numOfStarsTextView, coinsTextView,chronometer;
    ImageView soundOnOff,musicOnOff,collectReward;
    /**
     * Set to true only when the isGrid string resource equals "YES". Nothing in this class sets it
     * back to false, and it is static, so it stays true for the life of the process.
     */
    public static boolean isGrid=false;
    /**
     * names and resources are filled in parallel by listDrawables, so the same index in both lists
     * refers to the same drawable.
     */
    public ArrayList<String> names;
    public ArrayList<Integer> resources;
    FrameLayout content;
    /**
     * Set to true only in onCreate and to false in onPause and onStop.
     */
    static boolean IN_MAIN=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        IN_MAIN=true;
        super.onCreate(savedInstanceState);
        if(getString(R.string.isGrid).equals("YES"))
            isGrid=true;
        FireInterstitalOnStartHelper.getInstance().onActivityCreate(getApplicationContext(),PreferencesManager.getInstance(getApplicationContext()).getPref());
        setContentView(R.layout.activity_home);
        initImageLoader();
        // The banner needs the inflated layout, so this call has to come after setContentView.
        AdHelper.getInstance(this).addAdMobBanner(findViewById(R.id.adView));
        // The reward minutes are parsed with Integer.valueOf, so a string resource that is not
        // numeric throws NumberFormatException here. The notification message string is passed for
        // two arguments.
        TelvoZa.getInstance().initTelvoZa(getApplicationContext()
                ,1
                ,Integer.valueOf(getString(R.string.dailyRewardTimeInMinutes))
                ,R.drawable.ic_launcher
                ,getString(R.string.notification_title)
                ,getString(R.string.notification_message)
                ,getString(R.string.notification_message)
                ,R.raw.level_solved);

        // Game data is loaded before init and before the pager fragment is added, so the views and
        // pages that follow see the stored state.
        getGameSettings();
        init();
        mFragmentsPagerFragment=new FragmentsPagerFragment();
        // commit is asynchronous, so the fragment's views do not exist until the transaction runs.
        // The field is kept so that updateActivity can reach the pager's adapter.
        getSupportFragmentManager().beginTransaction().add(R.id.content,mFragmentsPagerFragment,"FragmentPager").commit();
        initSettings();
        SoundManager.getInstance(getApplicationContext()).init(18);
        // These five clips are the ones played by resource id on this screen, for example
        // popup_enter and popup_exit around the shop dialog.
        SoundManager.getInstance(getApplicationContext()).loadSounds(R.raw.level_locked,R.raw.popup_enter,R.raw.popup_exit,R.raw.click, R.raw.adding_coins);

        // minutesCounter is seeded only the first time. Later launches keep the stored value even
        // if the resource changes.
        if(!PreferencesManager.getInstance(getApplicationContext()).isContain("minutesCounter"))
            PreferencesManager.getInstance(getApplicationContext()).setIntValue("minutesCounter",Integer.valueOf(getString(R.string.dailyRewardTimeInMinutes)));
        checkCardsNumberAndDisplayAlertIfNessesery();
    }

    /**
     * Configures the ImageLoader singleton. RGB_565 uses 2 bytes per pixel instead of 4, the weak
     * memory cache lets the garbage collector reclaim bitmaps, and denying multiple sizes keeps
     * one decoded size per image in memory.
     */
    public void initImageLoader(){
        DisplayImageOptions options = new DisplayImageOptions.Builder()

                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(HomeActivity.this)
                .defaultDisplayImageOptions(options)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .build();

        ImageLoader.getInstance().init(config);
    }

    public void initSettings(){

        TextView textView = findViewById(R.id.chronometer);
        // Settings color values are stored without the leading '#'. For example, "FF0000" becomes
        // "#FF0000". A value that is not valid hex makes parseColor throw
        // IllegalArgumentException.
        textView.setTextColor(Color.parseColor("#"+Settings.getInstance(getApplicationContext()).getValue("timeColor")));
        textView = findViewById(R.id.coinsTextView);
        textView.setTextColor(Color.parseColor("#"+Settings.getInstance(getApplicationContext()).getValue("coinsColor")));
        textView = findViewById(R.id.numOfStarsTextView);
        textView.setTextColor(Color.parseColor("#"+Settings.getInstance(getApplicationContext()).getValue("totalStarsColor")));
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only headerContainer is handled here, and tapping it opens the shop.
            switch (v.getId()){
                case R.id.headerContainer:
                    // IS_DIALOG_UP stops repeated taps from stacking a second shop dialog. The
                    // dismiss listener clears it again.
                    if (!Game.IS_DIALOG_UP){
                        Game.IS_DIALOG_UP=true;
                        ShopDialog mShopDialog = new ShopDialog(HomeActivity.this);
                        mShopDialog.show();
                        // The dialog is resized to fill the screen once it has been shown.
                        mShopDialog.getWindow().setLayout(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT
                        );
                        mShopDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        mShopDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Any exception from the sound or the refresh is swallowed so that
                                // the flag on the next line is always cleared. Otherwise the shop
                                // could never open again.
                                try{
                                    SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.popup_exit);
                                    updateActivity();
                                } catch (Exception e) {}
                                Game.IS_DIALOG_UP=false;
                            }
                        });
                        SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.popup_enter);
                    }
                break;
            }
        }
    };

    /**
     * Makes onWindowFocusChanged do its sizing only once. hasFocus is not checked, so the first
     * callback runs it whether focus was gained or lost.
     */
    boolean firstInit = true;
    public void init(){
        // createFromAsset throws a RuntimeException if the font asset is missing.
        typeface = Typeface.createFromAsset(getAssets(), "HelveticaRoundedLT-Bold.otf");
        soundOnOff = findViewById(R.id.soundOnOff);
        musicOnOff = findViewById(R.id.musicOnOff);
        collectReward = findViewById(R.id.collectReward);
        content = findViewById(R.id.content);
        chronometer = findViewById(R.id.chronometer);
        chronometer.setTypeface(typeface);

        numOfStarsTextView = findViewById(R.id.numOfStarsTextView);
        coinsTextView = findViewById(R.id.coinsTextView);

        // Both counters show 0 when the preference has never been written.
        numOfStarsTextView.setText(String.valueOf(PreferencesManager.getInstance(getApplicationContext()).getIntValue("stars_earned",0)));
        numOfStarsTextView.setTypeface(typeface);

        coinsTextView.setText(String.valueOf(PreferencesManager.getInstance(getApplicationContext()).getIntValue("coins_earned",0)));
        coinsTextView.setTypeface(typeface);
        // Turns off the system click sound for the header.
        findViewById(R.id.headerContainer).setSoundEffectsEnabled(false);
        findViewById(R.id.headerContainer).setOnClickListener(mOnClickListener);

        musicOnOff.setSoundEffectsEnabled(false);
        musicOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning music off only stops the shared player. Turning it on builds a new
                // player, because a stopped MediaPlayer cannot start again without being prepared,
                // so the old one is released first.
                if (PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("is_music_on", true)) {
                    PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("is_music_on", false);
                    musicOnOff.setImageResource(R.drawable.music_off_btn);
                    UIAplication.mediaPlayer.stop();
                }
                else {
                    PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("is_music_on", true);
                    musicOnOff.setImageResource(R.drawable.music_on_btn);
                    if (!UIAplication.mediaPlayer.isPlaying()){
                        UIAplication.mediaPlayer.release();
                        UIAplication.mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bg_music);
                        UIAplication.mediaPlayer.setLooping(true);
                        UIAplication.mediaPlayer.setVolume(100,100);
                        UIAplication.mediaPlayer.start();
                    }
                }
            }
        });

        soundOnOff.setSoundEffectsEnabled(false);
        soundOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound toggle flips the stored preference and passes the new state straight
                // to SoundManager so that later playSounds calls obey it.
                if (PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("is_sound_on", true)) {
                    PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("is_sound_on", false);
                    soundOnOff.setImageResource(R.drawable.sound_off_btn);
                    SoundManager.getInstance(getApplicationContext()).setSoundState(false);
                }
                else {
                    PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("is_sound_on", true);
                    soundOnOff.setImageResource(R.drawable.sound_on_btn);
                    SoundManager.getInstance(getApplicationContext()).setSoundState(true);
                }
            }
        });

        boolean isMusicPrefOn = PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("is_music_on", true);
        // The drawable is picked by building its name. For example, music on gives "music_on_btn".
        musicOnOff.setImageResource(getResources().getIdentifier("music_"+(isMusicPrefOn?"on":"off")+"_btn", "drawable", getPackageName()));
        boolean isSoundPrefOn = PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("is_sound_on", true);
        soundOnOff.setImageResource(getResources().getIdentifier("sound_"+(isSoundPrefOn?"on":"off")+"_btn", "drawable", getPackageName()));
        // Syncs SoundManager with the stored preference every time init runs.
        SoundManager.getInstance(getApplicationContext()).setSoundState(isSoundPrefOn);
    }


    /**
     * Delegates to the Game singleton. onStop saves the state back.
     */
    public void getGameSettings(){
        Game.getInstance().loadGame(getApplicationContext());
    }

    /**
     * The physical diagonal is estimated as the pixel diagonal divided by densityDpi. For example,
     * 1080x1920 at 480 dpi gives about 2203 / 480 ≈ 4.6 inches, so scale stays at the density.
     * 1600x2560 at 320 dpi gives about 3019 / 320 ≈ 9.4 inches, so a density of 2.0 becomes 4.0.
     */
    public void setScale() {
        DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
        double screenDiagonal = Math.sqrt((mDisplayMetrics.widthPixels *
                mDisplayMetrics.widthPixels + mDisplayMetrics.heightPixels
                * mDisplayMetrics.heightPixels));

        double screenSize=screenDiagonal/mDisplayMetrics.densityDpi;

        scale= mDisplayMetrics.density;

        if(screenSize>9)
            scale *= 2;
        else if(screenSize>6) {
            scale *= 1.5;
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point sizePoint = new Point();

        // getSize reports the size in the current rotation and may leave out system decoration
        // such as the navigation bar.
        display.getSize(sizePoint);
        SCREEN_WIDTH = sizePoint.x;
        SCREEN_HEIGHT = sizePoint.y;

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on the first focus change because the views have been measured by then, so
        // tmpImage reports a real size instead of 0.
        if (firstInit) {
            setScale();
            ITEM_HEIGHT = (findViewById(R.id.tmpImage).getHeight());
            ITEM_WIDTH = (findViewById(R.id.tmpImage).getWidth());
            // The multiplication comes before the division so integer math keeps precision. For a
            // width of 1080, 1080*450/720 = 675, and the height becomes (int)(675*1.75) = 1181.
            int size = SCREEN_WIDTH*450/720;
            // The new params are RelativeLayout params, so this assumes content's parent is a
            // RelativeLayout.
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)(size*1.75));
                mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            content.setLayoutParams(mLayoutParams);
            firstInit = false;
        }
    }

    @Override
    protected void onStop() {
        TelvoZa.getInstance().onStop(HomeActivity.this);
        // Game state is saved every time the screen stops, including when another activity covers
        // it.
        Game.getInstance().saveGame(getApplicationContext());
        IN_MAIN=false;
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 triggers a refresh. Other codes are ignored.
        switch (requestCode) {
            case 1:
                updateActivity();
                break;
        }
    }

    /**
     * Reads the stars, coins and both toggle icons from preferences again. notifyDataSetChanged
     * makes the pager rebuild its pages from current data.
     */
    public void updateActivity(){

        mFragmentsPagerFragment.mFragmentsAdapter.notifyDataSetChanged();
        numOfStarsTextView.setText(String.valueOf(PreferencesManager.getInstance(getApplicationContext()).getIntValue("stars_earned",0)));
        coinsTextView.setText(String.valueOf(PreferencesManager.getInstance(getApplicationContext()).getIntValue("coins_earned", 0)));
        boolean isMusicPrefOn = PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("is_music_on", true);
        musicOnOff.setImageResource(getResources().getIdentifier("music_"+(isMusicPrefOn?"on":"off")+"_btn", "drawable", getPackageName()));
        boolean isSoundPrefOn = PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("is_sound_on", true);
        soundOnOff.setImageResource(getResources().getIdentifier("sound_"+(isSoundPrefOn?"on":"off")+"_btn", "drawable", getPackageName()));
    }

    @Override
    public void onPause()
    {
        // Music is stopped only while UIAplication.isPause is true. onResume sets it to true, so
        // the music keeps playing across a pause only if it has been set to false in between.
        if (UIAplication.isPause)
        {
            UIAplication.mediaPlayer.stop();
        }
        IN_MAIN=false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the exit ad on each resume.
        AdHelper.getInstance(this).onReload(AdHelper.EXIT_AD_ONLY);
        TelvoZa.getInstance().onResume(this);

        UIAplication.isPause = true;
        // This uses the same release-and-rebuild as the music toggle, and it runs only if nothing
        // is playing and the music preference is on.
        if(!UIAplication.mediaPlayer.isPlaying() && PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("is_music_on", true)) {
            UIAplication.mediaPlayer.release();
            UIAplication.mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bg_music);
            UIAplication.mediaPlayer.setLooping(true);
            UIAplication.mediaPlayer.setVolume(100, 100);
            UIAplication.mediaPlayer.start();
        }
    }

    /**
     * Performs the same music stop as onPause without touching IN_MAIN.
     */
    public void musicOnPause(){
        if (UIAplication.isPause)
        {
            UIAplication.mediaPlayer.stop();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so pressing back shows the exit interstitial and does not finish
        // the activity here.
        AdHelper.getInstance(this).showAppExitInterstitial();
    }

    @Override
    public void onTimeTick(long m) {
        chronometer.setText(convertMini(m));
        chronometer.setVisibility(View.VISIBLE);
        collectReward.setVisibility(View.INVISIBLE);
    }

    /**
     * Formats a millisecond duration as a UTC time of day. For example, 3723000 gives "01:02:03".
     * Durations of 24 hours or more wrap around.
     */
    public static String convert(long m)
    {
        final TimeZone tz = TimeZone.getTimeZone("UTC");

        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(tz);
        return df.format(new Date(m));
    }

    public static String convertMini(long m)
    {
        final TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df;
        // At one hour or more the seconds are dropped, so 5400000 gives "01:30" in HH:mm. Below
        // one hour, 125000 gives "02:05" in mm:ss.
        if (m>=3600000L)
        {
            df = new SimpleDateFormat("HH:mm");
        }
        else
        {
            df = new SimpleDateFormat("mm:ss");
        }
        df.setTimeZone(tz);
        return df.format(new Date(m));
    }

    @Override
    public void onTimeFinish() {
        collectReward.setBackgroundResource(getResources().getIdentifier("collect_plus_btn", "drawable", getPackageName()));
        collectReward.setVisibility(View.VISIBLE);
        chronometer.setVisibility(View.INVISIBLE);
    }

    public void musicOnResume(){
        UIAplication.isPause = true;
        if(!UIAplication.mediaPlayer.isPlaying() && PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("is_music_on", true)) {
            UIAplication.mediaPlayer.release();
            UIAplication.mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bg_music);
            UIAplication.mediaPlayer.setLooping(true);
            UIAplication.mediaPlayer.setVolume(100, 100);
            UIAplication.mediaPlayer.start();
        }
    }

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };


    /**
     * Runs on every onCreate. If fewer than 25 drawables start with "card_", an alert appears
     * whose OK listener does nothing, so the dialog simply closes and the activity keeps running.
     */
    private void checkCardsNumberAndDisplayAlertIfNessesery(){
        listDrawables("card_");
        if (resources.size()<25)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("MORATE IMATI NAJMANJE 25 RAZLICITIH KARTICA !!!").setNeutralButton("OK", dialogClickListener).show();
        }

    }

    public void listDrawables(String prefix)
    {
        // Reflects over the generated R.drawable fields. getFields does not guarantee any order,
        // so the list order is not fixed.
        Field[] fields=R.drawable.class.getFields();

        // The old lists are emptied before being replaced, so any holder of the previous list
        // references sees them empty.
        if (resources!=null)
            resources.clear();
        resources=new ArrayList<>();

        if (names!=null)
            names.clear();
        names=new ArrayList<>();

        for(Field field:fields)
        {
            if(field.getName().startsWith(prefix))
            {
                // The id is looked up by name through Resources rather than by reading the field's
                // value.
                int resourceId = getResources().getIdentifier(field.getName(), "drawable",getPackageName());

                names.add(field.getName());
                resources.add(resourceId);
            }
        }
    }

    @Override
    public void onRewardCompleted() {
        // Adds 100 to the stored coin count. The header text changes only on the next
        // updateActivity.
        int coins = PreferencesManager.getInstance(this).getIntValue("coins_earned", 0);
        coins += 100;
        PreferencesManager.getInstance(this).setIntValue("coins_earned", coins);

    }
}
