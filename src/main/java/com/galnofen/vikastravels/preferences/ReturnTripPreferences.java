package com.galnofen.vikastravels.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Same layout as TripPreferences, used for the return leg. It writes into the same default
 * preferences file, so every key value starts with RETURN_ to keep onward and return data from
 * overwriting each other. A key added here needs that prefix too.
 */
public class ReturnTripPreferences {
    /**
     * Held only to obtain the default preferences file.
     */
    Context context;
    SharedPreferences preferences;
    /**
     * One shared editor serves every save method. Each save ends with commit, so the puts from one
     * call are written together, and a put made elsewhere through this field would ride along with
     * the next commit.
     */
    SharedPreferences.Editor editor;

    /**
     * Each key text below is what is stored on the device. Renaming one orphans values already
     * saved. Switching its put type makes the matching getter throw ClassCastException on earlier
     * values.
     */
    private static String totalSeat = "RETURN_TOTAL_SEAT";
    private static String seats = "RETURN_SEATS";
    private static String totalPay = "RETURN_TOTAL_PAY";

    private static String totalServiceTax = "RETURN_TOTAL_SERVICE_TAX";
    private static String totalBaseFare = "RETURN_TOTAL_BASE_FARE";

    private static String pickupPoint = "RETURN_PICKUP_POINT";
    private static String pickupId = "RETURN_PICKUP_ID";
    private static String pickupName = "RETURN_PICKUP_NAME";
    private static String pickupTime = "RETURN_PICKUP_TIME";

    private static String dropPoint = "RETURN_DROP_POINT";
    private static String dropId = "RETURN_DROP_ID";
    private static String dropName = "RETURN_DROP_NAME";
    private static String dropTime = "RETURN_DROP_TIME";


    private static String seatNames = "RETURN_SEAT_NAMES";

    private static String totalSeaters = "RETURN_TOTAL_SEATERS";
    private static String totalSleepers = "RETURN_TOTAL_SLEEPERS";
    private static String totalSemiSleepers = "RETURN_TOTAL_SEMISLEEPERS";


    private static String totalSeaterAmt = "RETURN_TOTAL_SEATER_AMT";
    private static String totalSleeperAmt = "RETURN_TOTAL_SLEEPER_AMT";
    private static String totalSemiSleeperAmt = "RETURN_TOTAL_SEMISLEEPER_AMT";

    private static String seatFares = "RETURN_SEAT_FARES";

    private static String seatGenders = "RETURN_SEAT_GENDERS";

    private static String seatServiceTax = "RETURN_SEAT_SERVICETAX";

    private static String seatBaseFare = "RETURN_SEAT_BASEFARE";

    /**
     * RETURN_SEATDETAILS and RETURN_SEAT_DETAILS are distinct keys holding separate values, read
     * by getSeatDetailsSummary and getSeatDetails respectively.
     */
    private static String seatDetailsSummary = "RETURN_SEATDETAILS";

    private static String seatDetails = "RETURN_SEAT_DETAILS";

    private static String totalSurcharge = "RETURN_TOTAL_SURCHARGE";

    public static String companyId = "RETURN_COMPANY_ID";
    public static String companyName = "RETURN_COMPANY_NAME";

    public static String fromCityId = "RETURN_FROM_CITY_ID";
    public static String fromCityName = "RETURN_FROM_CITY_NAME";
    public static String toCityId = "RETURN_TO_CITY_ID";
    public static String toCityName = "RETURN_TO_CITY_NAME";

    public static String routeId = "RETURN_ROUTE_ID";
    public static String routeTimeId = "RETURN_ROUTE_TIME_ID";
    public static String routeName = "RETURN_ROUTE_NAME";
    public static String routeTime = "RETURN_ROUTE_TIME";
    public static String cityTime = "RETURN_CITY_TIME";
    /**
     * This text must stay exactly as written, since it is the stored key. It differs from the
     * onward arrival-time key only by the prefix.
     */
    public static String arrivalTime = "RETURN_ARRAIVAL_TIME";
    public static String busType = "RETURN_BUS_TYPE";
    public static String busTypeName = "RETURN_BUS_TYPE_NAME";


    public static String bookingDate = "RETURN_BOOKING_DATE";

    public static String arrangementId = "RETURN_ARRANGEMENT_ID";
    public static String arrangementName = "RETURN_ARRANGEMENT_NAME";


    public static String acSeatRate = "RETURN_AC_SEAT_RATE";
    public static String acSleeperRate = "RETURN_AC_SLEEPER_RATE";
    public static String acSlumberRate = "RETURN_AC_SLUMBER_RATE";

    public static String nonAcSeatRate = "RETURN_NONAC_SEAT_RATE";
    public static String nonAcSleeperRate = "RETURN_NONAC_SLEEPER_RATE";
    public static String nonAcSlumberRate = "RETURN_NONAC_SLUMBER_RATE";

    /**
     * From here on the Java names also carry a return prefix, but only the string value decides
     * where data lands.
     */
    public static String returnBoardingPoints = "RETURN_BOARDING_POINTS";

    public static String returnDroppingPoints = "RETURN_DROPPING_POINTS";

    public static String returnEmptySeats = "RETURN_EMPTY_SEATS";

    public static String returnReferenceNumber = "RETURN_REFERENCE_NUMBER";

    public static String returnAcSeatServiceTax = "RETURN_AC_SEAT_SERVICE_TAX";
    public static String returnAcSleeperServiceTax = "RETURN_AC_SLP_SERVICE_TAX";
    public static String returnAcSlumberServiceTax = "RETURN_AC_SLMB_SERVICE_TAX";

    public static String returnNonAcSeatServiceTax = "RETURN_NONAC_SEAT_SERVICE_TAX";
    public static String returnNonAcSleeperServiceTax = "RETURN_NONAC_SLP_SERVICE_TAX";
    public static String returnNonAcSlumberServiceTax = "RETURN_NONAC_SLMB_SERVICE_TAX";


    public static String returnBaseAcSeat = "RETURN_BASE_AC_SEAT";
    public static String returnBaseAcSleeper = "RETURN_BASE_AC_SLP";
    public static String returnBaseAcSlumber = "RETURN_BASE_AC_SLMB";

    public static String returnBaseNonAcSeat = "RETURN_BASE_NONAC_SEAT";
    public static String returnBaseNonAcSleeper = "RETURN_BASE_NONAC_SLP";
    public static String returnBaseNonAcSlumber = "RETURN_BASE_NONAC_SLMB";

    /**
     * The onward class writes this value under a literal key. Here it has a named constant with
     * the RETURN_ prefix.
     */
    public static String busSeatType = "RETURN_BUSSEATTYPE";

    public static String serviceTax = "RETURN_SERVICETAX";
    public static String serviceTaxRoundUp = "RETURN_SERVICETAXROUNDUP";
    public static String includeTax = "RETURN_ISINCLUDETAX";

    /**
     * This is the same in-memory preferences instance that TripPreferences and other callers of
     * the default file use. Commits from either class are seen by both.
     */
    public ReturnTripPreferences(Activity activity) {
        context = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();

    }


    /**
     * String getters return "" when the key is absent. putString with null removes the key, so a
     * null saved value also reads back as "". Callers parsing amounts as numbers must handle that
     * empty default.
     */
    public String getTotalServiceTax() {
        return preferences.getString(ReturnTripPreferences.totalServiceTax, "");
    }

    public String getTotalBaseFare() {
        return preferences.getString(ReturnTripPreferences.totalBaseFare, "");
    }


    /**
     * Int getters return 0 when unset, so a stored id of 0 and a missing one are
     * indistinguishable.
     */
    public int getPickupId() {
        return preferences.getInt(ReturnTripPreferences.pickupId, 0);
    }

    public String getPickupName() {
        return preferences.getString(ReturnTripPreferences.pickupName, "");
    }

    public String getPickupTime() {
        return preferences.getString(ReturnTripPreferences.pickupTime, "");
    }

    public int getDropId() {
        return preferences.getInt(ReturnTripPreferences.dropId, 0);
    }

    public String getDropName() {
        return preferences.getString(ReturnTripPreferences.dropName, "");
    }

    public String getDropTime() {
        return preferences.getString(ReturnTripPreferences.dropTime, "");
    }


    public String getSeatNames() {
        return preferences.getString(ReturnTripPreferences.seatNames, "");
    }

    public int getTotalSeaters() {
        return preferences.getInt(ReturnTripPreferences.totalSeaters, 0);
    }

    public int getTotalSleepers() {
        return preferences.getInt(ReturnTripPreferences.totalSleepers, 0);
    }

    public int getTotalSemiSleepers() {
        return preferences.getInt(ReturnTripPreferences.totalSemiSleepers, 0);
    }


    public String getTotalSeaterAmt() {
        return preferences.getString(ReturnTripPreferences.totalSeaterAmt, "");
    }

    public String getTotalSleeperAmt() {
        return preferences.getString(ReturnTripPreferences.totalSleeperAmt, "");
    }

    public String getTotalSemiSleeperAmt() {

        return preferences.getString(ReturnTripPreferences.totalSemiSleeperAmt, "");
    }

    public String getSeatFares() {
        return preferences.getString(ReturnTripPreferences.seatFares, "");
    }

    public String getSeatGenders() {
        return preferences.getString(ReturnTripPreferences.seatGenders, "");
    }


    public String getSeatServiceTax() {
        return preferences.getString(ReturnTripPreferences.seatServiceTax, "");
    }


    public String getSeatBaseFare() {
        return preferences.getString(ReturnTripPreferences.seatBaseFare, "");
    }

    public String getTotalSurcharge() {
        return preferences.getString(ReturnTripPreferences.totalSurcharge, "");
    }

    public String getServiceTax() {
        return preferences.getString(ReturnTripPreferences.serviceTax, "");
    }


    /**
     * Writes every return-trip field in one commit. The arguments follow the same order and types
     * as TripPreferences.saveTripDetails. Seat totals, pickup and drop are not touched here, so
     * they keep values from an earlier selection until their own save runs.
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

        editor.putInt(ReturnTripPreferences.companyId, companyId);
        editor.putString(ReturnTripPreferences.companyName, companyName);
        editor.putInt(ReturnTripPreferences.fromCityId, fromCityId);
        editor.putString(ReturnTripPreferences.fromCityName, fromCityName);
        editor.putInt(ReturnTripPreferences.toCityId, toCityId);
        editor.putString(ReturnTripPreferences.toCityName, toCityName);
        editor.putInt(ReturnTripPreferences.routeId, routeId);
        editor.putInt(ReturnTripPreferences.routeTimeId, routeTimeId);
        editor.putString(ReturnTripPreferences.routeName, routeName);
        editor.putString(ReturnTripPreferences.routeTime, routeTime);
        editor.putString(ReturnTripPreferences.cityTime, cityTime);
        editor.putString(ReturnTripPreferences.arrivalTime, arrivalTime);
        editor.putInt(ReturnTripPreferences.busType, busType);
        editor.putString(ReturnTripPreferences.busTypeName, busTypeName);
        editor.putString(ReturnTripPreferences.bookingDate, bookingDate);
        editor.putInt(ReturnTripPreferences.arrangementId, arrangementId);
        editor.putString(ReturnTripPreferences.arrangementName, arrangementName);
        editor.putString(ReturnTripPreferences.acSeatRate, acSeatRate);
        editor.putString(ReturnTripPreferences.acSleeperRate, acSleeperRate);
        editor.putString(ReturnTripPreferences.acSlumberRate, acSlumberRate);
        editor.putString(ReturnTripPreferences.nonAcSeatRate, nonAcSeatRate);
        editor.putString(ReturnTripPreferences.nonAcSleeperRate, nonAcSleeperRate);
        editor.putString(ReturnTripPreferences.nonAcSlumberRate, nonAcSlumberRate);

        // The parameter names carry no prefix, but the keys do. Using an onward key here would
        // overwrite the onward trip's value.
        editor.putString(ReturnTripPreferences.returnBoardingPoints, boardingPoints);
        editor.putString(ReturnTripPreferences.returnDroppingPoints, droppingPoints);

        editor.putInt(ReturnTripPreferences.returnEmptySeats, emptySeats);

        editor.putString(ReturnTripPreferences.returnReferenceNumber, referenceNumber);
        editor.putString(ReturnTripPreferences.returnAcSeatServiceTax, acSeatServiceTax);
        editor.putString(ReturnTripPreferences.returnAcSleeperServiceTax, acSleeperServiceTax);
        editor.putString(ReturnTripPreferences.returnAcSlumberServiceTax, acSlumberServiceTax);
        editor.putString(ReturnTripPreferences.returnNonAcSeatServiceTax, nonAcSeatServiceTax);
        editor.putString(ReturnTripPreferences.returnNonAcSleeperServiceTax, nonAcSleeperServiceTax);
        editor.putString(ReturnTripPreferences.returnNonAcSlumberServiceTax, nonAcSlumberServiceTax);
        editor.putString(ReturnTripPreferences.returnBaseAcSeat, baseAcSeat);
        editor.putString(ReturnTripPreferences.returnBaseAcSleeper, baseAcSleeper);
        editor.putString(ReturnTripPreferences.returnBaseAcSlumber, baseAcSlumber);
        editor.putString(ReturnTripPreferences.returnBaseNonAcSeat, baseNonAcSeat);
        editor.putString(ReturnTripPreferences.returnBaseNonAcSleeper, baseNonAcSleeper);
        editor.putString(ReturnTripPreferences.returnBaseNonAcSlumber, baseNonAcSlumber);

        // Stored as an int under RETURN_BUSSEATTYPE. Any getter for it must use getInt to avoid
        // ClassCastException.
        editor.putInt(ReturnTripPreferences.busSeatType, busSeatType);
        editor.putString(ReturnTripPreferences.serviceTax, serviceTax);
        editor.putString(ReturnTripPreferences.serviceTaxRoundUp, serviceTaxRoundUp);
        editor.putInt(ReturnTripPreferences.includeTax, isIncludeTax);
        // The route values that the checkout's card booking sends (see the getters at the end).
        editor.putString(ReturnTripPreferences.pickupReference, pickupReference);
        editor.putString(ReturnTripPreferences.provider, provider);
        editor.putString(ReturnTripPreferences.providerReference, providerReference);
        editor.putString(ReturnTripPreferences.busId, busId);
        editor.putString(ReturnTripPreferences.duration, duration);
        editor.putString(ReturnTripPreferences.boardingCity, boardingCity);
        editor.putString(ReturnTripPreferences.boardingState, boardingState);
        editor.putString(ReturnTripPreferences.ledgerStatus, ledgerStatus);
        editor.putString(ReturnTripPreferences.markup, markup);
        editor.putString(ReturnTripPreferences.serverId, serverId);
        editor.putString(ReturnTripPreferences.transactionId, transactionId);
        editor.putString(ReturnTripPreferences.advanceTransactionId, advanceTransactionId);
        editor.putString(ReturnTripPreferences.operatorCode, operatorCode);
        editor.putString(ReturnTripPreferences.bookingMode, bookingMode);
        // commit is synchronous, so the values are on disk before the method returns.
        editor.commit();
    }

    /**
     * Stores the return seat selection and its fare breakdown in one commit. The seatName argument
     * goes to RETURN_SEAT_NAMES, read by getSeatNames.
     */
    public void saveSeatTotals(int totalSeat, String seats, String totalPay,
                               String totalServiceTax, String totalBaseFare,
                               String seatName, int totalSeaters, int totalSleepers,
                               int totalSemiSleepers, String totalSeaterAmt, String totalSleeperAmt,
                               String totalSemiSleeperAmt, String seatFares, String seatGenders,
                               String seatServiceTax, String seatBaseFare, String seatDetailsSummary,
                               String seatDetails, String totalSurcharge) {

        // totalSeat is an int, while seats and every amount are strings. Each getter must match
        // its put's type.
        editor.putInt(ReturnTripPreferences.totalSeat, totalSeat);
        editor.putString(ReturnTripPreferences.seats, seats);
        editor.putString(ReturnTripPreferences.totalPay, totalPay);

        editor.putString(ReturnTripPreferences.totalServiceTax, totalServiceTax);
        editor.putString(ReturnTripPreferences.totalBaseFare, totalBaseFare);

        editor.putString(ReturnTripPreferences.seatNames, seatName);

        editor.putInt(ReturnTripPreferences.totalSeaters, totalSeaters);
        editor.putInt(ReturnTripPreferences.totalSleepers, totalSleepers);
        editor.putInt(ReturnTripPreferences.totalSemiSleepers, totalSemiSleepers);


        editor.putString(ReturnTripPreferences.totalSeaterAmt, totalSeaterAmt);
        editor.putString(ReturnTripPreferences.totalSleeperAmt, totalSleeperAmt);
        editor.putString(ReturnTripPreferences.totalSemiSleeperAmt, totalSemiSleeperAmt);

        editor.putString(ReturnTripPreferences.seatFares, seatFares);

        editor.putString(ReturnTripPreferences.seatGenders, seatGenders);
        editor.putString(ReturnTripPreferences.seatServiceTax, seatServiceTax);
        editor.putString(ReturnTripPreferences.seatBaseFare, seatBaseFare);

        editor.putString(ReturnTripPreferences.seatDetailsSummary, seatDetailsSummary);
        editor.putString(ReturnTripPreferences.seatDetails, seatDetails);

        editor.putString(ReturnTripPreferences.totalSurcharge, totalSurcharge);

        editor.commit();
    }

    /**
     * Pickup for the return leg, saved apart from the trip details. Its four values are committed
     * together.
     */
    public void savePickup(String pickupPoint, int pickupId, String pickupName, String pickupTime) {

        editor.putString(ReturnTripPreferences.pickupPoint, pickupPoint);
        editor.putInt(ReturnTripPreferences.pickupId, pickupId);
        editor.putString(ReturnTripPreferences.pickupName, pickupName);
        editor.putString(ReturnTripPreferences.pickupTime, pickupTime);

        editor.commit();
    }

    public String getServiceTaxRoundUp() {
        return preferences.getString(ReturnTripPreferences.serviceTaxRoundUp, "");
    }


    /**
     * Drop for the return leg. Its four values are committed together under RETURN_ keys.
     */
    public void saveDrop(String dropPoint, int dropId, String dropName, String dropTime) {

        editor.putString(ReturnTripPreferences.dropPoint, dropPoint);
        editor.putInt(ReturnTripPreferences.dropId, dropId);
        editor.putString(ReturnTripPreferences.dropName, dropName);
        editor.putString(ReturnTripPreferences.dropTime, dropTime);

        editor.commit();
    }


    public int getFromCityId() {
        return preferences.getInt(ReturnTripPreferences.fromCityId, 0);
    }

    public String getFromCityName() {
        return preferences.getString(ReturnTripPreferences.fromCityName, "");
    }

    public int getToCityId() {
        return preferences.getInt(ReturnTripPreferences.toCityId, 0);
    }

    public String getToCityName() {
        return preferences.getString(ReturnTripPreferences.toCityName, "");
    }

    public int getRouteId() {
        return preferences.getInt(ReturnTripPreferences.routeId, 0);
    }

    public int getRouteTimeId() {
        return preferences.getInt(ReturnTripPreferences.routeTimeId, 0);
    }

    public String getRouteName() {
        return preferences.getString(ReturnTripPreferences.routeName, "");
    }

    public String getRouteTime() {
        return preferences.getString(ReturnTripPreferences.routeTime, "");
    }

    public String getCityTime() {
        return preferences.getString(ReturnTripPreferences.cityTime, "");
    }

    public String getArrivalTime() {
        return preferences.getString(ReturnTripPreferences.arrivalTime, "");
    }

    public int getBusType() {
        return preferences.getInt(ReturnTripPreferences.busType, 0);
    }

    public String getBusTypeName() {
        return preferences.getString(ReturnTripPreferences.busTypeName, "");
    }


    public int getArrangementId() {
        return preferences.getInt(ReturnTripPreferences.arrangementId, 0);
    }

    public String getArrangementName() {
        return preferences.getString(ReturnTripPreferences.arrangementName, "");
    }

    public String getBoardingPoints() {
        return preferences.getString(ReturnTripPreferences.returnBoardingPoints, "");
    }

    public String getDroppingPoints() {
        return preferences.getString(ReturnTripPreferences.returnDroppingPoints,
                "");
    }

    /**
     * Reads a key without the RETURN_ prefix that no save method in this class writes. It returns
     * 0 unless other code stored an int under that exact text. A string stored there would make
     * getInt throw ClassCastException.
     */
    public int getAcFareIncludeTax() {
        return preferences.getInt("OM_ACFareIncludeTax", 0);
    }

    public String getReferenceNumber() {
        return preferences
                .getString(ReturnTripPreferences.returnReferenceNumber, "");
    }

    /**
     * Reads the int written by saveTripDetails as isIncludeTax. It returns 0 when unset.
     */
    public int getIncludeTax() {
        return preferences.getInt(ReturnTripPreferences.includeTax, 0);
    }


    public String getSeatDetailsSummary() {
        return preferences.getString(ReturnTripPreferences.seatDetailsSummary, "");
    }

    public String getSeatDetails() {
        return preferences.getString(ReturnTripPreferences.seatDetails, "");
    }

    /**
     * Int total written by saveSeatTotals. It returns 0 before any return seats are saved.
     */
    public int getTotalSeat() {
        return preferences.getInt(ReturnTripPreferences.totalSeat, 0);
    }

    public String getSeats() {
        return preferences.getString(ReturnTripPreferences.seats, "");
    }


    public String getTotalPay() {
        return preferences.getString(ReturnTripPreferences.totalPay, "");
    }

    // ---- Trip values read by the checkout (PaymentSelectionActivityV2) ----

    /**
     * The operator (company) id, stored by saveTripDetails as companyId.
     */
    public int getOperatorId() {
        return preferences.getInt(ReturnTripPreferences.companyId, 0);
    }

    /**
     * The operator (company) name stored by saveTripDetails, as TripPreferences.getCompanyName.
     */
    public String getCompanyName() {
        return preferences.getString(ReturnTripPreferences.companyName, "");
    }

    /**
     * Route values from the route search that nothing else keeps: saved by saveTripDetails (its
     * last parameters) and sent by the checkout's card booking. Each reads "" until saved.
     */
    private static String pickupReference = "RETURN_PICKUP_REFERENCE";
    private static String provider = "RETURN_PROVIDER";
    private static String providerReference = "RETURN_PROVIDER_REFERENCE";
    private static String busId = "RETURN_BUS_ID";
    private static String duration = "RETURN_DURATION";
    private static String boardingCity = "RETURN_BOARDING_CITY";
    private static String boardingState = "RETURN_BOARDING_STATE";
    private static String ledgerStatus = "RETURN_LEDGER_STATUS";
    private static String markup = "RETURN_MARKUP";
    private static String serverId = "RETURN_SERVER_ID";
    private static String transactionId = "RETURN_TRANSACTION_ID";
    private static String advanceTransactionId = "RETURN_ADVANCE_TRANSACTION_ID";
    private static String operatorCode = "RETURN_OPERATOR_CODE";
    private static String bookingMode = "RETURN_BOOKING_MODE";

    public String getPickupReference() {
        return preferences.getString(ReturnTripPreferences.pickupReference, "");
    }

    public String getProvider() {
        return preferences.getString(ReturnTripPreferences.provider, "");
    }

    public String getProviderReference() {
        return preferences.getString(ReturnTripPreferences.providerReference, "");
    }

    public String getBusId() {
        return preferences.getString(ReturnTripPreferences.busId, "");
    }

    public String getDuration() {
        return preferences.getString(ReturnTripPreferences.duration, "");
    }

    public String getBoardingCity() {
        return preferences.getString(ReturnTripPreferences.boardingCity, "");
    }

    public String getBoardingState() {
        return preferences.getString(ReturnTripPreferences.boardingState, "");
    }

    public String getLedgerStatus() {
        return preferences.getString(ReturnTripPreferences.ledgerStatus, "");
    }

    public String getMarkup() {
        return preferences.getString(ReturnTripPreferences.markup, "");
    }

    public String getServerId() {
        return preferences.getString(ReturnTripPreferences.serverId, "");
    }

    public String getTransactionId() {
        return preferences.getString(ReturnTripPreferences.transactionId, "");
    }

    public String getAdvanceTransactionId() {
        return preferences.getString(ReturnTripPreferences.advanceTransactionId, "");
    }

    public String getOperatorCode() {
        return preferences.getString(ReturnTripPreferences.operatorCode, "");
    }

    public String getBookingMode() {
        return preferences.getString(ReturnTripPreferences.bookingMode, "");
    }
}
