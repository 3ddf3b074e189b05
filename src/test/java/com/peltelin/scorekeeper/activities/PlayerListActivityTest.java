/*
 * Tests the player list and the player editor it opens. It covers adding players with names and
 * photos, how the list shows them, and deleting one player from the editor and the other by
 * multi-select. One list controller is kept for the whole test. addPlayer stops it the way leaving
 * would, and backToList restarts and resumes it, so the list reloads each time an editor closes;
 * the two helpers are meant to be used in pairs.
 */
package com.peltelin.scorekeeper.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.widget.ImageView;
import android.widget.Toolbar;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.models.Player;
import com.peltelin.scorekeeper.models.PlayerDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

import static com.peltelin.scorekeeper.UserActions.column;
import static com.peltelin.scorekeeper.UserActions.enter;
import static com.peltelin.scorekeeper.UserActions.field;
import static com.peltelin.scorekeeper.UserActions.follow;
import static com.peltelin.scorekeeper.UserActions.idle;
import static com.peltelin.scorekeeper.UserActions.installCamera;
import static com.peltelin.scorekeeper.UserActions.press;
import static com.peltelin.scorekeeper.UserActions.row;
import static com.peltelin.scorekeeper.UserActions.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerListActivityTest {

    /**
     * The list screen is built after installCamera has run, and is shared by every step of the
     * test.
     */
    private ActivityController<PlayerListActivity> listScreen;

    @Before
    public void openList() {
        installCamera();
        listScreen = Robolectric.buildActivity(PlayerListActivity.class).setup();
    }

    private PlayerDao dao() {
        return ((Scorekeeper) RuntimeEnvironment.getApplication()).getDaoSession().getPlayerDao();
    }

    /**
     * Stops the list, taps add, follows the started intent into the editor and types the name. The
     * returned controller must later be passed to backToList.
     */
    private ActivityController<PlayerActivity> addPlayer(String name) {
        listScreen.pause().stop();
        listScreen.get().findViewById(R.id.addButton).performClick();
        ActivityController<PlayerActivity> editor = follow(listScreen.get(), PlayerActivity.class);
        enter((EditTextPreference) prefs(editor.get()).findPreference("name"), name);
        return editor;
    }

    /**
     * Destroys the editor, then restarts and resumes the list; idle lets the reloaded rows be laid
     * out before any assertion.
     */
    private void backToList(ActivityController<PlayerActivity> editor) {
        editor.pause().stop().destroy();
        listScreen.restart().resume();
        idle();
    }

    private PreferenceFragment prefs(Activity editor) {
        return (PreferenceFragment) editor.getFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void addNamePhotographAndDeletePlayers() throws Exception {
        ActivityController<PlayerActivity> ann = addPlayer("Ann");
        assertEquals("New player", ((Toolbar) ann.get().findViewById(R.id.toolbar)).getTitle());
        // An empty name is not taken: the summary still reads "Ann".
        enter((EditTextPreference) prefs(ann.get()).findPreference("name"), "");
        assertEquals("Ann", prefs(ann.get()).findPreference("name").getSummary());
        // A successful photo stores a file path on the player, and the file is checked on disk
        // below; a cancelled photo on Bob leaves the image null.
        takePhoto(ann, Activity.RESULT_OK);
        backToList(ann);
        String photo = dao().queryBuilder().where(PlayerDao.Properties.Name.eq("Ann")).unique().getImage();
        assertTrue(new File(photo).exists());

        ActivityController<PlayerActivity> bob = addPlayer("Bob");
        takePhoto(bob, Activity.RESULT_CANCELED);
        backToList(bob);
        Player storedBob = dao().queryBuilder().where(PlayerDao.Properties.Name.eq("Bob")).unique();
        assertNull(storedBob.getImage());

        RecyclerView list = listScreen.get().findViewById(R.id.fragment);
        assertEquals(Arrays.asList("Bob", "Ann"), column(list, R.id.name));
        ImageView bobImage = row(list, 0).findViewById(R.id.image);
        ImageView annImage = row(list, 1).findViewById(R.id.image);
        // Bob has no photo, so his row uses the circle_account placeholder resource, while Ann's
        // stored photo is shown as a bitmap.
        assertEquals(R.drawable.circle_account, shadowOf(bobImage.getDrawable()).getCreatedFromResId());
        assertTrue(annImage.getDrawable() instanceof BitmapDrawable);

        // Bob goes from his editor, Ann by multi-select
        listScreen.pause().stop();
        // The list is stopped before the click, as in addPlayer, so backToList can restart it
        // afterwards.
        row(list, 0).performClick();
        ActivityController<PlayerActivity> bobAgain = follow(listScreen.get(), PlayerActivity.class);
        shadowOf(bobAgain.get()).clickMenuItem(R.id.delete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(dao().load(storedBob.getId()));
        backToList(bobAgain);

        // A long click starts multi-select; the action mode is read from the private field
        // mActionMode, and its title counts the selected rows.
        row(list, 0).performLongClick();
        ActionMode mode = field(listScreen.get(), "mActionMode");
        assertEquals("1 player", mode.getTitle());
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, dao().count());
        // Deleting Ann also removes her photo file, and the empty list shows a single message row.
        assertFalse(new File(photo).exists());
        assertEquals(Arrays.asList("No players yet. Tap + to add one."), column(list, R.id.message));
    }
}
