/*
 * Lets the user edit one stored game type through a preference screen and delete it. onCreate
 * loads the record by the id in the activity intent, inflates the preference XML and then binds
 * each preference. Binding shows the preference's current value and attaches a change listener
 * that validates the entry and writes it into the in-memory config. Start and end score changes
 * recompute the reversed-scoring flag and refresh its checkbox. Edits reach the database only in
 * onPause, and after a confirmed delete config is null, so that write is skipped.
 */
package com.peltelin.scorekeeper.fragments;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.activities.GameTypeActivity;
import com.peltelin.scorekeeper.models.GameType;
import com.peltelin.scorekeeper.models.GameTypeDao;
import com.peltelin.scorekeeper.models.ModelUtils;
import com.peltelin.scorekeeper.utilities.StaticUtils;

/**
 * Defines the preferences for a game type/configuration (editable).
 * Preferences are bound to a GameType loaded from an id passed from the calling activity.
 */
public class GameTypeFragment extends PreferenceFragment {
	/**
	 * The record being edited: listeners change it in memory, onPause saves it, and it is set to
	 * null once deleted.
	 */
	private GameType config;
	private GameTypeDao gtDao;
	/**
	 * Kept as a field so that updateReversedSorting, called from the score listeners, can refresh
	 * the checkbox and its summary.
	 */
	private CheckBoxPreference reversedScoring;
	private ModelUtils modelUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Scorekeeper app = (Scorekeeper) getActivity().getApplication();
		gtDao = app.getDaoSession().getGameTypeDao();
		modelUtils =  new ModelUtils(getActivity(), app.getDaoSession());
		long gameConfigId = getActivity().getIntent().getLongExtra(GameTypeActivity.INTENT_GAMETYPE_ID_KEY, -1);
		config = gtDao.load(gameConfigId);
		// The preferences must be inflated before binding, because bindPrefsWithGameType looks
		// each one up by key with findPreference.
		addPreferencesFromResource(R.xml.preferences_game);
		bindPrefsWithGameType();
		// Without this, onCreateOptionsMenu is not called and the delete action never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.delete_actions, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.delete) {
			// The dialog only asks; nothing is removed unless the user confirms and
			// deleteConfirmed runs.
			DialogConfirmDeleteFragment confirm = DialogConfirmDeleteFragment.newInstance(config.getTitle());
			confirm.setListener(new DialogConfirmDeleteFragment.ConfirmDeleteListener() {
				@Override
				public void deleteConfirmed() {
					modelUtils.deleteGameType(config);
					// Cleared so that the onPause that follows navigating up does not write the
					// deleted record back.
					config = null;
					NavUtils.navigateUpFromSameTask(getActivity());
				}
			});
			confirm.show(getFragmentManager(), "DialogConfirmDeleteFragment");
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// All edits are saved here in one update; the listeners only change the in-memory object.
		if(config != null) {
			gtDao.update(config);
		}
		super.onPause();
	}

	public void bindPrefsWithGameType() {
		EditTextPreference gameTitlePref = (EditTextPreference) findPreference("title");
		StaticUtils.loadPrefsHelper(gameTitlePref, config.getTitle());
		gameTitlePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String stringVal = newValue.toString().trim();

				//Require non-empty string
				boolean valid;
				// Returning false rejects the edit, so an entry of only spaces leaves both the
				// stored title and the summary unchanged.
				if(stringVal.length()==0) {
					valid = false;
				} else {
					config.setTitle(stringVal);
					preference.setSummary(stringVal);
					valid = true;
				}
				return(valid);
			}
		});
		EditTextPreference gameSummaryPref = (EditTextPreference) findPreference("summary");
		StaticUtils.loadPrefsHelper(gameSummaryPref, config.getSummary());
		gameSummaryPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String stringVal = newValue.toString().trim();
				config.setSummary(stringVal);
				preference.setSummary(stringVal);
				// Accept change even if empty
				return(true);
			}
		});
		EditTextPreference startingScorePref = (EditTextPreference) findPreference("starting_score");
		StaticUtils.loadPrefsHelper(startingScorePref, config.getStartingScore().toString());
		startingScorePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Integer val = StaticUtils.defaultStringToInt(newValue.toString(), 0);
				config.setStartingScore(val);
				preference.setSummary(Integer.toString(val));
				// A new start score can flip the reversed flag; for example, start 501 with end 0
				// sets it to true.
				updateReversedSorting();
				return (true);
			}
		});
		EditTextPreference rulesLinkPref = (EditTextPreference) findPreference("rules_link");
		StaticUtils.loadPrefsHelper(rulesLinkPref, config.getRulesLink(), getString(R.string.default_rules_link));
		rulesLinkPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String url = newValue.toString().trim();

				// If user didn't include http:// or https://, insert http
				if(url.length() > 0
						&& !url.substring(0, Math.min(url.length(), 7)).toLowerCase().equals("http://")
						&& !url.substring(0, Math.min(url.length(), 8)).toLowerCase().equals("https://")) {
					url = "http://" + url;
				}

				// An empty entry is stored as empty, and only the summary falls back to the
				// default text.
				config.setRulesLink(url);
				// If empty, use default text in summary
				if(url.length()==0) {
					url = getString(R.string.default_rules_link);
				}
				preference.setSummary(url);
				// Accept change (even if empty)
				return(true);
			}
		});
		EditTextPreference endingScorePref = (EditTextPreference) findPreference("ending_score");
		StaticUtils.loadPrefsHelper(endingScorePref,
				config.getEndingScore() != null ? config.getEndingScore().toString() : null,
				getString(R.string.default_ending_score));
		endingScorePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Null is passed as the second argument here, and a null result clears the ending
				// score and shows the default text in the summary.
				Integer val = StaticUtils.defaultStringToInt(newValue.toString(), null);
				config.setEndingScore(val);
				preference.setSummary(val != null ? Integer.toString(val) : getString(R.string.default_ending_score));
				updateReversedSorting();
				return (true);
			}
		});
		reversedScoring = (CheckBoxPreference) findPreference("reversed_scoring");
		reversedScoring.setChecked(config.getReversedScoring());
		reversedScoring.setSummary(config.getReversedScoring() ? getString(R.string.gametype_reversed_lower) : getString(R.string.gametype_reversed_higher));
		reversedScoring.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The value is written to config first, and the checkbox is then driven from
				// config so that the two agree.
				config.setReversedScoring((Boolean) newValue);
				reversedScoring.setChecked(config.getReversedScoring());
				reversedScoring.setSummary(config.getReversedScoring()
						? getString(R.string.gametype_reversed_lower)
						: getString(R.string.gametype_reversed_higher));
				// Don't allow caller to set the value, as it is already set above.
				return(false);
			}
		});
	}

	/**
	 * When an ending score is set, the flag is derived from the scores. A start greater than the
	 * end gives true, so 0 and 100 gives false, and equal scores also give false. With no ending
	 * score the flag keeps its value, but the checkbox and summary are still refreshed.
	 */
	private void updateReversedSorting() {
		if(config.getEndingScore() != null) {
			if(config.getStartingScore() > config.getEndingScore()) {
				config.setReversedScoring(true);
			} else {
				config.setReversedScoring(false);
			}
		}
		reversedScoring.setChecked(config.getReversedScoring());
		reversedScoring.setSummary(config.getReversedScoring() ? getString(R.string.gametype_reversed_lower) : getString(R.string.gametype_reversed_higher));
	}
}
