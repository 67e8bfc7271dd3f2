/*
 * Part of the stub web service (see StubServer), a stand-in for the operator's web service: the
 * customers' wallets (ITSWalletDetails), feedback (Send_Feedback), the branch contacts
 * (ContactDetailsList) and the gallery's images. Each customer's wallet entries are kept in
 * memory, seeded from the walletEntry elements of the data.
 */
package stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static stub.StubServer.dataSet;
import static stub.StubServer.row;
import static stub.StubServer.status;

public class WalletOperations {

    /** Wallet entries by customer id, oldest first, each with date, details, credit and debit. */
    public static final Map<String, List<Map<String, String>>> wallets = new HashMap<>();

    private static final String[] FEEDBACK_TYPES = {"feedback", "suggestion", "complaint", "inquiry", "compliment"};
    private static final String[] SUBJECTS = {"", "Bus Service", "Web Site", "Schedule", "Mobile Site",
            "Android Application"};

    static void register(StubServer stub) {
        wallets.clear();
        for (Map<String, String> entry : stub.rows("walletEntry")) {
            wallets.computeIfAbsent(entry.get("custId"), id -> new ArrayList<>()).add(entry);
        }

        // The customer (found by mobile and email) gets the wallet entries newest first, each with
        // the balance after it, so the first entry's JM_PayableAmount is the balance now.
        stub.operation("ITSWalletDetails", request -> {
            Map<String, String> user = null;
            for (Map<String, String> u : AccountOperations.users) {
                if (u.get("mobile").equals(request.get("MobileNo")) && u.get("email").equalsIgnoreCase(request.get("EmailID"))) {
                    user = u;
                }
            }
            if (user == null) {
                return dataSet(status(0, "No wallet found for this customer"));
            }
            List<String> rows = new ArrayList<>();
            double balance = 0;
            for (Map<String, String> entry : wallets.getOrDefault(user.get("custId"), new ArrayList<>())) {
                double credit = Double.parseDouble(entry.get("credit"));
                double debit = Double.parseDouble(entry.get("debit"));
                balance += credit - debit;
                rows.add(0, row("ITSWalletTranscationDetail", "Credit", money(credit), "Debit", money(debit),
                        "DebitCreditStatus", credit > 0 ? "C" : "D", "TransDate", entry.get("date"),
                        "Details", entry.get("details"), "JM_PayableAmount", money(balance)));
            }
            rows.add(status(1, rows.isEmpty() ? "No wallet entries yet" : "OK"));
            return dataSet(rows.toArray(new String[0]));
        });

        // The answer names the sender, the type and subject, and the feedback's number.
        stub.operation("Send_Feedback", request -> {
            long number = stub.received.stream().filter(r -> "Send_Feedback".equals(r.get("operation"))).count();
            int type = Integer.parseInt(request.get("FeedbackType"));
            int subject = Integer.parseInt(request.get("Subject"));
            return dataSet(row("SendFeedBack", "Status", 1, "StatusMessage", "Thank you, " + request.get("Name")
                    + ". Your " + FEEDBACK_TYPES[type] + (subject > 0 ? " about " + SUBJECTS[subject] : "")
                    + " is registered as feedback no. " + number + "."));
        });

        // Every branch contact, inactive ones too (the app shows only the active ones).
        stub.operation("ContactDetailsList", request -> {
            List<String> rows = new ArrayList<>();
            for (Map<String, String> c : stub.rows("contact")) {
                rows.add(row("ContactDetailsList", "id", c.get("id"), "CityName", c.get("city"),
                        "CityAreaName", c.get("area"), "Address", c.get("address"), "StateName", c.get("state"),
                        "ContactNumber", c.get("phone"), "EmailID", c.get("email"), "IsHoOffice", c.get("headOffice"),
                        "IsActive", c.get("active"), "OrderBy", c.get("orderBy"), "Status", 1,
                        "CreateDate", c.get("created"), "ModifyDate", c.get("modified")));
            }
            rows.add(status(1, rows.size() + " contacts"));
            return dataSet(rows.toArray(new String[0]));
        });

        // The gallery's images: for each banner with this path, a plain PNG of its one colour.
        stub.binary("/images/", "image/png", path -> {
            for (Map<String, String> banner : stub.rows("banner")) {
                if (path.equals(banner.get("details")) && banner.containsKey("colour")) {
                    return png(Integer.parseInt(banner.get("colour").substring(1), 16));
                }
            }
            return null;
        });
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
