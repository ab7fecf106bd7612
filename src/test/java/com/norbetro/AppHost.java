package com.norbetro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.norbetro.customComponents.FlipImageView;
import com.norbetro.helpers.PreferencesManager;
import com.norbetro.helpers.SoundManager;
import com.norbetro.models.Game;
import com.norbetro.models.Settings;
import com.norbetro.start.AdHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvoza.helpers.TelvoZa;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a test: a fresh process for the app (its singletons cleared, since the JVM
 * outlives one test), media info for Robolectric's media player, the start of the launcher
 * activity and of the screens it opens as Android does it, and a clock that runs.
 */
public final class AppHost {

    private AppHost() {
    }

    public static void freshProcess() throws Exception {
        // Each singleton keeps its state from the last test, so each is cleared for the next
        // getInstance to build it anew. The names must match those classes' static fields.
        clear(Game.class, "ourInstance");
        clear(PreferencesManager.class, "instance");
        clear(Settings.class, "ourInstance");
        clear(SoundManager.class, "soundManager");
        clear(TelvoZa.class, "instance");
        clear(AdHelper.class, "instance");
        // A static flag, so it too outlives a test.
        Game.IS_DIALOG_UP = false;
        // Destroyed so the next start initialises it again with this test's application.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        // Every data source reports 600000 ms of media with no preparation delay. Without this,
        // the shadow player has no info for the sources the app sets.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Static fields, so there is no instance to pass.
        field.set(null, null);
    }

    public static SharedPreferences prefs() {
        // freshProcess leaves this file alone, so a value put here before startHome is seen by the
        // app.
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.norbetro.PREF_NAME", Context.MODE_PRIVATE);
    }

    /** A new start of the app: a fresh process, then the launcher activity. */
    public static ActivityController<HomeActivity> startHome() throws Exception {
        freshProcess();
        return start(Robolectric.buildActivity(HomeActivity.class));
    }

    /** Created, started, resumed, shown and given window focus, with its first layout done. */
    public static <T extends Activity> ActivityController<T> start(ActivityController<T> controller) {
        controller.setup();
        // Shown before focus is given, the order a device uses.
        showWindow(controller.get(), true);
        // run rather than idle, so tasks posted with a delay get their time.
        run(50);
        controller.windowFocusChanged(true);
        run(50);
        return controller;
    }

    /** The window manager tells a screen's window whether it can be seen. */
    static void showWindow(Activity screen, boolean visible) {
        screen.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(visible);
    }

    /** The screen that the current one started: the current one pauses, the new one starts. */
    public static <T extends Activity> ActivityController<T> openNext(ActivityController<?> from, Class<T> type) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The order a device uses: the old screen pauses, the new one starts and resumes, then the
        // old one stops and its window hides.
        from.pause();
        ActivityController<T> next = start(Robolectric.buildActivity(type, intent));
        from.stop();
        showWindow(from.get(), false);
        return next;
    }

    /** A finished screen goes away and the one that started it comes back with the result. */
    public static void returnTo(ActivityController<?> parent, ActivityController<?> finished) {
        Intent request = finished.getIntent();
        finished.pause();
        parent.restart();
        showWindow(parent.get(), true);
        // Result as for a back press: cancelled with no data, delivered before the parent resumes.
        shadowOf(parent.get()).receiveResult(request, Activity.RESULT_CANCELED, null);
        parent.resume();
        // The finished screen is destroyed only after the parent has resumed.
        finished.stop().destroy();
        run(50);
    }

    /**
     * Lets the given time pass on the main thread, a millisecond at a time, running the tasks that
     * are due (a hundred at most) each millisecond; unlike idling, a task that polls the clock
     * sees it move.
     */
    public static void run(long millis) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            // At most 100 tasks a millisecond, so a task that reposts itself with no delay cannot
            // hang the loop.
            for (int task = 0; task < 100 && isDue(looper); task++) {
                looper.runOneTask();
            }
            // Robolectric's clock moves only when advanced. One millisecond a step lets each timer
            // fire at its own time, so run(3000) takes 3000 steps.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
    }

    private static boolean isDue(ShadowPausedLooper looper) {
        long next = looper.getNextScheduledTaskTime().toMillis();
        // A time of 0 means no task is queued.
        return next != 0 && next <= SystemClock.uptimeMillis();
    }

    public static View pageOf(HomeActivity home, int position) {
        RecyclerViewPager pager = home.findViewById(R.id.list);
        // Scrolled first so the pager binds the page's view holder; an unbound position has none.
        pager.scrollToPosition(position);
        run(50);
        return ((ViewGroup) pager.findViewHolderForAdapterPosition(position).itemView).getChildAt(0);
    }

    /** The cell of a stage page's grid, counted from 0 as the page lays them out. */
    public static View cell(View page, int index) {
        ViewGroup rows = page.findViewById(R.id.listLayout);
        // Three cells to a row: index 4 is row 1, column 1.
        return ((ViewGroup) rows.getChildAt(index / 3)).getChildAt(index % 3);
    }

    public static List<FlipImageView> cards(Activity screen) {
        ViewGroup container = screen.findViewById(R.id.cardsContainer);
        List<FlipImageView> cards = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            cards.add(container.getChildAt(i).findViewById(R.id.card));
        }
        return cards;
    }

    /** Taps two cards and waits for their flips and the look at both faces. */
    public static void tapPair(FlipImageView first, FlipImageView second) {
        first.performClick();
        run(300);
        second.performClick();
        run(1500);
    }

    public static FlipImageView partnerOf(List<FlipImageView> cards, FlipImageView card) {
        for (FlipImageView other : cards) {
            // Equal tags mean the same face. Null when the card has no partner.
            if (other != card && other.getTag().equals(card.getTag())) {
                return other;
            }
        }
        return null;
    }

    public static FlipImageView otherFaceThan(List<FlipImageView> cards, FlipImageView card) {
        for (FlipImageView other : cards) {
            // A card of another face that can still be flipped, so the tap is a miss.
            if (!other.getTag().equals(card.getTag()) && !other.isForeverDisableFlipping()) {
                return other;
            }
        }
        return null;
    }

    /** Finds every pair on the board, the way a player with a perfect memory would. */
    public static void solveAll(Activity screen) {
        List<FlipImageView> cards = cards(screen);
        for (FlipImageView card : cards) {
            // Matched cards are skipped, including a partner already matched in an earlier step.
            if (!card.isForeverDisableFlipping()) {
                tapPair(card, partnerOf(cards, card));
            }
        }
    }
}
