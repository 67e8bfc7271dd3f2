/*
 * Builds one list row per bus route from parallel arrays that are all read at the row's position,
 * and opens a dialog of that route's amenities when its amenity label is tapped. getView inflates
 * a fresh row on each call, sets the fonts, and fills in the route name, bus type, times, fares,
 * vacant count and star marker. It also attaches the click handler. That handler splits the
 * route's raw amenity string into '#'-separated entries, reads each entry as '|'-separated id,
 * name and optional description, and lays them out as rows inside a dialog. Every array must be at
 * least as long as routeNames.
 */
package com.galnofen.vikastravels.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnofen.vikastravels.R;

import java.util.StringTokenizer;

/*
 * Available Routes Adapter
 * Shows all available routes dynamically as Listview items.
 */
@SuppressLint("ViewHolder")
public class AvailableRoutesAdapter extends ArrayAdapter<String> {
	/**
	 * Used for inflation, string resources and loading the font assets.
	 */
	private Context context;
	/**
	 * Entry i of each of these parallel arrays describes route i, which is the position getView
	 * receives.
	 */
	private String[] routeNames;
	private String[] routeCodes;
	private String[] departureTimes;
	private double[] vikasFares;
	private double[] slumberFares;
	private double[] sleeperFares;
	private double[] acWithCanvas;
	private double[] acWithRexin;
	private double[] acCanvasPlastic;
	private int[] vacantSeats;
	/**
	 * A value of 0 is shown as A/C; any other value is shown as Non A/C.
	 */
	private int[] acNonAcs;
	private String[] arrivalTimes;
	private String[] routeDurations;
	/**
	 * A value of 1 shows the star marker on the row; any other value hides it.
	 */
	private int[] starFareFlags;
	/**
	 * Raw amenity string for each route; an empty string hides the row's amenity label.
	 */
	private String[] amenities;
	/**
	 * These fields are scratch state written by the amenity click handler. All rows share them, so
	 * each tap overwrites what the previous tap left.
	 */
	private String routeAmenitiesRaw = "";
	private String aminity = "";
	private String[] rowAmenities = null;
	private String[] routeAmenitiesArray = null;
	private String list_aminity = "";
	private String list_aminitydesc = "";
	private String[] amenityIds;
	private String[] amenityNames;
	private String[] amenityDescriptions;
	private StringTokenizer st;
	
	private Button btnok;
	private TextView amenityName_tv;
	private TextView amenityDesc_tv;

	// FOR REGULAR FONT
	private String regularFont = "fonts/open_sans_regular.ttf";
	/**
	 * The fonts are loaded once in the constructor so getView reuses them instead of reading
	 * assets for every row.
	 */
	private Typeface tf_reg;

	// FOR BOLD FONT
	private String boldFont = "fonts/open_sans_bold.ttf";
	private Typeface tf_bold;

	public AvailableRoutesAdapter(Context context, String[] routeNames, String[] routeCodes,
	                              String[] departureTimes, double[] vikasFares, double[] slumberFares,
	                              double[] sleeperFares, double[] acWithCanvas, double[] acWithRexin,
	                              double[] acCanvasPlastic, int[] vacantSeats, int[] acNonAcs, String[] arrivalTimes,
	                              String[] routeDurations, int[] starFareFlags, String[] amenities) {
		// routeNames is the list passed to super, so the item count is routeNames.length, and that
		// sets the valid position range for every other array.
		super(context, R.layout.list_availableroutes_items, routeNames);
		this.context = context;
		this.routeNames = routeNames;
		this.routeCodes = routeCodes;
		this.departureTimes = departureTimes;
		this.vikasFares = vikasFares;
		this.sleeperFares = sleeperFares;
		this.slumberFares = slumberFares;
		this.acWithCanvas = acWithCanvas;
		this.acCanvasPlastic = acCanvasPlastic;
		this.acWithRexin = acWithRexin;
		this.vacantSeats = vacantSeats;
		this.acNonAcs = acNonAcs;
		this.arrivalTimes = arrivalTimes;
		this.routeDurations = routeDurations;
		this.starFareFlags = starFareFlags;
		this.amenities = amenities;
		tf_reg = Typeface.createFromAsset(context.getAssets(), regularFont);
		tf_bold = Typeface.createFromAsset(context.getAssets(), boldFont);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on each call and convertView is never reused, so no view state
		// carries over from another route.
		final View rowView = inflater.inflate(R.layout.list_availableroutes_items,
				parent, false);

		TextView RouteName = (TextView) rowView
				.findViewById(R.id.tv_RouteName);
		TextView BusType = (TextView) rowView.findViewById(R.id.tv_bustype);
		TextView Departure = (TextView) rowView
				.findViewById(R.id.tv_Departure);
		TextView Arrival = (TextView) rowView
				.findViewById(R.id.tv_Departure2);
		TextView Fare = (TextView) rowView.findViewById(R.id.tv_Fare);
		TextView Empty = (TextView) rowView.findViewById(R.id.tv_Empty);
		TextView star = (TextView) rowView.findViewById(R.id.tv_star);
		TextView amenity = (TextView) rowView
				.findViewById(R.id.img_RouteAminities);

		RouteName.setTypeface(tf_bold);
		BusType.setTypeface(tf_reg);
		Departure.setTypeface(tf_bold);
		Arrival.setTypeface(tf_bold);
		Fare.setTypeface(tf_bold);
		Empty.setTypeface(tf_bold);
		star.setTypeface(tf_reg);
		amenity.setTypeface(tf_reg);

		// change amenity button
        if(this.amenities[position].length() > 0)
            amenity.setVisibility(View.VISIBLE);
        else
            amenity.setVisibility(View.GONE);

		amenity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// For a raw string "1|WiFi#2|Blanket|Per seat", the split on '#' gives two
				// entries, so each of the three arrays below gets two slots.
				if(amenities[position].length() > 0 || amenities[position] != null)
				{
					// temporary used to store string of all amenities of a bus in raw form
					routeAmenitiesRaw = amenities[position];
					// splitting that raw data at '#' signs
					routeAmenitiesArray = routeAmenitiesRaw.split("#");

					// Declaring Arrays to store amenity data in structured form
					amenityIds = new String[routeAmenitiesArray.length];
					amenityNames = new String[routeAmenitiesArray.length];
					amenityDescriptions = new String[routeAmenitiesArray.length];

					// Calculating Screen Width to store space for Amenities & description
					WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					// The name and description columns take 65% and 35% of this width; a 720 px
					// screen gives 468 and 252.
					int screenwidth = display.getWidth();

					// The dialog is built from the row's root view context, and its title is fixed
					// text.
					final Dialog dialog = new Dialog(rowView.getRootView().getContext());
					dialog.setContentView(R.layout.amenities_dialog);
					dialog.setTitle("Route Amenities");

					// Create variable to the LinearLayout element
					LinearLayout amenitiesLayout = (LinearLayout)dialog.findViewById(R.id.ll_aminities);

					// ll stacks one horizontal row per amenity and is attached to the dialog
					// layout once, after the loop.
					LinearLayout ll = new LinearLayout(getContext());
					ll.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					ll.setOrientation(LinearLayout.VERTICAL);

					for (int i = 0; i < routeAmenitiesArray.length; i++) {
						// Horizontal row holding one amenity name and description
						LinearLayout singleAminities = new LinearLayout(getContext());
						singleAminities.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						singleAminities.setOrientation(LinearLayout.HORIZONTAL);
						singleAminities.setBackgroundResource(R.drawable.bg_textview);

						// The entry "2|Blanket|Per seat" gives id "2", name "Blanket" and
						// description "Per seat"; "1|WiFi" gives an empty description.
						// StringTokenizer skips empty tokens, so "1||x" gives the name "x". An
						// entry with fewer than two tokens makes the second nextToken throw
						// NoSuchElementException.
						aminity = routeAmenitiesArray[i];
						// Splitting amenity from pipe sign
						st = new StringTokenizer(aminity, "|");
						// Gives first token amenity id
						amenityIds[i] = st.nextToken();
						// Gives second token amenity name
						amenityNames[i] = "" + st.nextToken();
						// Gives third token, if any, amenity description
						amenityDescriptions[i] = st.hasMoreElements() ? "" + st
								.nextToken() : "";

						// Appending amenity names and descriptions
						list_aminity += amenityNames[i] + "\n\n";
						list_aminitydesc += amenityDescriptions[i] + "\n\n";

						// Create some TextView
						amenityName_tv = new TextView(getContext());
						// The name and description views in a row both get id i, so the two ids
						// repeat within a row.
						amenityName_tv.setId(i);
						amenityName_tv.setPadding(3, 3, 3, 3);
						amenityName_tv.setTextColor(Color.BLACK);
						amenityName_tv.setText("" + amenityNames[i].trim());
						amenityName_tv.setLayoutParams(new ViewGroup.LayoutParams(
								(int) (screenwidth * 0.65), ViewGroup.LayoutParams.WRAP_CONTENT));

						amenityDesc_tv = new TextView(getContext());
						amenityDesc_tv.setId(i);
						amenityDesc_tv.setPadding(3, 3, 3, 3);
						amenityDesc_tv.setTextColor(Color.BLACK);
						amenityDesc_tv.setLayoutParams(new ViewGroup.LayoutParams(
								(int) (screenwidth * 0.35), ViewGroup.LayoutParams.WRAP_CONTENT));
						amenityDesc_tv.setText("" + amenityDescriptions[i].trim());

						// Add the name and description TextViews to the Horizontal LinearLayout
						amenitiesLayout.removeAllViews();
						singleAminities.addView(amenityName_tv);
						singleAminities.addView(amenityDesc_tv);
						// Add linear layout to outer linear layout for vertical holding
						ll.addView(singleAminities);
					}

					// Add the root LinearLayout to the parent LinearLayout
					amenitiesLayout.addView(ll);

					// The OK button comes from the dialog's own layout, not from the row, and
					// closes the dialog by cancelling it.
					btnok = (Button) dialog.findViewById(R.id.btnok);
					btnok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					// The animation style is set on the window attributes before show, so the
					// dialog opens with that animation.
					dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					dialog.show();
				}
			}
		});

		// With acNonAcs 0, vikas 450, sleeper 0 and slumber 600, this gives "A/C  Seat
		// Slumber". A class with no fare leaves its separating spaces in place.
		String BusTypeString = (this.acNonAcs[position] == 0 ? "A/C" : "Non A/C") +"  "+
				(this.vikasFares[position] > 0 ? "Seat" : "")+"  "+
				(this.sleeperFares[position] > 0 ? "Sleeper" : "")+"  "+
				(this.slumberFares[position] > 0 ? "Slumber" : "");

		BusType.setText(BusTypeString);
		RouteName.setText(this.routeNames[position]);
		Departure.setText(this.departureTimes[position]);
		Arrival.setText(arrivalTimes[position]);
		// Each positive fare is printed on its own line in fixed order: vikas, slumber, sleeper,
		// canvas, rexin, canvas-plastic. Doubles print with a decimal point, so vikas 450 and
		// rexin 800 give "450.0\n800.0".
		String fareDescription = "";
		// Only positive fares are added, so a zero fare adds neither text nor a blank line.
		if (this.vikasFares[position] > 0) {
			fareDescription = "" + this.vikasFares[position];
		}

		if (this.slumberFares[position] > 0) {
			if (fareDescription.length() > 0)
				fareDescription += "\n"
						+ this.slumberFares[position];
			else
				fareDescription += ""
						+ this.slumberFares[position];
		}
		if (this.sleeperFares[position] > 0) {
			if (fareDescription.length() > 0)
				fareDescription += "\n"
						+ this.sleeperFares[position];
			else
				fareDescription += ""
						+ this.sleeperFares[position];
		}
		if (this.acWithCanvas[position] > 0) {
			if (fareDescription.length() > 0)
				fareDescription += "\n"
						+ this.acWithCanvas[position];
			else
				fareDescription += ""
						+ this.acWithCanvas[position];
		}
		if (this.acWithRexin[position] > 0) {
			if (fareDescription.length() > 0)
				fareDescription += "\n" + this.acWithRexin[position];
			else
				fareDescription += "" + this.acWithRexin[position];
		}
		if (this.acCanvasPlastic[position] > 0) {
			if (fareDescription.length() > 0)
				fareDescription += "\n"
						+ this.acCanvasPlastic[position];
			else
				fareDescription += ""
						+ this.acCanvasPlastic[position];
		}

		// A vacant count of 0 replaces all fares with the sold-out string, but the vacant line
		// below is still set, for example "0 " followed by the vacant string.
		if (this.vacantSeats[position] == 0) {
			Fare.setText(R.string.sold_out);
		} else {
			Fare.setText(fareDescription);
		}
		Empty.setText(this.vacantSeats[position] + " "
				+ this.context.getString(R.string.vacant));

		if (this.starFareFlags[position] == 1) {
			star.setVisibility(View.VISIBLE);
		} else {
			star.setVisibility(View.GONE);
		}
		// The row is returned without a ViewHolder, which matches the ViewHolder lint warning
		// being suppressed on the class.
		return rowView;
	}
}
