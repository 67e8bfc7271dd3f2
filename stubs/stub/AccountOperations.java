/*
 * Part of the stub web service (see StubServer), a stand-in for the operator's web service: the
 * account operations — login, the wallet link-up after it, registration with its OTP,
 * verification, forgotten password and the terms. Users are kept in memory, seeded from the user
 * elements of the data.
 */
package stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stub.StubServer.dataSet;
import static stub.StubServer.row;
import static stub.StubServer.status;

public class AccountOperations {

    /** The OTP last issued to each mobile number; only a test's own call reads it. */
    private static final Map<String, String> otps = new HashMap<>();
    private static final Random random = new Random();
    /** The users, seeded from the data; registration and a guest's first order add to them. */
    static final List<Map<String, String>> users = new ArrayList<>();

    public static String otpFor(String mobile) {
        return otps.get(mobile);
    }

    static void register(StubServer stub) {
        otps.clear();
        users.clear();
        users.addAll(stub.rows("user"));
        stub.operation("MyBookingLogin", request -> {
            Map<String, String> user = find(users, "email", request.get("EmailID"));
            if (user == null || !user.get("password").equals(request.get("Password"))) {
                return dataSet(status(0, "Invalid email or password"));
            }
            if (!"1".equals(user.get("verified"))) {
                return dataSet(status(0, "Please verify your mobile number first"));
            }
            return dataSet(row("LoginDetails", "CustID", user.get("custId"), "CustName", user.get("name"),
                    "CustEmail", user.get("email"), "CustMobile", user.get("mobile")), status(1, "Login successful"));
        });
        stub.operation("GetVerifyWalletAccount", request -> {
            Map<String, String> user = find(users, "custId", request.get("CustID"));
            if (user == null || !user.get("email").equals(request.get("EmailID"))) {
                return row("VerifyWalletAccount", "Status", 0, "StatusMessage", "No such customer");
            }
            user.putIfAbsent("walletId", "W000" + user.get("custId"));
            return row("VerifyWalletAccount", "Status", 1, "StatusMessage", "Wallet verified",
                    "PassWalletID", user.get("walletId"));
        });
        // A new user, or a repeat from one not yet verified (the app's resend), gets a fresh OTP.
        stub.operation("ApplicationRegistration", request -> {
            Map<String, String> user = find(users, "email", request.get("EmailID"));
            if (user != null && "1".equals(user.get("verified"))) {
                return row("ApplicationRegistration", "Status", 0, "StatusMessage", "This email is already registered",
                        "Verification", 1);
            }
            if (user == null) {
                user = newUser();
            }
            user.put("email", request.get("EmailID"));
            user.put("password", request.get("Password"));
            user.put("name", request.get("Name"));
            user.put("mobile", request.get("MobileNo"));
            user.put("gender", request.get("Gender"));
            user.put("verified", "0");
            otps.put(request.get("MobileNo"), String.valueOf(100000 + random.nextInt(900000)));
            return row("ApplicationRegistration", "Status", 1, "StatusMessage", "OTP sent to your mobile",
                    "Verification", 0);
        });
        stub.operation("ApplicationVerifyVerificationCode", request -> {
            Map<String, String> user = find(users, "email", request.get("EmailID"));
            String otp = otps.get(request.get("MobileNo"));
            if (user == null || !user.get("mobile").equals(request.get("MobileNo")) || otp == null
                    || !otp.equals(request.get("VerificationCode"))) {
                return dataSet(row("ApplicationVerifyVerificationCode", "Status", 0,
                        "StatusMessage", "Invalid verification code"));
            }
            user.put("verified", "1");
            otps.remove(request.get("MobileNo"));
            return dataSet(row("ApplicationVerifyVerificationCode", "Status", 1, "StatusMessage", "Mobile verified"),
                    row("CustDetails", "CustEmail", user.get("email"), "CustPassword", user.get("password")));
        });
        stub.operation("ForgetPassword", request -> {
            Map<String, String> user = find(users, "email", request.get("EmailID"));
            if (user == null || !user.get("mobile").equals(request.get("MobileNo"))) {
                return row("SendFeedBack", "Status", 0, "StatusMessage", "No account has this email and mobile number");
            }
            return row("SendFeedBack", "Status", 1, "StatusMessage", "Your password has been sent to " + user.get("email"));
        });
        stub.operation("GetTermsAndConditions", request -> dataSet(
                row("TermsAndConditions", "TermsAndConditions", stub.rows("terms").get(0).get("text")),
                status(1, "OK")));
    }

    private static Map<String, String> newUser() {
        Map<String, String> user = new HashMap<>();
        user.put("custId", String.valueOf(100 + users.size() + 1));
        users.add(user);
        return user;
    }

    /**
     * The account of an order's email: a guest's first order opens a verified account with a new
     * password, which the order's reply hands to the app for its login.
     */
    static Map<String, String> accountOf(String email, String name, String mobile) {
        Map<String, String> user = find(users, "email", email);
        if (user == null) {
            user = newUser();
            user.put("email", email);
            user.put("name", name);
            user.put("mobile", mobile);
            user.put("password", "pw" + (100000 + random.nextInt(900000)));
            user.put("verified", "1");
        }
        return user;
    }

    static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> row : rows) {
            if (value != null && value.equalsIgnoreCase(row.get(key))) {
                return row;
            }
        }
        return null;
    }
}
