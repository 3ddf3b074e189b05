/*
 * Launches the main screen on a fresh install and checks that both game lists show their empty
 * messages and that the release notes dialog opens. It prints one line describing the screen.
 * After "don't show again" is pressed, a second launch must not open the notes again.
 */
package com.peltelin.scorekeeper.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.peltelin.scorekeeper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.peltelin.scorekeeper.UserActions.column;
import static com.peltelin.scorekeeper.UserActions.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as its launcher does; the README's start command runs this and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheSavedGamesAndTheReleaseNotesOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting up the activity creates the app's database file under this name.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("scorekeeper-db").exists());

        RecyclerView ongoing = activity.findViewById(R.id.ongoingRecycler);
        RecyclerView completed = activity.findViewById(R.id.completedRecycler);
        assertEquals(Arrays.asList("No ongoing games"), column(ongoing, R.id.message));
        assertEquals(Arrays.asList("No completed games"), column(completed, R.id.message));
        Dialog notes = ShadowDialog.getLatestDialog();
        // The title is looked up by the appcompat id because the notes use the support
        // AlertDialog.
        TextView notesTitle = notes.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("What's new", notesTitle.getText().toString());
        System.out.println("Main screen of " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle()
                + " opened: " + column(ongoing, R.id.message) + column(ongoing, R.id.subMessage)
                + " " + column(completed, R.id.message) + column(completed, R.id.subMessage)
                + "; dialog: " + notesTitle.getText());

        press(DialogInterface.BUTTON_NEGATIVE); // don't show again
        // If the second launch opened no dialog, the latest dialog is still the first notes
        // dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(notes, ShadowDialog.getLatestDialog());
    }
}
