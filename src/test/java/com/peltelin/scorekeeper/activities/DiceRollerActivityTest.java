/*
 * Drives the dice roller screen through adding, rolling, shaking, muting and removing dice. A
 * sound is counted as a roll, and the shared DiceRollerState is checked against the values shown
 * on screen. It also checks that the dice and the mute setting outlive a destroyed and rebuilt
 * activity.
 */
package com.peltelin.scorekeeper.activities;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toolbar;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.models.DiceRollerState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;
import java.util.Arrays;

import static com.peltelin.scorekeeper.UserActions.column;
import static com.peltelin.scorekeeper.UserActions.field;
import static com.peltelin.scorekeeper.UserActions.idle;
import static com.peltelin.scorekeeper.UserActions.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiceRollerActivityTest {
    private Scorekeeper app;
    private ShadowSoundPool sounds;
    private SensorManager sensors;

    @Before
    public void setUp() {
        app = (Scorekeeper) RuntimeEnvironment.getApplication();
        // Reaches the app's private audioPool field and then its soundPool field, so that the
        // SoundPool shadow can record which sounds were played.
        sounds = shadowOf((SoundPool) field(field(app, "audioPool"), "soundPool"));
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registers an accelerometer so the activity finds a sensor for its shake listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** Lets the roll animations end; the face values flicker for a while of wall-clock time. */
    private void settle() throws InterruptedException {
        // Sleeps the configured animation time plus 100 ms, then moves the main looper on two
        // seconds so that posted callbacks run.
        Thread.sleep(app.getResources().getInteger(R.integer.dice_value_animation_time) + 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Builds one accelerometer event from the three axis values and delivers it to every
     * registered listener.
     */
    private void shake(float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, y, z}).build());
    }

    @Test
    public void addRollRemoveAndMuteDice() throws InterruptedException {
        ActivityController<DiceRollerActivity> screen = Robolectric.buildActivity(DiceRollerActivity.class).setup();
        DiceRollerActivity activity = screen.get();
        DiceRollerState dice = app.getDiceRollerState();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // A fresh state opens with two d6 dice.
        assertEquals(Arrays.asList("d6", "d6"), column(list, R.id.title));

        activity.findViewById(R.id.addD4).performClick();
        activity.findViewById(R.id.addD20).performClick();
        idle();
        // Added dice go to the top, newest first: adding d4 and then d20 gives d20, d4, d6, d6.
        assertEquals(Arrays.asList("d20", "d4", "d6", "d6"), column(list, R.id.title));
        // Each die type has its own card background, such as light blue for d20 and red for d4.
        assertEquals(R.drawable.ripple_light_blue,
                shadowOf(row(list, 0).findViewById(R.id.dieCardLayout).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ripple_red,
                shadowOf(row(list, 1).findViewById(R.id.dieCardLayout).getBackground()).getCreatedFromResId());

        row(list, 0).findViewById(R.id.dieCardLayout).performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.dice_audio));
        settle();
        int rolled = Integer.parseInt(column(list, R.id.value).get(0));
        assertTrue(rolled >= 1 && rolled <= 20);
        // The shown value is read after settle, once the flicker has stopped on the value held in
        // the state.
        assertEquals(dice.getValue(0), rolled);

        sounds.clearPlayed();
        activity.findViewById(R.id.rollAllBtn).performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.dice_audio));
        settle();
        for (int i = 0; i < dice.getNumDice(); i++) {
            assertEquals(String.valueOf(dice.getValue(i)), column(list, R.id.value).get(i));
        }

        sounds.clearPlayed();
        // A resting sample and a small one on every axis must not count as a shake.
        shake(0, 0, 0);
        shake(1.5f, 1.5f, 1.5f);
        assertFalse("small movements roll nothing", sounds.wasResourcePlayed(R.raw.dice_audio));
        shake(0, 13.5f, 10.5f);
        assertTrue("a shake rolls every die", sounds.wasResourcePlayed(R.raw.dice_audio));
        settle();

        // Muting is stored in the state, so the next tap rolls without sound.
        shadowOf(activity).clickMenuItem(R.id.toggleSound);
        assertFalse(app.getDiceRollerState().soundEnabled());
        sounds.clearPlayed();
        row(list, 0).findViewById(R.id.dieCardLayout).performClick();
        assertFalse(sounds.wasResourcePlayed(R.raw.dice_audio));
        settle();

        // Row 1 is the d4, so closing it leaves d20, d6, d6.
        row(list, 1).findViewById(R.id.closeBtn).performClick();
        idle();
        assertEquals(Arrays.asList("d20", "d6", "d6"), column(list, R.id.title));
        screen.pause().stop().destroy();

        // The new activity shows the stored dice, which shows they survive the activity's
        // destruction.
        screen = Robolectric.buildActivity(DiceRollerActivity.class).setup();
        activity = screen.get();
        list = activity.findViewById(R.id.recycler);
        assertEquals(Arrays.asList("d20", "d6", "d6"), column(list, R.id.title));
        idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The menu offers "Unmute" because the muted setting was stored too.
        assertEquals("Unmute", toolbar.getMenu().findItem(R.id.toggleSound).getTitle().toString());
        // Deleting all dice empties the state and the list and hides the roll-all button.
        shadowOf(activity).clickMenuItem(R.id.deleteAll);
        settle();
        assertEquals(0, dice.getNumDice());
        assertEquals(0, column(list, R.id.title).size());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.rollAllBtn).getVisibility());
    }
}
