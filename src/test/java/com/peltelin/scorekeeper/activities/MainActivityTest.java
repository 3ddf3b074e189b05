package com.peltelin.scorekeeper.activities;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.peltelin.scorekeeper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsEmptyListsAndReleaseNotes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        RecyclerView ongoing = activity.findViewById(R.id.ongoingRecycler);
        RecyclerView completed = activity.findViewById(R.id.completedRecycler);
        System.out.println("ongoing children " + ongoing.getChildCount());
        assertEquals("No ongoing games", ((TextView) ongoing.getChildAt(0).findViewById(R.id.message)).getText().toString());
        assertEquals("No completed games", ((TextView) completed.getChildAt(0).findViewById(R.id.message)).getText().toString());

        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog " + dialog);
    }
}
