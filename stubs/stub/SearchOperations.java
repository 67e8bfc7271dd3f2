/*
 * Part of the stub web service (see StubServer), a stand-in for the operator's web service: the bus
 * search — the routes of a day with their fares, taxes, points and free seats, a trip's seat map
 * with the seats taken on it, and its boarding and dropping points. (The source cities,
 * GetSources_B2CV2, are answered by BookingOperations.)
 */
package stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.StubServer.dataSet;
import static stub.StubServer.row;
import static stub.StubServer.status;

class SearchOperations {

    static void register(StubServer stub) {
        // The routes from one city to another that run on the day (days: ISO weekdays, 1 = Monday).
        stub.operation("GetAvailableRoutes", request -> {
            String date = request.get("JourneyDate");
            String day = String.valueOf(LocalDate.parse(date).getDayOfWeek().getValue());
            StringBuilder rows = new StringBuilder();
            for (Map<String, String> route : stub.rows("route")) {
                if (route.get("from").equals(request.get("FromCityID")) && route.get("to").equals(request.get("ToCityID"))
                        && route.get("days").contains(day)) {
                    rows.append(routeRow(stub, route, date));
                }
            }
            if (rows.length() == 0) {
                return dataSet(status(0, "No buses run between these cities on " + date + "."));
            }
            return dataSet(rows.toString(), status(1, "OK"));
        });
        // The seats of the trip's bus; a seat booked or held on the trip is not available.
        stub.operation("GetSeatArrangementDetails_STax", request -> {
            String trip = request.get("ReferenceNumber");
            Map<String, String> route = routeOf(stub, trip);
            StringBuilder rows = new StringBuilder();
            if (route != null) {
                Map<String, String> taken = stub.seatsOf(trip);
                int id = 0;
                for (Map<String, String> seat : seatsOfBus(stub, route.get("bus"))) {
                    String kind = kind(seat.get("category"));
                    int base = number(route, kind + "Base");
                    int tax = number(route, kind + "Tax");
                    rows.append(row("ITSSeatDetails", "SeatID", ++id, "SeatNo", seat.get("no"),
                            "IsLadiesSeat", seat.get("ladies"), "SeatType", seat.get("category"),
                            "SeatCategory", seat.get("category"), "SeatRate", base + tax, "Row", seat.get("row"),
                            "Column", seat.get("col"), "RowSpan", number(seat, "rowSpan"),
                            "ColumnSpan", number(seat, "colSpan"), "BlockType", 0, "UpLowBerth", seat.get("deck"),
                            "Available", taken.containsKey(seat.get("no")) ? "N" : "Y", "IsLowPrice", 0,
                            "ServiceTax", tax + ".00", "TotalFare", (base + tax) + ".00", "BaseFare", base + ".00",
                            "StrMsg", "", "Surcharges", "0"));
                }
            }
            return dataSet(rows.toString());
        });
        stub.operation("GetBoardingDropDetails", request -> {
            Map<String, String> route = routeOf(stub, request.get("ReferenceNumber"));
            StringBuilder rows = new StringBuilder();
            for (Map<String, String> point : stub.rows("point")) {
                if (route != null && point.get("route").equals(route.get("id"))) {
                    rows.append(row("GetBoardingPointDetails", "PickUpTime", point.get("time"), "PickUpID", point.get("id"),
                            "PickUpAddress", point.get("address"), "PickUpName", point.get("name"),
                            "PSI_departTime", point.get("time"), "PickupDrop", point.get("kind")));
                }
            }
            return dataSet(rows.toString());
        });
    }

    /** A route of the day with its bus, fares and taxes per seat class, points and free seats. */
    private static String routeRow(StubServer stub, Map<String, String> route, String date) {
        Map<String, String> bus = find(stub.rows("bus"), "id", route.get("bus"));
        Map<String, String> from = find(stub.rows("city"), "id", route.get("from"));
        Map<String, String> to = find(stub.rows("city"), "id", route.get("to"));
        String trip = StubServer.trip(route.get("id"), route.get("timeId"), date);
        List<Map<String, String>> seats = seatsOfBus(stub, bus.get("id"));
        int free = 0;
        for (Map<String, String> seat : seats) {
            if (!stub.seatsOf(trip).containsKey(seat.get("no"))) {
                free++;
            }
        }
        boolean ac = bus.get("type").equals("0");
        List<Object> fields = new ArrayList<>(List.of("CompanyID", 1, "CompanyName", stub.setting("version", "appName"),
                "FromCityID", from.get("id"), "FromCityName", from.get("name"), "ToCityID", to.get("id"),
                "ToCityName", to.get("name"), "RouteID", route.get("id"), "RouteTimeID", route.get("timeId"),
                "RouteName", route.get("name"), "RouteTime", route.get("departs"), "CityTime", route.get("departs"),
                "ArrivalTime", route.get("arrives"), "BusType", bus.get("type"), "BusTypeName", bus.get("name"),
                "BookingDate", date, "ArrangementID", bus.get("id"), "ArrangementName", bus.get("name")));
        for (String part : new String[]{"Rate", "ServiceTax", "Base"}) {
            for (String acKind : new String[]{"Ac", "NonAc"}) {
                for (String kind : new String[]{"seat", "sleeper", "slumber"}) {
                    int base = number(route, kind + "Base");
                    int tax = number(route, kind + "Tax");
                    int value = part.equals("Rate") ? base + tax : part.equals("Base") ? base : tax;
                    String name = part.equals("Base") ? "Base" + acKind + capital(kind)
                            : acKind + capital(kind) + part;
                    fields.add(name);
                    fields.add(ac == acKind.equals("Ac") ? value : 0);
                }
            }
        }
        fields.addAll(List.of("BoardingPoints", points(stub, route, "P"), "DroppingPoints", points(stub, route, "D"),
                "EmptySeats", free, "ReferenceNumber", trip, "BusSeatType", bus.get("seatType"), "ServiceTax", "5",
                "ServiceTaxRoundUp", "0", "IsIncludeTax", 1, "Amenities", route.get("amenities")));
        // What the checkout's card booking sends back: references, the bus, the journey's length, the
        // boarding city and the operator's values.
        Map<String, String> operator = stub.rows("operator").get(0);
        fields.addAll(List.of("PickupReference", points(stub, route, "P").split("\\|")[0], "Provider",
                stub.setting("version", "appName"), "ProviderReference", trip, "BusID", bus.get("number"),
                "Duration", duration(route.get("departs"), route.get("arrives")), "BoardingCity", from.get("name"),
                "BoardingState", route.get("boardingState"), "LedgerStatus", operator.get("ledgerStatus"),
                "Markup", operator.get("markup"), "ServerID", operator.get("serverId"),
                "TransactionID", operator.get("transactionId"), "AdvanceTransactionID", operator.get("advanceTransactionId"),
                "OperatorCode", operator.get("code"), "BookingMode", operator.get("bookingMode"),
                "TripCode", operator.get("code") + route.get("id") + "-" + route.get("timeId")));
        return row("AvailableRoutes", fields.toArray());
    }

    /** The hours and minutes from departure to arrival (HH:mm each), past midnight too. */
    private static String duration(String departs, String arrives) {
        int minutes = (java.time.LocalTime.parse(arrives).toSecondOfDay() - java.time.LocalTime.parse(departs).toSecondOfDay()) / 60;
        minutes = (minutes + 24 * 60) % (24 * 60);
        return minutes / 60 + "h " + minutes % 60 + "m";
    }

    /** The route of a trip key (see StubServer.trip), or null. */
    private static Map<String, String> routeOf(StubServer stub, String trip) {
        String[] parts = trip.split("/");
        for (Map<String, String> route : stub.rows("route")) {
            if (parts.length == 3 && route.get("id").equals(parts[0]) && route.get("timeId").equals(parts[1])) {
                return route;
            }
        }
        return null;
    }

    private static List<Map<String, String>> seatsOfBus(StubServer stub, String busId) {
        List<Map<String, String>> seats = new ArrayList<>();
        for (Map<String, String> seat : stub.rows("seat")) {
            if (seat.get("bus").equals(busId)) {
                seats.add(seat);
            }
        }
        return seats;
    }

    /** The route's points of one kind (P boarding, D dropping) as "id|name|time#...". */
    private static String points(StubServer stub, Map<String, String> route, String kind) {
        StringBuilder text = new StringBuilder();
        for (Map<String, String> point : stub.rows("point")) {
            if (point.get("route").equals(route.get("id")) && point.get("kind").equals(kind)) {
                text.append(text.length() > 0 ? "#" : "").append(point.get("id")).append('|').append(point.get("name"))
                        .append('|').append(point.get("time"));
            }
        }
        return text.toString();
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String attribute, String value) {
        for (Map<String, String> row : rows) {
            if (value.equals(row.get(attribute))) {
                return row;
            }
        }
        throw new IllegalStateException("no " + attribute + " " + value + " in the stub data");
    }

    /** Seat category 0, 1, 2: seat, sleeper, slumber. */
    private static String kind(String category) {
        return new String[]{"seat", "sleeper", "slumber"}[Integer.parseInt(category)];
    }

    private static String capital(String word) {
        return Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }

    private static int number(Map<String, String> row, String attribute) {
        return row.containsKey(attribute) ? Integer.parseInt(row.get(attribute)) : 0;
    }
}
