package com.galnofen.vikastravels.webservice;

import java.util.Arrays;

/**
 * Builds the SOAP request of each web service operation from its arguments, one method per
 * operation.
 */
public class SoapRequestBuilder {

    public static final String NAMESPACE = "http://tempuri.org/";

    /**
     * The SOAP envelope of an operation, from its parameter names and values in pairs. A value's
     * "&amp;" stays as it is: many callers escape '&' themselves.
     */
    private String envelope(String operation, Object... namesAndValues) {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        body.append('<').append(operation).append(" xmlns=\"").append(NAMESPACE).append("\">");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String value = String.valueOf(namesAndValues[i + 1]);
            body.append('<').append(namesAndValues[i]).append('>')
                    .append(value.replaceAll("&(?!amp;)", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(namesAndValues[i]).append('>');
        }
        body.append("</").append(operation).append("></soap:Body></soap:Envelope>");
        return body.toString();
    }

    public String checkApplicationVersion(int companyId) {
        return envelope("ApplicationVersionCheck", "CompanyID", companyId);
    }

    public String getApplicationSplashScreenList(int userType, String date, int height, int width) {
        return envelope("ApplicationSplashScreenList", "UserType", userType, "Date", date,
                "Height", height, "Width", width);
    }

    public String insertException(String application, String versionName, String dateTime, String ipAddress,
            String deviceId, String activityName, String userName, String stackTrace, String deviceInfo) {
        return envelope("insertException", "Application", application, "VersionName", versionName,
                "DateTime", dateTime, "IPAddress", ipAddress, "DeviceID", deviceId, "ActivityName", activityName,
                "UserName", userName, "StackTrace", stackTrace, "DeviceInfo", deviceInfo);
    }

    public String myBookingLogin(int userType, String email, String password) {
        return envelope("MyBookingLogin", "UserType", userType, "EmailID", email, "Password", password);
    }

    public String getVerifyWalletAccount(String email, String customerId, String mobile, String name,
            String password, String phone, int userType) {
        return envelope("GetVerifyWalletAccount", "EmailID", email, "CustID", customerId, "MobileNo", mobile,
                "Name", name, "Password", password, "PhoneNo", phone, "UserType", userType);
    }

    public String buildRegistrationRequest(int userType, String email, String gender, String mobile, String name,
            String password, String phone) {
        return envelope("ApplicationRegistration", "UserType", userType, "EmailID", email, "Gender", gender,
                "MobileNo", mobile, "Name", name, "Password", password, "PhoneNo", phone);
    }

    public String buildVerifyCodeRequest(int userType, String email, String mobile, String code) {
        return envelope("ApplicationVerifyVerificationCode", "UserType", userType, "EmailID", email,
                "MobileNo", mobile, "VerificationCode", code);
    }

    public String forgetPassword(int userId, String email, String mobile) {
        return envelope("ForgetPassword", "UserID", userId, "EmailID", email, "MobileNo", mobile);
    }

    public String getTermsAndConditions(int customerId) {
        return envelope("GetTermsAndConditions", "CustID", customerId);
    }

    // ---- my bookings, cancellation, bus tracking ----

    public String getMyBookings(int userId) {
        return envelope("GetMyBookings", "UserID", userId);
    }

    public String getPassengerJourneyDetail(int userId, int orderNo, int pnrNo) {
        return envelope("GetPassengerJourneyDetail", "UserID", userId, "OrderNo", orderNo, "PNRNo", pnrNo);
    }

    public String getBusLocation(int userId, int orderNo, int pnrNo) {
        return envelope("GetBusLocation", "UserID", userId, "OrderNo", orderNo, "PNRNo", pnrNo);
    }

    public String getSourcesB2cV2(int userId) {
        return envelope("GetSources_B2CV2", "UserID", userId);
    }

    public String getCancellationPolicy(int userId) {
        return envelope("GetCancellationPolicy", "UserID", userId);
    }

    public String getCancellationDetails(int userId, String email, int fromCityId, String journeyDate, String pnr,
            int toCityId) {
        return envelope("CancellationDetails", "UserID", userId, "EmailID", email, "FromCityID", fromCityId,
                "JourneyDate", journeyDate, "PNRNo", pnr, "ToCityID", toCityId);
    }

    public String confirmCancellationRequest(int userId, String orderDetailId, String returnOrderDetailId,
            String orderId, String pnrNo, String returnPnrNo, String refundAmount) {
        return envelope("ConfirmCancellation", "UserID", userId, "OrderDetailID", orderDetailId,
                "ReturnOrderDetailID", returnOrderDetailId, "OrderID", orderId, "PNRNo", pnrNo,
                "ReturnPNRNo", returnPnrNo, "RefundAmount", refundAmount);
    }

    public String partialCancellationDetailsRequest(int userId, String email, int fromCityId, String journeyDate,
            String seats, String pnr, int toCityId) {
        return envelope("PartialCancellationDetails", "UserID", userId, "EmailID", email, "FromCityID", fromCityId,
                "JourneyDate", journeyDate, "SeatNames", seats, "PNRNo", pnr, "ToCityID", toCityId);
    }

    public String roundTripPartialCancellationDetailsRequest(int userId, String email, int fromCityId,
            String journeyDate, String seats, String pnr, int toCityId, String returnEmail, int returnFromCityId,
            String returnJourneyDate, String returnSeats, String returnPnr, int returnToCityId) {
        return envelope("PartialCancellationDetails", "UserID", userId, "EmailID", email, "FromCityID", fromCityId,
                "JourneyDate", journeyDate, "SeatNames", seats, "PNRNo", pnr, "ToCityID", toCityId,
                "ReturnEmailID", returnEmail, "ReturnFromCityID", returnFromCityId,
                "ReturnJourneyDate", returnJourneyDate, "ReturnSeatNames", returnSeats, "ReturnPNRNo", returnPnr,
                "ReturnToCityID", returnToCityId);
    }

    public String partialConfirmCancellationRequest(int custId, String orderDetailId, String orderId,
            String mOrderId, String refundAmount, String seats, String pnr) {
        return envelope("PartialConfirmCancellation", "CustID", custId, "OrderDetailID", orderDetailId,
                "OrderID", orderId, "M_OrderID", mOrderId, "RefundAmount", refundAmount, "SeatNames", seats,
                "PNRNo", pnr);
    }

    public String roundTripPartialConfirmCancellationRequest(int custId, String orderDetailId, String orderId,
            String mOrderId, String refundAmount, String seats, String pnr, String returnOrderDetailId,
            String returnOrderId, String returnMOrderId, String returnRefundAmount, String returnSeats,
            String returnPnr) {
        return envelope("PartialConfirmCancellation", "CustID", custId, "OrderDetailID", orderDetailId,
                "OrderID", orderId, "M_OrderID", mOrderId, "RefundAmount", refundAmount, "SeatNames", seats,
                "PNRNo", pnr, "ReturnOrderDetailID", returnOrderDetailId, "ReturnOrderID", returnOrderId,
                "ReturnM_OrderID", returnMOrderId, "ReturnRefundAmount", returnRefundAmount,
                "ReturnSeatNames", returnSeats, "ReturnPNRNo", returnPnr);
    }

    public String sendFeedback(int userType, String email, String mobile, String name, String feedback,
            int subject, int feedbackType) {
        return envelope("Send_Feedback", "UserType", userType, "EmailID", email, "MobileNo", mobile, "Name", name,
                "Feedback", feedback, "Subject", subject, "FeedbackType", feedbackType);
    }

    public String getContactDetailsList(int userId, String modifyDate) {
        return envelope("ContactDetailsList", "UserID", userId, "ModifyDate", modifyDate);
    }

    public String getItsWalletDetails(int companyId, String mobile, String email, String apiKey) {
        return envelope("ITSWalletDetails", "CompanyID", companyId, "MobileNo", mobile, "EmailID", email,
                "APIKey", apiKey);
    }

    // ---- Checkout (PaymentSelectionActivityV2) ----

    public String buildFetchDefaultDiscountCouponRequest(int companyId, String email, String journeyDate, String mobile,
            String name, String couponCode, String returnJourneyDate, String couponType, int retryCount) {
        return envelope("FetchDefaultDiscountCoupon", "CompanyID", companyId, "EmailID", email, "JourneyDate", journeyDate,
                "MobileNo", mobile, "Name", name, "CouponCode", couponCode, "ReturnJourneyDate", returnJourneyDate,
                "CouponType", couponType, "RetryCount", retryCount);
    }

    /** The seat details are "seat,gender,fare,tax,total" per seat, joined by '#'. */
    public String buildApplyDiscountCouponRequest(int companyId, String couponCode, String email, int onwardRouteId,
            int returnRouteId, int tripType, String mobile, int onwardSeatCount, double onwardTotalAmount,
            String onwardReference, String returnReference, String contactNo, int returnSeatCount,
            double returnTotalAmount, String reserved1, String reserved2, String onwardSeatDetails,
            String returnSeatDetails, double onwardServiceTax, double returnServiceTax, String onwardServiceTaxRoundUp,
            String returnServiceTaxRoundUp) {
        return envelope("ApplyDiscountCoupon", "CompanyID", companyId, "CouponCode", couponCode, "EmailID", email,
                "OnwardRouteID", onwardRouteId, "ReturnRouteID", returnRouteId, "TripType", tripType, "MobileNo", mobile,
                "OnwardSeatCount", onwardSeatCount, "OnwardTotalAmount", onwardTotalAmount,
                "OnwardReferenceNumber", onwardReference, "ReturnReferenceNumber", returnReference, "ContactNo", contactNo,
                "ReturnSeatCount", returnSeatCount, "ReturnTotalAmount", returnTotalAmount, "Reserved1", reserved1,
                "Reserved2", reserved2, "OnwardSeatDetails", onwardSeatDetails, "ReturnSeatDetails", returnSeatDetails,
                "OnwardServiceTax", onwardServiceTax, "ReturnServiceTax", returnServiceTax,
                "OnwardServiceTaxRoundUp", onwardServiceTaxRoundUp, "ReturnServiceTaxRoundUp", returnServiceTaxRoundUp);
    }

    public String buildCheckValidConfirmPassRequest(String referenceNumber, String cardNo, String customerName,
            String mobile, String email, int totalSeat, String seatDetails, double baseFare, double totalAmount) {
        return envelope("B2C_CheckValidConfirmPass", "ReferenceNumber", referenceNumber, "CardNo", cardNo,
                "CustomerName", customerName, "MobileNo", mobile, "EmailID", email, "TotalSeat", totalSeat,
                "SeatDetails", seatDetails, "BaseFare", baseFare, "TotalAmount", totalAmount);
    }

    public String buildResendOtpRequest(String cardNo, String email, String mobile) {
        return envelope("GetCardCustomerResendOTP", "CardNo", cardNo, "EmailID", email, "MobileNo", mobile);
    }

    /** The seat names are "seat,gender" per seat, joined by '|'. */
    public String blockSeatV2(int companyId, String referenceNumber, String passengerName, String blockFlag,
            String seatNames, String email, String mobile, int pickupId, double totalPayable, int totalSeat) {
        return envelope("BlockSeatV2", "CompanyID", companyId, "ReferenceNumber", referenceNumber,
                "PassengerName", passengerName, "BlockFlag", blockFlag, "SeatNames", seatNames, "EmailID", email,
                "MobileNo", mobile, "PickupID", pickupId, "TotalPayable", totalPayable, "TotalSeat", totalSeat);
    }

    /**
     * Insert_Order: the order's 10 values, then the onward trip's 51 and, for a return booking, the
     * return trip's 51 (the same names with "Return" in front), in the order of the names below.
     */
    public String insertOrder(Object... values) {
        return envelope("Insert_Order", named(values, ORDER_FIELDS, ORDER_TRIP_FIELDS, ORDER_TRIP_FIELDS));
    }

    /** B2C_ConfirmPassBookingV2 for one trip: 84 values in the order of the names below. */
    public String buildConfirmPassBookingRequest(Object... values) {
        return envelope("B2C_ConfirmPassBookingV2", named(values, PASS_FIELDS));
    }

    /** B2C_ConfirmPassBookingV2 with the return trip: 161 values in the order of the names below. */
    public String buildConfirmPassBookingRequestWithReturn(Object... values) {
        return envelope("B2C_ConfirmPassBookingV2", named(values, PASS_RETURN_FIELDS));
    }

    /** Pairs each value with its name; a name list used a second time gets "Return" in front. */
    private static Object[] named(Object[] values, String[]... nameLists) {
        Object[] pairs = new Object[values.length * 2];
        int i = 0;
        for (int list = 0; list < nameLists.length && i < values.length; list++) {
            String prefix = Arrays.asList(nameLists).indexOf(nameLists[list]) < list ? "Return" : "";
            for (int n = 0; n < nameLists[list].length && i < values.length; n++, i++) {
                pairs[2 * i] = prefix + nameLists[list][n];
                pairs[2 * i + 1] = values[i];
            }
        }
        return pairs;
    }

    private static final String[] ORDER_FIELDS = {
            "CompanyID", "CouponCode", "CouponID", "EmailID", "MobileNo", "Name", "TotalPayable",
            "TotalDiscount", "PhoneNo", "TotalSurcharge"};

    private static final String[] ORDER_TRIP_FIELDS = {
            "Ages", "OperatorID", "OperatorName", "BaseFare", "BaseFareList", "BusType", "BusTypeName",
            "CityTime", "Discount", "SeatDetails", "DropID", "DropName", "DropTime", "FromCityID", "FromCity",
            "SeatStringPara", "ArrangementID", "JourneyDate", "RouteName", "TotalAmount", "Payable",
            "PassengerNames", "PickupID", "PickupName", "PickupTime", "ReferenceNumber", "RoundUpList",
            "RouteID", "RouteTime", "RouteTimeID", "NetFare", "ServiceCharge", "IncludeTax", "Genders", "Seats",
            "SeatNames", "GST", "ServiceTaxList", "SeatFare", "SeatTax", "Route", "Surcharge", "ToCityID",
            "ToCity", "TotalSeat", "SeaterAmount", "Seaters", "SemiSleeperAmount", "SemiSleepers",
            "SleeperAmount", "Sleepers"};

    private static final String[] PASS_FIELDS = {
            "IPAddress", "CouponID", "CouponCode", "DiscountAmount", "TicketCategory", "TotalAmount",
            "ServiceTaxAmount", "Flag1", "Flag2", "Flag3", "CompanyCode", "RouteName", "FromCity", "FromCityID",
            "ToCity", "ToCityID", "PickupReference", "Provider", "ProviderReference", "BusID",
            "ReferenceNumber", "DepartureTime", "JourneyDate", "BoardingTime", "Duration", "Route",
            "BoardingCity", "BoardingState", "DropID", "SeatDetails", "SeatDetails2", "LedgerStatus", "Markup",
            "TotalSeats", "TotalFare", "TripTotal", "SeatCount", "ServerID", "TransactionID",
            "AdvanceTransactionID", "OperatorID", "OperatorName", "OperatorCode", "BookingDate", "TripAmount",
            "Discount", "Blank1", "Name", "EmailID", "Name2", "Zero1", "ContactNo", "MobileNo", "PayableAmount",
            "InnetAmount", "BookingMode", "ContactNo2", "PickupID", "Blank2", "DeviceID", "InnetAmount2",
            "SeatInfo", "LuggageFee", "InsuranceFee", "GSTFee", "ConvenienceFee", "TransactionCharge",
            "BoardingID", "AgentName", "AgentCode", "CardNo", "CardID", "GatewayOrderID", "OrderID",
            "PaymentID", "CardVerifyFlag", "CardDetailFlag", "CardBalance", "TotalAmountText", "CouponType",
            "OTP", "CardHolderName", "CardHolderID", "CardType"};

    private static final String[] PASS_RETURN_FIELDS = {
            "IPAddress", "CouponID", "CouponCode", "DiscountAmount", "TicketCategory", "TotalAmount",
            "ServiceTaxAmount", "Flag1", "Flag2", "Flag3", "CompanyCode", "RouteName", "FromCity", "FromCityID",
            "ToCity", "ToCityID", "PickupReference", "Provider", "ProviderReference", "BusID",
            "ReferenceNumber", "DepartureTime", "JourneyDate", "BoardingTime", "Duration", "Route",
            "BoardingCity", "BoardingState", "PickupID", "SeatDetails", "SeatDetails2", "LedgerStatus",
            "Markup", "TotalSeats", "TotalFare", "TripTotal", "SeatCount", "ServerID", "TransactionID",
            "AdvanceTransactionID", "OperatorID", "OperatorName", "OperatorCode", "BookingDate", "TripAmount",
            "Discount", "Blank1", "Name", "EmailID", "Name2", "Zero1", "ContactNo", "MobileNo", "PayableAmount",
            "InnetAmount", "BookingMode", "ContactNo2", "PickupID2", "Blank2", "DeviceID", "InnetAmount2",
            "SeatInfo", "LuggageFee", "InsuranceFee", "GSTFee", "ConvenienceFee", "TransactionCharge",
            "BoardingID", "AgentName", "AgentCode", "CardNo", "CardID", "GatewayOrderID", "OrderID",
            "PaymentID", "CardVerifyFlag", "TotalAmountText", "CardAmount", "TripAmount2", "CouponType", "OTP",
            "CardHolderName", "CardHolderID", "CardType", "ReturnName", "ReturnEmailID", "ReturnBoardingID",
            "SurchargeAmount", "PayableTotal", "ReturnBoardingTime", "ReturnBoardingPoint", "BoardingTime2",
            "ReturnSeatInfo", "NetAmount", "ReturnDeviceID", "ReturnBlank", "ReturnPickupID", "ReturnContactNo",
            "ReturnNetAmount", "ReturnCardVerifyFlag", "ReturnPaymentID", "ReturnOrderID",
            "ReturnGatewayOrderID", "ReturnCouponType", "ReturnOTP", "ReturnCardHolderID",
            "ReturnCardHolderName", "ReturnCardType", "ReturnTotalAmountText", "CardBalanceLeft",
            "ReturnTripAmount", "ReturnCardID", "ReturnCardNo", "CardSurcharge", "ReturnDiscount",
            "ReturnTripAmount2", "ReturnOperatorCode", "ReturnOperatorName", "ReturnOperatorID",
            "ReturnAdvanceTransactionID", "ReturnTransactionID", "ReturnServerID", "ReturnSeatCount",
            "ReturnTripTotal", "ReturnTotalFare", "ReturnTotalSeats", "ReturnMarkup", "ReturnLedgerStatus",
            "ReturnSeatDetails", "ReturnSeatDetails2", "ReturnBoardingState", "ReturnBoardingCity",
            "ReturnRoute", "ReturnDuration", "ReturnBoardingTime2", "ReturnJourneyDate", "ReturnDepartureTime",
            "ReturnReferenceNumber", "ReturnBusID", "ReturnProviderReference", "ReturnProvider",
            "ReturnPickupReference", "ReturnToCityID", "ReturnToCity", "ReturnFromCityID", "ReturnFromCity",
            "ReturnRouteName", "ReturnCompanyCode", "ReturnFlag3", "ReturnAgentCode", "ReturnAgentID",
            "ReturnFlag2", "ReturnFlag1", "ReturnServiceTaxAmount", "ReturnTotalAmount", "ReturnTicketCategory",
            "ReturnDiscountAmount", "ReturnCouponCode", "ReturnCouponID", "ReturnMobileNo", "ReturnMobileNo2"};

    // ---- bus search, seat map, boarding and dropping (getSourcesB2cV2 is above) ----

    public String getAvailableRoutes(int fromCityId, int toCityId, String journeyDate) {
        return envelope("GetAvailableRoutes", "FromCityID", fromCityId, "ToCityID", toCityId,
                "JourneyDate", journeyDate);
    }

    public String getSeatArrangementDetails(int requestId, String referenceNumber) {
        return envelope("GetSeatArrangementDetails_STax", "RequestID", requestId, "ReferenceNumber", referenceNumber);
    }

    public String getBoardingDropDetails(String referenceNumber, int requestId) {
        return envelope("GetBoardingDropDetails", "ReferenceNumber", referenceNumber, "RequestID", requestId);
    }

    // ---- Checkout with pass or wallet (PaymentSelectionActivityV3) ----

    /**
     * Insert_ConfirmPassBooking: Insert_Order's 10 + 51 values, then the 21 below; for a return
     * booking the return trip's 51 + 21 follow, with "Return" in front of their names.
     */
    public String insertConfirmPassBooking(Object... values) {
        return envelope("Insert_ConfirmPassBooking", named(values, ORDER_FIELDS, ORDER_TRIP_FIELDS, PASS_BOOKING_FIELDS,
                ORDER_TRIP_FIELDS, PASS_BOOKING_FIELDS));
    }

    private static final String[] PASS_BOOKING_FIELDS = {
            "BaseFareText", "ServiceChargeText", "GSTText", "TotalPayableText", "Flag1", "Flag2", "Flag3", "Flag4",
            "PaidAmount", "WalletAmount", "CustID", "CustMobile", "Zero1", "Zero2", "Zero3", "Zero4", "NetPayable",
            "TripCode", "Blank1", "Blank2", "Zero5"};

    // ---- B2C_ConfirmPassBookingV2 as the checkout with pass or wallet (PaymentSelectionActivityV3) sends it ----

    /**
     * B2C_ConfirmPassBookingV2 for one trip in V3's order: 84 values. Values 1-11, 44-53 and 78-81 are
     * V2's (PASS_FIELDS' names); in the other slots V3 sends the trip, fares and card values named below.
     */
    public String confirmPassBookingV2(Object... values) {
        return envelope("B2C_ConfirmPassBookingV2", named(values, Arrays.copyOfRange(PASS_FIELDS, 0, 11),
                V3_PASS_TRIP_FIELDS, Arrays.copyOfRange(PASS_FIELDS, 43, 53), V3_PASS_FARE_FIELDS,
                new String[]{"CardNetAmount"}, Arrays.copyOfRange(PASS_FIELDS, 77, 81), V3_PASS_CARD_FIELDS));
    }

    /**
     * B2C_ConfirmPassBookingV2 with the return trip in V3's order: 161 values, the first 84 as above
     * but for 77-79 (PASS_RETURN_FIELDS' names), then the return trip's 77.
     */
    public String confirmPassBookingV2Extended(Object... values) {
        return envelope("B2C_ConfirmPassBookingV2", named(values, Arrays.copyOfRange(PASS_FIELDS, 0, 11),
                V3_PASS_TRIP_FIELDS, Arrays.copyOfRange(PASS_FIELDS, 43, 53), V3_PASS_FARE_FIELDS,
                Arrays.copyOfRange(PASS_RETURN_FIELDS, 76, 81), V3_PASS_CARD_FIELDS, V3_PASS_RETURN_FIELDS,
                Arrays.copyOfRange(PASS_RETURN_FIELDS, 147, 161)));
    }

    /** Values 12-43. */
    private static final String[] V3_PASS_TRIP_FIELDS = {
            "FromCityID", "FromCity", "ToCityID", "ToCity", "RouteID", "RouteTimeID", "ArrangementID",
            "ArrangementName", "RouteTime", "ReferenceNumber", "DepartureTime", "JourneyDate", "BoardingTime",
            "RouteName", "Route", "PickupID", "PickupName", "SeatDetails", "SeatNames", "SeatNames2", "Genders",
            "SeatFares", "BusType", "BusTypeName", "TripTotal", "SeatCount", "Seaters", "Sleepers", "SemiSleepers",
            "SeaterAmount", "SleeperAmount", "SemiSleeperAmount"};

    /** Values 54-76: the coupon's fares, then the pass card's check. */
    private static final String[] V3_PASS_FARE_FIELDS = {
            "BaseFare", "GST", "TotalServiceTax", "ContactNo2", "SeatDetailsSummary", "Blank2", "DeviceID", "GST2",
            "SeatInfo", "BaseFareList", "ServiceTaxList", "RoundUpList", "ServiceTaxWithoutRoundUp", "RoundUpAmount",
            "SeatDetailsSummary2", "AgentName", "AgentCode", "CardNo", "CardID", "IsPrepaidCard", "CardBaseFare",
            "CardServiceTax", "CardRoundUp"};

    /** Values 82-84. */
    private static final String[] V3_PASS_CARD_FIELDS = {"CardPayableAmount", "CardOriginalAmount", "CardDiscount"};

    /** Values 85-147, the return trip's. */
    private static final String[] V3_PASS_RETURN_FIELDS = {
            "ReturnName", "ReturnEmailID", "ReturnSeatDetailsSummary2", "ReturnRoundUpAmount",
            "ReturnServiceTaxWithoutRoundUp", "ReturnRoundUpList", "ReturnServiceTaxList", "ReturnBaseFareList",
            "ReturnSeatInfo", "ReturnGST2", "ReturnDeviceID", "ReturnBlank", "ReturnSeatDetailsSummary",
            "ReturnContactNo", "ReturnGST", "ReturnCardRoundUp", "ReturnCardServiceTax", "ReturnCardBaseFare",
            "ReturnIsPrepaidCard", "ReturnCouponType", "ReturnOTP", "ReturnCardOriginalAmount",
            "ReturnCardPayableAmount", "ReturnCardDiscount", "ReturnTotalAmountText", "CardBalanceLeft",
            "ReturnTripAmount", "ReturnCardID", "ReturnCardNo", "ReturnBaseFare", "ReturnDiscount",
            "ReturnTripAmount2", "ReturnSemiSleeperAmount", "ReturnSleeperAmount", "ReturnSeaterAmount",
            "ReturnSemiSleepers", "ReturnSleepers", "ReturnSeaters", "ReturnSeatCount", "ReturnTripTotal",
            "ReturnBusTypeName", "ReturnBusType", "ReturnSeatFares", "ReturnGenders", "ReturnSeatNames",
            "ReturnSeatNames2", "ReturnPickupName", "ReturnPickupID", "ReturnRoute", "ReturnRouteName",
            "ReturnBoardingTime", "ReturnJourneyDate", "ReturnDepartureTime", "ReturnReferenceNumber",
            "ReturnRouteTime", "ReturnArrangementName", "ReturnArrangementID", "ReturnRouteTimeID", "ReturnRouteID",
            "ReturnToCity", "ReturnToCityID", "ReturnFromCity", "ReturnFromCityID"};
}
