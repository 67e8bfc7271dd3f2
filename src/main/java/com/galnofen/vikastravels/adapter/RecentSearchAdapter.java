package com.galnofen.vikastravels.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.activity.NavigationDrawerActivity;
import com.galnofen.vikastravels.model.RecentSearch;
import com.galnofen.vikastravels.more.ActivityNavigator;

import java.util.List;

/**
 * One row per saved search. Picking one takes its cities and date back to the home screen's
 * search.
 */
public class RecentSearchAdapter extends ArrayAdapter<RecentSearch> {

    private final Context context;

    public RecentSearchAdapter(List<RecentSearch> searches, Context context) {
        super(context, R.layout.list_recentsearch_items, searches);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.list_recentsearch_items, parent, false);
        final RecentSearch search = getItem(position);
        ((TextView) rowView.findViewById(R.id.tv_RecentRoute)).setText(search.fromCity + "  To  " + search.toCity);
        ((TextView) rowView.findViewById(R.id.tv_RecentDate)).setText(search.date);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NavigationDrawerActivity.class);
                intent.putExtra("FROM_CITY", search.fromCity);
                intent.putExtra("TO_CITY", search.toCity);
                intent.putExtra("JOURNEY_DATE", search.date);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                ((Activity) context).finish();
                ActivityNavigator.animateBack((Activity) context);
            }
        });
        return rowView;
    }
}
