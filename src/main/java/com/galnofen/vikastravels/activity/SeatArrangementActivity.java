/*
 * Shows a bus's seat map for the onward or return leg, lets the user pick up to ten seats, and
 * passes the totals for that selection to the next booking screen. onCreate reads session and trip
 * preferences, builds the boarding and dropping spinners from '#'- and '|'-delimited strings, and
 * starts SeatLoadTask. That task calls the seat-layout service and then the boarding/drop service,
 * one after the other. parseSeatLayout splits each seat element into parallel lower-deck and
 * upper-deck arrays, and drawLowerSeats and drawUpperSeats turn those arrays into absolutely
 * positioned buttons whose view ids are the array indexes. onClick reads the arrays of whichever
 * deck lowerTabSelected names, keeps the selectedSeats list, and on Continue folds that list into
 * joined strings saved to the one-way or return preferences.
 */
package com.galnofen.vikastravels.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.model.SeatColorScheme;
import com.galnofen.vikastravels.model.SelectedSeat;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.BoardingPoint;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.preferences.DatabaseHelper;
import com.galnofen.vikastravels.preferences.ReturnTripPreferences;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.preferences.TripPreferences;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves as the click listener for the Continue button, the View Selection button and every seat
 * button, so onClick tells them apart by view id. Most state lives in fields shared by the parser,
 * the drawing methods and the click handlers, so the order in which they run matters: parse, then
 * draw, then taps.
 */
public class SeatArrangementActivity extends AppCompatActivity implements OnClickListener {

    /**
     * Trip reference sent in both service requests. When the return flag is 2 it comes from the
     * return store; otherwise it comes from the one-way store.
     */
    private String referenceNumber;

    /**
     * These strings are rebuilt from empty on each Continue press and passed to saveSeatTotals.
     * Their formats are traced with an example in the Continue branch of onClick.
     */
    private String seatCategoryList;
    private String seatOrderString;
    private String seatDetailString;
    private String seatFareDetailString;
    private String seatFareList;
    private String seatServiceTaxList;
    private String seatBaseFareList;
    private String couponCode;

    /**
     * Counters filled on Continue. selectedCount is the list size. The three category counts tally
     * seats whose category is 0, 1 or 2; a seat of any other category adds to the totals but to no
     * count.
     */
    private int selectedCount;
    private int category0Count;
    private int category1Count;
    private int category2Count;

    /**
     * Holds the UpLowBerth text of every seat node in reply order, both decks together, sized to
     * the node count. An entry stays null when its node has no such tag.
     */
    private String[] berthTypes;

    /**
     * Lower-deck parallel arrays: index k in each one describes the same seat, the k-th LB node in
     * reply order. The index is also that seat's button id, so the arrays must keep this order for
     * as long as the buttons exist.
     */
    private int[] lowerSeatIds;
    private String[] lowerSeatNames;
    private String[] lowerLadiesFlags;
    private int[] lowerSeatTypes;
    private int[] lowerSeatCategories;
    private int[] lowerSeatRates;
    private int[] lowerRows;
    private int[] lowerColumns;
    private int[] lowerRowSpans;
    private int[] lowerColumnSpans;
    private int[] lowerBlockTypes;
    private String[] lowerBerthTypes;
    private String[] lowerAvailableFlags;
    private int[] lowerLowPriceFlags;
    private double[] lowerServiceTaxes;
    private double[] lowerTotalFares;
    private double[] lowerBaseFares;
    private String[] lowerMessages;
    private String[] lowerSurcharges;

    /**
     * Upper-deck counterparts of the lower arrays, filled from UB nodes with their own running
     * index that starts at 0. Index k here and index k in the lower arrays are therefore different
     * seats.
     */
    private String[] upperSeatNames;
    private String[] upperLadiesFlags;
    private int[] upperSeatIds;
    private int[] upperSeatTypes;
    private int[] upperSeatCategories;
    private int[] upperSeatRates;
    private int[] upperRows;
    private int[] upperColumns;
    private int[] upperRowSpans;
    private int[] upperColumnSpans;
    private int[] upperBlockTypes;
    private String[] upperBerthTypes;
    private String[] upperAvailableFlags;
    private int[] upperLowPriceFlags;
    private double[] upperServiceTaxes;
    private double[] upperTotalFares;
    private double[] upperBaseFares;
    private String[] upperMessages;
    private String[] upperSurcharges;

    /**
     * Totals summed over selectedSeats on Continue and zeroed at the start of that branch, so a
     * second press does not add onto the first. The View Selection dialog uses local variables
     * with the same names and leaves these fields alone.
     */
    private double totalFare;
    private double totalBaseFare;
    private double totalServiceTax;
    private double category0Fare;
    private double category1Fare;
    private double category2Fare;
    private double totalSurcharge;

    private Button viewSelectionButton;
    private Button continueButton;
    private Button discardReturnButton;
    private Button lowerTabButton;
    private Button upperTabButton;
    private RelativeLayout lowerLayout, upperLayout;
    Button doneButton;
    TextView fareTotalText;
    TextView seatNamesText;

    /**
     * True while the lower deck is the one shown. It starts true, so a reply with only upper seats
     * must flip it; SeatLoadTask does this through upperTabButton.performClick.
     */
    private boolean lowerTabSelected = true;
    /**
     * Recounted from zero on every draw call. Seats of block type 3 get no button and are never
     * counted.
     */
    private int lowerAvailableCount;
    private int upperAvailableCount;

    private String selectedBoardingLabel;
    String selectedBoardingId;
    private String selectedBoardingName;
    private String selectedBoardingTime;

    /**
     * Scratch tokenizer and segment text, shared by every boarding and dropping parsing loop in
     * onCreate.
     */
    StringTokenizer segmentTokenizer;
    String currentSegment;

    /**
     * Boarding arrays are one longer than the number of parsed segments. Index 0 holds the
     * placeholder prompt and index i+1 holds segment i, so a spinner position maps directly onto
     * these arrays.
     */
    String[] boardingIds;
    private String[] boardingNames;
    private String[] boardingLabels;
    private String[] boardingTimes;

    /**
     * Dropping arrays use the same layout as the boarding arrays but are filled at the current
     * label-list size. Empty segments are skipped without leaving a gap, and the unused trailing
     * slots stay null.
     */
    String[] droppingIds;
    String[] droppingNames;
    private String[] droppingLabels;
    String[] droppingTimes;

    List<String> droppingLabelList;
    List<String> boardingLabelList;
    private ArrayAdapter<String> droppingAdapter;
    private ArrayAdapter<String> boardingAdapter;
    ImageView boardingArrow, dropArrow;

    /**
     * Typefaces loaded from the asset paths below in onCreate. The bold one is set on every seat
     * button.
     */
    private Typeface regularFont;
    private Typeface boldFont;
    private String regularFontPath = "fonts/open_sans_regular.ttf";
    private String boldFontPath = "fonts/open_sans_bold.ttf";
    private int requestId;

    private SessionManager journeySession;
    private TripPreferences oneWayStore;
    private ReturnTripPreferences returnStore;
    LinearLayout dropPointLayout;

    private TextView routeNameText;

    private TextView fromToText;
    private TextView journeyDateText;
    private String journeyDate;
    private String journeyDay;
    private ProgressDialog loadingDialog;
    private Spinner droppingSpinner;
    private Spinner boardingSpinner;

    /**
     * Dropping choice made through the spinner. The id is "0" until an item is selected; choosing
     * the placeholder entry sets it to "".
     */
    String selectedDroppingLabel;
    String selectedDroppingId = "0";
    String selectedDroppingName = "";
    String selectedDroppingTime = "";

    private ScrollView seatScroll;

    /**
     * Raw point strings read from the trip store in onCreate. Whether droppingPointsText is empty
     * also decides whether the draw methods show the dropping spinner.
     */
    String boardingPointsText, droppingPointsText;
    private View availableLegend, bookedLegend, selectedLegend, ladiesLegend;

    /**
     * Colours come from the stored seat-layout rows. Each row overwrites the one before it, so the
     * last row decides the colours. With no rows, the int colours keep their default of 0.
     */
    private List<SeatColorScheme> colorSchemes;
    private DatabaseHelper colorDatabase;
    private GradientDrawable bookedBackground;
    private GradientDrawable ladiesBackground;
    private GradientDrawable availableBackground;
    private GradientDrawable selectedBackground;
    private int availableColor;
    private int bookedColor;
    private int ladiesColor;
    private int selectedColor;
    /**
     * Static, so the list outlives any one instance of this activity. onCreate replaces it with an
     * empty list, and the boarding/drop reply replaces it again.
     */
    public static List<BoardingPoint> pickupPoints;

    /**
     * Comma-joined M/F codes, one per selected seat in list order, built on Continue.
     */
    private String genderCodes;
    private String seatDetailsText;
    String[] boardingRaw;
    String[] droppingRaw;
    /**
     * Taken from the BUSTYPE intent extra and written into each seat's entry of seatDetailString.
     */
    private int busType;
    Bundle intentExtras;
    private Dialog discardDialog;

    /**
     * 0 when session setting 13 is "0": every new selection goes through a gender dialog. Any
     * other value gives 1: a single tap toggles a seat and no gender is recorded.
     */
    private int selectionMode = 0;
    /**
     * Seats picked so far, in the order they were confirmed. Entries are matched back to buttons
     * by seat number only. The check in onClick stops the list at ten entries.
     */
    private List<SelectedSeat> selectedSeats;

    /**
     * Activity preferences split on commas. Only indexes 11 and 13 are read here, so the stored
     * string needs at least 14 fields; otherwise those reads throw ArrayIndexOutOfBoundsException.
     */
    private String[] sessionSettings;
    String screenName = "SeatArrangement Activity";

    /**
     * requestBuilder produces the request bodies passed to SeatLoadTask. serviceClient sends them
     * on the worker thread through callService and turns replies into DOM documents through
     * parseXml.
     */
    SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    WebServiceClient serviceClient = new WebServiceClient();

    /**
     * Builds a SelectedSeat from the parallel lower or upper arrays at index position. Seat
     * buttons on both decks get ids from 0, so the same id exists in both layouts.
     * lowerTabSelected alone decides which arrays are read, so it must match the deck the tapped
     * button was drawn on. gender is "Male" or "Female" in selection mode 0 and "" in mode 1.
     */
    void addSelectedSeat(int position, String gender) {
        // Nothing here checks that position is in range for the chosen deck. The id of a button
        // drawn on the other deck can exceed its length and throw ArrayIndexOutOfBoundsException.
        SelectedSeat selectedSeat = new SelectedSeat();
        if (lowerTabSelected) {
            selectedSeat.setSeatNo(lowerSeatNames[position]);
            selectedSeat.setSeatId(lowerSeatIds[position]);
            selectedSeat.setLadiesSeat(lowerLadiesFlags[position]);
            selectedSeat.setSeatType(lowerSeatTypes[position]);
            selectedSeat.setSeatCategory(lowerSeatCategories[position]);
            // The rate was parsed as an int and is widened to double only here.
            selectedSeat.setSeatRate((double) lowerSeatRates[position]);
            selectedSeat.setTotalFare(lowerTotalFares[position]);
            selectedSeat.setRow(lowerRows[position]);
            selectedSeat.setColumn(lowerColumns[position]);
            selectedSeat.setRowSpan(lowerRowSpans[position]);
            selectedSeat.setColumnSpan(lowerColumnSpans[position]);
            selectedSeat.setBlockType(lowerBlockTypes[position]);
            selectedSeat.setUpLowBerth(lowerBerthTypes[position]);
            selectedSeat.setAvailable(lowerAvailableFlags[position]);

            selectedSeat.setLowPrice(lowerLowPriceFlags[position]);
            selectedSeat.setBaseFare(lowerBaseFares[position]);
            selectedSeat.setServiceTax(lowerServiceTaxes[position]);
            selectedSeat.setSurcharges(lowerSurcharges[position]);
        } else {
            selectedSeat.setSeatNo(upperSeatNames[position]);
            selectedSeat.setSeatId(upperSeatIds[position]);
            selectedSeat.setLadiesSeat(upperLadiesFlags[position]);
            selectedSeat.setSeatType(upperSeatTypes[position]);
            selectedSeat.setSeatCategory(upperSeatCategories[position]);
            selectedSeat.setSeatRate((double) upperSeatRates[position]);
            selectedSeat.setTotalFare(upperTotalFares[position]);
            selectedSeat.setRow(upperRows[position]);
            selectedSeat.setColumn(upperColumns[position]);
            selectedSeat.setRowSpan(upperRowSpans[position]);
            selectedSeat.setColumnSpan(upperColumnSpans[position]);
            selectedSeat.setBlockType(upperBlockTypes[position]);
            selectedSeat.setUpLowBerth(upperBerthTypes[position]);
            selectedSeat.setAvailable(upperAvailableFlags[position]);

            selectedSeat.setBaseFare(upperBaseFares[position]);
            selectedSeat.setLowPrice(upperLowPriceFlags[position]);
            selectedSeat.setServiceTax(upperServiceTaxes[position]);
            selectedSeat.setSurcharges(upperSurcharges[position]);
        }
        // Gender is set last and the seat is appended to the end of the list. The caller then
        // tints the button and refreshes the summary.
        selectedSeat.setGender(gender);
        selectedSeats.add(selectedSeat);
    }

    /**
     * Parses the seat-layout reply in two passes. The first pass counts LB and UB nodes so each
     * array can be allocated at its exact size; the second fills them. tagName names the repeating
     * seat element. A node whose UpLowBerth is missing, empty, or neither LB nor UB (case ignored)
     * lands on neither deck. Each field has its own try, so a missing or unparsable tag leaves
     * only that slot at 0 or null.
     */
    public void parseSeatLayout(String xmlResponse, String tagName) {
        NodeList seatNodes = serviceClient.parseXml(xmlResponse).getElementsByTagName(tagName);
        berthTypes = new String[seatNodes.getLength()];

        int lowerCount = 0, lowerIndex = 0;
        int upperCount = 0, upperIndex = 0;
        Element seatElement;
        // First pass: count lower and upper berth seats
        for (int i = 0; i <= seatNodes.getLength(); i++) {
            // The loop bound includes getLength(). NodeList.item returns null for that index, and
            // the null check skips it.
            seatElement = (Element) seatNodes.item(i);
            if (seatElement != null) {
                try {
                    // A seat without an UpLowBerth child makes item(0) return null, so
                    // getTextContent throws. The empty catch then leaves berthTypes[i] null, and
                    // the length test below skips the node.
                    berthTypes[i] = seatElement.getElementsByTagName("UpLowBerth")
                            .item(0).getTextContent();
                } catch (Exception e) {
                }
                if (berthTypes[i] != null && berthTypes[i].length() > 0) {
                    if (berthTypes[i].equalsIgnoreCase("UB")) {
                        upperCount++;
                    } else if (berthTypes[i].equalsIgnoreCase("LB")) {
                        lowerCount++;
                    }
                }
            }
        }

        // All arrays for one deck share a single length, which is what lets index k stand for one
        // seat across them.
        lowerSeatIds = new int[lowerCount];
        lowerSeatNames = new String[lowerCount];
        lowerLadiesFlags = new String[lowerCount];
        lowerSeatTypes = new int[lowerCount];
        lowerSeatCategories = new int[lowerCount];
        lowerSeatRates = new int[lowerCount];
        lowerRows = new int[lowerCount];
        lowerColumns = new int[lowerCount];
        lowerRowSpans = new int[lowerCount];
        lowerColumnSpans = new int[lowerCount];
        lowerBlockTypes = new int[lowerCount];
        lowerBerthTypes = new String[lowerCount];
        lowerAvailableFlags = new String[lowerCount];
        lowerLowPriceFlags = new int[lowerCount];
        lowerServiceTaxes = new double[lowerCount];
        lowerTotalFares = new double[lowerCount];
        lowerBaseFares = new double[lowerCount];
        lowerMessages = new String[lowerCount];
        lowerSurcharges = new String[lowerCount];

        upperSeatIds = new int[upperCount];
        upperSeatNames = new String[upperCount];
        upperLadiesFlags = new String[upperCount];
        upperSeatTypes = new int[upperCount];
        upperSeatCategories = new int[upperCount];
        upperSeatRates = new int[upperCount];
        upperRows = new int[upperCount];
        upperColumns = new int[upperCount];
        upperRowSpans = new int[upperCount];
        upperColumnSpans = new int[upperCount];
        upperBlockTypes = new int[upperCount];
        upperBerthTypes = new String[upperCount];
        upperAvailableFlags = new String[upperCount];
        upperLowPriceFlags = new int[upperCount];
        upperServiceTaxes = new double[upperCount];
        upperTotalFares = new double[upperCount];
        upperBaseFares = new double[upperCount];
        upperMessages = new String[upperCount];
        upperSurcharges = new String[upperCount];

        // Write positions for the second pass. Each advances only after a seat of its deck is
        // stored, so they finish equal to lowerCount and upperCount.
        lowerIndex = 0;
        upperIndex = 0;

        // Second pass: fill the lower and upper berth arrays
        for (int i = 0; i <= seatNodes.getLength(); i++) {
            seatElement = (Element) seatNodes.item(i);
            if (seatElement != null) {
                try {
                    // Read again instead of reused from the first pass. The same node gives the
                    // same text, so the counts and the fill stay in step.
                    berthTypes[i] = seatElement.getElementsByTagName("UpLowBerth")
                            .item(0).getTextContent();
                } catch (Exception e) {
                }
                if (berthTypes[i] != null && berthTypes[i].length() > 0) {
                    if (berthTypes[i].equalsIgnoreCase("LB")) {
                        try {
                            // SeatID must be an integer string; any other text leaves the id at 0.
                            lowerSeatIds[lowerIndex] = Integer.parseInt(seatElement
                                    .getElementsByTagName("SeatID").item(0).getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            lowerSeatNames[lowerIndex] = seatElement
                                    .getElementsByTagName("SeatNo").item(0).getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            lowerLadiesFlags[lowerIndex] = seatElement
                                    .getElementsByTagName("IsLadiesSeat").item(0).getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            lowerSeatTypes[lowerIndex] = Integer.parseInt(seatElement
                                    .getElementsByTagName("SeatType").item(0).getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            lowerSeatCategories[lowerIndex] = Integer
                                    .parseInt(seatElement.getElementsByTagName("SeatCategory").item(0)
                                            .getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            // SeatRate goes through Integer.parseInt, so text such as "500.5"
                            // fails and leaves 0. The draw methods treat a rate of 0 as a booked
                            // seat.
                            lowerSeatRates[lowerIndex] = Integer.parseInt(seatElement
                                    .getElementsByTagName("SeatRate").item(0).getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            // Row and Column are 1-based grid positions: the draw methods subtract
                            // 1 before multiplying by the cell width.
                            lowerRows[lowerIndex] = Integer.parseInt(seatElement
                                    .getElementsByTagName("Row").item(0).getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            lowerColumns[lowerIndex] = Integer.parseInt(seatElement
                                    .getElementsByTagName("Column").item(0).getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            // A span greater than 0 gives the button its long shape in the draw
                            // methods. A value of 0, or a missing tag, gives a square seat.
                            lowerRowSpans[lowerIndex] = Integer.parseInt(seatElement
                                    .getElementsByTagName("RowSpan").item(0).getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            lowerColumnSpans[lowerIndex] = Integer
                                    .parseInt(seatElement.getElementsByTagName("ColumnSpan").item(0)
                                            .getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            // The draw methods skip block type 3 entirely, so such seats get no
                            // button.
                            lowerBlockTypes[lowerIndex] = Integer
                                    .parseInt(seatElement.getElementsByTagName("BlockType").item(0)
                                            .getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            lowerBerthTypes[lowerIndex] = seatElement
                                    .getElementsByTagName("UpLowBerth").item(0).getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            // The draw methods call equals on Available and IsLadiesSeat,
                            // comparing them with "Y" and "N". Both tags must be present for every
                            // drawn seat; a null entry makes that call throw.
                            lowerAvailableFlags[lowerIndex] = seatElement
                                    .getElementsByTagName("Available").item(0).getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            lowerLowPriceFlags[lowerIndex] = Integer.parseInt(seatElement
                                    .getElementsByTagName("IsLowPrice").item(0).getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            // Service tax, total fare and base fare are parsed as doubles and
                            // shown in the seat dialog. A failed parse leaves 0.0.
                            lowerServiceTaxes[lowerIndex] = Double.parseDouble(seatElement
                                    .getElementsByTagName("ServiceTax").item(0).getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            lowerTotalFares[lowerIndex] = Double.parseDouble(seatElement
                                    .getElementsByTagName("TotalFare").item(0).getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            lowerBaseFares[lowerIndex] = Double.parseDouble(seatElement
                                    .getElementsByTagName("BaseFare").item(0).getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            lowerMessages[lowerIndex] = seatElement
                                    .getElementsByTagName("StrMsg").item(0).getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            // Surcharges stays as text. It is parsed with Double.parseDouble only
                            // when a dialog or the totals need it.
                            lowerSurcharges[lowerIndex] = seatElement
                                    .getElementsByTagName("Surcharges").item(0).getTextContent();
                        } catch (Exception e) {
                        }
                        // Advances only for LB nodes, which keeps the lower arrays dense.
                        lowerIndex++;
                    } else if (berthTypes[i].equalsIgnoreCase("UB")) {
                        try {
                            // The upper branch mirrors the lower one field for field, writing at
                            // upperIndex.
                            upperSeatIds[upperIndex] = Integer.parseInt(seatElement
                                    .getElementsByTagName("SeatID").item(0).getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            upperSeatNames[upperIndex] = seatElement
                                    .getElementsByTagName("SeatNo").item(0).getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            upperLadiesFlags[upperIndex] = seatElement
                                    .getElementsByTagName("IsLadiesSeat").item(0).getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            upperSeatTypes[upperIndex] = Integer.parseInt(seatElement
                                    .getElementsByTagName("SeatType").item(0).getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            upperSeatCategories[upperIndex] = Integer
                                    .parseInt(seatElement.getElementsByTagName("SeatCategory").item(0)
                                            .getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            upperSeatRates[upperIndex] = Integer.parseInt(seatElement
                                    .getElementsByTagName("SeatRate").item(0).getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            upperRows[upperIndex] = Integer.parseInt(seatElement
                                    .getElementsByTagName("Row").item(0).getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            upperColumns[upperIndex] = Integer.parseInt(seatElement
                                    .getElementsByTagName("Column").item(0).getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            upperRowSpans[upperIndex] = Integer.parseInt(seatElement
                                    .getElementsByTagName("RowSpan").item(0).getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            upperColumnSpans[upperIndex] = Integer
                                    .parseInt(seatElement.getElementsByTagName("ColumnSpan").item(0)
                                            .getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            upperBlockTypes[upperIndex] = Integer
                                    .parseInt(seatElement.getElementsByTagName("BlockType").item(0)
                                            .getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            upperBerthTypes[upperIndex] = seatElement
                                    .getElementsByTagName("UpLowBerth").item(0).getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            upperAvailableFlags[upperIndex] = seatElement
                                    .getElementsByTagName("Available").item(0).getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            upperLowPriceFlags[upperIndex] = Integer.parseInt(seatElement
                                    .getElementsByTagName("IsLowPrice").item(0).getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            upperServiceTaxes[upperIndex] = Double.parseDouble(seatElement
                                    .getElementsByTagName("ServiceTax").item(0).getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            upperTotalFares[upperIndex] = Double.parseDouble(seatElement
                                    .getElementsByTagName("TotalFare").item(0).getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            upperBaseFares[upperIndex] = Double.parseDouble(seatElement
                                    .getElementsByTagName("BaseFare").item(0).getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            upperMessages[upperIndex] = seatElement
                                    .getElementsByTagName("StrMsg").item(0).getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            upperSurcharges[upperIndex] = seatElement
                                    .getElementsByTagName("Surcharges").item(0).getTextContent();
                        } catch (Exception e) {
                        }
                        upperIndex++;
                    }
                }
            }
        }
    }

    /**
     * Builds the static pickupPoints list from the boarding/drop reply: one BoardingPoint per
     * element named tagName, in reply order. Each field is read in its own try, so a missing child
     * leaves that property unset and the point is still added. An empty element list leaves
     * pickupPoints empty.
     */
    public void parsePickupPoints(String xmlResponse, String tagName) {
        NodeList pickupPointsNode = serviceClient.parseXml(xmlResponse).getElementsByTagName(tagName);

        // A fresh list on every call, so a repeated reply replaces the old points instead of
        // appending to them.
        pickupPoints = new ArrayList<>();

        if (pickupPointsNode.getLength() > 0) {
            Element pointElement;

            // Same inclusive bound as in parseSeatLayout. The point built for the extra index is
            // dropped, because the null check below keeps it out of the list.
            for (int i = 0; i <= pickupPointsNode.getLength(); i++) {
                BoardingPoint pickupPoint = new BoardingPoint();
                pointElement = (Element) pickupPointsNode.item(i);

                if (pointElement != null) {

                    try {
                        pickupPoint.setPickUpTime(pointElement
                                .getElementsByTagName("PickUpTime").item(0).getTextContent());
                    } catch (Exception e) {
                    }

                    try {
                        pickupPoint.setPickUpId(pointElement
                                .getElementsByTagName("PickUpID").item(0).getTextContent());
                    } catch (Exception e) {
                    }

                    try {
                        pickupPoint.setPickUpAddress(pointElement
                                .getElementsByTagName("PickUpAddress").item(0).getTextContent());
                    } catch (Exception e) {
                    }

                    try {
                        pickupPoint.setPickUpName(pointElement
                                .getElementsByTagName("PickUpName").item(0).getTextContent());
                    } catch (Exception e) {
                    }

                    try {
                        pickupPoint.setPickupPhone(pointElement
                                .getElementsByTagName("PickupPhone").item(0).getTextContent());
                    } catch (Exception e) {
                    }

                    try {
                        pickupPoint.setDepartTime(pointElement
                                .getElementsByTagName("PSI_departTime").item(0).getTextContent());
                    } catch (Exception e) {
                    }

                    try {
                        pickupPoint.setPickupDrop(pointElement
                                .getElementsByTagName("PickupDrop").item(0).getTextContent());
                    } catch (Exception e) {
                    }

                    try {
                        pickupPoint.setLatitude(pointElement
                                .getElementsByTagName("Latitude").item(0).getTextContent());
                    } catch (Exception e) {
                    }

                    try {
                        pickupPoint.setLongitude(pointElement
                                .getElementsByTagName("Longitude").item(0).getTextContent());
                    } catch (Exception e) {
                    }

                    // Added whenever the element exists, even if every one of its fields failed to
                    // parse.
                    pickupPoints.add(pickupPoint);
                }
            }
        }
    }

    /**
     * Creates one button per lower seat, except block type 3, and adds it to lowerLayout with
     * position and size taken from the grid fields. It then sets the boarding, dropping and action
     * controls for the seat-selection state. It must run after parseSeatLayout and after onCreate
     * has read the colours, since the tints come from the colour fields.
     */
    public void drawLowerSeats() {

        Button seatButton = null;

        int width, buttonWidth, seatWidth;
        int seatTextSize;

        lowerAvailableCount = 0;
        for (int i = 0; i < lowerSeatNames.length; i++) {
            seatButton = new Button(getApplicationContext());
            // Screen width in pixels. It is read again for every seat, although it does not change
            // inside the loop.
            width = ((WindowManager) SeatArrangementActivity.this.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getWidth();

            // Worked example for a screen 1080 pixels wide: seat cell 154, long side 270, text
            // size (180 / 4) - 5 = 40, which the cap below lowers to 39.
            seatWidth = width / 7;
            buttonWidth = width / 4;

            seatTextSize = (width / 6) / 4;
            seatTextSize = seatTextSize - 5;

            if (seatTextSize > 39) seatTextSize = 39;

            // A block-type-3 seat gets no button, but i still counts it, so each drawn button's id
            // stays equal to its seat's array position.
            if (lowerBlockTypes[i] != 3) {
                RelativeLayout.LayoutParams seatParms;
                // A column span gives a horizontal button one cell high and width/4 wide; a row
                // span gives a vertical one. If both are set, the column span wins. Margin example
                // at 1080 pixels: column 3, row 2 gives left (2 * 154) + 10 = 318 and top (1 *
                // 154) + 10 = 164.
                if (lowerColumnSpans[i] > 0) {
                    seatParms = new RelativeLayout.LayoutParams(buttonWidth, seatWidth);
                    seatParms.setMargins(((lowerColumns[i] - 1) * seatWidth) + 10, ((lowerRows[i] - 1) * seatWidth)
                            + 10, 0, 0);
                } else if (lowerRowSpans[i] > 0) {
                    seatParms = new RelativeLayout.LayoutParams(seatWidth, buttonWidth);
                    seatParms.setMargins(((lowerColumns[i] - 1) * seatWidth) + 10, ((lowerRows[i] - 1) * seatWidth)
                            + 10, 0, 0);
                } else {
                    seatParms = new RelativeLayout.LayoutParams(seatWidth, seatWidth);
                    seatParms.setMargins(((lowerColumns[i] - 1) * seatWidth) + 10, ((lowerRows[i] - 1) * seatWidth)
                            + 10, 0, 0);
                }
                // The view id is the array index that onClick and addSelectedSeat use to find this
                // seat's data. The same ids are used again on the upper deck.
                seatButton.setId(i);
                seatButton.setLayoutParams(seatParms);
                seatButton.setTextColor(Color.BLACK);
                // Pixel units, because the size was derived from the pixel width.
                seatButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, seatTextSize);
                seatButton.setText(lowerSeatNames[i]);
                seatButton.setPadding(0, 0, 0, 0);
                seatButton.setTypeface(boldFont);

                // Every button starts in the available colour, and the checks below may replace
                // it. From Lollipop on, the background gets a colour filter; earlier versions tint
                // a wrapped drawable through DrawableCompat and set it back.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    seatButton.getBackground().setColorFilter(availableColor, PorterDuff.Mode.SRC_IN);
                } else {
                    Drawable wrapDrawable = DrawableCompat.wrap(seatButton.getBackground());
                    DrawableCompat.setTint(wrapDrawable, availableColor);
                    seatButton.setBackground(DrawableCompat.unwrap(wrapDrawable));
                }
                // A seat rate of 0 marks the seat booked: booked colour, disabled, white text.
                if (lowerSeatRates[i] == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        seatButton.getBackground().setColorFilter(bookedColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        Drawable wrapDrawable = DrawableCompat.wrap(seatButton.getBackground());
                        DrawableCompat.setTint(wrapDrawable, bookedColor);
                        seatButton.setBackground(DrawableCompat.unwrap(wrapDrawable));
                    }
                    seatButton.setEnabled(false);
                    seatButton.setTextColor(Color.WHITE);
                }

                // Checked after the rate test, so these colours win over it. Not available and not
                // ladies gives the booked colour with black text. Not available and ladies gives
                // the ladies colour. Any other pair of flags keeps the earlier colour, and the
                // seat stays enabled unless its rate was 0.
                if (lowerLadiesFlags[i].equals("N") && lowerAvailableFlags[i].equals("N")) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        seatButton.getBackground().setColorFilter(bookedColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        Drawable wrapDrawable = DrawableCompat.wrap(seatButton.getBackground());
                        DrawableCompat.setTint(wrapDrawable, bookedColor);
                        seatButton.setBackground(DrawableCompat.unwrap(wrapDrawable));
                    }
                    seatButton.setEnabled(false);
                    seatButton.setTextColor(Color.BLACK);

                } else if (lowerLadiesFlags[i].equals("Y") && lowerAvailableFlags[i].equals("N")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        seatButton.getBackground().setColorFilter(ladiesColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        Drawable wrapDrawable = DrawableCompat.wrap(seatButton.getBackground());
                        DrawableCompat.setTint(wrapDrawable, ladiesColor);
                        seatButton.setBackground(DrawableCompat.unwrap(wrapDrawable));
                    }
                    seatButton.setEnabled(false);
                }
                // lowerAvailableCount counts seats whose Available flag is "Y".
                if (lowerAvailableFlags[i].equals("Y")) {
                    lowerAvailableCount++;
                }
                // Disabled buttons get the listener as well, but a disabled view delivers no
                // clicks, so only enabled seats reach onClick.
                seatButton.setOnClickListener(this);
                lowerLayout.addView(seatButton);
            }
        }
        // After drawing, the boarding spinner stays hidden and only its arrow shows. The arrow
        // opens the spinner through performClick.
        boardingSpinner.setVisibility(View.GONE);
        boardingArrow.setVisibility(View.VISIBLE);

        // The dropping spinner and its arrow show only when there is dropping text. Session
        // setting 11 being "0" hides them again below, whichever way this test went.
        if (droppingPointsText != null && droppingPointsText.length() > 0) {
            droppingSpinner.setVisibility(View.VISIBLE);
            dropPointLayout.setVisibility(View.GONE);
            dropArrow.setVisibility(View.VISIBLE);
        } else {
            droppingSpinner.setVisibility(View.GONE);
            dropPointLayout.setVisibility(View.GONE);
            dropArrow.setVisibility(View.GONE);
        }
        // Continue stays hidden. The done button reaches the Continue handler through performClick
        // instead.
        continueButton.setVisibility(View.GONE);
        viewSelectionButton.setVisibility(View.VISIBLE);

        if (sessionSettings[11].equals("0")) {
            droppingSpinner.setVisibility(View.GONE);
            dropPointLayout.setVisibility(View.GONE);
            dropArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Upper-deck version of drawLowerSeats, adding buttons to upperLayout from the upper arrays.
     * It differs in three ways: column placement for spanning seats, no cap on the text size, and
     * viewSelectionButton is left as it was.
     */
    public void drawUpperSeats() {

        Button seatButton = null;

        int width, buttonWidth, seatWidth;
        int seatTextSize;

        upperAvailableCount = 0;
        for (int i = 0; i < upperSeatNames.length; i++) {
            seatButton = new Button(getApplicationContext());
            width = ((WindowManager) SeatArrangementActivity.this.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getWidth();

            seatWidth = width / 7;
            buttonWidth = width / 4;

            seatTextSize = (width / 6) / 4;
            seatTextSize = seatTextSize - 5;

            if (upperBlockTypes[i] != 3) {
                RelativeLayout.LayoutParams seatParms;
                if (upperColumnSpans[i] > 0) {
                    seatParms = new RelativeLayout.LayoutParams(buttonWidth, seatWidth);
                    // For spanning seats, a column above 4 is shifted left by 4 instead of 1. At
                    // 1080 pixels, column 6 gives (6 - 4) * 154 + 10 = 318, the same left margin
                    // as column 3. Single seats still use column - 1.
                    seatParms.setMargins(((upperColumns[i] > 4 ? upperColumns[i] - 4 : upperColumns[i] - 1) * seatWidth) + 10, ((upperRows[i] - 1) * seatWidth) + 10, 0, 0);
                } else if (upperRowSpans[i] > 0) {
                    seatParms = new RelativeLayout.LayoutParams(seatWidth, buttonWidth);
                    seatParms.setMargins(((upperColumns[i] > 4 ? upperColumns[i] - 4 : upperColumns[i] - 1) * seatWidth) + 10, ((upperRows[i] - 1) * seatWidth) + 10, 0, 0);
                } else {
                    seatParms = new RelativeLayout.LayoutParams(seatWidth, seatWidth);
                    seatParms.setMargins(((upperColumns[i] - 1) * seatWidth) + 10, ((upperRows[i] - 1) * seatWidth) + 10, 0, 0);
                }
                // Ids restart at 0 here, so an upper button can share its id with a lower one.
                // lowerTabSelected decides which arrays onClick reads for that id.
                seatButton.setId(i);
                seatButton.setLayoutParams(seatParms);
                seatButton.setTextColor(Color.BLACK);
                seatButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, seatTextSize);
                seatButton.setText(upperSeatNames[i]);
                seatButton.setPadding(0, 0, 0, 0);
                seatButton.setTypeface(boldFont);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    seatButton.getBackground().setColorFilter(availableColor, PorterDuff.Mode.SRC_IN);
                } else {
                    Drawable wrapDrawable = DrawableCompat.wrap(seatButton.getBackground());
                    DrawableCompat.setTint(wrapDrawable, availableColor);
                    seatButton.setBackground(DrawableCompat.unwrap(wrapDrawable));
                }

                if (upperSeatRates[i] == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        seatButton.getBackground().setColorFilter(bookedColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        Drawable wrapDrawable = DrawableCompat.wrap(seatButton.getBackground());
                        DrawableCompat.setTint(wrapDrawable, bookedColor);
                        seatButton.setBackground(DrawableCompat.unwrap(wrapDrawable));
                    }
                    seatButton.setEnabled(false);
                    seatButton.setTextColor(Color.WHITE);
                }

                if (upperLadiesFlags[i].equals("N") && upperAvailableFlags[i].equals("N")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        seatButton.getBackground().setColorFilter(bookedColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        Drawable wrapDrawable = DrawableCompat.wrap(seatButton.getBackground());
                        DrawableCompat.setTint(wrapDrawable, bookedColor);
                        seatButton.setBackground(DrawableCompat.unwrap(wrapDrawable));
                    }
                    seatButton.setEnabled(false);
                    seatButton.setTextColor(Color.BLACK);

                } else if (upperLadiesFlags[i].equals("Y") && upperAvailableFlags[i].equals("N")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        seatButton.getBackground().setColorFilter(ladiesColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        Drawable wrapDrawable = DrawableCompat.wrap(seatButton.getBackground());
                        DrawableCompat.setTint(wrapDrawable, ladiesColor);
                        seatButton.setBackground(DrawableCompat.unwrap(wrapDrawable));
                    }
                    seatButton.setEnabled(false);
                }
                if (upperAvailableFlags[i].equals("Y")) {
                    upperAvailableCount++;
                }
                seatButton.setOnClickListener(this);
                upperLayout.addView(seatButton);
            }
        }

        boardingSpinner.setVisibility(View.GONE);
        boardingArrow.setVisibility(View.VISIBLE);

        if (droppingPointsText != null && droppingPointsText.length() > 0) {
            droppingSpinner.setVisibility(View.VISIBLE);
            dropPointLayout.setVisibility(View.GONE);
            dropArrow.setVisibility(View.VISIBLE);
        } else {
            droppingSpinner.setVisibility(View.GONE);
            dropPointLayout.setVisibility(View.GONE);
            dropArrow.setVisibility(View.GONE);
        }
        // When only upper seats exist, viewSelectionButton keeps the GONE state set in onCreate
        // until the first accepted seat tap shows it.
        continueButton.setVisibility(View.GONE);

        if (sessionSettings[11].equals("0")) {
            droppingSpinner.setVisibility(View.GONE);
            dropPointLayout.setVisibility(View.GONE);
            dropArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Rewrites the seat-number line and the fare total from selectedSeats after every change.
     * Seats A1 and A2 with fares 500.0 and 450.0 show "A1,A2" and "950.0". With no seats both
     * views are cleared, and a total of 0 also shows as empty.
     */
    public void updateSelectionSummary() {
        String selectedSeatList = "";
        double selectedTotalFare = 0;
        SelectedSeat selectedSeat;
        for (int i = 0; i < selectedSeats.size(); i++) {
            selectedSeat = selectedSeats.get(i);
            // A comma is added only once the list text is non-empty, so there is no leading comma.
            selectedSeatList = ((selectedSeatList.length() > 0) ? (selectedSeatList + ",") : "") + selectedSeat.getSeatNo();
            selectedTotalFare = selectedTotalFare + selectedSeat.getFare();
        }
        seatNamesText.setText(selectedSeatList);
        fareTotalText.setText((selectedTotalFare > 0) ? ("" + selectedTotalFare) : "");
    }

    /**
     * Finishes without calling the superclass method, then runs the back transition. Any exception
     * from the animation is dropped.
     */
    @Override
    public void onBackPressed() {
        finish();
        try {
            ActivityNavigator.animateBack(SeatArrangementActivity.this);
        } catch (Exception e) {
        }
    }

    /**
     * Runs one named service call off the UI thread and routes the reply by request name. The
     * seat-layout reply draws the decks and then starts a second task for boarding and drop
     * details, so the two requests always run one after the other. An empty reply from either call
     * opens InternetErrorActivity.
     */
    public class SeatLoadTask extends AsyncTask<String, Void, String> {

        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask runs the second after the
         * first, so the value is in place.
         */
        String requestName;

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the request name and params[1] the body built by requestBuilder.
            requestName = params[0];
            return serviceClient.callService(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {

            // An empty reply is treated as a failed call. The dialog is closed before the error
            // screen opens, and this activity is not finished on this path.
            if (result.equals("")) {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                }

                Intent intent = new Intent(SeatArrangementActivity.this, InternetErrorActivity.class);
                startActivity(intent);
            } else {
                // Request names must match the strings passed to execute exactly; a reply under
                // any other name is ignored.
                if (requestName.equals("GetSeatArrangementDetails_STax")) {
                    parseSeatLayout(result, "ITSSeatDetails");
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }

                    // Four deck cases: neither deck has seats (error screen, and this activity
                    // finishes), lower only, both, or upper only. In the upper-only case,
                    // performClick on the upper tab shows upperLayout and sets lowerTabSelected to
                    // false, so seat taps read the upper arrays.
                    if (lowerSeatNames.length <= 0 && upperSeatNames.length <= 0) {
                        Intent intent = new Intent(SeatArrangementActivity.this, InternetErrorActivity.class);
                        startActivity(intent);
                        SeatArrangementActivity.this.finish();
                        return;
                    } else if (upperSeatNames.length <= 0 && lowerSeatNames.length > 0) {
                        upperTabButton.setVisibility(View.GONE);
                        lowerTabButton.setVisibility(View.VISIBLE);
                        drawLowerSeats();
                    } else if (upperSeatNames.length > 0 && lowerSeatNames.length > 0) {
                        upperTabButton.setVisibility(View.VISIBLE);
                        lowerTabButton.setVisibility(View.VISIBLE);
                        drawLowerSeats();
                        drawUpperSeats();
                    } else if (upperSeatNames.length > 0 && lowerSeatNames.length <= 0) {
                        upperTabButton.setVisibility(View.VISIBLE);
                        lowerTabButton.setVisibility(View.GONE);
                        drawUpperSeats();
                        upperTabButton.performClick();
                    }
                    try {
                        // A new loading dialog takes the place of the dismissed one while the
                        // boarding/drop call runs. The second task's onPostExecute dismisses it.
                        loadingDialog = new ProgressDialog(SeatArrangementActivity.this);
                        loadingDialog.setIndeterminate(true);
                        loadingDialog.setMessage(getString(R.string.loading));
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                    } catch (Exception e) {
                    }
                    // Started from here so the calls stay sequential. It uses referenceNumber and
                    // requestId set in onCreate.
                    new SeatLoadTask().execute("GetBoardingDropDetails",
                            requestBuilder.getBoardingDropDetails(referenceNumber, requestId));

                } else if (requestName.equals("GetBoardingDropDetails")) {
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }

                    // The boarding/drop reply only fills pickupPoints. The spinners were already
                    // built in onCreate from stored strings.
                    parsePickupPoints(result, "GetBoardingPointDetails");
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {
        String summaryMessage = "";
        AlertDialog.Builder seatDialogBuilder = null;

        if (v.getId() == R.id.btn_ViewSeatSelection) {
            // Locals for this dialog only; the fields with the same names are not changed.
            double totalFare = 0;
            double totalSurcharge = 0;

            SelectedSeat selectedSeat;

            for (int i = 0; i < selectedSeats.size(); i++) {
                selectedSeat = selectedSeats.get(i);
                totalFare = totalFare + selectedSeat.getFare();

                // Surcharge text is parsed per seat. Null or empty text adds nothing. Text that is
                // not a number throws NumberFormatException, which nothing in this branch catches.
                if (selectedSeat.getSurcharges() != null
                        && !selectedSeat.getSurcharges().equals("")) {
                    totalSurcharge = totalSurcharge + Double.parseDouble(selectedSeat.getSurcharges());
                }

                // Rows in mode 1 leave out gender, since seats added in that mode carry an empty
                // one.
                if (selectionMode == 1) {
                    summaryMessage =
                            summaryMessage
                                    + ((i > 0) ? "\n" : "")
                                    + selectedSeat.getSeatNo() + " - "
                                    + selectedSeat.getUpLowBerth() + " - "
                                    + selectedSeat.getFare();
                } else {
                    summaryMessage =
                            summaryMessage
                                    + ((i > 0) ? "\n" : "")
                                    + selectedSeat.getSeatNo() + " - "
                                    + selectedSeat.getUpLowBerth() + " - "
                                    + selectedSeat.getGender() + " - "
                                    + selectedSeat.getFare();
                }
            }

            // With the surcharge flag "1", a Surcharge line is added and the total includes it.
            // Example: fares 500.0 and 450.0 with surcharges "20" and "" give Surcharge 20.0 and
            // Total Fare 970.0. Without the flag the total shown is 950.0.
            if (journeySession.getIsSurcharge().equals("1")) {
                summaryMessage = "Journey Date : " + journeyDate
                        + "\n\nJourney Day : " + journeyDay
                        + "\n\nSeat Details :\n" + summaryMessage
                        + "\n\nSurcharge : " + totalSurcharge
                        + "\n\nTotal Fare : " + (totalFare + totalSurcharge);
            } else {
                summaryMessage = "Journey Date : " + journeyDate
                        + "\n\nJourney Day : " + journeyDay
                        + "\n\nSeat Details :\n" + summaryMessage
                        + "\n\nTotal Fare : " + totalFare;
            }

            seatDialogBuilder = new AlertDialog.Builder(SeatArrangementActivity.this);
            seatDialogBuilder.setTitle(R.string.YourSeatSelection);
            seatDialogBuilder.setMessage(summaryMessage);
            seatDialogBuilder.setCancelable(false);
            seatDialogBuilder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = seatDialogBuilder.create();
            // The dialog's window exists right after create, so the animation style is set before
            // show.
            alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            alert.show();
        } else if (v.getId() == R.id.btn_Continue) {
            // Every output field is reset first, so pressing Continue again after coming back
            // rebuilds the values instead of appending to them.
            selectedCount = selectedSeats.size();
            seatOrderString = "";
            totalFare = 0;
            totalServiceTax = 0;
            totalBaseFare = 0;
            seatDetailsText = "";

            category0Count = 0;
            category1Count = 0;
            category2Count = 0;

            category0Fare = 0;
            category1Fare = 0;
            category2Fare = 0;

            totalSurcharge = 0;

            seatFareList = "";
            seatServiceTaxList = "";
            seatBaseFareList = "";
            genderCodes = "";
            seatCategoryList = "";
            seatDetailString = "";
            seatFareDetailString = "";

            // An empty selection shows an alert and returns before anything is saved or any screen
            // opens.
            if (selectedSeats.size() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SeatArrangementActivity.this);
                builder.setMessage(R.string.Pleaseselectatleastseat)
                        .setTitle(getString(R.string.alert))
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alert = builder.create();
                alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                alert.show();
                return;
            }

            SelectedSeat selectedSeat;

            for (int i = 0; i < selectedCount; i++) {
                selectedSeat = selectedSeats.get(i);
                // The first seat takes the else branch because seatOrderString is still empty.
                // Example: A1 (Male, category 0, fare 500.0, tax 25.0, base 475.0), then B2
                // (Female, category 1, fare 600.0, tax 30.0, base 570.0), with busType 2. This
                // gives seatOrderString "A1,B2", seatDetailsText "A1,M|B2,F", seatFareList
                // "500.0,600.0" and genderCodes "M,F".
                if (seatOrderString.length() > 0) {
                    seatOrderString = seatOrderString + "," + selectedSeat.getSeatNo();
                    // The category, service-tax and base-fare lists get a comma before every
                    // value, the first one included. The example gives ",0,1", ",25.0,30.0" and
                    // ",475.0,570.0".
                    seatCategoryList = seatCategoryList + "," + selectedSeat.getSeatCategory();
                    seatDetailsText = seatDetailsText + "|" + selectedSeat.getSeatNo() + "," + (selectedSeat.getGender().equals("Male") ? "M" : "F");
                    seatFareList = seatFareList + "," + selectedSeat.getFare();
                    seatServiceTaxList = seatServiceTaxList + "," + selectedSeat.getServiceTax();
                    seatBaseFareList = seatBaseFareList + "," + selectedSeat.getBaseFare();
                    genderCodes = genderCodes + "," + (selectedSeat.getGender().equals("Male") ? "M" : "F");
                    // Seats are joined with "*" as number, gender, fare, busType, category; the
                    // example gives "A1,M,500.0,2,0*B2,F,600.0,2,1". Any gender other than "Male",
                    // including the empty one stored in mode 1, is written as F.
                    seatDetailString = seatDetailString + "*" + selectedSeat.getSeatNo() + "," + (selectedSeat.getGender().equals("Male") ? "M" : "F") + "," + selectedSeat.getFare() + "," + busType + "," + selectedSeat.getSeatCategory();
                    // Fare details are joined with "#" as number, gender, base fare, tax, fare;
                    // the example gives "A1,M,475.0,25.0,500.0#B2,F,570.0,30.0,600.0".
                    seatFareDetailString = seatFareDetailString + "#" + selectedSeat.getSeatNo() + "," + (selectedSeat.getGender().equals("Male") ? "M" : "F") + "," + selectedSeat.getBaseFare() + "," + selectedSeat.getServiceTax() + "," + selectedSeat.getFare();
                } else {
                    seatOrderString = seatOrderString + selectedSeat.getSeatNo();
                    seatCategoryList = seatCategoryList + "," + selectedSeat.getSeatCategory();
                    seatDetailsText = selectedSeat.getSeatNo() + "," + (selectedSeat.getGender().equals("Male") ? "M" : "F");
                    seatFareList = seatFareList + selectedSeat.getFare();
                    seatServiceTaxList = seatServiceTaxList + "," + selectedSeat.getServiceTax();
                    seatBaseFareList = seatBaseFareList + "," + selectedSeat.getBaseFare();
                    genderCodes = genderCodes + (selectedSeat.getGender().equals("Male") ? "M" : "F");
                    seatDetailString = selectedSeat.getSeatNo() + "," + (selectedSeat.getGender().equals("Male") ? "M" : "F") + "," + selectedSeat.getFare() + "," + busType + "," + selectedSeat.getSeatCategory();
                    seatFareDetailString = selectedSeat.getSeatNo() + "," + (selectedSeat.getGender().equals("Male") ? "M" : "F") + "," + selectedSeat.getBaseFare() + "," + selectedSeat.getServiceTax() + "," + selectedSeat.getFare();
                }
                // Only categories 0, 1 and 2 have buckets. Seats of other categories still reach
                // the overall totals below.
                if (selectedSeat.getSeatCategory() == 0) {
                    category0Count = category0Count + 1;
                    category0Fare = category0Fare + selectedSeat.getFare();
                } else if (selectedSeat.getSeatCategory() == 1) {
                    category1Count = category1Count + 1;
                    category1Fare = category1Fare + selectedSeat.getFare();
                } else if (selectedSeat.getSeatCategory() == 2) {
                    category2Count = category2Count + 1;
                    category2Fare = category2Fare + selectedSeat.getFare();
                }

                totalFare = totalFare + selectedSeat.getFare();
                totalServiceTax = totalServiceTax + selectedSeat.getServiceTax();
                totalBaseFare = totalBaseFare + selectedSeat.getBaseFare();

                // Same surcharge rule as the summary dialog: null or empty text adds nothing.
                if (selectedSeat.getSurcharges() != null
                        && !selectedSeat.getSurcharges().equals("")) {
                    totalSurcharge = totalSurcharge + Double.parseDouble(selectedSeat.getSurcharges());
                }
            }

            Intent intent = null;
            // Return flag 1 saves to the one-way store with no coupon extra. Flag 2 saves to the
            // return store. Any other value saves to the one-way store. Every path opens
            // DroppingBoardingSelectionActivity; paths 2 and other also add COUPONCODE. The
            // numeric totals are turned into strings before saving.
            if (journeySession.getIsReturnTrip() == 1) {
                oneWayStore.saveSeatTotals(selectedCount, seatOrderString, String.valueOf(totalFare), String.valueOf(totalServiceTax), String.valueOf(totalBaseFare), seatDetailsText,
                        category0Count, category1Count, category2Count, String.valueOf(category0Fare), String.valueOf(category1Fare),
                        String.valueOf(category2Fare), seatFareList, genderCodes,
                        seatServiceTaxList, seatBaseFareList, seatDetailString, seatFareDetailString, String.valueOf(totalSurcharge));
                intent = new Intent(getApplicationContext(), DroppingBoardingSelectionActivity.class);
            } else if (journeySession.getIsReturnTrip() == 2) {
                returnStore.saveSeatTotals(selectedCount, seatOrderString, String.valueOf(totalFare), String.valueOf(totalServiceTax), String.valueOf(totalBaseFare), seatDetailsText,
                        category0Count, category1Count, category2Count, String.valueOf(category0Fare), String.valueOf(category1Fare),
                        String.valueOf(category2Fare), seatFareList, genderCodes,
                        seatServiceTaxList, seatBaseFareList, seatDetailString, seatFareDetailString, String.valueOf(totalSurcharge));
                intent = new Intent(getApplicationContext(), DroppingBoardingSelectionActivity.class);
                intent.putExtra("COUPONCODE", couponCode);
            } else {
                oneWayStore.saveSeatTotals(selectedCount, seatOrderString, String.valueOf(totalFare), String.valueOf(totalServiceTax), String.valueOf(totalBaseFare), seatDetailsText,
                        category0Count, category1Count, category2Count, String.valueOf(category0Fare), String.valueOf(category1Fare),
                        String.valueOf(category2Fare), seatFareList, genderCodes,
                        seatServiceTaxList, seatBaseFareList, seatDetailString, seatFareDetailString, String.valueOf(totalSurcharge));
                intent = new Intent(getApplicationContext(), DroppingBoardingSelectionActivity.class);
                intent.putExtra("COUPONCODE", couponCode);
            }

            // This activity is not finished, so going back shows the seat map with the selection
            // still in place.
            startActivity(intent);
            try {
                ActivityNavigator.animateForward(SeatArrangementActivity.this);
            } catch (Exception e) {
            }
        } else {
            // A seat button was clicked
            try {
                // The view's selected state, not the list, decides between changing an existing
                // choice and making a new one. In mode 0 the state is set only once Male or Female
                // is pressed.
                if (v.isSelected()) {
                    if (selectionMode == 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            v.getBackground().setColorFilter(availableColor, PorterDuff.Mode.SRC_IN);
                        } else {
                            Drawable wrapDrawable = DrawableCompat.wrap(v.getBackground());
                            DrawableCompat.setTint(wrapDrawable, availableColor);
                            v.setBackground(DrawableCompat.unwrap(wrapDrawable));
                        }
                        v.setSelected(false);
                        // The list entry is found by the seat number from the current deck's
                        // arrays at this button's id.
                        for (int i = 0; i < selectedSeats.size(); i++) {
                            SelectedSeat selectedSeat = selectedSeats.get(i);
                            if ((lowerTabSelected ? lowerSeatNames[v.getId()] : upperSeatNames[v.getId()]).equals(selectedSeat.getSeatNo())) {
                                selectedSeats.remove(i);
                            }
                        }
                        updateSelectionSummary();
                        return;
                    } else {
                        // In mode 0, tapping a seat already chosen opens a dialog to change its
                        // gender or deselect it.
                        seatDialogBuilder = new AlertDialog.Builder(SeatArrangementActivity.this);
                        seatDialogBuilder.setTitle(R.string.SeatSelection);
                        // Total Fare is the int seat rate, plus the surcharge parsed as a double
                        // when the surcharge flag is "1". For example, rate 500 and surcharge
                        // "20.50" give 520.5. If the surcharge text does not parse as a number,
                        // the catch at the end of this branch swallows the exception and no dialog
                        // is shown.
                        summaryMessage = getString(R.string.DeselectorChangeGenderForSeatNo)
                                + (lowerTabSelected ? lowerSeatNames[v.getId()] : upperSeatNames[v.getId()])
                                + "\t"
                                + (lowerTabSelected ? lowerBerthTypes[v.getId()] : upperBerthTypes[v.getId()])
                                + "\nSeat Rate :\n\t Base Fare: "
                                + (lowerTabSelected ? lowerBaseFares[v.getId()] : upperBaseFares[v.getId()])
                                + "\n\t GST: "
                                + (lowerTabSelected ? lowerServiceTaxes[v.getId()] : upperServiceTaxes[v.getId()])
                                + ((journeySession.getIsSurcharge().equals("1")) ? ("\n\t Surcharge: " + (lowerTabSelected ? lowerSurcharges[v.getId()] : upperSurcharges[v.getId()])) : "")
                                + "\n\t Total Fare: "
                                + ((!journeySession.getIsSurcharge().equals("1")) ? (lowerTabSelected ? lowerSeatRates[v.getId()] : upperSeatRates[v.getId()]) : String.valueOf((lowerTabSelected ? lowerSeatRates[v.getId()] : upperSeatRates[v.getId()]) + Double.parseDouble(lowerTabSelected ? lowerSurcharges[v.getId()] : upperSurcharges[v.getId()])));
                        seatDialogBuilder.setMessage(summaryMessage);
                        seatDialogBuilder.setPositiveButton("Male",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Male changes the gender on the existing list entry
                                        // instead of adding a new one. It then re-applies the
                                        // selected colour and scrolls the seat view to its bottom.
                                        for (int i = 0; i < selectedSeats.size(); i++) {
                                            SelectedSeat selectedSeat = selectedSeats.get(i);
                                            // lowerTabSelected is read when the dialog button is
                                            // pressed, not when the dialog opened.
                                            if ((lowerTabSelected ? lowerSeatNames[v.getId()] : upperSeatNames[v.getId()]).equals(selectedSeat.getSeatNo())) {
                                                selectedSeats.get(i).setGender("Male");
                                            }
                                        }

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            v.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                                        } else {
                                            Drawable wrapDrawable = DrawableCompat.wrap(v.getBackground());
                                            DrawableCompat.setTint(wrapDrawable, selectedColor);
                                            v.setBackground(DrawableCompat.unwrap(wrapDrawable));
                                        }
                                        v.setSelected(true);
                                        updateSelectionSummary();
                                        seatScroll.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                });
                        seatDialogBuilder.setNegativeButton("Female",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        for (int i = 0; i < selectedSeats.size(); i++) {
                                            SelectedSeat selectedSeat = selectedSeats.get(i);
                                            if ((lowerTabSelected ? lowerSeatNames[v.getId()] : upperSeatNames[v.getId()]).equals(selectedSeat.getSeatNo())) {
                                                selectedSeats.get(i).setGender("Female");
                                            }
                                        }

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            v.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                                        } else {
                                            Drawable wrapDrawable = DrawableCompat.wrap(v.getBackground());
                                            DrawableCompat.setTint(wrapDrawable, selectedColor);
                                            v.setBackground(DrawableCompat.unwrap(wrapDrawable));
                                        }
                                        v.setSelected(true);
                                        updateSelectionSummary();
                                        seatScroll.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                });

                        // Deselect removes the list entry and restores the available colour, the
                        // same end state as the single-tap path of mode 1.
                        seatDialogBuilder.setNeutralButton("Deselect",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        for (int i = 0; i < selectedSeats.size(); i++) {
                                            SelectedSeat selectedSeat = selectedSeats.get(i);
                                            if ((lowerTabSelected ? lowerSeatNames[v.getId()] : upperSeatNames[v.getId()]).equals(selectedSeat.getSeatNo())) {
                                                selectedSeats.remove(i);
                                            }
                                        }

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            v.getBackground().setColorFilter(availableColor, PorterDuff.Mode.SRC_IN);
                                        } else {
                                            Drawable wrapDrawable = DrawableCompat.wrap(v.getBackground());
                                            DrawableCompat.setTint(wrapDrawable, availableColor);
                                            v.setBackground(DrawableCompat.unwrap(wrapDrawable));
                                        }
                                        v.setSelected(false);
                                        updateSelectionSummary();
                                    }
                                });

                        AlertDialog alert = seatDialogBuilder.create();
                        alert.show();
                    }
                } else {
                    // With ten seats already in the list the tap is refused, so at most ten seats
                    // can be selected. The check runs before either mode's handling.
                    if (selectedSeats.size() > 9) {
                        seatDialogBuilder = new AlertDialog.Builder(SeatArrangementActivity.this);
                        seatDialogBuilder
                                .setMessage(R.string.YoucannotselectmorethanTenSeats)
                                .setTitle("Alert!!..")
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                        AlertDialog alert = seatDialogBuilder.create();
                        alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        alert.show();
                        return;
                    }
                    // Mode 1 adds the seat at once, with an empty gender.
                    if (selectionMode == 1) {
                        addSelectedSeat(v.getId(), "");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            v.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                        } else {
                            Drawable wrapDrawable = DrawableCompat.wrap(v.getBackground());
                            DrawableCompat.setTint(wrapDrawable, selectedColor);
                            v.setBackground(DrawableCompat.unwrap(wrapDrawable));
                        }
                        v.setSelected(true);
                        updateSelectionSummary();
                    } else {
                        // Mode 0 adds nothing until Male or Female is pressed. Cancel closes the
                        // dialog and leaves the seat unselected.
                        seatDialogBuilder = new AlertDialog.Builder(SeatArrangementActivity.this);
                        seatDialogBuilder.setTitle(getString(R.string.SeatSelection));
                        // Total Fare follows the same rule as in the change-or-deselect dialog
                        // above.
                        summaryMessage = "Set Gender For Seat No: "
                                + (lowerTabSelected ? lowerSeatNames[v.getId()] : upperSeatNames[v.getId()])
                                + "\t"
                                + (lowerTabSelected ? lowerBerthTypes[v.getId()] : upperBerthTypes[v.getId()])
                                + "\nSeat Rate :\n\t Base Fare: "
                                + (lowerTabSelected ? lowerBaseFares[v.getId()] : upperBaseFares[v.getId()])
                                + "\n\t GST: "
                                + (lowerTabSelected ? lowerServiceTaxes[v.getId()] : upperServiceTaxes[v.getId()])
                                + ((journeySession.getIsSurcharge().equals("1")) ? ("\n\t Surcharge: " + (lowerTabSelected ? lowerSurcharges[v.getId()] : upperSurcharges[v.getId()])) : "")
                                + "\n\t Total Fare: "
                                + ((!journeySession.getIsSurcharge().equals("1")) ? (lowerTabSelected ? lowerSeatRates[v.getId()] : upperSeatRates[v.getId()]) : String.valueOf((lowerTabSelected ? lowerSeatRates[v.getId()] : upperSeatRates[v.getId()]) + Double.parseDouble(lowerTabSelected ? lowerSurcharges[v.getId()] : upperSurcharges[v.getId()])));
                        seatDialogBuilder.setMessage(summaryMessage);
                        seatDialogBuilder.setPositiveButton("Male",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // addSelectedSeat reads lowerTabSelected when this button
                                        // is pressed, so it must still name the deck the seat was
                                        // tapped on.
                                        addSelectedSeat(v.getId(), "Male");

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            v.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                                        } else {
                                            Drawable wrapDrawable = DrawableCompat.wrap(v.getBackground());
                                            DrawableCompat.setTint(wrapDrawable, selectedColor);
                                            v.setBackground(DrawableCompat.unwrap(wrapDrawable));
                                        }
                                        v.setSelected(true);
                                        updateSelectionSummary();
                                        seatScroll.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                });
                        seatDialogBuilder.setNegativeButton("Female",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        addSelectedSeat(v.getId(), "Female");

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            v.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                                        } else {
                                            Drawable wrapDrawable = DrawableCompat.wrap(v.getBackground());
                                            DrawableCompat.setTint(wrapDrawable, selectedColor);
                                            v.setBackground(DrawableCompat.unwrap(wrapDrawable));
                                        }
                                        v.setSelected(true);
                                        updateSelectionSummary();
                                        seatScroll.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                });

                        seatDialogBuilder.setNeutralButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                        AlertDialog alert = seatDialogBuilder.create();
                        alert.show();
                    }

                    // Shown as soon as a tap passes the ten-seat check, even if the gender dialog
                    // is later cancelled.
                    viewSelectionButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Wires up the views, reads colours and session settings, builds the boarding and dropping
     * spinners for the onward or return leg, then starts the seat-layout request. Colours must be
     * set before that request, since the draw methods read them when the reply arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_arrangement);

        // Installs CrashHandler as the process-wide default for uncaught exceptions, which covers
        // every thread without a handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
                screenName));
        // The menu icon behaves like back: finish, then the back transition.
        ImageView menuButton = (ImageView) this.findViewById(R.id.ib_menuButton);
        menuButton.setOnClickListener(new OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {
                finish();
                try {
                    ActivityNavigator.animateBack(SeatArrangementActivity.this);
                } catch (Exception e) {
                }
            }
        });

        // Emptied on each creation, so anything reading the list before the reply gets an empty
        // list instead of an earlier trip's points.
        pickupPoints = new ArrayList<BoardingPoint>();

        regularFont = Typeface.createFromAsset(getAssets(), regularFontPath);
        boldFont = Typeface.createFromAsset(getAssets(), boldFontPath);

        journeySession = new SessionManager(this);

        // Entries are removed by index when seats are deselected.
        selectedSeats = new LinkedList<>();

        oneWayStore = new TripPreferences(this);
        returnStore = new ReturnTripPreferences(this);

        dropPointLayout = (LinearLayout) findViewById(R.id.sp_Linear);
        fromToText = (TextView) findViewById(R.id.tv_FromTo);
        routeNameText = (TextView) findViewById(R.id.tv_RouteNameSeat);
        journeyDateText = (TextView) findViewById(R.id.tv_Seat_JDate);
        seatScroll = (ScrollView) findViewById(R.id.scrollView1);
        lowerLayout = (RelativeLayout) findViewById(R.id.li_Arrangement);
        upperLayout = (RelativeLayout) findViewById(R.id.li_UpLower);
        droppingSpinner = (Spinner) findViewById(R.id.sp_DropingPoint);
        boardingSpinner = (Spinner) findViewById(R.id.sp_BoardingPoint);
        viewSelectionButton = (Button) findViewById(R.id.btn_ViewSeatSelection);
        discardReturnButton = (Button) findViewById(R.id.btn_discardReturnTripSeat);
        continueButton = (Button) findViewById(R.id.btn_Continue);
        lowerTabButton = (Button) findViewById(R.id.btn_lower);
        boardingArrow = (ImageView) findViewById(R.id.ivBoardingPoint);

        doneButton = (Button) findViewById(R.id.btn_done);
        fareTotalText = (TextView) findViewById(R.id.fare_total);
        seatNamesText = (TextView) findViewById(R.id.txt_Seatname_list);

        // Done forwards to the Continue handler. performClick runs the registered listener even
        // while continueButton is GONE.
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                continueButton.performClick();
            }
        });

        // The arrow images pass taps on to the spinners' performClick.
        boardingArrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boardingSpinner.performClick();
            }
        });

        dropArrow = (ImageView) findViewById(R.id.ivDropPoint);
        dropArrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                droppingSpinner.performClick();
            }
        });

        // The lower tab starts highlighted, matching lowerTabSelected starting as true.
        lowerTabButton.setBackgroundResource(R.drawable.tab_selected);
        upperTabButton = (Button) findViewById(R.id.btn_upper);
        availableLegend = findViewById(R.id.viewAvailable);
        bookedLegend = findViewById(R.id.viewBooked);
        ladiesLegend = findViewById(R.id.viewLadies);
        selectedLegend = findViewById(R.id.viewSelected);

        // The helper is closed right after the read, since the list is all that is used from it.
        colorDatabase = new DatabaseHelper(this);

        colorSchemes = colorDatabase.getSeatLayouts();

        colorDatabase.close();

        SeatColorScheme colorScheme;
        int[] colorArray;
        // Each row overwrites all four colours and legend backgrounds, so with several rows the
        // last one wins. Color.parseColor throws IllegalArgumentException on a colour string it
        // cannot read, and nothing here catches it.
        for (int i = 0; i < colorSchemes.size(); i++) {
            colorScheme = colorSchemes.get(i);
            availableColor = Color.parseColor(colorScheme.seatAvailable);

            // A two-stop gradient with the same colour at both ends fills the legend swatch with
            // one flat colour, and the 2-pixel stroke matches it.
            colorArray = new int[2];
            colorArray[0] = availableColor;
            colorArray[1] = availableColor;
            availableBackground = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT, colorArray);
            availableBackground.setStroke(2, availableColor);
            availableLegend.setBackground(availableBackground);

            bookedColor = Color.parseColor(colorScheme.seatBooked);

            colorArray = new int[2];
            colorArray[0] = bookedColor;
            colorArray[1] = bookedColor;
            bookedBackground = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT, colorArray);
            bookedBackground.setStroke(2, bookedColor);
            bookedLegend.setBackground(bookedBackground);

            ladiesColor = Color.parseColor(colorScheme.seatLadies);

            colorArray = new int[2];
            colorArray[0] = ladiesColor;
            colorArray[1] = ladiesColor;
            ladiesBackground = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT, colorArray);
            ladiesBackground.setStroke(2, ladiesColor);
            ladiesLegend.setBackground(ladiesBackground);

            selectedColor = Color.parseColor(colorScheme.seatSelected);

            colorArray = new int[2];
            colorArray[0] = selectedColor;
            colorArray[1] = selectedColor;
            selectedBackground = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT, colorArray);
            selectedBackground.setStroke(2, selectedColor);
            selectedLegend.setBackground(selectedBackground);
        }

        journeySession = new SessionManager(this);
        // Index 13 picks the selection mode here; index 11 is read later by the draw methods.
        sessionSettings = journeySession.getActivityPrefs()
                .split(",");

        if (sessionSettings[13].equals("0")) {
            selectionMode = 0;
        } else {
            selectionMode = 1;
        }

        // All boarding, dropping and action controls start hidden. The draw methods show the
        // relevant ones once seats arrive.
        boardingSpinner.setVisibility(View.GONE);
        droppingSpinner.setVisibility(View.GONE);
        boardingArrow.setVisibility(View.GONE);
        dropArrow.setVisibility(View.GONE);
        dropPointLayout.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);
        viewSelectionButton.setVisibility(View.GONE);
        continueButton.setOnClickListener(this);
        viewSelectionButton.setOnClickListener(this);

        // The user id is passed as the request id to both service calls.
        requestId = journeySession.getUserId();

        // When the extras are null, busType keeps its default of 0 at this point.
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            busType = intentExtras.getInt("BUSTYPE");
        }

        // Return flag 2 loads the return leg from returnStore and shows the discard button. Any
        // other value loads the onward leg from oneWayStore.
        if (journeySession.getIsReturnTrip() == 2) {
            busType = intentExtras.getInt("BUSTYPE");

            referenceNumber = returnStore.getReferenceNumber();

            journeyDate = journeySession.getReturnJourneyDate();
            journeyDay = journeySession.getReturnJourneyDay();

            discardReturnButton.setVisibility(View.VISIBLE);

            journeyDateText.setText(journeySession.getReturnJourneyDay() + " "
                    + journeySession.getReturnJourneyDate() + "  " + returnStore.getCityTime());

            fromToText.setText(returnStore.getFromCityName() + " To "
                    + returnStore.getToCityName());
            routeNameText.setText("" + returnStore.getRouteName());

            droppingPointsText = returnStore.getDroppingPoints();
            boardingPointsText = returnStore.getBoardingPoints();

            if (boardingPointsText != null
                    && boardingPointsText.length() > 0) {
                // Boarding text is a '#'-separated list of points, each 'id|name|time'. Example:
                // "11|A|0930#12|B|0945" gives ids "", "11", "12" and labels prompt, "0930 @ A",
                // "0945 @ B".
                boardingRaw = boardingPointsText.split("#");
                boardingLabelList = new ArrayList<>();
                boardingIds = new String[boardingRaw.length + 1];
                boardingNames = new String[boardingRaw.length + 1];
                boardingTimes = new String[boardingRaw.length + 1];
                boardingLabels = new String[boardingRaw.length + 1];

                boardingIds[0] = "";
                boardingNames[0] = "";
                boardingTimes[0] = "000000";
                boardingLabels[0] = getString(R.string.selectBoardingPoint);
                boardingLabelList.add(boardingLabels[0]);

                for (int i = 0; i < boardingRaw.length; i++) {
                    currentSegment = boardingRaw[i];
                    // StringTokenizer skips empty tokens, and each segment needs at least three.
                    // Fewer throws NoSuchElementException, which onCreate does not catch. Tokens
                    // after the time are ignored.
                    segmentTokenizer = new StringTokenizer(currentSegment, "|");
                    boardingIds[i + 1] = segmentTokenizer.nextToken();
                    boardingNames[i + 1] = segmentTokenizer.nextToken();
                    boardingTimes[i + 1] = segmentTokenizer.nextToken();
                    boardingLabels[i + 1] = (boardingTimes[i + 1] + " @ " + boardingNames[i + 1]);
                    boardingLabelList.add(boardingLabels[i + 1]);
                }

                boardingAdapter = new ArrayAdapter<>(getApplicationContext(),
                        R.layout.feedback_item, boardingLabelList);
                boardingAdapter.setDropDownViewResource(R.layout.autocomplete_items);
                boardingSpinner.setAdapter(boardingAdapter);
                boardingSpinner
                        .setOnItemSelectedListener(new OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view,
                                                       int position, long id) {
                                // A position indexes the same arrays as the labels. Position 0
                                // picks the placeholder and resets the choice to empty id and name
                                // and time "000000".
                                selectedBoardingLabel = boardingAdapter.getItem(position);
                                selectedBoardingId = boardingIds[position];
                                selectedBoardingName = boardingNames[position];
                                selectedBoardingTime = boardingTimes[position];
                                if (position > 0) {
                                    seatScroll.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });

                // With exactly one real point, position 1 is selected so the user need not pick
                // it.
                if (boardingRaw.length == 1) {
                    boardingSpinner.setSelection(1);
                }
            }

            // With no dropping text, all dropping controls are hidden and no dropping adapter is
            // built.
            if (droppingPointsText == null
                    || droppingPointsText.length() <= 0) {
                droppingSpinner.setVisibility(View.GONE);
                dropPointLayout.setVisibility(View.GONE);
                dropArrow.setVisibility(View.GONE);
            } else {
                droppingRaw = droppingPointsText.split("#");
                droppingLabelList = new ArrayList<>();
                droppingIds = new String[droppingRaw.length + 1];
                droppingNames = new String[droppingRaw.length + 1];
                droppingTimes = new String[droppingRaw.length + 1];
                droppingLabels = new String[droppingRaw.length + 1];

                droppingIds[0] = "";
                droppingNames[0] = "";
                droppingTimes[0] = "000000";
                droppingLabels[0] = getString(R.string.SelectDroppingPoin);
                droppingLabelList.add(droppingLabels[0]);

                // Empty segments, such as the one between "##", hide the dropping controls and are
                // skipped. The draw methods may show those controls again, since they check only
                // that the text is non-empty. Example: "1|A|0900##2|B|1000" splits into three
                // parts, fills indexes 1 and 2, and leaves index 3 null.
                for (int i = 0; i < droppingRaw.length; i++) {
                    if (droppingRaw[i].equals("")) {
                        droppingSpinner.setVisibility(View.GONE);
                        dropPointLayout.setVisibility(View.GONE);
                        dropArrow.setVisibility(View.GONE);
                    } else {
                        currentSegment = droppingRaw[i];
                        segmentTokenizer = new StringTokenizer(currentSegment, "|");
                        // droppingLabelList.size() is read before the add at the end, so all four
                        // writes for one segment use the same index.
                        droppingIds[droppingLabelList.size()] = segmentTokenizer.nextToken();
                        droppingNames[droppingLabelList.size()] = segmentTokenizer.nextToken();
                        droppingTimes[droppingLabelList.size()] = segmentTokenizer.nextToken();
                        droppingLabels[droppingLabelList.size()] = (droppingTimes[droppingLabelList.size()] + " @ " + droppingNames[droppingLabelList.size()]);
                        droppingLabelList.add(droppingLabels[droppingLabelList.size()]);
                    }
                }

                droppingAdapter = new ArrayAdapter<>(getApplicationContext(),
                        R.layout.feedback_item, droppingLabelList);
                droppingAdapter.setDropDownViewResource(R.layout.autocomplete_items);
                droppingSpinner.setAdapter(droppingAdapter);
                droppingSpinner
                        .setOnItemSelectedListener(new OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view,
                                                       int position, long id) {
                                selectedDroppingLabel = droppingAdapter.getItem(position);
                                selectedDroppingId = droppingIds[position];
                                selectedDroppingName = droppingNames[position];
                                selectedDroppingTime = droppingTimes[position];
                                if (position > 0) {
                                    seatScroll.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });

                // Auto-selects the first real point when the split gave a single segment.
                if (droppingRaw.length == 1) {
                    droppingSpinner.setSelection(1);
                }
            }
        } else {
            // Onward branch: the same spinner building as the return branch, but from oneWayStore,
            // without the discard button, and with the selectDroppingPoint prompt.
            busType = intentExtras.getInt("BUSTYPE");

            referenceNumber = oneWayStore.getReferenceNumber();

            journeyDate = journeySession.getOnwardJourneyDate();
            journeyDay = journeySession.getOnwardJourneyDay();

            journeyDateText.setText(journeySession.getOnwardJourneyDay() + " "
                    + journeySession.getOnwardJourneyDate() + "  " + oneWayStore.getCityTime());

            fromToText.setText(oneWayStore.getFromCityName() + " To "
                    + oneWayStore.getToCityName());
            routeNameText.setText("" + oneWayStore.getRouteName());

            droppingPointsText = oneWayStore.getDroppingPoints();
            boardingPointsText = oneWayStore.getBoardingPoints();

            if (boardingPointsText != null
                    && boardingPointsText.length() > 0) {
                boardingRaw = boardingPointsText.split("#");
                boardingLabelList = new ArrayList<>();
                boardingIds = new String[boardingRaw.length + 1];
                boardingNames = new String[boardingRaw.length + 1];
                boardingTimes = new String[boardingRaw.length + 1];
                boardingLabels = new String[boardingRaw.length + 1];

                boardingIds[0] = "";
                boardingNames[0] = "";
                boardingTimes[0] = "000000";
                boardingLabels[0] = getString(R.string.selectBoardingPoint);
                boardingLabelList.add(boardingLabels[0]);

                // Same '#' and '|' format and the same three-token requirement as in the return
                // branch.
                for (int i = 0; i < boardingRaw.length; i++) {
                    currentSegment = boardingRaw[i];
                    segmentTokenizer = new StringTokenizer(currentSegment, "|");
                    boardingIds[i + 1] = segmentTokenizer.nextToken();
                    boardingNames[i + 1] = segmentTokenizer.nextToken();
                    boardingTimes[i + 1] = segmentTokenizer.nextToken();
                    boardingLabels[i + 1] = (boardingTimes[i + 1] + " @ " + boardingNames[i + 1]);
                    boardingLabelList.add(boardingLabels[i + 1]);
                }

                boardingAdapter = new ArrayAdapter<>(getApplicationContext(),
                        R.layout.feedback_item, boardingLabelList);
                boardingAdapter.setDropDownViewResource(R.layout.autocomplete_items);
                boardingSpinner.setAdapter(boardingAdapter);
                boardingSpinner
                        .setOnItemSelectedListener(new OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view,
                                                       int position, long id) {
                                selectedBoardingLabel = boardingAdapter.getItem(position);
                                selectedBoardingId = boardingIds[position];
                                selectedBoardingName = boardingNames[position];
                                selectedBoardingTime = boardingTimes[position];
                                if (position > 0) {
                                    seatScroll.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });

                if (boardingRaw.length == 1) {
                    boardingSpinner.setSelection(1);
                }
            }

            if (droppingPointsText == null
                    || droppingPointsText.length() <= 0) {
                droppingSpinner.setVisibility(View.GONE);
                dropPointLayout.setVisibility(View.GONE);
                dropArrow.setVisibility(View.GONE);
            } else {
                droppingRaw = droppingPointsText.split("#");
                droppingLabelList = new ArrayList<>();
                droppingIds = new String[droppingRaw.length + 1];
                droppingNames = new String[droppingRaw.length + 1];
                droppingTimes = new String[droppingRaw.length + 1];
                droppingLabels = new String[droppingRaw.length + 1];

                droppingIds[0] = "";
                droppingNames[0] = "";
                droppingTimes[0] = "000000";
                droppingLabels[0] = getString(R.string.selectDroppingPoint);
                droppingLabelList.add(droppingLabels[0]);

                // Empty segments are skipped with the same label-list index rule as in the return
                // branch.
                for (int i = 0; i < droppingRaw.length; i++) {
                    if (droppingRaw[i].equals("")) {
                        droppingSpinner.setVisibility(View.GONE);
                        dropPointLayout.setVisibility(View.GONE);
                        dropArrow.setVisibility(View.GONE);
                    } else {
                        currentSegment = droppingRaw[i];
                        segmentTokenizer = new StringTokenizer(currentSegment, "|");
                        droppingIds[droppingLabelList.size()] = segmentTokenizer.nextToken();
                        droppingNames[droppingLabelList.size()] = segmentTokenizer.nextToken();
                        droppingTimes[droppingLabelList.size()] = segmentTokenizer.nextToken();
                        droppingLabels[droppingLabelList.size()] = (droppingTimes[droppingLabelList.size()] + " @ " + droppingNames[droppingLabelList.size()]);
                        droppingLabelList.add(droppingLabels[droppingLabelList.size()]);
                    }
                }

                droppingAdapter = new ArrayAdapter<>(getApplicationContext(),
                        R.layout.feedback_item, droppingLabelList);
                droppingAdapter.setDropDownViewResource(R.layout.autocomplete_items);
                droppingSpinner.setAdapter(droppingAdapter);
                droppingSpinner
                        .setOnItemSelectedListener(new OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view,
                                                       int position, long id) {
                                selectedDroppingLabel = droppingAdapter.getItem(position);
                                selectedDroppingId = droppingIds[position];
                                selectedDroppingName = droppingNames[position];
                                selectedDroppingTime = droppingTimes[position];
                                if (position > 0) {
                                    seatScroll.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });

                if (droppingRaw.length == 1) {
                    droppingSpinner.setSelection(1);
                }
            }
        }

        // The dialog cannot be cancelled by the user; SeatLoadTask dismisses it when the reply
        // arrives.
        try {
            loadingDialog = new ProgressDialog(SeatArrangementActivity.this);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setMessage(getString(R.string.Loadingseats));
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        } catch (Exception e) {
        }
        // First of the two chained requests. Its reply is handled in SeatLoadTask.onPostExecute on
        // the UI thread.
        new SeatLoadTask().execute("GetSeatArrangementDetails_STax", requestBuilder.getSeatArrangementDetails(requestId, referenceNumber));

        // Discarding the return trip sets the return flag to 0 and opens
        // DroppingBoardingSelectionActivity, leaving this activity open underneath.
        discardReturnButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                discardDialog = new Dialog(SeatArrangementActivity.this);
                discardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                discardDialog.setContentView(R.layout.exitdialog);
                discardDialog.setCancelable(false);
                TextView text = (TextView) discardDialog.findViewById(R.id.txtTitle);
                text.setText(getResources().getString(R.string.discardreturntripdialog));
                Button exitButton = (Button) discardDialog.findViewById(R.id.btnPositive);
                Button cancelButton = (Button) discardDialog
                        .findViewById(R.id.btnNegative);

                exitButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the flag changes and the next screen starts.
                        discardDialog.cancel();
                        journeySession
                                .setReturnTrip(0);
                        Intent intent = new Intent(getApplicationContext(),
                                DroppingBoardingSelectionActivity.class);
                        startActivity(intent);
                        try {
                            ActivityNavigator.animateForward(SeatArrangementActivity.this);
                        } catch (Exception e) {
                        }
                    }
                });

                cancelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        discardDialog.cancel();
                    }
                });

                discardDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                discardDialog.show();
            }
        });

        // The tab buttons swap which deck is visible and set lowerTabSelected. Seat taps use that
        // flag to choose the arrays for a button id, so it must change together with the layouts.
        lowerTabButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                upperTabButton.setBackgroundResource(android.R.color.transparent);
                lowerTabButton.setBackgroundResource(R.drawable.tab_selected);
                upperLayout.setVisibility(View.GONE);
                lowerLayout.setVisibility(View.VISIBLE);
                lowerTabSelected = true;
            }
        });
        upperTabButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lowerTabButton.setBackgroundResource(android.R.color.transparent);
                upperTabButton.setBackgroundResource(R.drawable.tab_selected);
                upperLayout.setVisibility(View.VISIBLE);
                lowerLayout.setVisibility(View.GONE);
                lowerTabSelected = false;
            }
        });
    }

}
