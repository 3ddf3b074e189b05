/*
 * Tests game type editing through the list screen and the GameTypeActivity preference editor.
 * Values are typed with enter and then checked both in the preference summaries and in the DAO.
 * The list is paused while the editor is open and resumed afterwards to show the saved rows.
 * Deletion is tried both through the list's action mode and from the editor's menu.
 */
package com.peltelin.scorekeeper.activities;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.widget.Toolbar;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.models.GameType;
import com.peltelin.scorekeeper.models.GameTypeDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static com.peltelin.scorekeeper.UserActions.column;
import static com.peltelin.scorekeeper.UserActions.enter;
import static com.peltelin.scorekeeper.UserActions.field;
import static com.peltelin.scorekeeper.UserActions.follow;
import static com.peltelin.scorekeeper.UserActions.idle;
import static com.peltelin.scorekeeper.UserActions.press;
import static com.peltelin.scorekeeper.UserActions.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTypeListActivityTest {

    private GameTypeDao dao() {
        return ((Scorekeeper) RuntimeEnvironment.getApplication()).getDaoSession().getGameTypeDao();
    }

    /**
     * Presses + and starts the editor that the list asked for, checking that it is a
     * GameTypeActivity.
     */
    private ActivityController<GameTypeActivity> addGameType(GameTypeListActivity list) {
        list.findViewById(R.id.addButton).performClick();
        return follow(list, GameTypeActivity.class);
    }

    private PreferenceFragment editor(GameTypeActivity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void addEditListAndDeleteGameTypes() {
        ActivityController<GameTypeListActivity> listScreen = Robolectric.buildActivity(GameTypeListActivity.class).setup();
        GameTypeListActivity list = listScreen.get();
        RecyclerView recycler = list.findViewById(R.id.fragment);

        // Pauses and stops the list the way it would be while covered by the editor. It is resumed
        // later before its rows are read.
        listScreen.pause().stop();
        ActivityController<GameTypeActivity> first = addGameType(list);
        assertEquals("New game type", ((Toolbar) first.get().findViewById(R.id.toolbar)).getTitle());
        PreferenceFragment prefs = editor(first.get());
        assertEquals("New game type", prefs.findPreference("title").getSummary());
        assertEquals("Tap to describe the game", prefs.findPreference("summary").getSummary());

        enter((EditTextPreference) prefs.findPreference("title"), "Darts 501");
        // A blank title is ignored, so the summary still shows "Darts 501".
        enter((EditTextPreference) prefs.findPreference("title"), "   ");
        enter((EditTextPreference) prefs.findPreference("starting_score"), "501");
        // An ending of 0 below a start of 501 ticks reversed scoring by itself.
        enter((EditTextPreference) prefs.findPreference("ending_score"), "0");
        enter((EditTextPreference) prefs.findPreference("rules_link"), "example.org/rules");
        assertTrue(((CheckBoxPreference) prefs.findPreference("reversed_scoring")).isChecked());
        assertEquals("Darts 501", prefs.findPreference("title").getSummary());
        first.pause().stop().destroy();

        // The values are read from the DAO after the editor is gone, which shows they reached the
        // database.
        GameType darts = dao().queryBuilder().where(GameTypeDao.Properties.Title.eq("Darts 501")).unique();
        assertEquals(Integer.valueOf(501), darts.getStartingScore());
        assertEquals(Integer.valueOf(0), darts.getEndingScore());
        assertEquals("http://example.org/rules", darts.getRulesLink());
        assertTrue(darts.getReversedScoring());

        // A second game type left untouched keeps the default title and still appears in the list.
        ActivityController<GameTypeActivity> second = addGameType(list);
        assertEquals("New game type", ((Toolbar) second.get().findViewById(R.id.toolbar)).getTitle());
        second.pause().stop().destroy();

        listScreen.restart().resume();
        idle();
        assertEquals(Arrays.asList("Darts 501", "New game type"), column(recycler, R.id.title));

        // Long-pressing both rows selects them in an action mode whose title counts the selection.
        row(recycler, 0).performLongClick();
        row(recycler, 1).performLongClick();
        // The action mode is read through reflection from the list's private field.
        ActionMode mode = field(list, "mActionMode");
        assertEquals("2 game types", mode.getTitle());
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        // Confirms the deletion in the dialog that the delete action opens.
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, dao().count());
        // Once the list is empty it shows a single message row instead of items.
        assertEquals(Arrays.asList("No game types yet. Tap + to add one."), column(recycler, R.id.message));
    }

    @Test
    public void deletingFromTheEditorGoesUpToTheList() {
        GameTypeListActivity list = Robolectric.buildActivity(GameTypeListActivity.class).setup().get();
        GameTypeActivity editor = addGameType(list).get();
        // The editor is opened with the new game type's id under "id". -1 stands for a missing
        // extra.
        long id = editor.getIntent().getLongExtra("id", -1);

        shadowOf(editor).clickMenuItem(R.id.delete);
        press(DialogInterface.BUTTON_POSITIVE);

        assertNull(dao().load(id));
        // The system brings the list back; here the editor's declared parent is what it goes up to.
        assertEquals(GameTypeListActivity.class.getName(), NavUtils.getParentActivityName(editor));
    }

    @Test
    public void scoresDecideTheScoringDirectionOnlyWithAnEndingScore() {
        GameTypeListActivity list = Robolectric.buildActivity(GameTypeListActivity.class).setup().get();
        PreferenceFragment prefs = editor(addGameType(list).get());
        CheckBoxPreference reversed = (CheckBoxPreference) prefs.findPreference("reversed_scoring");

        // Ticks reversed scoring by hand through the change listener, as a user tap would.
        reversed.getOnPreferenceChangeListener().onPreferenceChange(reversed, true);
        enter((EditTextPreference) prefs.findPreference("starting_score"), "10");
        assertTrue("kept without an ending score", reversed.isChecked());
        enter((EditTextPreference) prefs.findPreference("ending_score"), "10");
        // Setting an ending score equal to the start unticks reversed scoring.
        assertFalse("equal scores are not reversed", reversed.isChecked());
        // Clearing the ending score leaves none, shown as "None".
        enter((EditTextPreference) prefs.findPreference("ending_score"), "");
        assertEquals("None", prefs.findPreference("ending_score").getSummary());
        // An upper-case scheme is accepted. Clearing the link afterwards shows "No rules link".
        enter((EditTextPreference) prefs.findPreference("rules_link"), "HTTPS://example.org");
        enter((EditTextPreference) prefs.findPreference("rules_link"), "");
        assertEquals("No rules link", prefs.findPreference("rules_link").getSummary());
    }
}
