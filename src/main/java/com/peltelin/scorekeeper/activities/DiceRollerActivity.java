/*
 * Screen that shows the shared dice set in a grid and rolls one die on tap, or every die on the
 * roll-all button or a phone shake. Dice live in the application's DiceRollerState, so they
 * survive leaving and reopening the screen; this activity changes that state and keeps the adapter
 * in step with notify calls. A roll updates the state at once, then a shake animation and a 50 ms
 * text flicker show random faces before the real value. While any roll animates, the screen
 * orientation is locked and tracked through rollingAll and rollingDice so overlapping rolls are
 * refused. Accelerometer readings are listened to only between onResume and onPause.
 */
package com.peltelin.scorekeeper.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toolbar;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.adapters.DiceViewAdapter;
import com.peltelin.scorekeeper.adapters.LayoutManagers.GridAutofitLayoutManager;
import com.peltelin.scorekeeper.models.DiceRollerState;
import com.peltelin.scorekeeper.utilities.StaticUtils;

import java.util.Random;

public class DiceRollerActivity extends Activity implements SensorEventListener, DiceViewAdapter.DieInteractionListener{
    /**
     * True from the start of a roll-all until its animation ends; blocks single rolls and repeated
     * roll-alls.
     */
    private boolean rollingAll = false;
    /**
     * Used as a set of adapter positions whose single-die animation is running; the stored value
     * is always true.
     */
    private SparseArray<Boolean> rollingDice = new SparseArray<>();
    private Handler mHandler = new Handler();
    private Random myRandom = new Random();
    private RecyclerView recyclerView;
    private DiceViewAdapter mAdapter;
    private DiceRollerState diceState;
    private Scorekeeper app;
    private View rollAllBtn;

    // ----------- Accelerometer -------------
    private SensorManager mySensorManager;
    private Sensor myAccelerometer;
    private float accelLastX;
    private float accelLastY;
    private float accelLastZ;
    private boolean accelerometerInitialized;
    /**
     * Per-axis change, in m/s², below which a reading counts as zero, so small hand tremor adds
     * nothing to the shake sum.
     */
    private final static float NOISE = 2.0f;
    private final static float shakeThreshold = 20f;

    /**
     * Ignored while a roll-all runs or while this position is already rolling. The face flicker
     * starts before diceState.rollDie, so its first shown value is compared with the old face; the
     * posted runnable runs after this method returns and reads the new value at the end.
     */
    @Override
    public void rollDie(final DiceViewAdapter.DiceCardViewHolder holder){
        final int pos = holder.getAdapterPosition();

        if (!rollingAll && rollingDice.indexOfKey(pos) < 0) {
            rollingDice.put(pos, true);
            // Locking orientation keeps the activity from being recreated by a rotation while
            // animations and handler callbacks still point at the current views.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

            Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_translation);
            shakeAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rollingAll = false;
                    rollingDice.remove(pos);
                    // Orientation is released only when the last rolling die finishes, so two
                    // overlapping single rolls keep it locked until both end.
                    if (rollingDice.size() == 0)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            holder.cardView.startAnimation(shakeAnim);
            animateFaceValue(holder);
            diceState.rollDie(pos);
            playRollSound();
        }
    }

    /**
     * Does nothing with zero dice or while a roll-all is already animating; this also stops a
     * continued shake from retriggering every sensor event.
     */
    private void rollAllDice(){
        if (!rollingAll && diceState.getNumDice() != 0) {
            rollingAll = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

            Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_translation);
            shakeAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rollingAll = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // State is rolled before the flicker starts, so each die's flicker begins by avoiding
            // its new value rather than its old one.
            diceState.rollAll();

            // Start the layout animation
            recyclerView.startAnimation(shakeAnim);

            // Update all the numbers
            int count = manager.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = manager.getChildAt(i);
                // Only the children the layout manager currently holds get the flicker; each
                // child's tag must be its DiceCardViewHolder or this cast fails.
                DiceViewAdapter.DiceCardViewHolder holder = (DiceViewAdapter.DiceCardViewHolder)v.getTag();
                animateFaceValue(holder);
            }

            playRollSound();
        }
    }

    /**
     * The roll-all button is hidden once the last die is gone, matching the reveal in addDie.
     */
    @Override
    public void deleteDie(int position){
        diceState.removeDie(position);
        mAdapter.notifyItemRemoved(position);

        if (diceState.getNumDice() == 0)
            StaticUtils.createCircleHide(rollAllBtn, null);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The first reading after onResume only stores a baseline. Later readings sum the absolute
     * per-axis changes, zeroing any below NOISE; e.g. deltas 1.5, 12 and 9 give 0 + 12 + 9 = 21,
     * which exceeds 20 and rolls all dice.
     */
    @Override
    public void onSensorChanged(SensorEvent se)
    {
        float x = se.values[0];
        float y = se.values[1];
        float z = se.values[2];
        if (!accelerometerInitialized)
        {
            accelerometerInitialized = true;
            accelLastX = x;
            accelLastY = y;
            accelLastZ = z;
        }
        else
        {
            float deltaX = Math.abs(accelLastX - x);
            float deltaY = Math.abs(accelLastY - y);
            float deltaZ = Math.abs(accelLastZ - z);
            if (deltaX < NOISE) deltaX = 0.0f;
            if (deltaY < NOISE) deltaY = 0.0f;
            if (deltaZ < NOISE) deltaZ = 0.0f;
            accelLastX = x;
            accelLastY = y;
            accelLastZ = z;

            if ((deltaX + deltaY + deltaZ) > shakeThreshold) {
                rollAllDice();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diceroller);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.app_name);
        getActionBar().setSubtitle(R.string.dice_roller_name);

        app = (Scorekeeper)getApplication();
        diceState = app.getDiceRollerState();

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        mAdapter = new DiceViewAdapter(this, this, diceState);
        recyclerView.setAdapter(mAdapter);

        recyclerView.setHasFixedSize(true);
        // 100 dp converted to pixels is the target column width the autofit grid uses to pick its
        // column count.
        float columnWidth =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                        getResources().getDisplayMetrics());
        recyclerView.setLayoutManager(new GridAutofitLayoutManager(this, (int) columnWidth));

        mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        myAccelerometer = mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Volume keys then adjust the music stream, the same legacy stream the app's SoundPool
        // plays dice sounds on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        initAddButtons();

        rollAllBtn = findViewById(R.id.rollAllBtn);
        rollAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rollAllDice();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.diceroller_menu, menu);
        // The item at index 0 is taken to be the sound toggle; it is relabelled so its text
        // matches the stored mute state when the menu is rebuilt.
        if (!diceState.soundEnabled())
            menu.getItem(0).setTitle(getString(R.string.action_unmute));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.toggleSound:
                if (diceState.soundEnabled()) {
                    diceState.disableSound();
                    item.setTitle(getString(R.string.action_unmute));
                }else {
                    diceState.enableSound();
                    item.setTitle(getString(R.string.action_mute));
                }
                break;
            case R.id.deleteAll:
                // Deleting from the last index down keeps the lower positions valid; with three
                // dice it removes 2, then 1, then 0.
                for (int i=diceState.getNumDice()-1; i>=0; i--)
                    deleteDie(i);
                break;
            default:
                handled = false;
        }

        return handled;
    }

    /**
     * Until the resource-defined run time passes, posts itself every 50 ms and shows a random face
     * from 1 to faceCount, then shows the stored value. The position and face count are captured
     * once at the start.
     */
    private void animateFaceValue(final DiceViewAdapter.DiceCardViewHolder holder){
        final int adapterPos = holder.getAdapterPosition();
        final int faceCount = diceState.getFaceCount(adapterPos);

        int runTime = getResources().getInteger(R.integer.dice_value_animation_time);
        final long endTime = System.currentTimeMillis() + runTime;

        Runnable r = new Runnable(){
            private int lastVal = diceState.getValue(adapterPos);

            @Override
            public void run(){
                if (System.currentTimeMillis() < endTime){
                    int newVal = myRandom.nextInt(faceCount) + 1;
                    // Avoids showing the same number twice in a row by shifting it; with six
                    // faces, 3 becomes (3+1)%6+1 = 5 and 6 becomes 1%6+1 = 2.
                    if (newVal == lastVal)
                        newVal = (newVal+1)%faceCount + 1;
                    lastVal = newVal;

                    holder.value.setText(Integer.toString(newVal));
                    mHandler.postDelayed(this, 50);
                }else{
                    // The position captured at the start can be stale if dice were deleted during
                    // the flicker, so the final lookup may go out of range and is then skipped.
                    try {
                        holder.value.setText(Integer.toString(diceState.getValue(adapterPos)));
                    }catch (IndexOutOfBoundsException e){
                        // The die may have been removed in the meantime
                    }
                }
            }
        };
        mHandler.post(r);
    }

    private void initAddButtons(){
        findViewById(R.id.addD4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDie(4);
            }
        });

        findViewById(R.id.addD6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDie(6);
            }
        });

        findViewById(R.id.addD8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDie(8);
            }
        });

        findViewById(R.id.addD10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDie(10);
            }
        });

        findViewById(R.id.addD12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDie(12);
            }
        });

        findViewById(R.id.addD20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDie(20);
            }
        });
    }

    /**
     * New dice go in at position 0 and the list scrolls there so the new die is visible; the
     * button is revealed only when the count goes from 0 to 1.
     */
    private void addDie(int faces){
        diceState.insertDie(0, faces);
        mAdapter.notifyItemInserted(0);
        recyclerView.scrollToPosition(0);
        if (diceState.getNumDice() == 1)
            StaticUtils.createCircleReveal(rollAllBtn, null);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mySensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resetting the flag makes the first reading after resume a fresh baseline, so the last
        // reading before the pause is never compared with a new one.
        accelerometerInitialized = false;
        mySensorManager.registerListener(this, myAccelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    private void playRollSound(){
        // The mute flag lives in the shared DiceRollerState, so it persists across visits to this
        // screen.
        if (diceState.soundEnabled())
            app.playSound(Scorekeeper.SOUND_DICE);
    }
}
