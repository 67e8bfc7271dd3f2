package com.galnofen.vikastravels.webservice;

/**
 * Builds the SOAP request of each web service operation from its arguments, one method per
 * operation.
 */
public class SoapRequestBuilder {

    public static final String NAMESPACE = "http://tempuri.org/";

    /** The SOAP envelope of an operation, from its parameter names and values in pairs. */
    private String envelope(String operation, Object... namesAndValues) {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        body.append('<').append(operation).append(" xmlns=\"").append(NAMESPACE).append("\">");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String value = String.valueOf(namesAndValues[i + 1]);
            body.append('<').append(namesAndValues[i]).append('>')
                    .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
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
}
