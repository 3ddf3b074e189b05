/*
 * Fills in the two hooks of AbstractMultiSelectListFragment for teams: the layout resource to
 * inflate and a TeamRecyclerViewAdapter built for the requested select mode.
 */
package com.peltelin.scorekeeper.fragments;

import android.support.v7.widget.RecyclerView;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.adapters.AbstractAnimatedImageCheckAdapter;
import com.peltelin.scorekeeper.adapters.TeamRecyclerViewAdapter;

/**
 * Fragment which shows a list of teams.
 */
public class TeamListFragment extends AbstractMultiSelectListFragment {
    @Override
    protected int getFragmentLayoutResource() {
        return R.layout.frg_team_list;
    }

    @Override
    protected RecyclerView.Adapter newAdapter(AbstractAnimatedImageCheckAdapter.SelectMode selectMode) {
        // Passes this fragment as the adapter's second argument, alongside the select mode.
        return new TeamRecyclerViewAdapter(getActivity(), this, selectMode);
    }
}
