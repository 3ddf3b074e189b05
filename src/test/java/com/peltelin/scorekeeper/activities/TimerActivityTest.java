/*
 * Drives the timer screen and its background service together through one long Robolectric
 * scenario. The test creates the service first and routes the screen's bind to its binder, so taps
 * on the screen reach that service object. Because the service's start commands are only queued by
 * Robolectric, `deliverStartCommand` must run after each tap or notification action before the
 * effect can be checked. `setTimer` goes through the edit dialog. `runOut` waits in real time for
 * the countdown to end and then checks the finished screen, the bell and the vibration.
 */
package com.peltelin.scorekeeper.activities;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.timer.GameTimerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import static com.peltelin.scorekeeper.UserActions.field;
import static com.peltelin.scorekeeper.UserActions.idle;
import static com.peltelin.scorekeeper.UserActions.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {
    private final Scorekeeper app = (Scorekeeper) RuntimeEnvironment.getApplication();
    /**
     * Set at the start of the test; `deliverStartCommand` and `runOut` use it, so they must not
     * run before it is assigned.
     */
    private ServiceController<GameTimerService> service;

    private static String time(TimerActivity activity) {
        return ((TextView) activity.findViewById(R.id.timeText)).getText().toString();
    }

    private static int icon(TimerActivity activity, int id) {
        // Compares by the resource the drawable was inflated from, because the drawables
        // themselves cannot be compared.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Hands the service the start command that the screen or the notification sent. */
    private void deliverStartCommand() {
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        // Empties the started-service queue so the next call sees only a command made after this
        // point.
        while (shadowOf(app).getNextStartedService() != null) {
            // Robolectric also lists the screen's bind among the started services
        }
        idle();
    }

    private static void setTimer(TimerActivity activity, String minutes, String seconds) {
        activity.findViewById(R.id.timeText).performClick();
        idle();
        // The click on the time text opens the edit dialog; the latest dialog is that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.mins)).setText(minutes);
        ((TextView) dialog.findViewById(R.id.secs)).setText(seconds);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private ActivityController<TimerActivity> openTimer() {
        ActivityController<TimerActivity> screen = Robolectric.buildActivity(TimerActivity.class).setup();
        idle();
        return screen;
    }

    @Test
    public void setPlayPauseStopAndRunOutTheTimer() throws Exception {
        service = Robolectric.buildService(GameTimerService.class).create();
        // Makes the screen's bindService connect to this created service, so the screen and the
        // test share one instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GameTimerService.class), service.get().onBind(new Intent()));
        ActivityController<TimerActivity> screen = openTimer();
        TimerActivity activity = screen.get();
        assertEquals("05:00", time(activity));

        // An empty seconds field counts as zero, giving 03:00.
        setTimer(activity, "3", "");
        assertEquals("03:00", time(activity));
        setTimer(activity, "", "3");
        assertEquals("00:03", time(activity));
        // Eleven nines exceed the int range, and the display keeps the previous 00:03.
        setTimer(activity, "99999999999", "");
        assertEquals("00:03", time(activity));

        activity.findViewById(R.id.mute).performClick();
        idle();
        assertEquals(R.drawable.ic_volume_off_grey_24dp, icon(activity, R.id.mute));
        activity.findViewById(R.id.mute).performClick();
        idle();
        assertEquals(R.drawable.ic_volume_on_grey_24dp, icon(activity, R.id.mute));

        activity.findViewById(R.id.playPause).performClick();
        // Both taps queue start commands, but only the first is delivered here.
        activity.findViewById(R.id.playPause).performClick(); // a second tap before the service starts
        deliverStartCommand();
        assertEquals(R.drawable.ic_pause_white_24dp, icon(activity, R.id.playPause));
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("00:03 remaining", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Stop", notification.actions[0].title.toString());
        // The duplicate command, with start id 2, must leave the service running rather than
        // stopping it.
        service.startCommand(0, 2); // the second tap's command
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // A tap while the timer runs pauses it and shows the play icon again.
        activity.findViewById(R.id.playPause).performClick();
        idle();
        assertFalse(service.get().isRunning());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, icon(activity, R.id.playPause));

        activity.findViewById(R.id.playPause).performClick();
        deliverStartCommand();
        // Fires the notification's Stop action; its start command is then delivered like a tap's.
        notification.actions[0].actionIntent.send();
        deliverStartCommand();
        assertFalse(service.get().isRunning());

        // Reads the sound pool through the app's private audioPool field so the test can check
        // which sounds played.
        SoundPool pool = field(field(app, "audioPool"), "soundPool");
        runOut(activity, pool);
        // Running out also vibrates for 1000 ms.
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Reset restores the set 00:03 and enables play again after it was disabled at 00:00.
        activity.findViewById(R.id.reset).performClick();
        idle();
        assertEquals("00:03", time(activity));
        assertTrue(activity.findViewById(R.id.playPause).isClickable());
        // A null intent with start id 3 is how the system restarts a sticky service, and the timer
        // resumes.
        service.get().onStartCommand(null, 0, 3); // the system restarts the sticky service
        assertTrue(service.get().isRunning());
        service.get().stopTimer();

        screen.pause().stop().destroy();
        // A fresh screen still shows 00:03, so the set time outlives the destroyed activity.
        activity = openTimer().get();
        assertEquals("00:03", time(activity));

        // Clears the first bell so the next check sees only the second run.
        shadowOf(pool).clearPlayed();
        setTimer(activity, "", "");
        runOut(activity, pool);
        // Once the countdown ends, no notification is left posted.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    /** Plays the countdown to its end: the display shows 00:00, play is disabled and the bell rang. */
    private void runOut(TimerActivity activity, SoundPool pool) throws InterruptedException {
        activity.findViewById(R.id.playPause).performClick();
        deliverStartCommand();
        // Waits at most 50 × 100 ms = 5 s for the 3 s countdown, leaving early once the service
        // stops.
        for (int i = 0; i < 50 && service.get().isRunning(); i++) {
            Thread.sleep(100);
        }
        idle();
        assertFalse(service.get().isRunning());
        assertEquals("00:00", time(activity));
        assertFalse(activity.findViewById(R.id.playPause).isClickable());
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.school_bell));
    }
}
