package com.galnofen.vikastravels.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.activity.AvailableRoutesActivity;
import com.galnofen.vikastravels.activity.DroppingBoardingSelectionActivity;
import com.galnofen.vikastravels.activity.PaymentSelectionActivityV2;
import com.galnofen.vikastravels.activity.PaymentSelectionActivityV3;
import com.galnofen.vikastravels.activity.SeatArrangementActivity;
import com.galnofen.vikastravels.adapter.DroppingPointAdapter;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.BoardingPoint;
import com.galnofen.vikastravels.preferences.ReturnTripPreferences;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.preferences.TripPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The dropping tab: the trip's dropping points. Choosing one saves it in the store of the leg and
 * goes on: to the return leg's route list when a return trip's return leg is still to choose,
 * otherwise to the payment screen (PaymentSelectionActivityV3 for a logged-in user, else V2).
 */
public class DroppingFragment extends Fragment implements DroppingPointAdapter.DroppingPointListener {

    private final List<BoardingPoint> points = new ArrayList<>();
    private DroppingPointAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_points, container, false);
        points.clear();
        for (BoardingPoint point : SeatArrangementActivity.pickupPoints) {
            if ("D".equals(point.getPickupDrop())) {
                points.add(point);
            }
        }
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recycler_points);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DroppingPointAdapter(getActivity(), points, this);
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
        SessionManager session = new SessionManager(getActivity());
        String label = point.getTime() + " @ " + point.getPickupName();
        if (session.getIsReturnTrip() == 2) {
            new ReturnTripPreferences(getActivity()).saveDrop(label, Integer.parseInt(point.getPickUpId()),
                    point.getPickupName(), point.getTime());
        } else {
            new TripPreferences(getActivity()).saveDrop(label, Integer.parseInt(point.getPickUpId()),
                    point.getPickupName(), point.getTime());
        }
        DroppingBoardingSelectionActivity.droppingSubtitle.setText(point.getPickupName());
        if (session.getIsReturnTrip() == 1) {
            session.setReturnTrip(2);
            startActivity(new Intent(getActivity(), AvailableRoutesActivity.class));
        } else if (session.isLogin()) {
            // a logged-in user pays on the checkout with pass or wallet, which shows that user's wallet
            startActivity(new Intent(getActivity(), PaymentSelectionActivityV3.class));
        } else {
            startActivity(new Intent(getActivity(), PaymentSelectionActivityV2.class));
        }
        ActivityNavigator.animateForward(getActivity());
    }
}
