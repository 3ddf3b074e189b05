/*
 * Lists every stored GameType sorted by title on top of the check-flip adapter, and routes taps to
 * an AbstractMultiSelectListFragment that owns the selection. The list is queried once in the
 * constructor, so later database changes appear only in a new adapter. Each bind first applies the
 * item's selection without animation. It then wires click, long-click and icon-click handlers
 * according to the SelectMode. Toggles go through the fragment first and then animate to the state
 * the fragment reports.
 */
package com.peltelin.scorekeeper.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;
import com.peltelin.scorekeeper.fragments.AbstractMultiSelectListFragment;
import com.peltelin.scorekeeper.models.GameType;
import com.peltelin.scorekeeper.models.GameTypeDao;

import java.util.List;

/**
 * Displays all stored {@link GameType}s, ordered by title, in a {@link android.support.v7.widget.RecyclerView}
 * <p/>
 */
public class GameTypeRecyclerViewAdapter extends AbstractAnimatedImageCheckAdapter {
    private final AbstractMultiSelectListFragment mFragment;
    private final List<GameType> gameTypes;

    public GameTypeRecyclerViewAdapter(Activity activity, AbstractMultiSelectListFragment fragment, SelectMode mode) {
        super(activity, mode);
        GameTypeDao gtDao = ((Scorekeeper) activity.getApplication()).getDaoSession().getGameTypeDao();
        // Ascending title order fixes positions, and a position passed to bind indexes straight
        // into this list.
        gameTypes = gtDao.queryBuilder().orderAsc(GameTypeDao.Properties.Title).list();
        mFragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_list_item, parent, false);

        TextView message = (TextView) view.findViewById(R.id.message);
        // Shown as the single placeholder row when no game types are stored.
        message.setText(mFragment.getString(R.string.gametypes_missing));

        // The empty row is never bound, so an anonymous holder is enough.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frg_gametype_listitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindNonEmptyViewHolder(RecyclerView.ViewHolder abstractHolder, int position, final SelectMode mode) {
        final ViewHolder holder = (ViewHolder) abstractHolder;
        // The position is within the list because the base adapter only calls this when at least
        // one game type exists.
        final GameType gc = gameTypes.get(position);

        holder.title.setText(gc.getTitle());
        holder.summary.setText(gc.getSummary());
        // The selection is set without animation so that a recycled row shows this game type's
        // state rather than the previous one's.
        setViewBackground(holder, mFragment.isEntitySelected(gc.getId()));

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragment != null) {
                    // In MODE_NO_CLICK a plain click toggles selection like a long click; in the
                    // other modes the id goes to the fragment's clickEntity.
                    if (mode != SelectMode.MODE_NO_CLICK) {
                        mFragment.clickEntity(gc.getId());
                    } else {
                        toggleEntity(holder, gc.getId());
                    }
                }
            }
        });

        // Long click and icon click toggle selection only when multiselect is allowed; in
        // MODE_NO_MULTISELECT neither listener is set.
        if (mode != SelectMode.MODE_NO_MULTISELECT) {
            holder.view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean retval = false;
                    if (mFragment != null) {
                        toggleEntity(holder, gc.getId());
                        retval = true;
                    }
                    return retval;
                }
            });


            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFragment != null) {
                        toggleEntity(holder, gc.getId());
                    }

                }
            });
        }
    }

    @Override
    public int getDatasetSize() {
        return gameTypes.size();
    }

    /**
     * Toggles the entity's selection state and calls appropriate view functions
     * @param entityId Entity to toggle
     */
    private void toggleEntity(final ViewHolder holder, long entityId) {
        // The toggle must come before the query so the animation runs toward the new state. For
        // example, when an unselected item becomes selected, isEntitySelected returns true, and
        // the image flips out while the check mark flips in.
        mFragment.toggleSelectedEntity(entityId);
        animateViewBackground(holder, mFragment.isEntitySelected(entityId));
    }

    public class ViewHolder extends AbstractAnimatedImageCheckAdapter.ViewHolder {
        public final View view;
        public final ImageView imageView;
        public final ImageView checkMark;
        public final TextView title;
        public final TextView summary;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            imageView = (ImageView) view.findViewById(R.id.image);
            checkMark = (ImageView) view.findViewById(R.id.checkMark);
            title = (TextView) view.findViewById(R.id.title);
            summary = (TextView) view.findViewById(R.id.summary);
        }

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
            return super.toString() + " '" + title.getText() + "'";
        }
    }
}
