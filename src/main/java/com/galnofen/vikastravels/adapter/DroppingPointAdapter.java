/*
 * Shows dropping points in a RecyclerView, using the same item layout and BoardingPoint model as
 * the boarding list. Each row shows a radio button, name, landmark and time. onCreateViewHolder
 * and onBindViewHolder only delegate to inflateHolder and bindHolder. A tap on the row or on its
 * radio button calls onPointSelected with the point and its bound position. Checked states are
 * only read from the points and are never changed by the adapter.
 */
package com.galnofen.vikastravels.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.more.BoardingPoint;

import java.util.List;

public class DroppingPointAdapter extends RecyclerView.Adapter<DroppingPointAdapter.DroppingViewHolder> {
    /**
     * The list is held by reference, so the count and the bound rows follow its contents at bind
     * time.
     */
    private List<BoardingPoint> droppingPoints;
    private DroppingPointListener listener;
    Context context;

    public DroppingPointAdapter(Context context, List<BoardingPoint> droppingPoints, DroppingPointListener listener) {
        this.context = context;
        this.droppingPoints = droppingPoints;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return droppingPoints.size();
    }

    @Override
    public DroppingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DroppingViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public DroppingViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dropping_boarding, parent, false);
        return new DroppingViewHolder(view);
    }


    public void bindHolder(final DroppingViewHolder holder, int position) {
        BoardingPoint point = droppingPoints.get(position);
        // The item click is rebound on every bind, so a recycled holder reports the point and
        // position it currently shows.
        holder.bindClick(droppingPoints.get(position), listener, position);
        holder.pickupNameView.setText(point.getPickupName());
        holder.landmarkView.setText(point.getLandmark());
        holder.timeView.setText(point.getTime());
        // Only a checked state of 1 checks the radio button; every other value leaves it
        // unchecked.
        holder.radioButton.setChecked(point.getCheckedState() != 0 && point.getCheckedState() == 1);
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The radio tap is forwarded to the row click, so the listener sees one selection
                // event whichever of the two is tapped.
                holder.itemView.performClick();
            }
        });
    }

    /**
     * The listener gets the tapped point and the position captured when the row was bound.
     */
    public interface DroppingPointListener {
        void onPointSelected(BoardingPoint point, int position);
    }

    public static class DroppingViewHolder extends RecyclerView.ViewHolder {

        private RadioButton radioButton;
        private TextView pickupNameView;
        private TextView landmarkView;
        private TextView timeView;

        DroppingViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.radio_button);
            pickupNameView = (TextView) itemView.findViewById(R.id.txt_pickup_name);
            landmarkView = (TextView) itemView.findViewById(R.id.txt_landmark);
            timeView = (TextView) itemView.findViewById(R.id.time_txt);
        }

        void bindClick(final BoardingPoint point, final DroppingPointListener listener, final int position) {
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPointSelected(point, position);
                }
            });
        }
    }
}
