/*
 * Part of the stub web service (see StubServer), a stand-in for the operator's web service: the
 * operations of the app's start — the version check with the app's settings and activity flags,
 * the splash and gallery list, and the crash reports.
 */
package stub;

import java.util.Map;

import static stub.StubServer.dataSet;
import static stub.StubServer.row;
import static stub.StubServer.status;

public class StartOperations {

    static void register(StubServer stub) {
        stub.operation("ApplicationVersionCheck", request -> {
            Map<String, String> v = stub.rows("version").get(0);
            return dataSet(row("ApplicationVersion", "AppName", v.get("appName"), "VersionName", v.get("name"),
                    "VersionCode", v.get("code"), "AppDownloadType", v.get("downloadType"),
                    "Activity", v.get("activity"), "WhatsNew", v.get("whatsNew"), "IsDisplayDisplay", v.get("display"),
                    "IsApplicationUploading", v.get("uploading"), "UploadingMessage", v.get("uploadingMessage"),
                    "IsSurcharge", v.get("surcharge")),
                    status(1, "OK"));
        });
        // Banners (types 1, 2, 4) and gallery images (type 3) whose dates hold the requested day.
        stub.operation("ApplicationSplashScreenList", request -> {
            StringBuilder rows = new StringBuilder();
            String day = request.get("Date");
            for (Map<String, String> b : stub.rows("banner")) {
                if (day.compareTo(b.get("start").substring(0, 10)) >= 0 && day.compareTo(b.get("end").substring(0, 10)) <= 0) {
                    String details = b.get("type").equals("3") ? stub.baseUrl() + b.get("details") : b.get("details");
                    rows.append(row("SplashScreenList", "id", b.get("id"), "Type", b.get("type"), "Details", details,
                            "StartDate", b.get("start"), "EndDate", b.get("end"), "Duration", b.get("duration")));
                }
            }
            return dataSet(rows.toString(), status(1, "OK"));
        });
        // The report is kept in the request log; the answer is its number among the reports.
        stub.operation("insertException", request -> "<return><response>"
                + stub.received.stream().filter(r -> "insertException".equals(r.get("operation"))).count()
                + "</response></return>");
    }
}
