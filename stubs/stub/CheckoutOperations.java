/*
 * Part of the stub web service (see StubServer), a stand-in for the operator's web service: the
 * checkout — discount coupons, seat blocks, orders and the pass-card booking — and the web pages of
 * the payment gateway (a plain stand-in) and of the ticket. The gateway answers unpaid until a
 * test's own call marks the order paid (setPaid); paying turns the order's held seats into bookings.
 *
 * A trip's ReferenceNumber (saved by the route search) is its key in StubServer.takenSeats, the
 * text StubServer.trip(routeId, routeTimeId, journeyDate) gives.
 */
package stub;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stub.StubServer.dataSet;
import static stub.StubServer.escape;
import static stub.StubServer.row;

public class CheckoutOperations {

    /** An order: its number, status (UNPAID, PAID, CANCELLED), customer id ("0" a guest), contact, amounts and trips. */
    static class Order {
        String number, status = "UNPAID", custId, name, email, mobile, cardNo;
        double total, cardAmount;
        /** Per trip: Trip (the seat-map key), RouteID, RouteTimeID, JourneyDate, DepartureTime, FromCity, ToCity, Seats, SeatFares, Genders, PassengerNames, TotalFare. */
        final List<Map<String, String>> trips = new ArrayList<>();
        final List<String> pnrs = new ArrayList<>();
    }

    static StubServer stub;
    static final Map<String, Order> orders = new LinkedHashMap<>();
    /** The valid coupon each customer (mobile number) applied last. */
    static final Map<String, String> appliedCoupons = new HashMap<>();
    /** Pass cards by number: their attributes from the data, with the balance kept up to date. */
    static final Map<String, Map<String, String>> cards = new HashMap<>();
    /** The OTP sent for each pass card. */
    static final Map<String, String> otps = new HashMap<>();
    static int nextOrder, nextBlock;
    static final Random random = new Random();

    static void register(StubServer server) {
        stub = server;
        orders.clear();
        appliedCoupons.clear();
        otps.clear();
        cards.clear();
        for (Map<String, String> card : server.rows("passcard")) {
            cards.put(card.get("number"), card);
        }
        nextOrder = 1001;
        nextBlock = 1;

        // The coupon for this customer's booking: the one they applied last, else the default coupon.
        server.operation("FetchDefaultDiscountCoupon", request -> {
            String code = appliedCoupons.get(request.get("MobileNo"));
            if (code == null) {
                code = "";
                for (Map<String, String> coupon : server.rows("coupon")) {
                    if ("1".equals(coupon.get("default"))) {
                        code = coupon.get("code");
                    }
                }
            }
            return dataSet(row("DefaultDiscountCoupon", "CouponCode", code));
        });

        // The fares of each trip from its seat details, less the coupon's discount on the base fare.
        server.operation("ApplyDiscountCoupon", request -> {
            String code = request.get("CouponCode");
            Map<String, String> coupon = null;
            for (Map<String, String> c : server.rows("coupon")) {
                if (c.get("code").equalsIgnoreCase(code)) {
                    coupon = c;
                }
            }
            String message = code.isEmpty() ? "" : coupon == null ? "Invalid coupon code " + code : coupon.get("message");
            if (coupon != null) {
                appliedCoupons.put(request.get("MobileNo"), coupon.get("code"));
            }
            StringBuilder rows = new StringBuilder();
            String[] details = {request.get("OnwardSeatDetails"), request.get("ReturnSeatDetails")};
            for (int trip = 0; trip < 2; trip++) {
                if (details[trip] == null || details[trip].isEmpty()) {
                    continue;
                }
                double base = 0, tax = 0;
                List<String> fares = new ArrayList<>(), taxes = new ArrayList<>(), roundUps = new ArrayList<>();
                for (String seat : details[trip].split("#")) {
                    String[] f = seat.split(",");  // seat, gender, fare, tax, total
                    base += Double.parseDouble(f[2]);
                    tax += Double.parseDouble(f[3]);
                    fares.add(f[2]);
                    taxes.add(f[3]);
                    roundUps.add("0");
                }
                double discount = 0;
                if (coupon != null) {
                    double value = Double.parseDouble(coupon.get("value"));
                    discount = coupon.get("type").equals("percent") ? Math.round(base * value) / 100.0 : Math.min(value, base);
                }
                rows.append(row("DefaultDiscountCoupon", "JourneyType", trip + 1,
                        "CouponId", coupon == null ? 0 : coupon.get("id"), "CouponCode", coupon == null ? "" : coupon.get("code"),
                        "TotalBaseFare", base - discount, "TotalStaxWithOutRoundUp", tax, "TotalStax", tax,
                        "Totalpayableamount", base - discount + tax, "TotalDiscount", discount, "STaxRoundUpAmount", 0,
                        "BaseFareList", String.join(",", fares), "ServiceTaxList", String.join(",", taxes),
                        "RoundUpList", String.join(",", roundUps), "CouponMsg", message,
                        "SeatStringPara", details[trip], "DiscountStatus", coupon == null ? 0 : 1));
            }
            return dataSet(rows.toString());
        });

        // Holds the seats ("A1,M|A2,F") of a trip; refuses any seat already booked or held.
        server.operation("BlockSeatV2", request -> {
            Map<String, String> taken = server.seatsOf(request.get("ReferenceNumber"));
            List<String> seats = new ArrayList<>();
            for (String seat : request.get("SeatNames").split("\\|")) {
                seats.add(seat.split(",")[0]);
            }
            String refused = refused(taken, seats);
            if (refused != null) {
                return row("ITSBlockSeatV2", "BlockID", 0, "Status", 0, "Message", refused);
            }
            for (String seat : seats) {
                taken.put(seat, "HELD");
            }
            return row("ITSBlockSeatV2", "BlockID", "BLK" + nextBlock++, "Status", 1, "Message", "Seats held");
        });

        // The order of the held seats (one trip, or both when the return trip's fields are there).
        server.operation("Insert_Order", request -> {
            Order order = orderOf(request);
            Map<String, String> account = AccountOperations.accountOf(order.email, order.name, order.mobile);
            order.custId = account.get("custId");
            String refused = place(order, false);
            if (refused != null) {
                return row("Insert_Order", "OrderNo", 0, "PGURL", "", "StatusMessage", refused, "Password", "");
            }
            return row("Insert_Order", "OrderNo", order.number, "PGURL", gatewayUrl(), "StatusMessage", "Order placed",
                    "Password", account.get("password"));
        });

        // A pass card: checked, and an OTP sent to its holder (not in this reply: the checkout sends the typed OTP with
        // its booking, checked below).
        server.operation("B2C_CheckValidConfirmPass", request -> {
            Map<String, String> card = cards.get(request.get("CardNo").trim());
            if (card == null) {
                return row("CheckValidConfirmPass", "CardNo", request.get("CardNo"), "IsValid", 0,
                        "StatusMsg", "This pass card is not valid");
            }
            String otp = String.format("%06d", random.nextInt(1000000));
            otps.put(card.get("number"), otp);
            double total = Double.parseDouble(request.get("TotalAmount"));
            double balance = Double.parseDouble(card.get("balance"));
            return row("CheckValidConfirmPass", "CardNo", card.get("number"), "CardID", card.get("id"),
                    "IsValid", 1, "IsPrepaidCard", 1, "BaseFare", request.get("BaseFare"), "ServiceTax", 0, "RoundUP", 0,
                    "CardPayableAmount", Math.min(total, balance), "CardOriginalAmount", total, "DiscountRechrgeWise", 0,
                    "TotalNetAmount", total, "StatusMsg", "OTP sent to " + card.get("mobile"), "CCM_Balance", balance);
        });

        server.operation("GetCardCustomerResendOTP", request -> {
            String otp = otps.get(request.get("CardNo"));
            return row("ResendOTP", "StatusMessage", otp == null ? "Check the pass card first"
                    : "OTP sent again to " + cards.get(request.get("CardNo")).get("mobile"));
        });

        // A booking paid with a pass card: card and OTP checked, seats held, order placed for the gateway.
        server.operation("B2C_ConfirmPassBookingV2", request -> {
            String cardNo = request.get("CardNo");
            if (!cards.containsKey(cardNo) || !request.get("OTP").equals(otps.get(cardNo))) {
                return row("ConfirmPassBooking", "OrderID", "", "PGURL", "", "Status", 0, "StrMsg", "Invalid card or OTP",
                        "StatusMessage", "Invalid card or OTP");
            }
            Order order = newOrder(request.get("Name"), request.get("EmailID"), request.get("MobileNo"),
                    Double.parseDouble(request.get("TotalAmount")));
            order.cardNo = cardNo;
            order.cardAmount = Math.min(order.total, Double.parseDouble(cards.get(cardNo).get("balance")));
            Map<String, String> account = AccountOperations.accountOf(order.email, order.name, order.mobile);
            order.custId = account.get("custId");
            for (String p : new String[]{"", "Return"}) {
                String reference = request.get(p + "ReferenceNumber");
                if (reference != null && !reference.isEmpty()) {
                    String[] key = reference.split("/");
                    order.trips.add(trip(reference, key[0], key[1], key[2], request.get(p + "DepartureTime"),
                            request.get(p + "FromCity"), request.get(p + "ToCity"),
                            seatDetails(request, p), null, order.name, request.get(p + "TripAmount")));
                }
            }
            String refused = place(order, true);
            if (refused != null) {
                return row("ConfirmPassBooking", "OrderID", "", "PGURL", "", "Status", 0, "StrMsg", refused,
                        "StatusMessage", refused);
            }
            return row("ConfirmPassBooking", "OrderID", order.number, "OrderNo", order.number, "M_OrderID", "M" + order.number,
                    "PGURL", gatewayUrl(), "Status", 1, "StrMsg", "Booked with the pass card");
        });

        // The gateway's page for an order (order_id = md5 of "<order number>|41"): unpaid, or back to the ticket.
        server.page("/PaymentGateway.aspx", query -> {
            Order order = orderOf(query.get("order_id"));
            if (order == null) {
                return page("Payment failed", "<p>Unknown order.</p><a href=\"/PaymentFailure.aspx\">Back</a>");
            }
            if (order.status.equals("PAID")) {
                String ticket = server.baseUrl() + "/TicketPrint.aspx?pnr=" + String.join(",", order.pnrs);
                return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + ticket + "\"></head><body>"
                        + "<a href=\"" + ticket + "\">Your ticket</a></body></html>";
            }
            return page("Payment", "<p>Order " + order.number + ": Rs " + (order.total - order.cardAmount)
                    + " to pay. Waiting for the payment.</p><a href=\"/PaymentCancel.aspx?order_id="
                    + query.get("order_id") + "\">Cancel payment</a>");
        });

        // A cancelled payment: the order is cancelled and its held seats are free again.
        server.page("/PaymentCancel.aspx", query -> {
            Order order = orderOf(query.get("order_id"));
            if (order != null && order.status.equals("UNPAID")) {
                order.status = "CANCELLED";
                for (Map<String, String> trip : order.trips) {
                    for (String seat : trip.get("Seats").split(",")) {
                        server.seatsOf(trip.get("Trip")).remove(seat, "HELD");
                    }
                }
            }
            return page("Payment cancelled", "<p>The payment was cancelled.</p>");
        });

        // The ticket of one or more bookings (pnr=comma-joined PNRs).
        server.page("/TicketPrint.aspx", query -> {
            StringBuilder html = new StringBuilder();
            for (String pnr : query.getOrDefault("pnr", "").split(",")) {
                Map<String, String> b = server.bookings.get(pnr);
                if (b == null) {
                    return null;
                }
                html.append("<h2>PNR ").append(escape(pnr)).append("</h2><p>").append(escape(b.get("PassengerNames").replace(",", ", ")))
                        .append("<br>").append(escape(b.get("FromCity") + " To " + b.get("ToCity")))
                        .append("<br>").append(b.get("JourneyDate")).append(' ').append(escape(b.get("DepartureTime")))
                        .append("<br>Seats ").append(b.get("Seats")).append("<br>Fare Rs ").append(b.get("TotalFare"))
                        .append("<br>").append(b.get("Status")).append("</p>");
            }
            return page("Ticket", html.toString());
        });
    }

    /**
     * A test's own call: the gateway has been paid for this order. Its held seats become BOOKED and
     * each trip becomes a booking in StubServer.bookings, of the order's customer and with its OrderID.
     */
    public static synchronized void setPaid(String orderNumber) {
        Order order = orders.get(orderNumber);
        order.status = "PAID";
        for (Map<String, String> trip : order.trips) {
            String pnr = order.number + (order.pnrs.size() + 1);
            Map<String, String> booking = new LinkedHashMap<>();
            booking.put("PNR", pnr);
            booking.put("Email", order.email);
            booking.put("OrderID", order.number);
            booking.put("CustID", order.custId);
            booking.put("Name", order.name);
            booking.put("Mobile", order.mobile);
            for (String field : new String[]{"RouteID", "RouteTimeID", "JourneyDate", "DepartureTime", "FromCity", "ToCity",
                    "Seats", "SeatFares", "Genders", "PassengerNames", "TotalFare"}) {
                booking.put(field, trip.get(field));
            }
            booking.put("BookingDate", LocalDate.now().toString());
            booking.put("Status", "BOOKED");
            stub.bookings.put(pnr, booking);
            order.pnrs.add(pnr);
            for (String seat : trip.get("Seats").split(",")) {
                stub.seatsOf(trip.get("Trip")).put(seat, "BOOKED");
            }
        }
        if (order.cardNo != null) {
            Map<String, String> card = cards.get(order.cardNo);
            card.put("balance", String.valueOf(Double.parseDouble(card.get("balance")) - order.cardAmount));
        }
    }

    /** A test's own call: the OTP last sent for a pass card (as its holder reads it in the SMS). */
    public static synchronized String otpOf(String cardNo) {
        return otps.get(cardNo);
    }

    /**
     * The order of Insert_Order's or Insert_ConfirmPassBooking's request: its contact, its total,
     * and its trip, or both trips when the return trip's fields are there.
     */
    static Order orderOf(Map<String, String> request) {
        Order order = newOrder(request.get("Name"), request.get("EmailID"), request.get("MobileNo"),
                Double.parseDouble(request.get("TotalPayable")));
        for (String p : new String[]{"", "Return"}) {
            if (request.containsKey(p + "ReferenceNumber")) {
                String[] key = request.get(p + "ReferenceNumber").split("/");
                order.trips.add(trip(request.get(p + "ReferenceNumber"), key[0], key[1], request.get(p + "JourneyDate"),
                        request.get(p + "CityTime"), request.get(p + "FromCity"), request.get(p + "ToCity"),
                        request.get(p + "SeatDetails").split("#"), request.get(p + "PassengerNames"), order.name,
                        request.get(p + "Payable")));
            }
        }
        return order;
    }

    static Order newOrder(String name, String email, String mobile, double total) {
        Order order = new Order();
        order.number = String.valueOf(nextOrder++);
        order.name = name;
        order.email = email;
        order.mobile = mobile;
        order.total = total;
        return order;
    }

    /** A trip of an order from its seat details ("seat,gender,fare,tax,total" each); dates as dd-MM-yyyy. */
    static Map<String, String> trip(String key, String routeId, String routeTimeId, String date, String departure,
            String from, String to, String[] details, String names, String contactName, String fare) {
        List<String> seats = new ArrayList<>(), fares = new ArrayList<>(), genders = new ArrayList<>(), people = new ArrayList<>();
        for (String seat : details) {
            String[] f = seat.split(",");
            seats.add(f[0]);
            genders.add(f[1]);
            fares.add(f[4]);
            people.add(contactName);
        }
        String[] d = date.split("-");
        Map<String, String> trip = new LinkedHashMap<>();
        trip.put("Trip", key);
        trip.put("RouteID", routeId);
        trip.put("RouteTimeID", routeTimeId);
        trip.put("JourneyDate", d[0].length() == 2 ? d[2] + "-" + d[1] + "-" + d[0] : date);
        trip.put("DepartureTime", departure);
        trip.put("FromCity", from);
        trip.put("ToCity", to);
        trip.put("Seats", String.join(",", seats));
        trip.put("SeatFares", String.join(",", fares));
        trip.put("Genders", String.join(",", genders));
        trip.put("PassengerNames", names == null || names.isEmpty() ? String.join(",", people) : names);
        trip.put("TotalFare", fare);
        return trip;
    }

    /**
     * A pass booking's seat details ("seat,gender,fare,tax,total" each): V2 sends them joined by '#'
     * (SeatDetails); V3 sends its seat names ("A1,M|A2,F") and their fares ("525.0,525.0") instead.
     */
    static String[] seatDetails(Map<String, String> request, String p) {
        if (!request.containsKey(p + "SeatNames")) {
            return request.get(p + "SeatDetails").split("#");
        }
        String[] seats = request.get(p + "SeatNames").split("\\|"), fares = request.get(p + "SeatFares").split(",");
        for (int i = 0; i < seats.length; i++) {
            seats[i] += ",,," + fares[i];
        }
        return seats;
    }

    /** Holds the order's seats and records it, or says which seat is taken. */
    static String place(Order order, boolean mustBeFree) {
        for (Map<String, String> trip : order.trips) {
            Map<String, String> taken = stub.seatsOf(trip.get("Trip"));
            List<String> seats = List.of(trip.get("Seats").split(","));
            String refused = mustBeFree ? refused(taken, seats) : null;
            for (String seat : seats) {
                if ("BOOKED".equals(taken.get(seat))) {
                    refused = "Seat " + seat + " is already booked";
                }
            }
            if (refused != null) {
                return refused;
            }
        }
        for (Map<String, String> trip : order.trips) {
            for (String seat : trip.get("Seats").split(",")) {
                stub.seatsOf(trip.get("Trip")).putIfAbsent(seat, "HELD");
            }
        }
        orders.put(order.number, order);
        return null;
    }

    static String refused(Map<String, String> taken, List<String> seats) {
        for (String seat : seats) {
            if (taken.containsKey(seat)) {
                return "Seat " + seat + " is already " + (taken.get(seat).equals("BOOKED") ? "booked" : "held");
            }
        }
        return null;
    }

    static String gatewayUrl() {
        return stub.baseUrl() + "/PaymentGateway.aspx";
    }

    static Order orderOf(String orderId) throws Exception {
        for (Order order : orders.values()) {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((order.number + "|41").getBytes("UTF-8"));
            if (String.format("%032x", new BigInteger(1, md5)).equals(orderId)) {
                return order;
            }
        }
        return null;
    }

    static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }
}
