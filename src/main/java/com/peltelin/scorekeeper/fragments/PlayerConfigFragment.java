/*
 * Lets the user edit one stored player through a preference screen: rename it, replace its
 * picture, view its record and delete it. onCreate loads the player by an id from the fragment
 * arguments or, failing that, from the activity intent, then binds the preferences. Edits change
 * the in-memory player, and onPause saves them. A new picture passes through a chain of results:
 * camera capture or file pick, then a square crop, and only a successful crop replaces the stored
 * image path. newImage carries the target file across these steps and across recreation of the
 * fragment.
 */
package com.peltelin.scorekeeper.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.models.ModelUtils;
import com.peltelin.scorekeeper.models.Player;
import com.peltelin.scorekeeper.models.PlayerDao;
import com.peltelin.scorekeeper.preferences.SelectImagePreference;
import com.peltelin.scorekeeper.utilities.StaticUtils;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.DateFormat;

/**
 * Defines the preferences for a player (editable).
 * Preferences are bound to a Player loaded from an id passed as a fragment argument
 * or from the calling activity.
 */

public class PlayerConfigFragment extends PreferenceFragment {

	/**
	 * Request codes that tell this fragment's own results apart in onActivityResult and
	 * onRequestPermissionsResult; the crop library's pick and crop steps use its own codes.
	 */
	private static final int REQUEST_IMG_CAPTURE = 1;
	/**
	 * Largest width and height in pixels allowed for the cropped square picture.
	 */
	private static final int PLAYER_IMAGE_SIZE = 200;
	private static final int REQUEST_EXTERNAL_READ_PERMISSION = 2;
	private Player player;
	private PlayerDao playerDao;
	private ModelUtils modelUtils;
	/**
	 * File that the camera or crop writes to. It is set when a capture or pick starts, cleared
	 * when a capture is cancelled or a crop ends, and saved in onSaveInstanceState.
	 */
	private Uri newImage;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param playerId id of player to load
	 * @return A new instance of fragment PlayerConfigFragment.
	 */
	public static PlayerConfigFragment newInstance(long playerId) {
		PlayerConfigFragment fragment = new PlayerConfigFragment();
		Bundle args = new Bundle();
		// Read back in onCreate, where an argument takes priority over the intent extra.
		args.putLong("playerId", playerId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework recreates fragments through this public no-argument constructor, so the player
	 * id must go through newInstance.
	 */
	public PlayerConfigFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A capture or crop may still be pending when the screen is recreated.
		if (savedInstanceState != null) newImage = savedInstanceState.getParcelable("newImage");
		Scorekeeper app = (Scorekeeper) getActivity().getApplication();
		playerDao = app.getDaoSession().getPlayerDao();
		modelUtils = new ModelUtils(getActivity(), app.getDaoSession());
		long playerId;
		// If ID is passed as a fragment argument
		if(getArguments() != null) {
			playerId = getArguments().getLong("playerId");
		// Else read it from the calling activity's intent
		} else {
			playerId = getActivity().getIntent().getLongExtra("id", -1);
		}

		player = playerDao.load(playerId);
		addPreferencesFromResource(R.xml.preferences_player);
		bindPrefsWithPlayer();
		setHasOptionsMenu(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("newImage", newImage);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.delete_actions, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.delete) {
			DialogConfirmDeleteFragment confirm = DialogConfirmDeleteFragment.newInstance(player.getName());
			confirm.setListener(new DialogConfirmDeleteFragment.ConfirmDeleteListener() {
				@Override
				public void deleteConfirmed() {
					modelUtils.deletePlayer(player);
					// Cleared so that onPause does not write the deleted player back.
					player = null;
					NavUtils.navigateUpFromSameTask(getActivity());
				}
			});
			confirm.show(getFragmentManager(), "DialogConfirmDeleteFragment");
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		if(player != null) {
			playerDao.update(player);
		}
		super.onPause();
	}

	public void bindPrefsWithPlayer() {
		EditTextPreference playerNamePref = (EditTextPreference) findPreference("name");
		StaticUtils.loadPrefsHelper(playerNamePref, player.getName());
		playerNamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String stringVal = newValue.toString().trim();

				//Require non-empty string
				boolean valid;
				if(stringVal.length()==0) {
					valid = false;
				} else {
					player.setName(stringVal);
					preference.setSummary(stringVal);
					valid = true;
				}
				return(valid);
			}
		});
		final SelectImagePreference playerImage = (SelectImagePreference) findPreference("image");
		if(player.getImage() != null)
			playerImage.setImage(BitmapFactory.decodeFile(player.getImage()));
		playerImage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String stringVal = newValue.toString();

				// The index of the chosen entry selects the source: 0 starts the camera, and any
				// other index opens the file picker.
				int selection = playerImage.findIndexOfValue(stringVal);
				//Camera
				if(selection == 0) {
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes its full-size output to this file, which later serves as
					// both the crop source and the crop target.
					newImage = Uri.fromFile(StaticUtils.getOutputImageFile(getActivity()));
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, newImage);
					// The capture starts only when some app can handle it; otherwise nothing
					// happens and newImage stays set.
					if(takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null)
						startActivityForResult(takePictureIntent, REQUEST_IMG_CAPTURE);
				//Choose file
				} else {
					// Without permission this only sends the request, and the picker is opened
					// from onRequestPermissionsResult once access is granted.
					if(checkReadPermission())
						Crop.pickImage(getActivity(), PlayerConfigFragment.this);
				}
				return(true);
			}
		});
		// The record fields are filled for display only; no change listeners are attached, so
		// edits to them are not saved to the player.
		EditTextPreference winsPref = (EditTextPreference) findPreference("wins");
		StaticUtils.loadPrefsHelper(winsPref, player.getWins().toString());
		EditTextPreference tiesPref = (EditTextPreference) findPreference("ties");
		StaticUtils.loadPrefsHelper(tiesPref, player.getTies().toString());
		EditTextPreference lossesPref = (EditTextPreference) findPreference("losses");
		StaticUtils.loadPrefsHelper(lossesPref, player.getLosses().toString());
		EditTextPreference lastActivityPref = (EditTextPreference) findPreference("last_activity");
		// Formats the date with the device's default locale and date style.
		String formattedDate = DateFormat.getDateInstance().format(player.getLastActivity());
		StaticUtils.loadPrefsHelper(lastActivityPref, formattedDate);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			//Camera capture
			case REQUEST_IMG_CAPTURE:
				if (resultCode == Activity.RESULT_OK) {
					// The photo is cropped in place, overwriting the captured file.
					startCropIntent(newImage, newImage);
				} else {
					newImage = null;
				}
				break;
			//Crop from photo chooser
			case Crop.REQUEST_PICK:
				if(resultCode == Activity.RESULT_OK) {
					// A fresh output file is created only for the crop; the picked image stays
					// where it is.
					newImage = Uri.fromFile(StaticUtils.getOutputImageFile(getActivity()));
					startCropIntent(data.getData(), newImage);
				}
				break;
			//Crop complete
			case Crop.REQUEST_CROP:
				if (resultCode == Activity.RESULT_OK) {
					// The previous picture file is removed before the path is replaced, so only
					// the newest crop is kept.
					StaticUtils.deleteFile(player.getImage());
					player.setImage(newImage.getPath());
					final SelectImagePreference playerImage = (SelectImagePreference) findPreference("image");
					playerImage.setImage(BitmapFactory.decodeFile(player.getImage()));
				} else {
					// Discard cropped file
					new File(newImage.getPath()).delete();
				}
				// Reached after either crop outcome, so no stale target survives.
				newImage = null;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns true only when read access is already granted. Otherwise it asks for access on
	 * Android 6.0 and above and returns false, leaving the next step to
	 * onRequestPermissionsResult.
	 */
	public boolean checkReadPermission() {
		boolean ready = false;
		if (ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_READ_PERMISSION);
			}
		} else {
			ready = true;
		}
		return ready;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_EXTERNAL_READ_PERMISSION:
				// An empty result array, as on an interrupted request, counts as a denial and
				// shows the toast.
				if( !(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					Toast.makeText(getActivity(), getString(R.string.permission_read_external), Toast.LENGTH_LONG).show();
				} else {
					Crop.pickImage(getActivity(), PlayerConfigFragment.this);
				}
		}
	}

	public void startCropIntent(Uri source, Uri target) {
		// The crop result comes back to this fragment as Crop.REQUEST_CROP in onActivityResult.
		Crop.of(source, target)
			.asSquare()
			.withMaxSize(PLAYER_IMAGE_SIZE, PLAYER_IMAGE_SIZE)
			.start(getActivity(), PlayerConfigFragment.this);
	}
}
