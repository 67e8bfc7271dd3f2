/*
 * Part of the stub web service (see StubServer), a stand-in for the operator's web service: the
 * source cities, a customer's bookings and their passenger detail, the cancellation policy, the
 * full and partial cancellation of a booking, and bus tracking with a tracking page per booking.
 * Bookings are the shared StubServer.bookings; a booking's optional OrderID field joins the two
 * legs of a return booking (a booking without one is its own order, numbered by its PNR).
 */
package stub;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stub.StubServer.dataSet;
import static stub.StubServer.escape;
import static stub.StubServer.row;
import static stub.StubServer.status;

class BookingOperations {

    static void register(StubServer stub) {
        stub.operation("GetSources_B2CV2", request -> {
            StringBuilder rows = new StringBuilder();
            for (Map<String, String> city : stub.rows("city")) {
                rows.append(row("ITSSources", "CM_CityID", city.get("id"), "CM_CityName", city.get("name")));
            }
            return dataSet(rows.toString());
        });
        // Status in the list: 2 booked, 4 cancelled.
        stub.operation("GetMyBookings", request -> {
            StringBuilder rows = new StringBuilder();
            for (Map<String, String> b : stub.bookings.values()) {
                if (b.get("CustID").equals(request.get("UserID"))) {
                    rows.append(row("MyBookings", "CustName", b.get("Name"), "OrderNo", orderId(b), "PNRNo", b.get("PNR"),
                            "JourneyDate", b.get("JourneyDate"), "JourneyTime", b.get("DepartureTime"),
                            "SubRoute", subRoute(stub, b), "SeatList", b.get("Seats"),
                            "Status", "BOOKED".equals(b.get("Status")) ? 2 : 4));
                }
            }
            return dataSet(rows.length() > 0 ? rows.toString() : status(0, "You have no bookings yet."));
        });
        stub.operation("GetPassengerJourneyDetail", request -> {
            Map<String, String> b = stub.bookings.get(request.get("PNRNo"));
            if (b == null || !b.get("CustID").equals(request.get("UserID"))) {
                return row("PassengerJourneyDetail", "PassengerJourneyDetailString", "", "STATUS", 0, "Message", "No such booking.");
            }
            String[] seats = b.get("Seats").split(","), names = b.get("PassengerNames").split(","),
                    genders = b.get("Genders").split(","), fares = b.get("SeatFares").split(",");
            StringBuilder detail = new StringBuilder(subRoute(stub, b) + ", " + b.get("JourneyDate") + " " + b.get("DepartureTime"));
            for (int i = 0; i < seats.length; i++) {
                detail.append("\nSeat ").append(seats[i]).append(": ").append(names[i]).append(" (").append(genders[i])
                        .append("), fare ").append(fares[i]);
            }
            return row("PassengerJourneyDetail", "PassengerJourneyDetailString", detail, "STATUS", 1, "Message", "");
        });
        stub.operation("GetCancellationPolicy", request -> {
            StringBuilder html = new StringBuilder("<p>Refund on cancellation, by the time left before departure:</p><ul>");
            for (Map<String, String> p : stub.rows("cancelPolicy")) {
                html.append("<li>").append(p.get("hours")).append(" hours or more: ").append(p.get("refund")).append("% refund</li>");
            }
            return dataSet(row("GetCancellationPolicy", "CancellationPolicy", html.append("</ul>")), status(1, "OK"));
        });
        // The booking found by PNR, email, journey date and cities, with the later leg of its order.
        stub.operation("CancellationDetails", request -> {
            Map<String, String> b = stub.bookings.get(request.get("PNRNo"));
            if (b == null || !b.get("Email").equalsIgnoreCase(request.get("EmailID"))
                    || !b.get("JourneyDate").equals(request.get("JourneyDate"))
                    || !cityId(stub, b.get("FromCity")).equals(request.get("FromCityID"))
                    || !cityId(stub, b.get("ToCity")).equals(request.get("ToCityID"))) {
                return status(0, "No booking matches this PNR, email, date and route.");
            }
            if (!"BOOKED".equals(b.get("Status"))) {
                return status(0, "This ticket is already cancelled.");
            }
            if (hoursLeft(b) < 0) {
                return status(0, "This bus has already left; the ticket can't be cancelled.");
            }
            StringBuilder rows = new StringBuilder(details(stub, b));
            for (Map<String, String> other : stub.bookings.values()) {
                if (other != b && orderId(other).equals(orderId(b)) && "BOOKED".equals(other.get("Status"))
                        && departure(other).compareTo(departure(b)) > 0) {
                    rows.append(details(stub, other));
                }
            }
            return dataSet(rows + status(1, "Booking found"));
        });
        stub.operation("ConfirmCancellation", request -> {
            StringBuilder done = new StringBuilder();
            double refund = 0;
            for (String pnr : new String[]{request.get("PNRNo"), request.get("ReturnPNRNo")}) {
                if (pnr.isEmpty()) {
                    continue;
                }
                Map<String, String> b = stub.bookings.get(pnr);
                if (b == null || !"BOOKED".equals(b.get("Status")) || !orderId(b).equals(request.get("OrderID"))) {
                    return status(0, "Ticket " + pnr + " can't be cancelled.");
                }
                refund += refund(stub, b, total(b.get("SeatFares")));
                free(stub, b, b.get("Seats"));
                b.put("Status", "CANCELLED");
                done.append(done.length() > 0 ? ", " : "").append(pnr);
            }
            return dataSet(status(1, "Ticket cancelled"),
                    row("CancellationDetails", "RefundStatusMsg", "Refund of " + money(refund) + " initiated",
                            "StatusMsg", "PNR " + done + " cancelled"));
        });
        // The refund for the chosen seats of one or both legs.
        stub.operation("PartialCancellationDetails", request -> {
            StringBuilder rows = new StringBuilder();
            for (String leg : new String[]{"", "Return"}) {
                String pnr = request.get(leg + "PNRNo");
                if (pnr == null) {
                    continue;
                }
                Map<String, String> b = stub.bookings.get(pnr);
                if (b == null || !"BOOKED".equals(b.get("Status")) || !b.get("Email").equalsIgnoreCase(request.get(leg + "EmailID"))) {
                    return status(0, "No booking matches PNR " + pnr + ".");
                }
                List<String> seats = Arrays.asList(b.get("Seats").split(","));
                double fare = 0;
                for (String seat : request.get(leg + "SeatNames").split(",")) {
                    if (!seats.contains(seat)) {
                        return status(0, "Seat " + seat + " is not in PNR " + pnr + ".");
                    }
                    fare += Double.parseDouble(b.get("SeatFares").split(",")[seats.indexOf(seat)]);
                }
                rows.append(row("CancellationDetails", "Cancel_SeatList", request.get(leg + "SeatNames"), "PNRNo", pnr,
                        "M_OrderID", orderId(b), "OrderID", orderId(b), "OrderDetailID", pnr, "CustID", b.get("CustID"),
                        "RefundAmount", money(refund(stub, b, fare)), "RefundPer", percent(stub, b)));
            }
            return dataSet(status(1, "OK") + rows);
        });
        // Cancels the chosen seats; the ticket that is left keeps its PNR.
        stub.operation("PartialConfirmCancellation", request -> {
            StringBuilder rows = new StringBuilder();
            String ticket = "";
            for (String leg : new String[]{"", "Return"}) {
                String pnr = request.get(leg + "PNRNo");
                if (pnr == null) {
                    continue;
                }
                Map<String, String> b = stub.bookings.get(pnr);
                if (b == null || !"BOOKED".equals(b.get("Status")) || !b.get("CustID").equals(request.get("CustID"))) {
                    return status(0, "Ticket " + pnr + " can't be cancelled.");
                }
                List<String> cancelled = Arrays.asList(request.get(leg + "SeatNames").split(","));
                String[] seats = b.get("Seats").split(","), fares = b.get("SeatFares").split(","),
                        genders = b.get("Genders").split(","), names = b.get("PassengerNames").split(",");
                if (!Arrays.asList(seats).containsAll(cancelled)) {
                    return status(0, "Seats " + request.get(leg + "SeatNames") + " are not all in PNR " + pnr + ".");
                }
                List<String> keptSeats = new ArrayList<>(), keptFares = new ArrayList<>(), keptGenders = new ArrayList<>(),
                        keptNames = new ArrayList<>();
                double fare = 0;
                for (int i = 0; i < seats.length; i++) {
                    if (cancelled.contains(seats[i])) {
                        fare += Double.parseDouble(fares[i]);
                    } else {
                        keptSeats.add(seats[i]);
                        keptFares.add(fares[i]);
                        keptGenders.add(genders[i]);
                        keptNames.add(names[i]);
                    }
                }
                double refund = refund(stub, b, fare);
                free(stub, b, request.get(leg + "SeatNames"));
                b.put("Seats", String.join(",", keptSeats));
                b.put("SeatFares", String.join(",", keptFares));
                b.put("Genders", String.join(",", keptGenders));
                b.put("PassengerNames", String.join(",", keptNames));
                b.put("TotalFare", money(total(b.get("SeatFares"))));
                if (keptSeats.isEmpty()) {
                    b.put("Status", "CANCELLED");
                } else {
                    ticket = stub.baseUrl() + "/RemainingTicket.aspx?pnr=" + pnr;
                }
                rows.append(row("ConfirmCancellation", "Status", 1, "NewPNRNO", "0", "RefundAmount", money(refund),
                        "Message", "Seats " + request.get(leg + "SeatNames") + " of PNR " + pnr + " cancelled"));
            }
            return dataSet(status(1, "OK") + rows + row("TicketPrint", "TicketPrint", ticket));
        });
        stub.page("/RemainingTicket.aspx", query -> {
            Map<String, String> b = stub.bookings.get(query.get("pnr"));
            return b == null ? null : "<html><body><h2>Ticket PNR " + b.get("PNR") + "</h2><p>" + escape(subRoute(stub, b))
                    + ", " + b.get("JourneyDate") + " " + b.get("DepartureTime") + "</p><p>Seats " + b.get("Seats")
                    + ", fare " + b.get("TotalFare") + "</p></body></html>";
        });
        stub.operation("GetBusLocation", request -> {
            Map<String, String> b = stub.bookings.get(request.get("PNRNo"));
            if (b == null || !"BOOKED".equals(b.get("Status")) || !b.get("CustID").equals(request.get("UserID"))) {
                return row("BusLocation", "URL", "", "STATUS", 0, "Message", "Tracking is not available for this booking.");
            }
            return row("BusLocation", "URL", stub.baseUrl() + "/TrackBus.aspx?pnr=" + b.get("PNR"), "STATUS", 1, "Message", "");
        });
        stub.page("/TrackBus.aspx", query -> {
            Map<String, String> b = stub.bookings.get(query.get("pnr"));
            return b == null ? null : "<html><body><h2>" + escape(subRoute(stub, b)) + "</h2><p>Bus of PNR " + b.get("PNR")
                    + (hoursLeft(b) > 0 ? " leaves at " + b.get("DepartureTime") + " on " + b.get("JourneyDate")
                    : " is on its way") + "</p></body></html>";
        });
    }

    /** One CancellationDetails record of a booking, its refund by the policy. */
    static String details(StubServer stub, Map<String, String> b) throws Exception {
        double fare = total(b.get("SeatFares"));
        return row("CancellationDetails", "FromCityId", cityId(stub, b.get("FromCity")), "ToCityId", cityId(stub, b.get("ToCity")),
                "SubRoute", subRoute(stub, b), "PNRNo", b.get("PNR"), "OrderDetailID", b.get("PNR"), "M_OrderID", orderId(b),
                "OrderAmount", money(fare), "RefundAmount", money(refund(stub, b, fare)), "SeatNames", b.get("Seats").replace(",", ", "),
                "RefundPer", percent(stub, b), "JourneyDate", b.get("JourneyDate"), "CustName", b.get("Name"),
                "CustMobile", b.get("Mobile"), "SeatList", b.get("Seats"), "PNRAmount", money(fare),
                "TotalPax", b.get("Seats").split(",").length);
    }

    static String orderId(Map<String, String> b) {
        return b.containsKey("OrderID") ? b.get("OrderID") : b.get("PNR");
    }

    /** The city's id, whether the booking holds its id or its name. */
    static String cityId(StubServer stub, String city) {
        for (Map<String, String> c : stub.rows("city")) {
            if (c.get("name").equals(city)) {
                return c.get("id");
            }
        }
        return city;
    }

    static String cityName(StubServer stub, String city) {
        for (Map<String, String> c : stub.rows("city")) {
            if (c.get("id").equals(city)) {
                return c.get("name");
            }
        }
        return city;
    }

    static String subRoute(StubServer stub, Map<String, String> b) {
        return cityName(stub, b.get("FromCity")) + " - " + cityName(stub, b.get("ToCity"));
    }

    static String departure(Map<String, String> b) {
        return b.get("JourneyDate") + " " + b.get("DepartureTime");
    }

    static double hoursLeft(Map<String, String> b) throws Exception {
        return (new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(departure(b)).getTime() - System.currentTimeMillis()) / 3600000.0;
    }

    /** The refund percentage of the first policy row (most hours first) that the time left reaches. */
    static int percent(StubServer stub, Map<String, String> b) throws Exception {
        for (Map<String, String> p : stub.rows("cancelPolicy")) {
            if (hoursLeft(b) >= Double.parseDouble(p.get("hours"))) {
                return Integer.parseInt(p.get("refund"));
            }
        }
        return 0;
    }

    static double refund(StubServer stub, Map<String, String> b, double fare) throws Exception {
        return fare * percent(stub, b) / 100;
    }

    static double total(String fares) {
        double total = 0;
        for (String fare : fares.split(",")) {
            total += fare.isEmpty() ? 0 : Double.parseDouble(fare);
        }
        return total;
    }

    static String money(double amount) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
    }

    /** Frees the seats on the booking's trip. */
    static void free(StubServer stub, Map<String, String> b, String seats) {
        for (String seat : seats.split(",")) {
            stub.seatsOf(StubServer.trip(b.get("RouteID"), b.get("RouteTimeID"), b.get("JourneyDate"))).remove(seat);
        }
    }
}
