/*
 * Keeps the multi-select state for a RecyclerView list: a map from entity ID to a selected flag,
 * plus a running count of the true entries. onActivityCreated builds this state, either from the
 * saved instance bundle or from the ID array stored by setInitialSelected. onStart then gives the
 * view a fresh adapter from the subclass's newAdapter. Selection toggles and item clicks are
 * reported to the hosting Activity, which must implement OnListFragmentInteractionListener or
 * onAttach throws. Subclasses supply the layout, whose root must be a RecyclerView, and the
 * adapter, which reads the state back through isEntitySelected.
 */
package com.peltelin.scorekeeper.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltelin.scorekeeper.adapters.AbstractAnimatedImageCheckAdapter;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractMultiSelectListFragment extends Fragment {
	private static final String SELECTED_ITEMS_ARRAY_ARGS_KEY = "selectedItemsArray";
	private static final String SELECTED_COUNT_BUNDLE_KEY = "selectedItemCount";
	private static final String SELECTED_ITEMS_BUNDLE_KEY = "selectedItems";

	private OnListFragmentInteractionListener mListener;
	private RecyclerView mView;
	/**
	 * Deselecting stores false rather than removing the key, so the map can hold false entries;
	 * only true entries are counted in selectedItemCount.
	 */
	private HashMap<Long, Boolean> selectedItems;
	/**
	 * Number of true entries in selectedItems; getSelectedItemIDs sizes its result array from it.
	 */
	private int selectedItemCount;

	/**
	 * Read only when an adapter is built, so setSelectMode takes effect at the next onStart or
	 * refreshDataset.
	 */
	private AbstractAnimatedImageCheckAdapter.SelectMode mode = AbstractAnimatedImageCheckAdapter.SelectMode.MODE_STANDARD_MULTISELECT;

	/**
	 * Fragment Lifecycle Methods
	 */

	/**
	 * Sets the set of IDs that should be marked as initially selected. This method should be called before the fragment is created.
	 * @param selectedItemIDs Array of entity IDs that will be checked immediately.
	 */
	public void setInitialSelected(long[] selectedItemIDs) {
		// Replaces any earlier arguments. onActivityCreated reads this array only when there is no
		// saved instance state.
		Bundle b = new Bundle();
		b.putLongArray(SELECTED_ITEMS_ARRAY_ARGS_KEY, selectedItemIDs);
		setArguments(b);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// mListener is already set, because onAttach runs before onActivityCreated, so the
			// host is told the restored count at once.
			selectedItems = (HashMap<Long, Boolean>) savedInstanceState.getSerializable(SELECTED_ITEMS_BUNDLE_KEY);
			selectedItemCount = savedInstanceState.getInt(SELECTED_COUNT_BUNDLE_KEY);
			mListener.onSelectionToggle(this, selectedItemCount);
		}
		else {
			selectedItems = new HashMap<>();
			selectedItemCount = 0;
			if (getArguments() != null) {
				for (long id : getArguments().getLongArray(SELECTED_ITEMS_ARRAY_ARGS_KEY)) {
					selectedItems.put(id, true);
					selectedItemCount++;
				}
			}
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		if (context instanceof OnListFragmentInteractionListener) {
			mListener = (OnListFragmentInteractionListener) context;
		}
		else {
			throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast requires the subclass's layout root to be a RecyclerView.
		RecyclerView view = (RecyclerView) inflater.inflate(getFragmentLayoutResource(), container, false);

		view.setLayoutManager(new LinearLayoutManager(view.getContext()));
		view.addItemDecoration(new DividerItemDecoration(view.getContext(), LinearLayoutManager.VERTICAL));
		mView = view;
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new adapter on every start picks up the current mode and selection state.
		mView.setAdapter(newAdapter(mode));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(SELECTED_ITEMS_BUNDLE_KEY, selectedItems);
		outState.putInt(SELECTED_COUNT_BUNDLE_KEY, selectedItemCount);
	}

	@Override
	public void onDetach() {
		mListener = null;
		super.onDetach();
	}

	/**
	 * Shared Methods and Interfaces
	 */

	protected abstract RecyclerView.Adapter newAdapter(AbstractAnimatedImageCheckAdapter.SelectMode mode);

	protected abstract int getFragmentLayoutResource();

	// Notify the adapter that the selection changed
	public void notifySelectionChange() {
		// Rebinds every row so each one re-reads isEntitySelected.
		mView.getAdapter().notifyDataSetChanged();
	}

	// Refresh data with new adapter
	public void refreshDataset() {
		// Selection is reset before the new adapter is built, and the listener is not told of the
		// new count here.
		selectedItems.clear();
		selectedItemCount = 0;
		mView.setAdapter(newAdapter(mode));
	}

	public void setSelectMode(AbstractAnimatedImageCheckAdapter.SelectMode mode) {
		this.mode = mode;
	}

	// Clear selected entities, if there is any
	public void clearSelectedEntities() {
		// When the count is zero the map is left as is, even if it still holds false entries.
		if (selectedItemCount != 0) {
			selectedItems.clear();
			selectedItemCount = 0;
			notifySelectionChange();
		}
	}

	public int getSelectedItemCount() {
		return selectedItemCount;
	}

	public long[] getSelectedItemIDs() {
		// The loop skips false entries and stops once the array is full. For example, {3:true,
		// 7:false, 9:true} with count 2 returns 3 and 9, in HashMap iteration order.
		long[] toReturn = new long[selectedItemCount];
		int i = 0;
		for (Map.Entry<Long, Boolean> entry : selectedItems.entrySet()) {
			if (!entry.getValue()) {
				continue;
			}
			toReturn[i] = entry.getKey();
			++i;
			if (i == selectedItemCount) {
				break;
			}
		}
		return toReturn;
	}

	public void clickEntity(final long entityId) {
		mListener.onItemClicked(this, entityId);
	}

	public void toggleSelectedEntity(final long entityId) {
		// Toggling ID 4 twice leaves {4:false} and brings the count back to its earlier value.
		if (!isEntitySelected(entityId)) {
			selectedItems.put(entityId, true);
			selectedItemCount++;
		}
		else {
			selectedItems.put(entityId, false);
			selectedItemCount--;
		}
		// The adapter is not refreshed here; callers use notifySelectionChange for that.
		mListener.onSelectionToggle(this, selectedItemCount);
	}

	public boolean isEntitySelected(final long entityId) {
		Boolean selected = selectedItems.get(entityId);
		// Unknown IDs and false entries both read as unselected, and the null check avoids
		// unboxing a missing value.
		return selected != null && selected;
	}

	/**
	 * onItemClicked comes from clickEntity, while onSelectionToggle follows each toggle and each
	 * state restore.
	 */
	public interface OnListFragmentInteractionListener {
		void onItemClicked(AbstractMultiSelectListFragment fragment, final long entityId);

		void onSelectionToggle(AbstractMultiSelectListFragment fragment, int selectedItems);
	}
}
