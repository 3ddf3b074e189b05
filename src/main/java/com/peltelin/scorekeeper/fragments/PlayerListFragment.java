/*
 * Plugs a layout and a player adapter into AbstractMultiSelectListFragment through its two hooks.
 */
package com.peltelin.scorekeeper.fragments;

import android.support.v7.widget.RecyclerView;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.adapters.AbstractAnimatedImageCheckAdapter;
import com.peltelin.scorekeeper.adapters.PlayerRecyclerViewAdapter;

public class PlayerListFragment extends AbstractMultiSelectListFragment {

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.frg_player_list;
	}

	@Override
	protected RecyclerView.Adapter newAdapter(AbstractAnimatedImageCheckAdapter.SelectMode selectMode) {
		// Passes itself to the adapter along with the requested selection mode.
		return new PlayerRecyclerViewAdapter(getActivity(), this, selectMode);
	}
}
