package com.peltelin.scorekeeper.adapters;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.models.Participant;
import com.peltelin.scorekeeper.utilities.StaticUtils;

import java.util.ArrayList;

/**
 * Adapter responsible for creating and managing a drag and drop compatible list of all available
 * players.
 */
public class ReorderParticipantsAdapter extends RecyclerView.Adapter<ReorderParticipantsAdapter.ViewHolder> {
    /**
     * The list is kept as passed in, not copied, so the moves made in onMove reorder the caller's
     * list directly.
     */
    private final ArrayList<Participant> participantList;
    private final OnStartDragListener dragListener;

    /**
     * Constructs a new Player adapter instance.
     *
     * @param dragListener   A listener which is called when a player is requested to be dragged.
     * @param participantList A list of all participants.
     */
    public ReorderParticipantsAdapter(OnStartDragListener dragListener,
                                      ArrayList<Participant> participantList) {
        this.participantList = participantList;
        this.dragListener = dragListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frg_game_tweak_listitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Participant participant = participantList.get(position);

        if (participant.getImage() != null) {
            holder.image.setImageBitmap(StaticUtils.getRoundedBitmap(BitmapFactory.decodeFile(participant.getImage()), 100));
        } else {
            holder.image.setImageResource(R.drawable.circle_account);
        }

        holder.name.setText(participant.getName());

        // Attach a touch listener to start dragging.
        holder.handle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN starts a drag. Returning true claims the gesture for the
                // handle. Every other event returns false and is left to other handlers.
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragListener.startDrag(holder);
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return participantList.size();
    }

    /**
     * Small listener interface to indicate when a drag is initiated.
     */
    public interface OnStartDragListener {
        /**
         * Notifies that a drag is started by the handle drawable.
         *
         * @param viewHolder The player view holder that initiated the drag.
         */
        void startDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Holds the row's image, name and drag handle, looked up once when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final ImageView image;
        public final TextView name;
        public final ImageView handle;

        public ViewHolder(View view) {
            super(view);

            this.view = view;
            this.image = (ImageView) view.findViewById(R.id.image);
            this.name = (TextView) view.findViewById(R.id.name);
            this.handle = (ImageView) view.findViewById(R.id.handle);
        }
    }

    /**
     * Custom implementation of a {@link android.support.v7.widget.helper.ItemTouchHelper}
     * callback that moves participants in the list when they are dragged.
     */
    public class TouchHelperCallback extends ItemTouchHelper.SimpleCallback {
        public TouchHelperCallback(int dragDirs, int swipeDirs) {
            super(dragDirs, swipeDirs);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // Removing first and then inserting at the target index gives the right order in both
            // directions. For example, moving from 1 to 3 in [A,B,C,D] gives [A,C,D] after the
            // remove and [A,C,D,B] after the insert.
            Participant participant = participantList.remove(fromPosition);
            participantList.add(toPosition, participant);
            // Reports a move rather than a full change, so the row animates into its new slot
            // instead of every row being rebound.
            notifyItemMoved(fromPosition, toPosition);

            return true;
        }

        /**
         * Swipes leave the list unchanged.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }
}
