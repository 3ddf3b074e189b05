/*
 * Lists every stored Player, most recently active first with names breaking ties, and wires
 * selection through an AbstractMultiSelectListFragment using the check-flip animation of its base
 * adapter. Players are loaded once in the constructor, so the list does not follow later database
 * changes. Each bind fills in the name, date and avatar, restores the row's selection look without
 * animation, and attaches click handlers chosen by the SelectMode. Every toggle asks the fragment
 * to flip the selection and then animates to whatever state the fragment reports.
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
import com.peltelin.scorekeeper.models.Player;
import com.peltelin.scorekeeper.models.PlayerDao;
import com.peltelin.scorekeeper.utilities.StaticUtils;

import java.text.DateFormat;
import java.util.List;

/**
 * Displays all stored {@link Player}s, most recently active first, in a {@link android.support.v7.widget.RecyclerView}
 * <p/>
 */
public class PlayerRecyclerViewAdapter extends AbstractAnimatedImageCheckAdapter {

    private final AbstractMultiSelectListFragment mFragment;
    private PlayerDao playerDao;
    private final List<Player> mPlayerList;

    public PlayerRecyclerViewAdapter(Activity activity, AbstractMultiSelectListFragment listFragment, SelectMode mode) {
        super(activity, mode);
        playerDao = ((Scorekeeper) activity.getApplication()).getDaoSession().getPlayerDao();
        // The two orderings chain. Players are sorted by LastActivity descending, and only players
        // with equal LastActivity fall back to ascending name, so two players active at the same
        // moment appear alphabetically.
        mPlayerList = playerDao
                .queryBuilder()
                .orderDesc(PlayerDao.Properties.LastActivity)
                .orderAsc(PlayerDao.Properties.Name)
                .list();
        mFragment = listFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_list_item, parent, false);

        TextView message = (TextView) view.findViewById(R.id.message);
        // Shown only when the query returned no players; the base adapter then reports a single
        // placeholder row.
        message.setText(mFragment.getString(R.string.players_missing));

        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frg_player_listitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindNonEmptyViewHolder(RecyclerView.ViewHolder abstractHolder, int position, final SelectMode mode) {
        final ViewHolder holder = (ViewHolder) abstractHolder;
        final Player p = mPlayerList.get(position);

        holder.name.setText(p.getName());
        // Formatted with the default locale's date style, so only the date part of LastActivity is
        // shown, without the time.
        holder.lastActivity.setText(DateFormat.getDateInstance().format(p.getLastActivity()));
        // A stored image path is decoded from file and passed through
        // StaticUtils.getRoundedBitmap. A player without one gets the circle_account drawable,
        // which also replaces any bitmap left over from a recycled row.
        if (p.getImage() != null) {
            holder.imageView.setImageBitmap(StaticUtils.getRoundedBitmap(BitmapFactory.decodeFile(p.getImage()), 200));
        } else {
            holder.imageView.setImageResource(R.drawable.circle_account);
        }
        // Applied instantly rather than animated, so a rebound recycled row cannot show another
        // player's selection or leftover flip rotation.
        setViewBackground(holder, mFragment.isEntitySelected(p.getId()));

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In MODE_NO_CLICK a plain click becomes a selection toggle; otherwise the
                // player's id goes to the fragment's clickEntity.
                if (mode != SelectMode.MODE_NO_CLICK) {
                    mFragment.clickEntity(p.getId());
                } else {
                    toggleEntity(holder, p.getId());
                }
            }
        });

        if (mode != SelectMode.MODE_NO_MULTISELECT) {
            holder.view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // These are the same toggle-then-animate steps as toggleEntity; returning true
                    // consumes the long click so it does not also count as a plain click.
                    mFragment.toggleSelectedEntity(p.getId());
                    animateViewBackground(holder, mFragment.isEntitySelected(p.getId()));
                    return true;
                }
            });


            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragment.toggleSelectedEntity(p.getId());
                    animateViewBackground(holder, mFragment.isEntitySelected(p.getId()));
                }
            });
        }
    }

    @Override
    public int getDatasetSize() {
        return mPlayerList.size();
    }

    /**
     * Toggles the entity's selection state and calls appropriate view functions
     * @param entityId Entity to toggle
     */
    private void toggleEntity(final ViewHolder holder, long entityId) {
        // Toggling first means isEntitySelected reports the new state, which picks the flip
        // direction: true flips the check mark in, and false flips the image back.
        mFragment.toggleSelectedEntity(entityId);
        animateViewBackground(holder, mFragment.isEntitySelected(entityId));
    }

    public class ViewHolder extends AbstractAnimatedImageCheckAdapter.ViewHolder {
        public final View view;
        public final ImageView imageView;
        public final ImageView checkMark;
        public final TextView name;
        public final TextView lastActivity;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            imageView = (ImageView) view.findViewById(R.id.image);
            checkMark = (ImageView) view.findViewById(R.id.checkMark);
            name = (TextView) view.findViewById(R.id.name);
            lastActivity = (TextView) view.findViewById(R.id.lastActivity);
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
            return super.toString() + " '" + name.getText() + "'";
        }
    }
}
