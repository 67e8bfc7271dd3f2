/*
 * Wraps the app's default SharedPreferences file in typed getters and setters for login and
 * registration state, passenger details, chosen cities and journey dates, version and display
 * info, wallet values, per-screen settings and the last booking. The object caches no values:
 * every call fetches the shared preferences for the held context, so separate instances read and
 * write the same data. Each setter opens an editor, writes a fixed group of keys and commits it on
 * the calling thread, so a group lands together. Getters fall back to a default (0, false, empty
 * string, or null for the modify date) when a key was never written.
 */
package com.galnofen.vikastravels.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Keys are string literals repeated in each setter and getter, so a writer and its reader must use
 * the same spelling and value type; reading a key with the wrong typed getter throws
 * ClassCastException.
 */
public class SessionManager {
    // Context
    Context context;

    /**
     * The Activity is kept only as the Context passed to PreferenceManager on every call.
     */
    public SessionManager(Activity context) {
        this.context = context;
    }

    public int getIsDisplayDisplay() {
        // Written by setDisplayInfo; 0 until that has run.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("isDisplayDisplay", 0);
    }

    public String getUploadingMessage() {
        // Also written by setDisplayInfo, together with the flag read by
        // getIsApplicationUploading.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("uploadingMessage", "");
    }

    public int getIsApplicationUploading() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("isApplicationUploading", 0);
    }

    public boolean isDiscount() {
        // Set by setDiscount; false before the first call.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("Discount", false);
    }

    public String getTicket() {
        // Set by setTicket; empty string when no ticket was saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("TICKET", "");
    }

    public String getWalletBalance() {
        // The balance stays a string here with no parsing, and is empty until setWalletBalance
        // runs.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("WalletBalance", "");
    }

    public String getPassWalletId() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("PassWalletID", "");
    }

    public boolean isClearDataFlag() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ClearDataFlag", false);
    }

    public String getModifyDate() {
        // Unlike the other string getters, this one defaults to null, so callers must handle null
        // before setModifyDate has run.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("Modify_DATE", null);
    }

    public void setUserId(int userId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("UserId", userId);
        // commit writes synchronously and returns a boolean that is not checked here.
        editor.commit();
    }

    /**
     * Values go under PREF_versionCode and PREF_downloadType; PREF_versionCode is what
     * getPrefVersionCode reads and is a separate key from VERSIONCODE, which setVersion writes.
     */
    public void setDownloadInfo(int latest_version_code, int versionCode, int download_type) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("PREF_versionCode", versionCode);
        editor.putInt("PREF_downloadType", download_type);
        editor.commit();
    }

    /**
     * Id and name share one commit so they stay in step; getFromCityId returns 0 and
     * getFromCityName returns an empty string when unset.
     */
    public void setFromCity(int cityId, String cityName) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("FROM_CITY_ID", cityId);
        editor.putString("FROM_CITY_NAME", cityName);
        editor.commit();
    }

    public int getFromCityId() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("FROM_CITY_ID", 0);
    }

    public String getFromCityName() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("FROM_CITY_NAME", "");
    }

    /**
     * Writes the five keys that getIsDisplayDisplay, getWhatsNew, getIsApplicationUploading,
     * getUploadingMessage and getIsSurcharge read; the surcharge is kept as a string under
     * IsSurcharge.
     */
    public void setDisplayInfo(int isDisplayDisplay, String whatsNew, int isApplicationUploading, String uploadingMessage, String Surcharge) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("isDisplayDisplay", isDisplayDisplay);
        editor.putString("whatsNew", whatsNew);
        editor.putInt("isApplicationUploading", isApplicationUploading);
        editor.putString("uploadingMessage", uploadingMessage);
        editor.putString("IsSurcharge", Surcharge);
        editor.commit();
    }

    /**
     * putBoolean takes a primitive, so a null Boolean throws NullPointerException while unboxing,
     * before anything is committed.
     */
    public void setCoded(Boolean isCoded) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("IS_CODED", isCoded);
        editor.commit();
    }

    public void setModifyDate(String mod_date) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("Modify_DATE", mod_date);
        editor.commit();
    }

    public void setOnwardJourney(String journey_date, String journey_day) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("ONWARD_JOURNEY_DATE", journey_date);
        editor.putString("ONWARD_JOURNEY_DAY", journey_day);
        editor.commit();
    }


    /**
     * Each argument should have the form "x:y", because getActivityPrefs splits on ':' and reads
     * the second part. The last value goes under the key WalletRechargeActivity, with no _PREF
     * suffix, and getActivityPrefs reads that same key.
     */
    public void setActivityPrefs(String HomeActivity_PREF, String BookingActivity_PREF, String MyBookingActivity_PREF
            , String CancellationActivity_PREF, String AvailableRoutesActivity_PREF, String PaymentGatewayActivity_PREF
            , String PayForPhoneBookingActivity_PREF, String PhoneRechargeActivity_PREF, String PhoneBookingActivity_PREF
            , String PayFromWalletActivity_PREF, String ReturnBooking_PREF, String DroppingPoint_PREF
            , String AllowPartialCancellation_PREF, String AllowMultiPassenger_PREF, String AboutUs_PREF
            , String Feedback_PREF, String ContactUs_PREF, String WalletRechargeActivity) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("HomeActivity_PREF", HomeActivity_PREF);
        editor.putString("BookingActivity_PREF", BookingActivity_PREF);
        editor.putString("MyBookingActivity_PREF", MyBookingActivity_PREF);
        editor.putString("CancellationActivity_PREF", CancellationActivity_PREF);
        editor.putString("AvailableRoutesActivity_PREF", AvailableRoutesActivity_PREF);
        editor.putString("PaymentGatewayActivity_PREF", PaymentGatewayActivity_PREF);
        editor.putString("PayForPhoneBookingActivity_PREF", PayForPhoneBookingActivity_PREF);
        editor.putString("PhoneRechargeActivity_PREF", PhoneRechargeActivity_PREF);
        editor.putString("PhoneBookingActivity_PREF", PhoneBookingActivity_PREF);
        editor.putString("PayFromWalletActivity_PREF", PayFromWalletActivity_PREF);
        editor.putString("ReturnBooking_PREF", ReturnBooking_PREF);
        editor.putString("DroppingPoint_PREF", DroppingPoint_PREF);
        editor.putString("AllowPartialCancellation_PREF", AllowPartialCancellation_PREF);
        editor.putString("AllowMultiPassenger_PREF", AllowMultiPassenger_PREF);
        editor.putString("AboutUs_PREF", AboutUs_PREF);
        editor.putString("Feedback_PREF", Feedback_PREF);
        editor.putString("ContactUs_PREF", ContactUs_PREF);
        editor.putString("WalletRechargeActivity", WalletRechargeActivity);
        editor.commit();
    }

    /**
     * Read back by isDiscount.
     */
    public void setDiscount(boolean isDiscountOperator) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("Discount", isDiscountOperator);
        editor.commit();
    }

    /**
     * Overwrites all four REG_ values at once; getRegName, getRegPhone and getRegEmail read them.
     */
    public void setRegistration(boolean isreg, String reg_name, String reg_phone, String reg_email) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("IS_REG", isreg);
        editor.putString("REG_NAME", reg_name);
        editor.putString("REG_PHONE", reg_phone);
        editor.putString("REG_EMAIL", reg_email);
        editor.commit();
    }

    /**
     * Stored as an int, not a boolean; getIsReturnTrip returns 0 when unset.
     */
    public void setReturnTrip(int isReturnTrip) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("IS_RETURNTRIP", isReturnTrip);
        editor.commit();
    }

    /**
     * Mirrors setFromCity under the TO_CITY_ keys; getToCityId returns 0 when unset.
     */
    public void setToCity(int cityId, String cityName) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("TO_CITY_ID", cityId);
        editor.putString("TO_CITY_NAME", cityName);
        editor.commit();
    }

    public int getToCityId() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("TO_CITY_ID", 0);
    }

    public String getToCityName() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("TO_CITY_NAME", "");
    }

    /**
     * Boxed like setCoded: a null argument throws NullPointerException before the commit.
     */
    public void setLogin(Boolean islogin) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("IS_LOGIN", islogin);
        editor.commit();
    }

    /** Keeps only a salted one-way hash of the password (salt:hash, Base64), never the password itself. */
    public void setUserPassword(String password) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        try {
            // A fresh 16-byte random salt on each call means the same password gives a different
            // stored string every time.
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            // PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit key length gives a 32-byte
            // hash.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            // With NO_WRAP, the 16-byte salt encodes to 24 characters and the 32-byte hash to 44,
            // so the stored value is 24 + 1 + 44 = 69 characters.
            editor.putString("UserPassword", Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP));
        } catch (Exception e) {
            // On any failure, such as a null password throwing NullPointerException at
            // toCharArray, the old entry is removed, so no earlier hash outlives a failed update.
            editor.remove("UserPassword");
        }
        // The commit sits outside the try, so either the new hash or the removal is written.
        editor.commit();
    }

    /**
     * Return-leg counterpart of setOnwardJourney; both parts go in one commit.
     */
    public void setReturnJourney(String journey_date, String journey_day) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("RETURN_JOURNEY_DATE", journey_date);
        editor.putString("RETURN_JOURNEY_DAY", journey_day);
        editor.commit();
    }

    public String getOnwardJourneyDate() {
        // Empty string until setOnwardJourney has run; the day getter below behaves the same way.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("ONWARD_JOURNEY_DATE", "");
    }

    public String getOnwardJourneyDay() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("ONWARD_JOURNEY_DAY", "");
    }

    public String getReturnJourneyDate() {
        // Empty string until setReturnJourney has run.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("RETURN_JOURNEY_DATE", "");
    }

    public String getReturnJourneyDay() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("RETURN_JOURNEY_DAY", "");
    }

    /**
     * Android applies an editor's clear before its puts at commit time, whatever the call order.
     * The four registration values therefore survive, while every other key in the file is
     * removed, including login, cities, the password hash and the screen settings.
     */
    public void clearRegistration(boolean isreg, String reg_name, String reg_phone, String reg_email) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IS_REG", isreg);
        editor.putString("REG_NAME", reg_name);
        editor.putString("REG_PHONE", reg_phone);
        editor.putString("REG_EMAIL", reg_email);
        editor.clear().commit();
    }

    public boolean isLogin() {
        // Set by setLogin; false once clearRegistration has run.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_LOGIN", false);
    }

    public int getUserId() {
        // 0 means no user id is stored, including after clearRegistration.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("UserId", 0);
    }

    /**
     * VERSIONCODE and VERSIONNAME are read by getVersionCode and getVersionName, not by
     * getPrefVersionCode.
     */
    public void setVersion(int versionCode, String versionName) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("VERSIONCODE", versionCode);
        editor.putString("VERSIONNAME", versionName);
        editor.commit();
    }

    /**
     * Reads the value setDownloadInfo wrote, not the one from setVersion.
     */
    public int getPrefVersionCode() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("PREF_versionCode", 0);
    }

    /**
     * Boxed argument; a null throws NullPointerException before the commit.
     */
    public void setClearDataFlag(Boolean clearDataFlag) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("ClearDataFlag", clearDataFlag);
        editor.commit();
    }

    public String getRegName() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("REG_NAME", "");
    }

    public String getRegPhone() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("REG_PHONE", "");
    }

    public String getRegEmail() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("REG_EMAIL", "");
    }

    /**
     * Read by getTicket.
     */
    public void setTicket(String ticket) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("TICKET", ticket);
        editor.commit();
    }

    /**
     * Builds a comma-separated list of eighteen values, one per screen key, always in the same
     * order as the setActivityPrefs parameters.
     */
    public String getActivityPrefs() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Each default has the form "n:1", so a screen with no stored value contributes 1; the
        // part before ':' is never used.
        String[] val_home = sharedPreferences.getString("HomeActivity_PREF", "1:1").split(":");
        String[] val_book = sharedPreferences.getString("BookingActivity_PREF", "2:1").split(":");
        String[] val_myBook = sharedPreferences.getString("MyBookingActivity_PREF", "3:1").split(":");
        String[] val_cancel = sharedPreferences.getString("CancellationActivity_PREF", "4:1").split(":");
        String[] val_availableroute = sharedPreferences.getString("AvailableRoutesActivity_PREF", "5:1").split(":");
        String[] val_payment = sharedPreferences.getString("PaymentGatewayActivity_PREF", "6:1").split(":");
        String[] val_paymentforBooking = sharedPreferences.getString("PayForPhoneBookingActivity_PREF", "7:1").split(":");
        String[] val_phnRechrge = sharedPreferences.getString("PhoneRechargeActivity_PREF", "8:1").split(":");
        String[] val_phnBook = sharedPreferences.getString("PhoneBookingActivity_PREF", "9:1").split(":");
        String[] val_payWallet = sharedPreferences.getString("PayFromWalletActivity_PREF", "10:1").split(":");
        String[] val_return = sharedPreferences.getString("ReturnBooking_PREF", "11:1").split(":");
        String[] val_dropingPoint = sharedPreferences.getString("DroppingPoint_PREF", "12:1").split(":");
        String[] val_partcancel = sharedPreferences.getString("AllowPartialCancellation_PREF", "13:1").split(":");
        String[] val_multipasngr = sharedPreferences.getString("AllowMultiPassenger_PREF", "14:1").split(":");
        String[] val_about = sharedPreferences.getString("AboutUs_PREF", "15:1").split(":");
        String[] val_feadback = sharedPreferences.getString("Feedback_PREF", "16:1").split(":");
        String[] val_contact = sharedPreferences.getString("ContactUs_PREF", "17:1").split(":");
        String[] val_rechrgwallet = sharedPreferences.getString("WalletRechargeActivity", "18:1").split(":");

        // Example: HomeActivity_PREF stored as "1:0" and everything else unset gives
        // "0,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1". A stored value with no ':' splits into one
        // element, and index 1 then throws ArrayIndexOutOfBoundsException.
        return val_home[1] + "," + val_book[1] + "," + val_myBook[1] + "," + val_cancel[1] + "," + val_availableroute[1] + "," +
                val_payment[1] + "," + val_paymentforBooking[1] + "," + val_phnRechrge[1] + "," + val_phnBook[1] + "," +
                val_payWallet[1] + "," + val_return[1] + "," + val_dropingPoint[1] + "," + val_partcancel[1] + "," +
                val_multipasngr[1] + "," + val_about[1] + "," + val_feadback[1] + "," + val_contact[1] + "," +
                val_rechrgwallet[1];
    }

    /**
     * Passenger details use PAS_ keys, separate from the REG_ keys, so setRegistration and this
     * setter never overwrite each other.
     */
    public void setRegpassenger(boolean isPAS, String pas_name, String pas_phone, String pas_email) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("IS_PAS", isPAS);
        editor.putString("PAS_NAME", pas_name);
        editor.putString("PAS_PHONE", pas_phone);
        editor.putString("PAS_EMAIL", pas_email);
        editor.commit();
    }

    public String getPasName() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("PAS_NAME", "");
    }

    public String getPasPhone() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("PAS_PHONE", "");
    }

    public String getPasEmail() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("PAS_EMAIL", "");
    }

    public boolean isPas() {
        // False until setRegpassenger stores true; clearRegistration also removes it.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_PAS", false);
    }

    public String getVersionName() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("VERSIONNAME", "");
    }

    public int getVersionCode() {
        // Reads VERSIONCODE from setVersion; 0 when unset.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("VERSIONCODE", 0);
    }

    public String getWhatsNew() {
        // Written by setDisplayInfo.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("whatsNew", "");
    }

    public void setWalletBalance(String walletBalance) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("WalletBalance", walletBalance);
        editor.commit();
    }

    /**
     * Returned as the raw stored string, not parsed to a boolean; empty when unset.
     */
    public String getIsSurcharge() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("IsSurcharge", "");
    }

    public int getIsReturnTrip() {
        // Written by setReturnTrip.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("IS_RETURNTRIP", 0);
    }

    public void setPassWalletId(String passWalletId) {
        // Read by getPassWalletId, which returns an empty string when unset.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("PassWalletID", passWalletId);
        editor.commit();
    }

    /** The salted hash that setUserPassword stored, not the password. */
    public String getUserPassword() {
        // Empty string when nothing was stored or the last hash attempt failed. Otherwise it has
        // the form salt:hash in Base64, so checking a password means splitting at ':' and
        // re-deriving with the same salt, 10000 iterations and 256-bit length.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("UserPassword", "");
    }

    /**
     * The user type that the service requests carry. This app's users are all customers, type 0,
     * the value that registration and verification send.
     */
    public int getUserType() {
        // A constant that reads no preference key, so no setter in this class can change it.
        return 0;
    }

    /** The last booked trip, saved when its ticket shows, with the flag that a booking is done. */
    public void setBookingDetails(boolean isBooked, String source, String destination, String date) {
        // All four values share one commit, so the flag and the trip details are written together.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("IS_BOOKED", isBooked);
        editor.putString("BOOKING_SOURCE", source);
        editor.putString("BOOKING_DESTINATION", destination);
        editor.putString("BOOKING_DATE", date);
        editor.commit();
    }
}
