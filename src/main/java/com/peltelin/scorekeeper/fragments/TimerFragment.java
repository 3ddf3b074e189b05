/*
 * Shows and controls a countdown timer that lives in GameTimerService. The fragment binds to the
 * service in onStart, registers itself as the service's listener once the connection completes,
 * and unregisters and unbinds in onStop. Button clicks and the set-time dialog act only while a
 * bound service reference exists. The service reports back through the GameTimerListener
 * callbacks, and each callback posts its view updates with runOnUiThread, so they run on the UI
 * thread whatever thread the service calls from. The progress bar uses a fixed 0 to
 * TIMER_GRANULARITY scale and shows the fraction of time remaining.
 */
package com.peltelin.scorekeeper.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.timer.GameTimerService;
import com.peltelin.scorekeeper.utilities.StaticUtils;

public class TimerFragment extends Fragment implements GameTimerService.GameTimerListener {

    /**
     * Number of steps on the progress bar's scale.
     */
    private static final int TIMER_GRANULARITY = 5000;

    /*
        UI
     */
    private TextView timeText;
    private ProgressBar progressBar;
    private ImageView playPause;
    private ImageView mute;
    /**
     * Icons are loaded once in onCreate and swapped into the play/pause and mute buttons by the
     * listener callbacks.
     */
    Drawable playIcon;
    Drawable pauseIcon;
    Drawable resetIcon;
    Drawable mutedIcon;
    Drawable unmutedIcon;

    /**
     * Bound service instance. It is null until onServiceConnected runs and again after onStop, so
     * every use checks for null.
     */
    private GameTimerService gameTimerService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to GameTimerService.TimerBinder, so this only works while the
            // service's onBind returns that type.
            gameTimerService = ((GameTimerService.TimerBinder) iBinder).getService();
            // Callbacks begin only from this point, after the bind completes, not from onStart.
            gameTimerService.setListener(TimerFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Activity activity = getActivity();

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Context.getDrawable(int) needs API level 21 or higher.
        playIcon = activity.getDrawable(R.drawable.ic_play_arrow_white_24dp);
        pauseIcon = activity.getDrawable(R.drawable.ic_pause_white_24dp);
        resetIcon = activity.getDrawable(R.drawable.ic_restore_time_white_24dp);
        mutedIcon = activity.getDrawable(R.drawable.ic_volume_off_grey_24dp);
        unmutedIcon = activity.getDrawable(R.drawable.ic_volume_on_grey_24dp);

        super.onCreate(savedInstanceState);
    }

    /**
     * Called when the fragment is becoming visible to the user.
     */
    @Override
    public void onStart() {
        // Bind service here.
        Intent timerIntent = new Intent(getActivity(), GameTimerService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running. Each bind here is
        // paired with the unbindService call in onStop.
        getActivity().bindService(timerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        super.onStart();
    }

    /**
     * Called when the fragment is no longer visible to the user.
     */
    @Override
    public void onStop() {
        // The service may not have connected yet.
        if(gameTimerService != null)
            gameTimerService.unsetListener();
        // Unbinding happens even if the connection never completed; the null check above only
        // guards the listener call.
        getActivity().unbindService(serviceConnection);
        // Cleared so that button clicks and the time dialog treat the service as unavailable until
        // the next connection.
        gameTimerService = null;
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View mView = inflater.inflate(R.layout.frg_timer, container, false);

        // Assigned first because the onTimeChange call just below writes to it. onCreateView runs
        // on the UI thread, so runOnUiThread applies that update at once. For example, a default
        // of 300000 ms would show 300 seconds.
        timeText = (TextView) mView.findViewById(R.id.timeText);

        // Set the initial timer text.
        onTimeChange(getActivity().getResources().getInteger(R.integer.default_timer_ms) / 1000);

        // Allow the user to change the timer's time.
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The minutes and seconds entered in this dialog become the service's reset time.
                showTimeDialog();
            }
        });

        progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        // Uses the same scale that onProgressChange converts to.
        progressBar.setMax(TIMER_GRANULARITY);

        ImageView reset = (ImageView) mView.findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks made before the service is bound, or after onStop, are ignored.
                if(gameTimerService != null)
                    gameTimerService.resetTimer();
            }
        });

        mute = (ImageView) mView.findViewById(R.id.mute);
        mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(gameTimerService != null)
                    gameTimerService.toggleMute();
            }
        });

        playPause = (ImageView) mView.findViewById(R.id.playPause);
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A running timer is stopped through the bound service. Otherwise startService
                // makes the service a started one, so unbinding in onStop alone does not destroy
                // it.
                if(gameTimerService != null) {
                    if (gameTimerService.isRunning())
                        gameTimerService.stopTimer();

                    else
                        getActivity().startService(new Intent(getActivity(), GameTimerService.class));
                }
            }
        });



        return mView;
    }

    @Override
    public void onReset(final int secondsLeft) {
        // Views may only be changed on the UI thread, so the update is posted there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timeText.setText(StaticUtils.secondsToTimeString(secondsLeft));
                // Re-enables the play button that onTimeChange greys out when the time reaches
                // zero.
                playPause.setClickable(true);
                playPause.setAlpha(1.0f);
                // Animates the bar from its current value back up to the maximum, showing a full
                // timer again.
                ObjectAnimator animation = ObjectAnimator.ofInt (progressBar, "progress", progressBar.getProgress(), progressBar.getMax());
                animation.start();
            }
        });
    }

    @Override
    public void onMuteToggled(final boolean isMuted) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mute.setImageDrawable((isMuted) ? mutedIcon : unmutedIcon);
            }
        });
    }

    @Override
    public void onRunningStatusChange(final boolean isRunning) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The pause icon shows while the timer runs and the play icon while it is stopped.
                playPause.setImageDrawable((isRunning) ? pauseIcon : playIcon);
            }
        });
    }

    @Override
    public void onProgressChange(final float progress) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress value is inverted. For example, 0.25 gives 5000 - 1250 = 3750, so
                // the bar empties as progress rises toward 1.
                progressBar.setProgress(TIMER_GRANULARITY - ((int) (TIMER_GRANULARITY * progress)));
            }
        });
    }

    @Override
    public void onTimeChange(final int secondsLeft) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timeText.setText(StaticUtils.secondsToTimeString(secondsLeft));
                // At zero the play button is disabled and dimmed to 25% opacity until onReset
                // restores it.
                if(secondsLeft == 0) {
                    playPause.setClickable(false);
                    playPause.setAlpha(0.25f);
                }
            }
        });
    }

    private void showTimeDialog() {
        // Inflated with a null parent because the AlertDialog supplies the container.
        View timeView = getActivity().getLayoutInflater().inflate(R.layout.dialog_timer_input, null);

        final EditText minsInput = (EditText) timeView.findViewById(R.id.mins);
        final EditText secsInput = (EditText) timeView.findViewById(R.id.secs);

        AlertDialog timeDialog = new AlertDialog.Builder(getActivity())
                .setView(timeView)
                .setTitle(R.string.action_set_timer)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String minString = minsInput.getText().toString();
                        String secString = secsInput.getText().toString();

                        // Empty fields count as zero, so entering only seconds sets a time of 0
                        // minutes.
                        if(minString.length() == 0)
                            minString = "0";
                        if(secString.length() == 0)
                            secString = "0";

                        // The null default is what lets the check below tell when a field did not
                        // parse.
                        Integer mins = StaticUtils.defaultStringToInt(minString, null);
                        Integer secs = StaticUtils.defaultStringToInt(secString, null);


                        // If the service is not bound, or a field holds a number too long for an
                        // int, the entered time is dropped.
                        if(gameTimerService != null && mins != null && secs != null)
                            gameTimerService.setResetTime(mins, secs);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // Keeps the soft keyboard open when the dialog appears, so the fields can be typed into
        // straight away.
        timeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        timeDialog.show();
    }
}
