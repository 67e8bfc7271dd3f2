package com.galnofen.vikastravels.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.activity.DroppingBoardingSelectionActivity;
import com.galnofen.vikastravels.activity.SeatArrangementActivity;
import com.galnofen.vikastravels.adapter.BoardingPointAdapter;
import com.galnofen.vikastravels.more.BoardingPoint;
import com.galnofen.vikastravels.preferences.ReturnTripPreferences;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.preferences.TripPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The boarding tab: the trip's boarding points. Choosing one saves it in the store of the leg,
 * shows it in the tab's subtitle and moves to the dropping tab.
 */
public class BoardingFragment extends Fragment implements BoardingPointAdapter.BoardingPointListener {

    private final List<BoardingPoint> points = new ArrayList<>();
    private BoardingPointAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_points, container, false);
        points.clear();
        for (BoardingPoint point : SeatArrangementActivity.pickupPoints) {
            if ("P".equals(point.getPickupDrop())) {
                points.add(point);
            }
        }
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recycler_points);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BoardingPointAdapter(getActivity(), points, this);
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onPointSelected(BoardingPoint point, int position) {
        for (BoardingPoint each : points) {
            each.setSelectedFlag(0);
        }
        point.setSelectedFlag(1);
        adapter.notifyDataSetChanged();
        String label = point.getTime() + " @ " + point.getPickupName();
        if (new SessionManager(getActivity()).getIsReturnTrip() == 2) {
            new ReturnTripPreferences(getActivity()).savePickup(label, Integer.parseInt(point.getPickUpId()),
                    point.getPickupName(), point.getTime());
        } else {
            new TripPreferences(getActivity()).savePickup(label, Integer.parseInt(point.getPickUpId()),
                    point.getPickupName(), point.getTime());
        }
        DroppingBoardingSelectionActivity.boardingSubtitle.setText(point.getPickupName());
        DroppingBoardingSelectionActivity.selectTab(1);
    }
}
