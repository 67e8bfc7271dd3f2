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
        // The order of the held seats of the logged-in customer (CustID).
        server.operation("Insert_ConfirmPassBooking", request -> {
            CheckoutOperations.Order order = CheckoutOperations.orderOf(request);
            order.custId = request.get("CustID");
            String refused = CheckoutOperations.place(order, false);
            if (refused != null) {
                return row("Insert_Order_Card", "OrderNo", "", "PGURL", "", "Status", 0, "StatusMessage", refused);
            }
            return row("Insert_Order_Card", "OrderNo", order.number, "M_OrderID", "M" + order.number,
                    "PGURL", CheckoutOperations.gatewayUrl(), "Status", 1, "StatusMessage", "Booking placed");
        });
    }
}
