package com.peltelin.scorekeeper.timer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.activities.TimerActivity;
import com.peltelin.scorekeeper.utilities.StaticUtils;

import java.util.Timer;
import java.util.TimerTask;

public class GameTimerService extends Service {

    private static final String ACTION_STOP = "ACTION_STOP";
    private static final String ACTION_KEY = "ACTION";

    /**
     * Static, so the timer state outlives a destroyed and recreated service within the same
     * process. -1 means not yet set.
     */
    private static long resetTime = -1;
    private static long timeLeft;
    private static boolean muted = false;

    private Scorekeeper scorekeeper;
    private Timer timer;
    private GameTimerListener observer;
    private Notification.Builder notificationBuilder;

    @Override
    public void onCreate() {
        super.onCreate();

        scorekeeper = (Scorekeeper) getApplication();
        notificationBuilder = new Notification.Builder(scorekeeper);
        notificationBuilder.setContentTitle(scorekeeper.getString(R.string.timer_notification_title));
        notificationBuilder.setSmallIcon(R.drawable.ic_hourglass_full_black_24dp);
        notificationBuilder.setContentIntent(PendingIntent.getActivity(
                this,
                0,
                new Intent(this, TimerActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT
        ));

        Intent stopTimerIntent = new Intent(this, GameTimerService.class);
        stopTimerIntent.putExtra(ACTION_KEY, ACTION_STOP);
        Notification.Action.Builder actionBuilder = new Notification.Action.Builder(R.drawable.ic_close_white_24dp, getString(R.string.timer_stop),
                PendingIntent.getService(this, 0, stopTimerIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationBuilder.addAction(actionBuilder.build());

        // The default duration is loaded only once per process, so a recreated service keeps a
        // paused countdown.
        if (resetTime == -1) {
            resetTime = scorekeeper.getResources().getInteger(R.integer.default_timer_ms);
            timeLeft = resetTime;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The stop action in the notification sends ACTION_STOP; any other start command starts or
        // restarts the countdown, as does the system's restart of this sticky service, which
        // comes with no intent.
        String action = intent == null ? null : intent.getStringExtra(ACTION_KEY);
        if (action != null && action.equals(ACTION_STOP))
            stopTimer();
        else
            startTimer();

        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but all of them return this same service.
        return new TimerBinder();
    }

    /* TimerBinder class used in onBind */
    public class TimerBinder extends Binder {

        private TimerBinder() {}

        public GameTimerService getService() {
            return GameTimerService.this;
        }

    }

    public boolean isRunning() {
        return timer != null;
    }

    public void setResetTime(int mins, int seconds) {
        // For example, 2 minutes 30 seconds gives 150 s, stored as 150000 ms.
        setResetTime(mins * 60 + seconds);
    }

    public void setResetTime(int seconds) {
        resetTime = seconds * 1000;
        resetTimer();
    }

    /**
     * Stops any running countdown before rewinding, so a reset always leaves the timer paused.
     */
    public void resetTimer() {
        stopTimer();
        timeLeft = resetTime;
        if (observer != null)
            observer.onReset(getSecondsLeft());
    }

    public void toggleMute() {
        muted = !muted;
        if (observer != null)
            observer.onMuteToggled(muted);
    }

    /**
     * Does nothing when no countdown is running. Otherwise it drops the notification and stops the
     * service.
     */
    public void stopTimer() {
        if (timer != null) {
            // Read once, as the screen may unset the listener from the main thread meanwhile.
            GameTimerListener listener = observer;
            if (listener != null)
                listener.onRunningStatusChange(false);
            updateNotification(0);
            timer.cancel();
            timer = null;
            stopSelf();
        }
    }

    /**
     * The listener must be non-null. It gets the whole current state right away so a newly
     * attached screen is in sync.
     */
    public void setListener(GameTimerListener listener) {
        observer = listener;
        observer.onTimeChange(getSecondsLeft());
        observer.onProgressChange(getProgress());
        observer.onRunningStatusChange(isRunning());
        observer.onMuteToggled(muted);
    }

    public void unsetListener() {
        observer = null;
    }

    private void startTimer() {
        // Cancels any running task so only one task decrements timeLeft. The service keeps
        // running, so stopTimer, which stops it, is not used here.
        if (timer != null)
            timer.cancel();
        if (observer != null)
            observer.onRunningStatusChange(true);
        timer = new Timer();
        // This truncates: 1500 ms posts 1 s here. The per-second updates then use the rounded-up
        // value.
        updateNotification((int) (timeLeft * 0.001));
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's background thread, so listener calls and notification
                // updates happen off the main thread. Counting down in 20 ms steps hits whole
                // seconds exactly only when the start value is a multiple of 20; it stops at zero,
                // so a countdown set to 0:00 ends on its first tick.
                timeLeft = Math.max(timeLeft - 20, 0);
                boolean onSecond = timeLeft % 1000 == 0;
                int secondsLeft = getSecondsLeft();
                // Read once, as the screen may unset the listener from the main thread meanwhile.
                GameTimerListener listener = observer;
                if (listener != null) {
                    listener.onProgressChange(getProgress());
                    if (onSecond)
                        listener.onTimeChange(secondsLeft);
                }
                if (onSecond) {
                    updateNotification(secondsLeft);
                }
                // At zero the bell plays unless muted, the device vibrates for one second, and the
                // timer stops.
                if (timeLeft == 0) {
                    if (!muted) scorekeeper.playSound(Scorekeeper.SOUND_BELL);
                    Vibrator vibrator = (Vibrator) scorekeeper.getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(1000);
                    stopTimer();
                }
            }
        }, 0, 20);
    }

    private void updateNotification(int secondsLeft) {
        // Zero leaves the foreground state and removes the notification. Any other value posts or
        // updates the timer notification.
        if (secondsLeft == 0) stopForeground(true);
        else {
            notificationBuilder.setContentText(StaticUtils.secondsToTimeString(secondsLeft) + " " +
                    scorekeeper.getString(R.string.timer_remaining));
            startForeground(Scorekeeper.NOTIFICATION_TIMER, notificationBuilder.build());
        }
    }

    private int getSecondsLeft() {
        // Rounds up to whole seconds: 1980 ms gives 2979 * 0.001, which truncates to 2; 1000 gives
        // 1; 0 gives 0.
        return (int) ((timeLeft + 999) * 0.001);
    }

    private float getProgress() {
        // Fraction of the countdown that has elapsed, from 0 to 1. A reset time of 0 makes this
        // 0/0, which is NaN.
        return (float) (resetTime - timeLeft) / (float) resetTime;
    }

    /* Interface used to update listeners on the timer state */
    public interface GameTimerListener {

        void onProgressChange(float progress);

        void onTimeChange(int timeLeft);

        void onRunningStatusChange(boolean isRunning);

        void onReset(int resetTime);

        void onMuteToggled(boolean muted);

    }

}
