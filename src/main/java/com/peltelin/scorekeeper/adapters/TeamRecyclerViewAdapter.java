/*
 * Lists every stored team as a selectable row, with its name, last-activity date, member count and
 * picture. The constructor loads the teams once through the application's DAO session, newest
 * activity first. Each bind reads from that list and wires click handlers. Selection state lives
 * in the fragment: handlers toggle it there, then read it back to set or animate the row
 * background and check mark. The base class asks for an empty-state holder that shows a "no teams"
 * message.
 */
package com.peltelin.scorekeeper.adapters;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.fragments.AbstractMultiSelectListFragment;
import com.peltelin.scorekeeper.models.Team;
import com.peltelin.scorekeeper.models.TeamDao;
import com.peltelin.scorekeeper.models.TeamMemberDao;
import com.peltelin.scorekeeper.utilities.StaticUtils;

import java.text.DateFormat;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} for displaying team summary info
 */
public class TeamRecyclerViewAdapter extends AbstractAnimatedImageCheckAdapter {

	/**
	 * Final and filled only in the constructor, so rows show the database as it was when this
	 * adapter was built.
	 */
	private final List<Team> mTeamList;
	/**
	 * Holds the selection state and handles clicks; its isEntitySelected result decides how each
	 * row background is drawn.
	 */
	private final AbstractMultiSelectListFragment mFragment;

	private Activity mActivity;
	private TeamDao teamDao;
	private TeamMemberDao teamMemberDao;

	public TeamRecyclerViewAdapter(Activity activity, AbstractMultiSelectListFragment fragment, SelectMode mode) {
		super(activity, mode);

		Scorekeeper app = ((Scorekeeper)activity.getApplication());
		teamDao = app.getDaoSession().getTeamDao();
		teamMemberDao = app.getDaoSession().getTeamMemberDao();
		// Most recent activity comes first, and ties are broken alphabetically; for example, two
		// teams last active the same day appear as "Alpha" then "Bravo".
		mTeamList = teamDao.queryBuilder()
				.orderDesc(TeamDao.Properties.LastActivity)
				.orderAsc(TeamDao.Properties.Name)
				.list();
		mFragment = fragment;

		mActivity = activity;
	}

	@Override
	public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_list_item, parent, false);
		TextView message = (TextView)view.findViewById(R.id.message);
		message.setText(mFragment.getString(R.string.teams_missing));
		return new RecyclerView.ViewHolder(view) {};
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {

		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frg_team_listitem, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindNonEmptyViewHolder(RecyclerView.ViewHolder abstractHolder, int position, final SelectMode mode) {
		final ViewHolder holder = (ViewHolder)abstractHolder;

		// The position indexes this list directly, which is valid because getDatasetSize reports
		// this list's size.
		final Team t = mTeamList.get(position);

		// Show team name
		holder.name.setText(t.getName());

		// Show last activity date
		holder.lastActivity.setText(DateFormat.getDateInstance().format(t.getLastActivity()));

		// Show team members string
		long count = t.getMemberCount(teamMemberDao);
		String countString;
		// Picks the member label: 0 gives the "missing" string, 1 gives "1 " plus the singular
		// word, and 3 gives "3 " plus the plural word.
		if (count == 0)
			countString = mActivity.getString(R.string.team_members_missing);
		else if (count == 1)
			countString = "1 " + mActivity.getString(R.string.team_member);
		else
			countString = Long.toString(count) + " " + mActivity.getString(R.string.team_members);
		holder.teamMembers.setText(countString);

		// Set imageView's drawable and scale to make sure it is the right size
		if (t.getImage()!=null) {
			// The image field holds a file path that is decoded and rounded at size 200 on every
			// bind; a null path falls back to the default team circle.
			holder.imageView.setImageBitmap(StaticUtils.getRoundedBitmap(BitmapFactory.decodeFile(t.getImage()), 200));
		} else {
			holder.imageView.setImageResource(R.drawable.circle_team);
		}

		// Set the right background color and check mark state
		setViewBackground(holder, mFragment.isEntitySelected(t.getId()));

		// Listeners are set again on every bind because holders are recycled; each one captures
		// this bind's team and holder.
		holder.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFragment != null) {
					// In every mode except MODE_NO_CLICK a tap goes to the fragment; in
					// MODE_NO_CLICK a tap toggles selection instead.
					if (mode != SelectMode.MODE_NO_CLICK)
						mFragment.clickEntity(t.getId());
					else
						toggleEntity(holder, t.getId());
				}
			}
		});

		// Long-press selection and tapping the image to select are wired only when multiselect is
		// allowed.
		if (mode != SelectMode.MODE_NO_MULTISELECT) {
			holder.view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Return whether the listener consumed the long click
					if (mFragment != null) {
						// The toggle must happen before isEntitySelected is read, so the animation
						// targets the new state rather than the old one.
						mFragment.toggleSelectedEntity(t.getId());
						animateViewBackground(holder, mFragment.isEntitySelected(t.getId()));
						return true;
					} else {
						return false;
					}
				}
			});

			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mFragment != null) {
						mFragment.toggleSelectedEntity(t.getId());
						animateViewBackground(holder, mFragment.isEntitySelected(t.getId()));
					}
				}
			});
		}
	}

	@Override
	public int getDatasetSize() {
		return mTeamList.size();
	}

	/**
	 * Same toggle-then-animate order as the long-click path, used for taps in MODE_NO_CLICK.
	 */
	private void toggleEntity(ViewHolder holder, long teamId) {
		mFragment.toggleSelectedEntity(teamId);
		animateViewBackground(holder, mFragment.isEntitySelected(teamId));
	}

	/**
	 * Gives the base class the background, image and check-mark views it animates during
	 * selection.
	 */
	public class ViewHolder extends AbstractAnimatedImageCheckAdapter.ViewHolder {

		public final View view;
		public final ImageView imageView;
		public final ImageView checkMark;
		public final TextView name;
		public final TextView lastActivity;
		public final TextView teamMembers;

		public ViewHolder(View view) {
			super(view);

			this.view = view;
			imageView = (ImageView) view.findViewById(R.id.image);
			checkMark = (ImageView) view.findViewById(R.id.checkMark);
			name = (TextView) view.findViewById(R.id.name);
			lastActivity = (TextView) view.findViewById(R.id.lastActivity);
			teamMembers = (TextView) view.findViewById(R.id.teamMembers);
		}

		/**
		 * The whole row is the background view, so the selection color fills the entire item.
		 */
		@Override
		protected View getBackgroundView() {
			return view;
		}

		@Override
		protected ImageView getImageView() {
			return imageView;
		}

		@Override
		protected ImageView getCheckMarkView() {
			return checkMark;
		}

		@Override
		public String toString() {
			return super.toString() + " '" + name.getText() + "'";
		}
	}
}
