package com.peltelin.scorekeeper.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.activities.TeamActivity;
import com.peltelin.scorekeeper.models.ModelUtils;
import com.peltelin.scorekeeper.models.Player;
import com.peltelin.scorekeeper.models.PlayerDao;
import com.peltelin.scorekeeper.models.Team;
import com.peltelin.scorekeeper.models.TeamDao;
import com.peltelin.scorekeeper.preferences.SelectImagePreference;
import com.peltelin.scorekeeper.utilities.StaticUtils;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.DateFormat;
import java.util.List;

/**
 * Gives the user options to configure a previously created team.
 */
public class TeamConfigFragment extends PreferenceFragment {

    // Size of the image for this team in pixels.
    private static final int TEAM_IMAGE_SIZE = 200;

    // Values corresponding to request types of different intents.
    private static final int REQUEST_IMG_CAPTURE = 1;
    private static final int REQUEST_EXTERNAL_READ_PERMISSION = 2;

    // Team we're configuring.
    private Team team;

    // To update the team.
    private TeamDao teamDao;

    // Used for deleting a team.
    private ModelUtils modelUtils;

    // To read the team's players.
    private PlayerDao playerDao;

    // To launch the member list
    private MemberListOpenListener mListener;

    /**
     * Used to store the new image's path while the user is taking
     * a photograph.
     */
    private Uri newImage;

    /**
     * The id is stored under "teamId", the same key onCreate reads back, so the two must stay in
     * step.
     */
    public static TeamConfigFragment newInstance(long teamId) {
        TeamConfigFragment fragment = new TeamConfigFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("teamId", teamId);
        fragment.setArguments(bundle);
        return fragment;
    }

     /** Called when the fragment is first created. */
     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // A capture or crop may still be pending when the screen is recreated.
         if (savedInstanceState != null) newImage = savedInstanceState.getParcelable("newImage");

         Scorekeeper app = (Scorekeeper) getActivity().getApplication();
         teamDao = app.getDaoSession().getTeamDao();
         modelUtils = new ModelUtils(getActivity(), app.getDaoSession());
         playerDao = app.getDaoSession().getPlayerDao();

         // Restore the team object we're configuring.
         long teamId = (getArguments() != null)
                 ? getArguments().getLong("teamId")
                 : getActivity().getIntent().getLongExtra(TeamActivity.INTENT_TEAM_ID_KEY, -1);
         // Fragment arguments take priority over the activity's "id" extra; with neither present
         // the id is -1. The bind step below uses the loaded team directly, so the id must name a
         // stored team.
         team = teamDao.load(teamId);

         // Load preferences from xml.
         addPreferencesFromResource(R.xml.preferences_team);

         // Associate the data in each preference with the appropriate values from the team.
         bindPrefsWithTeam();

         // Delete menu option is found in the action bar
         setHasOptionsMenu(true);
     }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("newImage", newImage);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // The host activity must implement MemberListOpenListener; any other host fails at
            // attach time with a RuntimeException.
            mListener = (MemberListOpenListener) context;
        } catch (ClassCastException e) {
            throw new RuntimeException(context.toString() + " must implement MemberListOpenListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.delete_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            DialogConfirmDeleteFragment confirm = DialogConfirmDeleteFragment.newInstance(team.getName());

            confirm.setListener(new DialogConfirmDeleteFragment.ConfirmDeleteListener() {
                @Override
                public void deleteConfirmed() {
                    // Set this guy to null so it doesn't get stored when we pause.
                    modelUtils.deleteTeam(team);
                    team = null;

                    // Go up to the parent activity
                    NavUtils.navigateUpFromSameTask(getActivity());
                }
            });

            confirm.show(getFragmentManager(), "DialogConfirmDeleteFragment");
        }

        // The delete dialog only shows here; the team is removed later, and only if the user
        // confirms.
        return super.onOptionsItemSelected(item);
    }

     @Override
     public void onPause() {
         // Listener edits change only the in-memory team, and this is where they are written. It
         // is null only after a confirmed delete, so a deleted row is never updated.
         if (team != null)
             teamDao.update(team);
         super.onPause();
     }

    /**
     * Set the values and listeners for the preference options.
     */
    public void bindPrefsWithTeam() {
        // Name
        final EditTextPreference namePref = (EditTextPreference) findPreference("name");
        StaticUtils.loadPrefsHelper(namePref, team.getName());
        namePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
             @Override
             public boolean onPreferenceChange(Preference preference, Object newValue) {
                 // Trimming first means a name made only of spaces also counts as empty. Returning
                 // false keeps the previous value.
                 String stringVal = newValue.toString().trim();

                 // Cannot make a team with no name
                 if(stringVal.length() == 0)
                     return false;

                 team.setName(stringVal);

                 // Update the summary text with the team name
                 preference.setSummary(stringVal);

                 return true;
             }
         });

        // Image
        final SelectImagePreference teamImage = (SelectImagePreference) findPreference("image");
         if(team.getImage() != null) {
            Bitmap teamImageBitmap = BitmapFactory.decodeFile(team.getImage());
            teamImage.setImage(teamImageBitmap);
         }
        teamImage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringVal = newValue.toString();
                // Entry index 0 means "take photo"; every other index opens the library picker.
                int selection = teamImage.findIndexOfValue(stringVal);
                // Take photo
                if (selection == 0) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Configure the output file for the photograph
                    newImage = Uri.fromFile(StaticUtils.getOutputImageFile(getActivity()));
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, newImage);
                    // With no camera app to handle the intent, nothing is started.
                    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, REQUEST_IMG_CAPTURE);
                    }
                }
                // Select existing
                else {
                    // Without permission yet, a request is made and onRequestPermissionsResult
                    // opens the picker instead.
                    if (checkReadPermission()) {
                        Crop.pickImage(getActivity(), TeamConfigFragment.this);
                    }
                }
                // The team image itself only changes after a successful crop in onActivityResult.
                return true;
            }
        });

         // Players
         final PreferenceScreen players = (PreferenceScreen) findPreference("players");
         updateMemberNames(players);
         players.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
             @Override
             public boolean onPreferenceClick(Preference preference) {
                 // Open member list through the activity.
                 mListener.openMemberList(team.getId());
                 return true;
             }
         });

         // Wins
         EditTextPreference wins = (EditTextPreference) findPreference("wins");
         // Wins, ties and losses are converted with toString, so these getters must not return
         // null.
         StaticUtils.loadPrefsHelper(wins, team.getWins().toString());

         // Ties
         EditTextPreference ties = (EditTextPreference) findPreference("ties");
         StaticUtils.loadPrefsHelper(ties, team.getTies().toString());

         // Losses
         EditTextPreference losses = (EditTextPreference) findPreference("losses");
         StaticUtils.loadPrefsHelper(losses, team.getLosses().toString());

         // Last activity time
         EditTextPreference lastActivity = (EditTextPreference) findPreference("last_activity");
         // The date uses the default locale's date style. A null last-activity value would make
         // format throw.
         String formattedDate = DateFormat.getDateInstance().format(team.getLastActivity());
         StaticUtils.loadPrefsHelper(lastActivity, formattedDate);
    }

    /**
     * Membership is replaced, not merged: all current members are removed before the selection is
     * added. An empty array leaves the team with no members.
     */
    public void setTeamMembers(long[] selectedPlayers) {
        modelUtils.deleteTeamMembers(team);
        modelUtils.addTeamMembers(team.getId(), selectedPlayers);
        final PreferenceScreen players = (PreferenceScreen) findPreference("players");
        updateMemberNames(players);
    }

    /**
     * Members come back ordered by name, so the summary lists them alphabetically. For example,
     * members named A and B give "A, B".
     */
    private void updateMemberNames(PreferenceScreen playersScreen) {
        List<Player> members = team.getMembers(playerDao, PlayerDao.Properties.Name);
        String [] memberNames = new String[members.size()];
        for (int i = 0; i < members.size(); i++) {
            Player p = members.get(i);
            memberNames[i] = p.getName();
        }
        if(memberNames.length > 0) {
            String nameList = TextUtils.join(", ", memberNames);
            playersScreen.setSummary(nameList);
        } else {
            playersScreen.setSummary(getString(R.string.team_members_missing));
        }
    }

    /**
     * Called when the user takes a photo or selects an existing one.
     * @param requestCode Request code associated with this request.
     * @param resultCode Result returned from the intent.
     * @param data The data passed back if any.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A photo goes camera, then crop in place. A library image goes picker, then crop into a
        // new file. Only a successful crop changes the team.
        switch (requestCode) {
            // Photograph was taken
            case REQUEST_IMG_CAPTURE:
                if(resultCode == Activity.RESULT_OK) {
                    // Source and destination are the same file, so the cropped photo overwrites
                    // the full-size capture.
                    startCropIntent(newImage, newImage);
                } else {
                    // A cancelled capture has nothing to crop, so the pending path is dropped.
                    newImage = null;
                }
                break;

            // An image was picked from the user's library
            case Crop.REQUEST_PICK:
                if(resultCode == Activity.RESULT_OK) {
                    // The picked image stays untouched; the crop is written to a fresh file owned
                    // by the app.
                    newImage = Uri.fromFile(StaticUtils.getOutputImageFile(getActivity()));
                    startCropIntent(data.getData(), newImage);
                }
                break;

            // A photo or image was successfully cropped
            case Crop.REQUEST_CROP:
                if(resultCode == Activity.RESULT_OK) {
                    // Remove the old file
                    StaticUtils.deleteFile(team.getImage());
                    team.setImage(newImage.getPath());
                    final SelectImagePreference teamImage = (SelectImagePreference) findPreference("image");
                    Bitmap teamImageBitmap = BitmapFactory.decodeFile(team.getImage());
                    teamImage.setImage(teamImageBitmap);
                } else {
                    // delete the unused temporary file
                    new File(newImage.getPath()).delete();
                }
                // Cleared after every crop result so a later request starts from nothing.
                newImage = null;
                break;
        }
        // Every request code is also passed on to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @return True if the permission to read from on device storage exists false otherwise.
     */
    public boolean checkReadPermission() {
        boolean hasPermission = false;
        // A false return only means "not yet". The picker is then opened from
        // onRequestPermissionsResult, not by the caller.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Runtime permission requests exist from Marshmallow on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request the permission.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_EXTERNAL_READ_PERMISSION);
            }
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * Callback for the result from requesting permissions. Opens the image
     * picker if reading external storage was granted, otherwise tells the user
     * that the permission is needed.
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        switch (requestCode) {
            case REQUEST_EXTERNAL_READ_PERMISSION: {
                // An empty result array means the request was interrupted, and it is treated the
                // same as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Crop.pickImage(getActivity(), TeamConfigFragment.this);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.permission_read_external), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Starts the crop library's activity that makes it easier for user's
     * to specify which portion of an image they want to keep.
     */
    public void startCropIntent(Uri source, Uri dest) {
        // The crop is forced square and scaled down to at most 200 by 200 pixels.
        Crop.of(source, dest).asSquare().withMaxSize(TEAM_IMAGE_SIZE, TEAM_IMAGE_SIZE).start(getActivity(), this);
    }

    /**
     * Implemented by the host activity, which receives the id of the team whose members should be
     * listed.
     */
    public interface MemberListOpenListener {
        void openMemberList(long teamId);
    }
}
