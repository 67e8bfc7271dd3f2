/*
 * Stand-in for the operator's SOAP web service, which can't be had here. A small server on the
 * JDK's own HTTP server and DOM: its state is kept in memory, seeded from stubs/data.xml, and each
 * operation that the app calls computes its reply from that state and the request. It also serves
 * the plain web pages that the app opens (payment gateway, ticket, bus tracking, images).
 *
 * Run: javac -d target/stub stubs/stub/*.java && java -cp target/stub stub.StubServer [port] [data file]
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class StubServer {

    /** An operation: the request's parameters in, the reply's XML text out. */
    public interface Operation {
        String answer(Map<String, String> request) throws Exception;
    }

    /** A web page: the query parameters in, the HTML out (null when there is no such page). */
    public interface Page {
        String show(Map<String, String> query) throws Exception;
    }

    /** A binary file such as an image: the path in, its bytes out (null when there is no such file). */
    public interface Binary {
        byte[] read(String path) throws Exception;
    }

    public static final String SERVICE_PATH = "/Service.asmx";

    private final HttpServer server;
    private final File dataFile;
    private final Map<String, Operation> operations = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private final Map<String, Binary> binaries = new HashMap<>();
    private final Map<String, String> binaryTypes = new HashMap<>();
    /** The seed data; each part of the stub reads its own elements from it. */
    public Document data;
    /**
     * Seats taken on each trip: trip key (see trip()) to seat number to "BOOKED" or "HELD". The
     * seat map shows them, a block holds them, a payment books them, a cancellation frees them.
     */
    public final Map<String, Map<String, String>> takenSeats = new HashMap<>();
    /**
     * Bookings by PNR, each a map of its fields: PNR, Email, CustID, Name, Mobile, RouteID,
     * RouteTimeID, JourneyDate (yyyy-MM-dd), DepartureTime (HH:mm), FromCity, ToCity, Seats,
     * SeatFares, Genders, PassengerNames (comma-joined, one per seat), TotalFare, BookingDate,
     * Status (BOOKED, CANCELLED), and OrderID where two bookings are the legs of one return booking.
     * Seeded from the booking elements of the data.
     */
    public final Map<String, Map<String, String>> bookings = new LinkedHashMap<>();
    /** Every request received: operation name and its parameters, newest last. */
    public final List<Map<String, String>> received = new ArrayList<>();

    public StubServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        reset();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/data.xml");
        StubServer stub = new StubServer(port, data);
        stub.start();
        System.out.println("Stub web service at " + stub.serviceUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String serviceUrl() {
        return baseUrl() + SERVICE_PATH;
    }

    /** Reloads the seed data and rebuilds every part's state from it. */
    public synchronized void reset() {
        try {
            data = parse(new String(java.nio.file.Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("can't read " + dataFile, e);
        }
        operations.clear();
        pages.clear();
        binaries.clear();
        received.clear();
        takenSeats.clear();
        bookings.clear();
        for (Map<String, String> booking : rows("booking")) {
            bookings.put(booking.get("PNR"), booking);
            if ("BOOKED".equals(booking.get("Status"))) {
                for (String seat : booking.get("Seats").split(",")) {
                    seatsOf(trip(booking.get("RouteID"), booking.get("RouteTimeID"), booking.get("JourneyDate"))).put(seat, "BOOKED");
                }
            }
        }
        StartOperations.register(this);
        AccountOperations.register(this);
        BookingOperations.register(this);
        WalletOperations.register(this);
        CheckoutOperations.register(this);
        SearchOperations.register(this);
        PassOperations.register(this);
    }

    public static String trip(String routeId, String routeTimeId, String journeyDate) {
        return routeId + "/" + routeTimeId + "/" + journeyDate;
    }

    /** The taken seats of a trip (a live map). */
    public Map<String, String> seatsOf(String trip) {
        return takenSeats.computeIfAbsent(trip, key -> new HashMap<>());
    }

    public void operation(String name, Operation operation) {
        operations.put(name, operation);
    }

    /** Serves GET requests whose path starts with prefix. */
    public void page(String prefix, Page page) {
        pages.put(prefix, page);
    }

    /** Serves GET requests whose path starts with prefix as files of this content type. */
    public void binary(String prefix, String contentType, Binary binary) {
        binaries.put(prefix, binary);
        binaryTypes.put(prefix, contentType);
    }

    /** The seed elements with this tag, each as a map of its attributes. */
    public List<Map<String, String>> rows(String tag) {
        List<Map<String, String>> rows = new ArrayList<>();
        NodeList list = data.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            Map<String, String> row = new LinkedHashMap<>();
            for (int a = 0; a < e.getAttributes().getLength(); a++) {
                Node attribute = e.getAttributes().item(a);
                row.put(attribute.getNodeName(), attribute.getNodeValue());
            }
            if (!e.getTextContent().trim().isEmpty()) {
                row.put("text", e.getTextContent().trim());
            }
            rows.add(row);
        }
        return rows;
    }

    /** The attribute of the first seed element with this tag. */
    public String setting(String tag, String attribute) {
        return ((Element) data.getElementsByTagName(tag).item(0)).getAttribute(attribute);
    }

    public void setSetting(String tag, String attribute, String value) {
        ((Element) data.getElementsByTagName(tag).item(0)).setAttribute(attribute, value);
    }

    // ---- reply building ----

    /** An element whose children are the given names and values in pairs. */
    public static String row(String tag, Object... namesAndValues) {
        StringBuilder xml = new StringBuilder("<").append(tag).append('>');
        for (int i = 0; i < namesAndValues.length; i += 2) {
            xml.append('<').append(namesAndValues[i]).append('>').append(escape(String.valueOf(namesAndValues[i + 1])))
                    .append("</").append(namesAndValues[i]).append('>');
        }
        return xml.append("</").append(tag).append('>').toString();
    }

    /** The usual status element: Status and StatusMessage inside a StatusMessage. */
    public static String status(Object status, String message) {
        return row("StatusMessage", "Status", status, "StatusMessage", message);
    }

    public static String dataSet(String... rows) {
        return "<NewDataSet>" + String.join("", rows) + "</NewDataSet>";
    }

    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("POST") && path.equals(SERVICE_PATH)) {
                answerSoap(exchange);
                return;
            }
            for (Map.Entry<String, Binary> binary : binaries.entrySet()) {
                if (path.startsWith(binary.getKey())) {
                    byte[] bytes;
                    synchronized (this) {
                        bytes = binary.getValue().read(path);
                    }
                    if (bytes != null) {
                        send(exchange, 200, binaryTypes.get(binary.getKey()), bytes);
                        return;
                    }
                }
            }
            for (Map.Entry<String, Page> page : pages.entrySet()) {
                if (path.startsWith(page.getKey())) {
                    String html;
                    synchronized (this) {
                        html = page.getValue().show(query(exchange.getRequestURI().getRawQuery()));
                    }
                    if (html != null) {
                        send(exchange, 200, "text/html; charset=utf-8", html);
                        return;
                    }
                }
            }
            send(exchange, 404, "text/plain", "not found");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a malformed request or an exception thrown by an operation, is
            // sent back as HTTP 500 with the exception's text as plain text, not as a SOAP 1.1
            // Fault envelope.
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void answerSoap(HttpExchange exchange) throws Exception {
        Document request = parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        Element body = (Element) request.getElementsByTagName("soap:Body").item(0);
        Element call = firstElement(body);
        String name = call.getTagName();
        Map<String, String> params = new LinkedHashMap<>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                params.put(((Element) n).getTagName(), n.getTextContent());
            }
        }
        String reply;
        synchronized (this) {
            Operation operation = operations.get(name);
            if (operation == null) {
                // An unknown operation gets HTTP 500 with a plain-text body here, whereas a SOAP
                // 1.1 service reports such an error as a SOAP Fault inside an envelope.
                send(exchange, 500, "text/plain", "unknown operation " + name);
                return;
            }
            Map<String, String> logged = new LinkedHashMap<>(params);
            logged.put("operation", name);
            received.add(logged);
            reply = operation.answer(params);
        }
        send(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + escape(reply)
                + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>");
    }

    /** The last request of this operation, or null. */
    public synchronized Map<String, String> lastRequest(String operation) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (operation.equals(received.get(i).get("operation"))) {
                return received.get(i);
            }
        }
        return null;
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("empty SOAP body");
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }

    static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
