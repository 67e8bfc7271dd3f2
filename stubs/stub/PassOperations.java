/*
 * Part of the stub web service (see StubServer), a stand-in for the operator's web service: the
 * booking of the checkout with pass or wallet (PaymentSelectionActivityV3), Insert_ConfirmPassBooking
 * for one trip or both. It places an order of the held seats as Insert_Order does (CheckoutOperations:
 * the same orders, gateway stand-in and payment); the wallet balance is WalletOperations' ITSWalletDetails.
 */
package stub;

import static stub.StubServer.row;

public class PassOperations {

    static void register(StubServer server) {
        // The order of the held seats (one trip, or both when the return trip's fields are there).
        server.operation("Insert_ConfirmPassBooking", request -> {
            CheckoutOperations.Order order = CheckoutOperations.newOrder(request.get("Name"), request.get("EmailID"),
                    request.get("MobileNo"), Double.parseDouble(request.get("TotalPayable")));
            order.couponCode = request.get("CouponCode");
            order.custId = request.get("CustID");
            for (String p : new String[]{"", "Return"}) {
                if (request.containsKey(p + "ReferenceNumber")) {
                    String[] key = request.get(p + "ReferenceNumber").split("/");
                    order.trips.add(CheckoutOperations.trip(request.get(p + "ReferenceNumber"), key[0], key[1],
                            request.get(p + "JourneyDate"), request.get(p + "CityTime"), request.get(p + "FromCity"),
                            request.get(p + "ToCity"), request.get(p + "SeatDetails").split("#"),
                            request.get(p + "PassengerNames"), order.name, request.get(p + "Payable")));
                }
            }
            String refused = CheckoutOperations.place(order, false);
            if (refused != null) {
                return row("Insert_Order_Card", "OrderNo", "", "PGURL", "", "Status", 0, "StatusMessage", refused);
            }
            return row("Insert_Order_Card", "OrderNo", order.number, "M_OrderID", "M" + order.number,
                    "PGURL", CheckoutOperations.gatewayUrl(), "Status", 1, "StatusMessage", "Booking placed");
        });
    }
}
