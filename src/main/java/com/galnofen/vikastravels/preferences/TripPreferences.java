package com.galnofen.vikastravels.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * @class TripPreferences
 * @purpose This class will be used to store trip preferences data
 **/

public class TripPreferences {

    /**
     * The Activity is kept only as the Context used to reach the default preferences file. Nothing
     * else in this class reads it.
     */
    Context context;
    /**
     * This is the app-wide default preferences file, shared with ReturnTripPreferences and any
     * other caller of getDefaultSharedPreferences. Every key here must stay distinct from theirs;
     * the return side keeps clear by prefixing its keys with RETURN_.
     */
    SharedPreferences preferences;
    /**
     * One editor serves every save method. Puts sit in it until the next commit, so a put made
     * through this field without a commit would be written by whichever save runs next.
     */
    SharedPreferences.Editor editor;

    /**
     * Each key text below is what is stored on the device. Renaming one loses values saved under
     * the old text. Changing a key between putInt and putString makes the matching getter throw
     * ClassCastException on values stored before the change.
     */
    private static String totalSeat = "TOTAL_SEAT";
    private static String seats = "SEATS";
    private static String totalPay = "TOTAL_PAY";

    private static String totalServiceTax = "TOTAL_SERVICE_TAX";
    private static String totalBaseFare = "TOTAL_BASE_FARE";

    private static String pickupPoint = "PICKUP_POINT";
    private static String pickupId = "PICKUP_ID";
    private static String pickupName = "PICKUP_NAME";
    private static String pickupTime = "PICKUP_TIME";

    private static String dropId = "DROP_ID";
    private static String dropName = "DROP_NAME";
    private static String dropTime = "DROP_TIME";
    private static String dropPoint = "DROP_POINT";


    private static String seatNames = "SEAT_NAMES";

    private static String totalSeaters = "TOTAL_SEATERS";
    private static String totalSleepers = "TOTAL_SLEEPERS";
    private static String totalSemiSleepers = "TOTAL_SEMISLEEPERS";


    private static String totalSeaterAmt = "TOTAL_SEATER_AMT";
    private static String totalSleeperAmt = "TOTAL_SLEEPER_AMT";
    private static String totalSemiSleeperAmt = "TOTAL_SEMISLEEPER_AMT";

    private static String seatFares = "SEAT_FARES";

    private static String seatGenders = "SEAT_GENDERS";

    private static String seatServiceTax = "SEAT_SERVICETAX";

    private static String seatBaseFare = "SEAT_BASEFARE";

    /**
     * SEATDETAILS and SEAT_DETAILS are separate keys holding separate values. Merging them would
     * let one write overwrite the other.
     */
    private static String seatDetailsSummary = "SEATDETAILS";

    private static String seatDetails = "SEAT_DETAILS";

    private static String totalSurcharge = "TOTAL_SURCHARGE";

    public static String companyId = "COMPANY_ID";
    public static String companyName = "COMPANY_NAME";

    public static String fromCityId = "FROM_CITY_ID";
    public static String fromCityName = "FROM_CITY_NAME";
    public static String toCityId = "TO_CITY_ID";
    public static String toCityName = "TO_CITY_NAME";

    public static String routeId = "ROUTE_ID";
    public static String routeTimeId = "ROUTE_TIME_ID";
    public static String routeName = "ROUTE_NAME";
    public static String routeTime = "ROUTE_TIME";
    public static String cityTime = "CITY_TIME";
    /**
     * This text must stay exactly as written, since it is the stored key. Any change orphans
     * arrival times already saved.
     */
    public static String arrivalTime = "ARRAIVAL_TIME";
    public static String busType = "BUS_TYPE";

    public static String busTypeName = "BUS_TYPE_NAME";

    public static String bookingDate = "BOOKING_DATE";

    public static String arrangementId = "ARRANGEMENT_ID";
    public static String arrangementName = "ARRANGEMENT_NAME";

    public static String acSeatRate = "AC_SEAT_RATE";
    public static String acSleeperRate = "AC_SLEEPER_RATE";
    public static String acSlumberRate = "AC_SLUMBER_RATE";

    public static String nonAcSeatRate = "NONAC_SEAT_RATE";
    public static String nonAcSleeperRate = "NONAC_SLEEPER_RATE";
    public static String nonAcSlumberRate = "NONAC_SLUMBER_RATE";

    public static String boardingPoints = "BOARDING_POINTS";

    public static String droppingPoints = "DROPPING_POINTS";

    public static String emptySeats = "EMPTY_SEATS";

    public static String referenceNumber = "REFERENCE_NUMBER";

    public static String acSeatServiceTax = "AC_SEAT_SERVICE_TAX";
    public static String acSleeperServiceTax = "AC_SLP_SERVICE_TAX";
    public static String acSlumberServiceTax = "AC_SLMB_SERVICE_TAX";

    public static String nonAcSeatServiceTax = "NONAC_SEAT_SERVICE_TAX";
    public static String nonAcSleeperServiceTax = "NONAC_SLP_SERVICE_TAX";
    public static String nonAcSlumberServiceTax = "NONAC_SLMB_SERVICE_TAX";


    public static String baseAcSeat = "BASE_AC_SEAT";
    public static String baseAcSleeper = "BASE_AC_SLP";
    public static String baseAcSlumber = "BASE_AC_SLMB";

    public static String baseNonAcSeat = "BASE_NONAC_SEAT";
    public static String baseNonAcSleeper = "BASE_NONAC_SLP";
    public static String baseNonAcSlumber = "BASE_NONAC_SLMB";

    public static String includeTax = "ISINCLUDETAX";
    public static String serviceTax = "SERVICETAX";
    public static String serviceTaxRoundUp = "SERVICETAXROUNDUP";

    /**
     * getDefaultSharedPreferences hands back one in-memory instance per process, so a commit from
     * any instance of this class is seen at once by reads from another.
     */
    public TripPreferences(Activity activity) {
        context = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();

    }


    /**
     * String getters return "" when the key was never written. putString with null removes the
     * key, so a null saved value also reads back as "". Amounts are kept as text, so callers that
     * parse them as numbers must handle the empty default.
     */
    public String getTotalServiceTax() {
        return preferences.getString(TripPreferences.totalServiceTax, "");
    }

    public String getTotalBaseFare() {
        return preferences.getString(TripPreferences.totalBaseFare, "");
    }


    /**
     * Int getters return 0 when unset, so a stored id of 0 cannot be told apart from one never
     * saved.
     */
    public int getPickupId() {
        return preferences.getInt(TripPreferences.pickupId, 0);
    }

    public String getPickupName() {
        return preferences.getString(TripPreferences.pickupName, "");
    }

    public String getPickupTime() {
        return preferences.getString(TripPreferences.pickupTime, "");
    }

    public int getDropId() {
        return preferences.getInt(TripPreferences.dropId, 0);
    }

    public String getDropName() {
        return preferences.getString(TripPreferences.dropName, "");
    }

    public String getDropTime() {
        return preferences.getString(TripPreferences.dropTime, "");
    }


    public String getSeatNames() {
        return preferences.getString(TripPreferences.seatNames, "");
    }

    public int getTotalSeaters() {
        return preferences.getInt(TripPreferences.totalSeaters, 0);
    }

    public int getTotalSleepers() {
        return preferences.getInt(TripPreferences.totalSleepers, 0);
    }

    public int getTotalSemiSleepers() {
        return preferences.getInt(TripPreferences.totalSemiSleepers, 0);
    }


    public String getTotalSeaterAmt() {
        return preferences.getString(TripPreferences.totalSeaterAmt, "");
    }

    public String getTotalSleeperAmt() {
        return preferences.getString(TripPreferences.totalSleeperAmt, "");
    }

    public String getTotalSemiSleeperAmt() {
        return preferences.getString(TripPreferences.totalSemiSleeperAmt, "");
    }

    public String getSeatFares() {
        return preferences.getString(TripPreferences.seatFares, "");
    }

    public String getSeatGenders() {
        return preferences.getString(TripPreferences.seatGenders, "");
    }


    public String getSeatServiceTax() {
        return preferences.getString(TripPreferences.seatServiceTax, "");
    }


    public String getSeatBaseFare() {
        return preferences.getString(TripPreferences.seatBaseFare, "");
    }

    public String getTotalSurcharge() {
        return preferences.getString(TripPreferences.totalSurcharge, "");
    }

    public String getServiceTax() {
        return preferences.getString(TripPreferences.serviceTax, "");
    }


    /**
     * Writes the whole selected trip in one commit, overwriting the previous trip's values key by
     * key. Seat totals, pickup and drop are not written here. They keep whatever an earlier save
     * left, so they can describe another trip until their own save runs.
     */
    public void saveTripDetails(int companyId, String companyName,
                                int fromCityId, String fromCityName, int toCityId, String toCityName,
                                int routeId, int routeTimeId, String routeName, String routeTime,
                                String cityTime, String arrivalTime, int busType, String busTypeName,
                                String bookingDate, int arrangementId, String arrangementName,
                                String acSeatRate, String acSleeperRate, String acSlumberRate,
                                String nonAcSeatRate, String nonAcSleeperRate, String nonAcSlumberRate,
                                String boardingPoints, String droppingPoints, int emptySeats, String referenceNumber,
                                String acSeatServiceTax, String acSleeperServiceTax, String acSlumberServiceTax,
                                String nonAcSeatServiceTax, String nonAcSleeperServiceTax, String nonAcSlumberServiceTax,
                                String baseAcSeat, String baseAcSleeper, String baseAcSlumber,
                                String baseNonAcSeat, String baseNonAcSleeper, String baseNonAcSlumber,
                                int busSeatType, String serviceTax, String serviceTaxRoundUp, int isIncludeTax,
                                String pickupReference, String provider, String providerReference, String busId,
                                String duration, String boardingCity, String boardingState, String ledgerStatus,
                                String markup, String serverId, String transactionId, String advanceTransactionId,
                                String operatorCode, String bookingMode) {

        editor.putInt(TripPreferences.companyId, companyId);
        editor.putString(TripPreferences.companyName, companyName);
        editor.putInt(TripPreferences.fromCityId, fromCityId);
        editor.putString(TripPreferences.fromCityName, fromCityName);
        editor.putInt(TripPreferences.toCityId, toCityId);
        editor.putString(TripPreferences.toCityName, toCityName);
        editor.putInt(TripPreferences.routeId, routeId);
        editor.putInt(TripPreferences.routeTimeId, routeTimeId);
        editor.putString(TripPreferences.routeName, routeName);
        editor.putString(TripPreferences.routeTime, routeTime);
        editor.putString(TripPreferences.cityTime, cityTime);
        editor.putString(TripPreferences.arrivalTime, arrivalTime);
        editor.putInt(TripPreferences.busType, busType);
        editor.putString(TripPreferences.busTypeName, busTypeName);
        editor.putString(TripPreferences.bookingDate, bookingDate);
        editor.putInt(TripPreferences.arrangementId, arrangementId);
        editor.putString(TripPreferences.arrangementName, arrangementName);
        editor.putString(TripPreferences.acSeatRate, acSeatRate);
        editor.putString(TripPreferences.acSleeperRate, acSleeperRate);
        editor.putString(TripPreferences.acSlumberRate, acSlumberRate);
        editor.putString(TripPreferences.nonAcSeatRate, nonAcSeatRate);
        editor.putString(TripPreferences.nonAcSleeperRate, nonAcSleeperRate);
        editor.putString(TripPreferences.nonAcSlumberRate, nonAcSlumberRate);

        editor.putString(TripPreferences.boardingPoints, boardingPoints);
        editor.putString(TripPreferences.droppingPoints, droppingPoints);

        editor.putInt(TripPreferences.emptySeats, emptySeats);

        editor.putString(TripPreferences.referenceNumber, referenceNumber);
        editor.putString(TripPreferences.acSeatServiceTax, acSeatServiceTax);
        editor.putString(TripPreferences.acSleeperServiceTax, acSleeperServiceTax);
        editor.putString(TripPreferences.acSlumberServiceTax, acSlumberServiceTax);
        editor.putString(TripPreferences.nonAcSeatServiceTax, nonAcSeatServiceTax);
        editor.putString(TripPreferences.nonAcSleeperServiceTax, nonAcSleeperServiceTax);
        editor.putString(TripPreferences.nonAcSlumberServiceTax, nonAcSlumberServiceTax);
        editor.putString(TripPreferences.baseAcSeat, baseAcSeat);
        editor.putString(TripPreferences.baseAcSleeper, baseAcSleeper);
        editor.putString(TripPreferences.baseAcSlumber, baseAcSlumber);
        editor.putString(TripPreferences.baseNonAcSeat, baseNonAcSeat);
        editor.putString(TripPreferences.baseNonAcSleeper, baseNonAcSleeper);
        editor.putString(TripPreferences.baseNonAcSlumber, baseNonAcSlumber);

        // This value is stored under a literal key with no constant in this class. The return side
        // stores the same argument under RETURN_BUSSEATTYPE.
        editor.putInt("BUSSEATTYPE", busSeatType);
        editor.putString(TripPreferences.serviceTax, serviceTax);
        editor.putString(TripPreferences.serviceTaxRoundUp, serviceTaxRoundUp);
        // The include-tax flag is an int read back by getIncludeTax with a 0 default, so an unset
        // flag and a stored 0 look the same.
        editor.putInt(TripPreferences.includeTax, isIncludeTax);
        // The route values that the checkout's card booking sends (see the getters at the end).
        editor.putString(TripPreferences.pickupReference, pickupReference);
        editor.putString(TripPreferences.provider, provider);
        editor.putString(TripPreferences.providerReference, providerReference);
        editor.putString(TripPreferences.busId, busId);
        editor.putString(TripPreferences.duration, duration);
        editor.putString(TripPreferences.boardingCity, boardingCity);
        editor.putString(TripPreferences.boardingState, boardingState);
        editor.putString(TripPreferences.ledgerStatus, ledgerStatus);
        editor.putString(TripPreferences.markup, markup);
        editor.putString(TripPreferences.serverId, serverId);
        editor.putString(TripPreferences.transactionId, transactionId);
        editor.putString(TripPreferences.advanceTransactionId, advanceTransactionId);
        editor.putString(TripPreferences.operatorCode, operatorCode);
        editor.putString(TripPreferences.bookingMode, bookingMode);
        // commit writes synchronously before returning, so the values are already persisted when
        // the next screen reads them.
        editor.commit();
    }

    /**
     * Stores the onward seat selection and its fare breakdown in one commit. The seatName argument
     * goes to the SEAT_NAMES key read by getSeatNames.
     */
    public void saveSeatTotals(int totalSeat, String seats, String totalPay,
                               String totalServiceTax, String totalBaseFare,
                               String seatName, int totalSeaters, int totalSleepers,
                               int totalSemiSleepers, String totalSeaterAmt, String totalSleeperAmt,
                               String totalSemiSleeperAmt, String seatFares, String seatGenders,
                               String seatServiceTax, String seatBaseFare, String seatDetailsSummary,
                               String seatDetails, String totalSurcharge) {

        // totalSeat is an int, while seats and all amounts are strings. Each getter must keep the
        // same type as its put.
        editor.putInt(TripPreferences.totalSeat, totalSeat);
        editor.putString(TripPreferences.seats, seats);
        editor.putString(TripPreferences.totalPay, totalPay);

        editor.putString(TripPreferences.totalServiceTax, totalServiceTax);
        editor.putString(TripPreferences.totalBaseFare, totalBaseFare);

        editor.putString(TripPreferences.seatNames, seatName);

        editor.putInt(TripPreferences.totalSeaters, totalSeaters);
        editor.putInt(TripPreferences.totalSleepers, totalSleepers);
        editor.putInt(TripPreferences.totalSemiSleepers, totalSemiSleepers);


        editor.putString(TripPreferences.totalSeaterAmt, totalSeaterAmt);
        editor.putString(TripPreferences.totalSleeperAmt, totalSleeperAmt);
        editor.putString(TripPreferences.totalSemiSleeperAmt, totalSemiSleeperAmt);

        editor.putString(TripPreferences.seatFares, seatFares);

        editor.putString(TripPreferences.seatGenders, seatGenders);
        editor.putString(TripPreferences.seatServiceTax, seatServiceTax);
        editor.putString(TripPreferences.seatBaseFare, seatBaseFare);

        editor.putString(TripPreferences.seatDetailsSummary, seatDetailsSummary);
        editor.putString(TripPreferences.seatDetails, seatDetails);

        editor.putString(TripPreferences.totalSurcharge, totalSurcharge);

        editor.commit();
    }

    /**
     * Pickup is saved apart from the trip details, so it can change without rewriting the trip.
     * The point, id, name and time are committed together.
     */
    public void savePickup(String pickupPoint, int pickupId, String pickupName, String pickupTime) {

        editor.putString(TripPreferences.pickupPoint, pickupPoint);
        editor.putInt(TripPreferences.pickupId, pickupId);
        editor.putString(TripPreferences.pickupName, pickupName);
        editor.putString(TripPreferences.pickupTime, pickupTime);

        editor.commit();
    }

    public String getServiceTaxRoundUp() {
        return preferences.getString(TripPreferences.serviceTaxRoundUp, "");
    }


    /**
     * Drop counterpart of savePickup. Its four values are committed together under their own keys.
     */
    public void saveDrop(String dropPoint, int dropId, String dropName, String dropTime) {

        editor.putString(TripPreferences.dropPoint, dropPoint);
        editor.putInt(TripPreferences.dropId, dropId);
        editor.putString(TripPreferences.dropName, dropName);
        editor.putString(TripPreferences.dropTime, dropTime);

        editor.commit();
    }

    public String getCompanyName() {
        return preferences.getString(TripPreferences.companyName, "");
    }


    public int getFromCityId() {
        return preferences.getInt(TripPreferences.fromCityId, 0);
    }

    public String getFromCityName() {
        return preferences.getString(TripPreferences.fromCityName, "");
    }

    public int getToCityId() {
        return preferences.getInt(TripPreferences.toCityId, 0);
    }

    public String getToCityName() {
        return preferences.getString(TripPreferences.toCityName, "");
    }

    public int getRouteId() {
        return preferences.getInt(TripPreferences.routeId, 0);
    }

    public int getRouteTimeId() {
        return preferences.getInt(TripPreferences.routeTimeId, 0);
    }

    public String getRouteName() {
        return preferences.getString(TripPreferences.routeName, "");
    }

    public String getRouteTime() {
        return preferences.getString(TripPreferences.routeTime, "");
    }

    public String getCityTime() {
        return preferences.getString(TripPreferences.cityTime, "");
    }

    public String getArrivalTime() {
        return preferences.getString(TripPreferences.arrivalTime, "");
    }

    public int getBusType() {
        return preferences.getInt(TripPreferences.busType, 0);
    }

    public String getBusTypeName() {
        return preferences.getString(TripPreferences.busTypeName, "");
    }

    public int getArrangementId() {
        return preferences.getInt(TripPreferences.arrangementId, 0);
    }

    public String getArrangementName() {
        return preferences.getString(TripPreferences.arrangementName, "");
    }

    public String getBoardingPoints() {
        return preferences.getString(TripPreferences.boardingPoints, "");
    }

    public String getDroppingPoints() {
        return preferences.getString(TripPreferences.droppingPoints,
                "");
    }

    public String getReferenceNumber() {
        return preferences
                .getString(TripPreferences.referenceNumber, "");
    }

    /**
     * Reads the int written by saveTripDetails as isIncludeTax.
     */
    public int getIncludeTax() {
        return preferences.getInt(TripPreferences.includeTax, 0);
    }

    public int getTotalSeat() {
        return preferences.getInt(TripPreferences.totalSeat, 0);
    }


    public String getSeatDetailsSummary() {
        return preferences.getString(TripPreferences.seatDetailsSummary, "");
    }

    public String getSeatDetails() {
        return preferences.getString(TripPreferences.seatDetails, "");
    }

    public String getSeats() {
        return preferences.getString(TripPreferences.seats, "");
    }


    public String getTotalPay() {
        return preferences.getString(TripPreferences.totalPay, "");
    }

    // ---- Trip values read by the checkout (PaymentSelectionActivityV2) ----

    /**
     * The operator (company) id, stored by saveTripDetails as companyId.
     */
    public int getOperatorId() {
        return preferences.getInt(TripPreferences.companyId, 0);
    }

    /**
     * Route values from the route search that nothing else keeps: saved by saveTripDetails (its
     * last parameters) and sent by the checkout's card booking. Each reads "" until saved.
     */
    private static String pickupReference = "PICKUP_REFERENCE";
    private static String provider = "PROVIDER";
    private static String providerReference = "PROVIDER_REFERENCE";
    private static String busId = "BUS_ID";
    private static String duration = "DURATION";
    private static String boardingCity = "BOARDING_CITY";
    private static String boardingState = "BOARDING_STATE";
    private static String ledgerStatus = "LEDGER_STATUS";
    private static String markup = "MARKUP";
    private static String serverId = "SERVER_ID";
    private static String transactionId = "TRANSACTION_ID";
    private static String advanceTransactionId = "ADVANCE_TRANSACTION_ID";
    private static String operatorCode = "OPERATOR_CODE";
    private static String bookingMode = "BOOKING_MODE";

    public String getPickupReference() {
        return preferences.getString(TripPreferences.pickupReference, "");
    }

    public String getProvider() {
        return preferences.getString(TripPreferences.provider, "");
    }

    public String getProviderReference() {
        return preferences.getString(TripPreferences.providerReference, "");
    }

    public String getBusId() {
        return preferences.getString(TripPreferences.busId, "");
    }

    public String getDuration() {
        return preferences.getString(TripPreferences.duration, "");
    }

    public String getBoardingCity() {
        return preferences.getString(TripPreferences.boardingCity, "");
    }

    public String getBoardingState() {
        return preferences.getString(TripPreferences.boardingState, "");
    }

    public String getLedgerStatus() {
        return preferences.getString(TripPreferences.ledgerStatus, "");
    }

    public String getMarkup() {
        return preferences.getString(TripPreferences.markup, "");
    }

    public String getServerId() {
        return preferences.getString(TripPreferences.serverId, "");
    }

    public String getTransactionId() {
        return preferences.getString(TripPreferences.transactionId, "");
    }

    public String getAdvanceTransactionId() {
        return preferences.getString(TripPreferences.advanceTransactionId, "");
    }

    public String getOperatorCode() {
        return preferences.getString(TripPreferences.operatorCode, "");
    }

    public String getBookingMode() {
        return preferences.getString(TripPreferences.bookingMode, "");
    }
}
