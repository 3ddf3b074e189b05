/*
 * Tests building a team from the team list: naming it, giving it a photo and choosing members from
 * the player list, including a player created from the member list. It then checks that member
 * counts follow a player's deletion, and that deleting the team also removes its membership rows.
 * The list and editor controllers are stopped and restarted by hand around each child screen, so
 * each screen reloads when it is shown again.
 */
package com.peltelin.scorekeeper.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.widget.Toolbar;

import com.peltelin.scorekeeper.Games;
import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.models.DaoSession;
import com.peltelin.scorekeeper.models.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.List;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeamListActivityTest {

    /**
     * The editor's preferences live in the fragment with id R.id.fragment.
     */
    private PreferenceFragment prefs(TeamActivity editor) {
        return (PreferenceFragment) editor.getFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void teamMembersAreChosenFromThePlayerList() throws Exception {
        Scorekeeper app = (Scorekeeper) RuntimeEnvironment.getApplication();
        DaoSession session = app.getDaoSession();
        Player ann = Games.player("Ann");
        installCamera();

        ActivityController<TeamListActivity> listScreen = Robolectric.buildActivity(TeamListActivity.class).setup();
        // The list is stopped before add, so it can be restarted later when the editor closes.
        listScreen.pause().stop();
        listScreen.get().findViewById(R.id.addButton).performClick();
        ActivityController<TeamActivity> editor = follow(listScreen.get(), TeamActivity.class);
        TeamActivity team = editor.get();
        assertEquals("New team", ((Toolbar) team.findViewById(R.id.toolbar)).getTitle());
        enter((EditTextPreference) prefs(team).findPreference("name"), "Reds");
        takePhoto(editor, Activity.RESULT_OK);
        team = editor.get();

        Preference players = prefs(team).findPreference("players");
        assertEquals("No members", players.getSummary());
        // The preference's click listener is called directly, and idle lets the member list
        // fragment be added. Its view is the RecyclerView, and row 0 is Ann, the only player so
        // far.
        players.getOnPreferenceClickListener().onPreferenceClick(players);
        idle();
        Fragment memberList = team.getFragmentManager().findFragmentByTag("playerListFrag");
        RecyclerView members = (RecyclerView) memberList.getView();
        row(members, 0).performClick();

        // "+" over the member list makes a new player, who is then ticked too
        editor.pause().stop();
        team.findViewById(R.id.addButton).performClick();
        ActivityController<PlayerActivity> newPlayer = follow(team, PlayerActivity.class);
        enter((EditTextPreference) ((PreferenceFragment) newPlayer.get().getFragmentManager()
                .findFragmentById(R.id.fragment)).findPreference("name"), "Cy");
        newPlayer.pause().stop().destroy();
        editor.restart().resume();
        idle();
        List<String> names = column(members, R.id.name);
        // Cy's row is found by name, so the test does not depend on the order of the rows.
        row(members, names.indexOf("Cy")).performClick();
        ActionMode mode = field(team, "mActionMode");
        // Both ticked players are counted, and finishing the action mode saves the members, whose
        // names the summary joins with ", ".
        assertEquals("2 members", mode.getTitle());
        mode.finish();
        idle();
        assertEquals("Ann, Cy", players.getSummary());
        editor.pause().stop().destroy();

        listScreen.restart().resume();
        idle();
        RecyclerView teams = listScreen.get().findViewById(R.id.fragment);
        assertEquals(Arrays.asList("2 members"), column(teams, R.id.teamMembers));

        // Deleting Ann by id also removes her from the team. The list has to be stopped and
        // restarted before it shows "1 member".
        app.getModelUtils().deletePlayer(ann.getId());
        listScreen.pause().stop().restart().resume();
        idle();
        assertEquals(Arrays.asList("1 member"), column(teams, R.id.teamMembers));

        listScreen.pause().stop();
        row(teams, 0).performClick();
        TeamActivity reds = follow(listScreen.get(), TeamActivity.class).get();
        assertEquals("Cy", prefs(reds).findPreference("players").getSummary());
        // The photo taken earlier was saved as a file for the team.
        assertTrue(new File(session.getTeamDao().loadAll().get(0).getImage()).exists());
        shadowOf(reds).clickMenuItem(R.id.delete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, session.getTeamDao().count());
        // Deleting the team also removes its membership rows, leaving the TeamMember table empty.
        assertEquals(0, session.getTeamMemberDao().count());
    }
}
