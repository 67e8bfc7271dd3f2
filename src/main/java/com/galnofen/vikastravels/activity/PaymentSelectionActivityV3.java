/*
 * Runs the last step of a bus booking for one-way and round trips: it reads trip, fare and contact
 * data from the session and from two trip stores, can build editable passenger rows, and drives a
 * chain of SOAP calls through FetchCouponTask. A 10-digit mobile number plus a name starts a
 * default-coupon lookup, and its reply is turned straight into an apply-coupon request; the apply
 * reply then fills the per-leg fare fields, the totals and the summary labels. If the user has
 * already pressed pay, that same reply opens a confirmation dialog. Its Pay Now blocks each leg's
 * seats, the block replies are counted in blockReplyCount, the booking insert follows, and a
 * successful insert opens the payment activity with an MD5-derived order id. A separate card path
 * validates a card, waits for an OTP that a local broadcast may fill in, and books with the card
 * details. Every step reads and writes the activity's shared fields, so each reply depends on the
 * fields its request set before it was sent.
 */
package com.galnofen.vikastravels.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.model.AppConfig;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.AlertHelper;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.more.NetworkChecker;
import com.galnofen.vikastravels.preferences.ReturnTripPreferences;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.preferences.TripPreferences;
import com.galnofen.vikastravels.util.NumberUtils;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This screen applies discount coupons, shows the fare summary, blocks seats for one or both
 * legs, inserts the booking and then opens the payment activity.
 */
public class PaymentSelectionActivityV3 extends AppCompatActivity 
{
    /**
     * Read from the JOURNEYID extra in onCreate when the launching intent carries extras. If there
     * are no extras it keeps the int default of 0.
     */
    int journeyId;
    /**
     * The onward trip's seat-details summary, copied from the stored trip in onCreate and passed
     * to the card booking requests as the onward seat details.
     */
    String onwardSeatDetails;
    /**
     * The return trip's seat-details summary on round trips. onCreate sets it to an empty string
     * on one-way trips, so the card requests never get null for the return half.
     */
    String returnSeatDetails;
    /**
     * Onward passenger list sent with the apply-coupon and booking requests. onCreate copies the
     * stored seat details. When passengerDetailMode is 1, both the pay button and the
     * default-coupon reply rebuild it from the rows as "seat,selection,fare,tax,total" entries
     * joined with "#".
     */
    String onwardPassengerDetails;
    /**
     * Return counterpart of onwardPassengerDetails. It is an empty string on one-way trips and is
     * rebuilt only when the trip type is 2.
     */
    String returnPassengerDetails;
    /**
     * The public fields from here to totalDiscount are filled from the coupon items in
     * handleResult. Type 1 items fill the onward fields and type 2 items fill the return
     * fields.
     */
    public double onwardBaseFare;
    /**
     * Onward GST from the last coupon item of type 1. The apply reply zeroes it before reading the
     * items, adds it to returnGst to make totalGst, and shows it in the confirmation text.
     */
    public double onwardGst;
    /**
     * Onward service fee, taken from the item's STaxRoundUpAmount tag. The apply reply does not
     * zero it first, so it keeps its earlier value when a reply has no type 1 item.
     */
    public double onwardServiceFee;
    /**
     * This field holds the onward coupon item's base fare list.
     */
    public String onwardBaseFareList;
    /**
     * This field holds the onward coupon item's service tax list.
     */
    public String onwardServiceTaxList;
    /**
     * The onward item's RoundUpList text. It is passed unchanged to both card booking requests and
     * to the booking insert.
     */
    public String onwardRoundUpList;
    /**
     * Return base fare from the type 2 coupon item. Together with onwardBaseFare it makes
     * totalBaseFare, and the confirmation text adds returnCouponDiscount back to it when a
     * discount exists.
     */
    public double returnBaseFare;
    /**
     * Return tax from the type 2 item's TotalStaxWithOutRoundUp tag, sent in the return half of
     * the booking requests.
     */
    public double returnTaxWithoutRoundUp;
    /**
     * Onward tax from the type 1 item's TotalStaxWithOutRoundUp tag, sent in the onward half of
     * the booking requests.
     */
    public double onwardTaxWithoutRoundUp;
    /**
     * This field holds the return coupon item's GST, and it is added into totalGst.
     */
    public double returnGst;
    /**
     * This field holds the return coupon item's service fee.
     */
    public double returnServiceFee;
    /**
     * This field holds the return coupon item's base fare list.
     */
    public String returnBaseFareList;
    /**
     * The return item's ServiceTaxList text, passed unchanged to the return half of the booking
     * requests.
     */
    public String returnServiceTaxList;
    /**
     * The return item's RoundUpList text, passed unchanged to the return half of the booking
     * requests.
     */
    public String returnRoundUpList;
    /**
     * Sum of the two legs' coupon discounts, rounded by NumberUtils.roundToTwoDecimals in the
     * apply reply. It is copied into couponDiscount and sent with every booking request. For
     * example, an onward discount of 30 and a return discount of 20 give 50.0.
     */
    public double totalDiscount;
    /**
     * Text form of the session user id, captured once in onCreate.
     */
    String userIdText;
    /**
     * The session user type, captured once in onCreate.
     */
    int userType;
    /**
     * The onward date with its dash-separated parts reversed, so a stored value a-b-c becomes
     * c-b-a.
     */
    String onwardJourneyDate;
    /**
     * The reversed return date on round trips. One-way trips set it to an empty string.
     */
    String returnJourneyDate;
    /**
     * One adapter over genderOptions, shared by every onward and return spinner. The chosen text
     * goes into the passenger lists as it is.
     */
    ArrayAdapter<String> genderAdapter;
    /**
     * Card number field on the card path. The book button goes on only when its trimmed text
     * equals validatedCardNumber, ignoring case.
     */
    EditText cardNumberInput;
    /**
     * OTP field. The user types the code, or fillOtp writes it when an "otp" broadcast arrives
     * while the screen is showing.
     */
    EditText otpInput;
    /**
     * Session store for user, trip-type, city, contact and flag values. onCreate creates it first
     * because almost every later step reads it.
     */
    private SessionManager session;
    /**
     * Stored onward trip: seats, per-seat fares and taxes, route, bus and surcharge values, mostly
     * as strings that later code parses as numbers.
     */
    private TripPreferences onwardTrip;
    /**
     * Stored return trip. It is read only when the trip type is 2 (round trip).
     */
    private ReturnTripPreferences returnTrip;
    /**
     * This array must have at least three parts. The booking sends them in reverse order.
     */
    private String[] onwardDateParts;
    /**
     * Parts of the return date split on "-". They are assigned only on round trips, where the
     * booking insert reads parts 0 to 2.
     */
    private String[] returnDateParts;
    /**
     * Set to "General" in onCreate and again for every applied coupon item, then sent as the
     * journey category in the card booking requests.
     */
    private String journeyCategory;
    /**
     * Holder name sent to card validation. Several steps refresh it from the name field before
     * they send a request.
     */
    private String cardHolderName;
    /**
     * Email captured from the field at the start of each flow. Some handlers fall back to the
     * registered email when the field is blank.
     */
    private String emailAddress;
    /**
     * Mobile number captured from the field at the start of each flow. Some handlers fall back to
     * the registered phone when the field is blank.
     */
    private String contactPhone;
    /**
     * Comma-separated activity flags from the session, compared as strings. Index 13 picks
     * passengerDetailMode, 17 shows the wallet line, 5 gates booking and 1 gates the whole screen,
     * so the list needs at least 18 entries.
     */
    private String[] userFlags;
    /**
     * Onward leg total. onCreate takes it from the stored total pay, then the apply reply zeroes
     * it and replaces it with the type 1 item's Totalpayableamount.
     */
    private double onwardPayable;
    /**
     * Return leg total. It is 0.0 on one-way trips and comes from the type 2 item after an apply.
     */
    private double returnPayable;
    /**
     * Amount sent with block, booking and card requests. onCreate seeds it from the stored totals,
     * and every apply reply recomputes it as onwardPayable plus returnPayable, without surcharge.
     */
    private double grandTotal;
    /**
     * Base-fare total. onCreate takes it from the stored trips, and the apply reply zeroes it and
     * rebuilds it from the coupon items.
     */
    private double totalBaseFare;
    /**
     * Copy of totalDiscount made after each apply, sent as the coupon discount in the card booking
     * requests.
     */
    private double couponDiscount;
    /**
     * Id of the applied coupon. It starts at 0 in onCreate and takes couponId for every coupon
     * item the apply reply processes.
     */
    private int couponIdApplied;
    private int paymentOption;
    private Button viewInfoButton;
    /**
     * Cell sizes for the passenger rows, chosen in onCreate from the screen's diagonal in inches.
     * The second argument is a fixed height in pixels and the third a layout weight.
     */
    LinearLayout.LayoutParams nameParams;
    LinearLayout.LayoutParams ageParams;
    LinearLayout.LayoutParams genderParams;
    LinearLayout.LayoutParams seatParams;
    /**
     * Surcharge row. It is shown only when the surcharge flag is "1" and every leg on the trip has
     * a non-empty, non-zero stored surcharge.
     */
    LinearLayout surchargeLayout;
    TextView surchargeAmountRs;
    /**
     * Wallet balance line. It is shown only when userFlags[17] is "1", and its text is written by
     * parseWalletStatement.
     */
    TextView walletBalanceText;
    /**
     * Per-seat inputs for the onward leg, created only when passengerDetailMode is 1. Each array's
     * length is onwardTrip.getTotalSeat(), and slot i belongs to the i-th seat entry.
     */
    EditText[] onwardNameInputs;
    EditText[] onwardAgeInputs;
    Spinner[] onwardGenderSpinners;
    EditText[] onwardSeatInputs;
    /**
     * Return-leg rows and inputs. They follow the onward rules but are created only on round trips
     * in edit mode.
     */
    LinearLayout[] returnRows;
    EditText[] returnNameInputs;
    EditText[] returnAgeInputs;
    Spinner[] returnGenderSpinners;
    EditText[] returnSeatInputs;
    /**
     * Card-path buttons. Redeem opens the card section, generate validates the card or asks for a
     * new OTP, book sends the card booking, and discard returns to normal payment.
     */
    Button redeemCardButton;
    Button generateOtpButton;
    Button bookCardButton;
    LinearLayout cardNoLayout;
    LinearLayout cardDetailLayout;
    /**
     * Device identifier sent in the card booking requests: the ANDROID_ID secure setting on newer
     * platforms, or a random string on very old ones.
     */
    private String deviceId;
    /**
     * Onward "seat,selection" pairs joined by "|", built in edit mode or copied from the stored
     * seat names. Block and booking requests and the confirmation text use it.
     */
    private String onwardPassengerSummary;
    private String returnPassengerSummary;
    private Button payButton;
    private Button cancelButton;
    private Button discardReturnButton;
    private EditText nameInput;
    private EditText mobileInput;
    private EditText emailInput;
    private CheckBox acceptTermsBox;
    private TextView grandTotalView;
    private TextView termsText;
    private TextView ticketAmountRsText;
    private TextView discountAmountRsText;
    private TextView ticketAmountText;
    private TextView discountAmountText;
    /**
     * Shared progress dialog. Each request step replaces the reference with a new dialog, and the
     * matching reply branch dismisses whichever one the field holds at that moment.
     */
    private ProgressDialog loadingDialog;
    /**
     * The launching intent's extras. onCreate reads them only when they are non-null.
     */
    private Bundle extras;
    /**
     * Captured once in onCreate and formatted as yyyy-MM-dd into the card booking requests.
     */
    private Date currentDate;
    private SimpleDateFormat dateFormat;
    private String paymentMethod;
    private EditText couponCodeInput;
    private Button redeemCodeButton;
    private TextView couponCodeText;
    private Button redeemButton;
    /**
     * Shared custom dialog. The discard, cancel, coupon-message and block-failure dialogs all
     * reuse this one field, so opening one replaces the reference to the previous one.
     */
    private Dialog alertDialog;
    /**
     * 2 for a round trip, otherwise 1, taken from session.getIsReturnTrip(). It is sent with
     * apply-coupon requests and picks which card booking request is built.
     */
    private int bookingType;
    /**
     * Sum of the stored surcharges. It is set only when the surcharge flag is "1" and every leg
     * has a non-zero value, and otherwise stays 0.0. It is added to the shown totals and sent as
     * text in the insert, but never added to grandTotal.
     */
    private double totalSurcharge;
    private Button discardCardButton;
    /**
     * Status text from the booking reply. It is cleared before each booking request and shown to
     * the user when the booking fails.
     */
    private String bookingMessage;
    /**
     * Booking status from the reply. Only 1 counts as success, together with a non-empty
     * bookingOrderId.
     */
    private int bookingStatus;
    /**
     * Payment URL from the booking reply, passed to the payment activity as RedirectURL.
     */
    private String paymentRedirectUrl;
    private String bookingReference;
    /**
     * Order number from the booking reply. It is hashed with a suffix before it reaches the
     * payment activity.
     */
    private String bookingOrderId;
    /**
     * IsPrepaidCard from the card validation reply. It is reset to 0 before each validation and
     * sent in the card booking requests.
     */
    private int isPrepaidCard;
    /**
     * Card fare values from the validation reply, kept as text. The generate-OTP handler clears
     * them to empty strings before each validation, and the card booking requests pass them on.
     */
    private String cardServiceTax;
    private String cardBaseFare;
    private String cardRoundUp;
    private String cardTotalNetAmount;
    private String cardPayableAmount;
    private String cardOriginalAmount;
    private String cardRechargeDiscount;
    /**
     * Card balance from CCM_Balance. The round-trip card booking parses it as a double to split
     * the amount, so it must be numeric text there.
     */
    private String cardBalance;
    /**
     * Countdown bar. startOtpTimer advances it by one each second until it reaches 60.
     */
    private ProgressBar otpProgressBar;
    private TextView otpStatusText;
    /**
     * Handler created by startOtpTimer. It is null until the first countdown, which is why the
     * stop calls elsewhere sit inside try blocks.
     */
    private Handler handler;
    /**
     * Service tax and round-up for each leg, kept as text. Every apply request parses the tax
     * values back to double, so one-way trips set the return pair to "0.0" and "0".
     */
    private String returnServiceTax;
    private String returnServiceTaxRoundUp;
    private String onwardServiceTaxRoundUp;
    private String onwardServiceTax;
    /**
     * Operator ids sent with each apply-coupon request. The return id is 0 on one-way trips.
     */
    private int onwardOperatorId;
    private int returnOperatorId;
    /**
     * Takes session.getUserType() in onCreate and is passed as the company argument to the apply,
     * block and login requests.
     */
    private int companyId;
    private LinearLayout onwardPassengerContainer;
    private LinearLayout returnPassengerContainer;
    private LinearLayout[] onwardRows;
    private TextView passengerDetailText;
    private TextView onwardDetailTitle;
    private TextView returnDetailTitle;
    private NetworkChecker networkChecker;
    /**
     * The countdown tick posted by startOtpTimer. fillOtp and the discard button remove it to stop
     * the countdown.
     */
    private Runnable otpRunnable;
    double appliedCouponDiscount;
    /**
     * Onward total from the stored trip, fixed after onCreate. It is sent as the fare in
     * apply-coupon and insert requests, while onwardPayable is the coupon-adjusted figure.
     */
    double onwardFare;
    /**
     * Return total from the stored trip, or 0.0 on one-way trips. Like onwardFare it does not
     * change after onCreate.
     */
    double returnFare;
    View passengerNameView;
    TextView couponAddText;
    String responseMessage;
    /**
     * Coupon code used by the card-path apply request. The coupon field's redeem button and the
     * pay button set it.
     */
    String appliedCouponCode;
    TextView gstAmountText;
    TextView gstAmountRsText;
    /**
     * Trip reference numbers sent with the apply-coupon and card requests. The return one is an
     * empty string on one-way trips.
     */
    String onwardReferenceNumber;
    String returnReferenceNumber;
    /**
     * 2 on round trips and 1 otherwise, set in onCreate.
     */
    int tripCount;
    /**
     * Builds each SOAP body on the main thread before a task starts.
     */
    SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    /**
     * Sends requests from the task's background thread and parses reply XML for the parser
     * methods.
     */
    WebServiceClient serviceClient = new WebServiceClient();
    /**
     * Contact number sent with the bookings. It is filled from the typed mobile only while it is
     * still empty, and the confirmation and block steps replace it with the session phone when one
     * is stored.
     */
    private String bookingContact = "";
    /**
     * Coupon code now applied. The default-coupon reply sets it from couponCode, and each apply
     * reply overwrites it with couponCode for every item it processes.
     */
    private String couponCodeApplied = "";
    /**
     * Raw CouponCode text from the last parsed reply. A reply without the tag leaves the previous
     * code in place.
     */
    String couponCode = "";
    /**
     * Per-seat breakup built in onCreate as "seat,base,tax,total" entries joined with "*". For
     * example, seats "A1|A2", fares ",500,450" and taxes ",25,22.5" give
     * "A1,500,25,525.0*A2,450,22.5,472.5".
     */
    private String onwardFareBreakup = "";
    private String returnFareBreakup = "";
    /**
     * Seat counts sent with the apply-coupon requests. The return count stays 0 on one-way trips.
     */
    private int onwardSeatCount = 0;
    private int returnSeatCount = 0;
    /**
     * Per-leg coupon discounts from the coupon items. The apply reply zeroes both before reading
     * items, so a leg without an item counts as no discount.
     */
    private double onwardCouponDiscount = 0.0;
    private double returnCouponDiscount = 0.0;
    /**
     * The BlockSeatV2 replies counted by parseBlockResponse since the fare summary set it to 0.
     * The round-trip booking is sent only when this is 2.
     */
    int blockReplyCount = 0;
    /**
     * Comma-joined ages and names collected by the pay button in edit mode. The default-coupon
     * reply empties them when rows are not used, and the insert sends them per leg.
     */
    private String onwardAgeList = "";
    private String returnAgeList = "";
    private String onwardNameList = "";
    private String returnNameList = "";
    /**
     * Choices offered in every passenger spinner. The selected text goes as it is into the
     * passenger lists and gender lists.
     */
    String[] genderOptions = {"M", "F"};
    /**
     * When this is 1, the passenger lists are rebuilt from the seat spinners instead of the
     * stored details.
     */
    private int passengerDetailMode = 0;
    /**
     * This activity as a Context, for building views and dialogs inside listeners.
     */
    private final Context activityContext = this;
    /**
     * A value of 1 means a pay request is pending. Failures, cancelling the dialog and a zero
     * total all reset it to 0.
     */
    private int payRequested = 0;
    /**
     * When this is 1, a dialog is shown once after the next coupon apply, and OK resets it.
     */
    private int couponRequested = 0;
    /**
     * Comma-joined spinner selections per leg. Without edit mode they are copied from the stored
     * seat genders.
     */
    private String onwardGenderList = "";
    private String returnGenderList = "";
    /** Human-readable label for this screen used in crash reports. */
    String logTag = "PaymentSelection Activity";
    /**
     * Card number returned by the validation reply. The book button compares the typed number with
     * it, ignoring case.
     */
    private String validatedCardNumber = "";
    /**
     * Card id from the validation reply, sent with the card booking.
     */
    private String cardCustomerId = "";
    /**
     * IsValid from the validation reply. 0 marks the card as invalid, and the book button sends a
     * request only when it is 1.
     */
    private int cardValidState = 0;
    /**
     * StatusMsg from the validation reply, shown as the card field error when the card is invalid.
     */
    private String cardStatusMessage = "";
    /**
     * 0 while the card section is open and 1 after the discard button returns to normal payment.
     */
    private int normalPaymentMode = 1;
    String cardNumber = "";
    /**
     * SeatStringPara text of the last coupon item for each leg, sent in the booking insert.
     */
    String onwardSeatString;
    String returnSeatString;
    /**
     * OrderNo from an Insert_Order reply. It must be non-empty and not "0" before payment starts.
     */
    private String orderId;
    /**
     * GST of both legs, rounded to two decimals in the apply reply. It controls the GST row and
     * the Total Amount row.
     */
    private double totalGst;
    /**
     * CouponId of the last coupon node that carried one.
     */
    private int couponId;
    /**
     * Per-leg block status and id. The first block reply fills the onward pair and the second the
     * return pair, in the order the replies arrive.
     */
    private String onwardBlockStatus;
    private String returnBlockStatus;
    private String onwardBlockId;
    private String returnBlockId;
    /**
     * Parallel arrays with one slot per coupon node. Every parseCouponItems call reallocates them,
     * and slots whose tag is missing or unreadable keep 0 or null.
     */
    private int[] couponItemTypes;
    private double[] couponItemBaseFares;
    private double[] couponItemTaxesWithoutRoundUp;
    private double[] couponItemGst;
    private double[] couponItemTotals;
    private double[] couponItemDiscounts;
    private double[] couponItemServiceFees;
    private String[] couponItemBaseFareLists;
    private String[] couponItemServiceTaxLists;
    private String[] couponItemRoundUpLists;
    private String[] couponItemSeatStrings;
    /**
     * Message text of the latest block reply, shown in the block-failure dialog.
     */
    private String blockMessage;
    /**
     * Login values from a MyBookingLogin reply. They are stored in the session only when the
     * status is "1" and the id is positive.
     */
    private int loginUserId;
    private String loginUserName;
    private String loginMobile;
    private String loginEmail;
    private String loginStatus;
    private String loginPassword;
    /**
     * CouponMsg of the last coupon node that carried one, shown in the coupon dialog after a
     * redeem.
     */
    String couponMessage;
    /**
     * PGURL from an Insert_Order reply. Payment starts only when it is non-empty.
     */
    private String redirectUrl = "";
    /**
     * StatusMessage from an Insert_Order reply, shown when no order or no payment URL comes back.
     */
    private String alertMessage = "";
    /**
     * StatusMessage from the resend-OTP reply, shown in a Toast.
     */
    private String resendMessage = "";

    /**
     * Ticks counted by the OTP countdown. The countdown stops once the count reaches 60.
     */
    int otpSeconds = 1;

    private Button submitButton;
    /**
     * Values from the most recent block reply before they are copied to a leg. A missing tag keeps
     * the previous reply's value.
     */
    private String blockId, blockStatus;
    /**
     * Rejects a whole insertion when any character in it is outside A-Z, a-z, 0-9 and space, by
     * returning an empty replacement. Returning null keeps the input as typed. Typing "Ab 1"
     * passes, while pasting "A-b" inserts nothing.
     */
    InputFilter nameInputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Each character is matched on its own, so the pattern's trailing star only ever sees
            // a one-character string.
            for (int i = start; i < end; i++) {
                Pattern pattern = Pattern
                        .compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 ]*");
                Matcher matcher = pattern.matcher(String.valueOf(source.charAt(i)));
                if (!matcher.matches()) {
                    return "";
                }
            }
            return null;
        }
    };

    // Integer Filter Pass Only Digit 1234567890
    InputFilter ageInputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                Pattern pattern = Pattern
                        .compile("[1234567890]");
                Matcher matcher = pattern.matcher(String.valueOf(source.charAt(i)));
                if (!matcher.matches()) {
                    return "";
                }
            }
            return null;
        }
    };
    private double convenienceFee2;

    private int requestStep = 1;
    String remarks = "";

    /**
     * DiscountStatus for each coupon item, parsed alongside the other item arrays.
     */
    private int[] discountStatuses;

    private String onwardDiscountText = "", returnDiscountText = "";
    private int onwardPassengerCount, returnPassengerCount;

    private int defaultCouponCompanyId;

    private int couponType = 0;
    private int couponDiscountType = 0;

    /**
     * Wallet entries from the latest wallet reply. The list is rebuilt on every reply, and the
     * first entry's payable amount becomes the session balance.
     */
    List<AppConfig> walletEntries;

    int retryCount;

    private String loginStatusMessage;

    String returnDate, onwardDate;
    String channelCode, returnSessionId;

    /**
     * Only broadcasts whose action is "otp" (compared ignoring case) are handled, and their
     * "SMSBody" extra is passed on. The action must be non-null.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Action names that differ only in case, such as "OTP", are also accepted.
            if (intent.getAction().equalsIgnoreCase("otp")) {
                // The SMS body goes to fillOtp, which keeps only its digits.
                final String message = intent.getStringExtra("SMSBody");
                fillOtp(message);
            }
        }
    };

    /**
     * Returns the lowercase hexadecimal MD5 of the string's bytes in the platform default charset,
     * always 32 characters with two per byte. It returns null only when the runtime has no MD5
     * provider. The message must be non-null.
     */
    public String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] digest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF maps a negative byte to 0-255, so toHexString gives "80" for
                // byte -128 instead of "ffffff80".
                String hex = Integer.toHexString(0xFF & digest[i]);
                // Pads single-digit values, so byte 0x0A becomes "0a" and every byte takes exactly
                // two characters.
                while (hex.length() < 2)
                    hex = "0" + hex;
                hexString.append(hex);
            }
            return hexString + "";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps the CouponCode text of the last nodeName element that carries one. A node without the
     * tag, or a reply with no such nodes, leaves couponCode as it was, which the default-coupon
     * branch relies on when it copies the code.
     */
    public void parseCouponCode(String resultString, String nodeName) {
        Document document = serviceClient.parseXml(resultString);
        NodeList nodeList = document.getElementsByTagName(nodeName);
        if (nodeList.getLength() > 0)
            for (int i = 0; i <= nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                if (e != null) {

                    try {
                        couponCode = e.getElementsByTagName("CouponCode")
                                .item(0).getTextContent();
                    } catch (Exception e1) {
                    }


                }
            }
    }


    /**
     * Keeps only the ASCII digits of the SMS body, so "Your OTP is 4821." becomes "4821". It
     * writes them into the OTP field with the cursor at the end and stops the countdown. The
     * message must be non-null.
     */
    public void fillOtp(String message) {
        StringBuilder buffer = new StringBuilder(message.length());
        // The range test below admits only the ten digits, because '/' and ':' are the characters
        // just before '0' and just after '9'.
        for (int charIndex = 0; charIndex < message.length(); ++charIndex) {
            char c = message.charAt(charIndex);
            // add only if it is a number
            if (c > '/' && c < ':')
                buffer.append(c);
        }
        message = buffer.toString();

        otpInput.setText(message);
        // The digits-only text has no spaces, so the trimmed length equals its full length and the
        // cursor lands after the last digit.
        otpInput.setSelection(otpInput.getText().toString().trim().length());
        // The countdown views and handler may not exist yet when an SMS arrives before any
        // countdown. The empty catch absorbs that, so filling the field always succeeds.
        try {
            otpProgressBar.setVisibility(View.GONE);
            otpStatusText.setVisibility(View.GONE);
            handler.removeCallbacks(otpRunnable);
        } catch (Exception e) {
        }
    }

    /**
     * Allocates every coupon-item array to the node count, then fills slot i from node i's tags.
     * couponId, couponCode and couponMessage are single fields, so the last node carrying each tag
     * wins. A missing or unparsable tag leaves only that slot at 0 or null, and parsing goes on
     * with the next tag.
     */
    public void parseCouponItems(String resultString, String nodeName) {


        Document document = serviceClient.parseXml(resultString);
        NodeList nodeList = document.getElementsByTagName(nodeName);
        // The arrays are allocated before the length check, so a reply with no nodes gives empty
        // arrays and the apply loop skips every item.
        couponItemTypes = new int[nodeList.getLength()];
        couponItemBaseFares = new double[nodeList.getLength()];
        couponItemTaxesWithoutRoundUp = new double[nodeList.getLength()];
        couponItemGst = new double[nodeList.getLength()];
        couponItemTotals = new double[nodeList.getLength()];
        couponItemDiscounts = new double[nodeList.getLength()];
        couponItemServiceFees = new double[nodeList.getLength()];
        couponItemBaseFareLists = new String[nodeList.getLength()];
        couponItemServiceTaxLists = new String[nodeList.getLength()];
        couponItemRoundUpLists = new String[nodeList.getLength()];
        couponItemSeatStrings = new String[nodeList.getLength()];
        discountStatuses = new int[nodeList.getLength()];
        if (nodeList.getLength() > 0)
            for (int i = 0; i <= nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                if (e != null) {
                    try {
                        // JourneyType picks the leg in the apply handler: 1 fills onward fields, 2
                        // fills return fields, and any other value is ignored.
                        couponItemTypes[i] = Integer
                                .parseInt(e
                                        .getElementsByTagName("JourneyType")
                                        .item(0).getTextContent());
                    } catch (Exception e1) {
                    }
                    // CouponId and CouponCode go to single fields, so with two nodes the second
                    // one's values are the ones applied.
                    try {
                        couponId = Integer.parseInt(e
                                .getElementsByTagName("CouponId").item(0)
                                .getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        couponCode = e.getElementsByTagName("CouponCode")
                                .item(0).getTextContent();
                    } catch (Exception e1) {
                    }
                    try {
                        // Double.valueOf accepts text such as "500" or "472.5". Anything else
                        // throws inside the try, and the slot keeps 0.0.
                        couponItemBaseFares[i] = Double.valueOf(e
                                .getElementsByTagName("TotalBaseFare").item(0)
                                .getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        couponItemTaxesWithoutRoundUp[i] = Double.valueOf(e
                                .getElementsByTagName("TotalStaxWithOutRoundUp")
                                .item(0).getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        couponItemGst[i] = Double.valueOf(e
                                .getElementsByTagName("TotalStax").item(0)
                                .getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        // Totalpayableamount becomes the leg's payable total, which the apply
                        // handler sums into grandTotal.
                        couponItemTotals[i] = Double.valueOf(e
                                .getElementsByTagName("Totalpayableamount")
                                .item(0).getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        couponItemDiscounts[i] = Double.valueOf(e
                                .getElementsByTagName("TotalDiscount").item(0)
                                .getTextContent());
                    } catch (Exception e1) {
                    }

                    try {
                        // STaxRoundUpAmount is stored as the leg's service fee and sent with the
                        // booking requests.
                        couponItemServiceFees[i] = Double.valueOf(e
                                .getElementsByTagName("STaxRoundUpAmount")
                                .item(0).getTextContent());
                    } catch (Exception e1) {
                    }

                    try {
                        couponItemBaseFareLists[i] = e
                                .getElementsByTagName("BaseFareList").item(0)
                                .getTextContent();
                    } catch (Exception e1) {
                    }

                    try {
                        couponItemServiceTaxLists[i] = e
                                .getElementsByTagName("ServiceTaxList").item(0)
                                .getTextContent();
                    } catch (Exception e1) {
                    }

                    try {
                        couponItemRoundUpLists[i] = e
                                .getElementsByTagName("RoundUpList").item(0)
                                .getTextContent();
                    } catch (Exception e1) {
                    }


                    try {
                        // The last CouponMsg seen is the text the coupon dialog shows after a
                        // redeem.
                        couponMessage = e
                                .getElementsByTagName("CouponMsg").item(0)
                                .getTextContent();
                    } catch (Exception e1) {
                    }

                    try {
                        couponItemSeatStrings[i] = e
                                .getElementsByTagName("SeatStringPara").item(0)
                                .getTextContent();
                    } catch (Exception e1) {
                    }

                    try {
                        // DiscountStatus is parsed as an integer, and a non-numeric value leaves
                        // the slot at 0.
                        discountStatuses[i] = Integer
                                .parseInt(e
                                        .getElementsByTagName("DiscountStatus")
                                        .item(0).getTextContent());
                    } catch (Exception e1) {
                    }

                }
            }
    }


    /**
     * Reads OrderNo, PGURL, StatusMessage and Password from nodeName elements into orderId,
     * redirectUrl, alertMessage and loginPassword. A missing tag keeps the earlier value, and
     * redirectUrl and alertMessage start as empty strings.
     */
    public void parseOrderResponse(String resultString, String nodeName) {

        Document document = serviceClient.parseXml(resultString);
        NodeList nodeList = document.getElementsByTagName(nodeName);
        if (nodeList.getLength() > 0)
            for (int i = 0; i <= nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                if (e != null) {
                    try {
                        orderId = e.getElementsByTagName("OrderNo")
                                .item(0).getTextContent();
                    } catch (Exception e1) {
                    }
                    try {
                        redirectUrl = e.getElementsByTagName("PGURL")
                                .item(0).getTextContent();
                    } catch (Exception e1) {
                    }
                    try {
                        alertMessage = e.getElementsByTagName("StatusMessage")
                                .item(0).getTextContent();
                    } catch (Exception e1) {
                    }
                    try {
                        // loginPassword is later sent in the MyBookingLogin request when the user
                        // is not logged in.
                        loginPassword = e.getElementsByTagName("Password")
                                .item(0).getTextContent();
                    } catch (Exception e1) {
                    }

                }
            }
    }

    /**
     * Reads BlockID, Status and Message of each node into blockId, blockStatus and blockMessage,
     * then copies the id and status to the onward pair on the first reply (count 0) or the return
     * pair on the second (count 1). The handler resets the counter to 0 before the block requests
     * go out.
     */
    public void parseBlockResponse(String resultString, String nodeName) {
        Document document = serviceClient.parseXml(resultString);
        NodeList nodeList = document.getElementsByTagName(nodeName);
        if (nodeList.getLength() > 0) {

            for (int i = 0; i <= nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                if (e != null) {
                    try {
                        blockId = e.getElementsByTagName("BlockID").item(0)
                                .getTextContent();
                    } catch (Exception e1) {
                    }

                    try {
                        blockStatus = e.getElementsByTagName("Status")
                                .item(0).getTextContent();
                    } catch (Exception e2) {
                    }

                    try {
                        blockMessage = e.getElementsByTagName("Message")
                                .item(0).getTextContent();
                    } catch (Exception e4) {
                    }

                    // The switch runs inside the node loop, so when one reply has several nodes
                    // they all fill the same leg and the last node wins.
                    switch (blockReplyCount) {
                        case 0:
                            onwardBlockStatus = blockStatus;
                            onwardBlockId = blockId;

                            break;
                        case 1:
                            returnBlockStatus = blockStatus;
                            returnBlockId = blockId;

                            break;
                    }

                }

            }
        }

        // The counter rises once per call, even for a reply with no nodes. Two calls always reach
        // 2, and a third reaches 3 without filling any leg.
        blockReplyCount++;

    }

    /**
     * Keeps the StatusMessage of the last node that has one. On the final pass item() returns
     * null, and the catch absorbs the resulting exception, so resendMessage keeps its value.
     */
    public void parseResendOtp(String resultString, String nodeName) {
        Document document = serviceClient.parseXml(resultString);
        NodeList nodeList = document.getElementsByTagName(nodeName);

        for (int i = 0; i <= nodeList.getLength(); i++) {
            Element e = (Element) nodeList.item(i);
            try {
                resendMessage = e.getElementsByTagName("StatusMessage")
                        .item(0).getTextContent();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Copies the card validation reply into the card fields, each read on its own. A missing tag
     * keeps the value that the generate-OTP handler cleared before the request: an empty string,
     * or 0 for the two integers.
     */
    public void parseCardResponse(String resultString, String nodeName) {
        Document document = serviceClient.parseXml(resultString);
        NodeList nodeList = document.getElementsByTagName(nodeName);

        for (int i = 0; i <= nodeList.getLength(); i++) {
            Element e = (Element) nodeList.item(i);

            try {
                validatedCardNumber = e.getElementsByTagName("CardNo").item(0)
                        .getTextContent();
            } catch (Exception e2) {
            }
            try {

                cardCustomerId = e.getElementsByTagName("CardID").item(0)
                        .getTextContent();
            } catch (Exception e2) {
            }
            try {
                // IsValid becomes cardValidState. The reply handler flags the card field on 0 and
                // moves to the OTP step on any other value.
                cardValidState = Integer
                        .parseInt(e.getElementsByTagName("IsValid").item(0)
                                .getTextContent());
            } catch (Exception e2) {
            }
            try {
                // IsPrepaidCard is parsed as an integer and sent in both card booking requests.
                isPrepaidCard = Integer
                        .parseInt(e.getElementsByTagName("IsPrepaidCard")
                                .item(0).getTextContent());
            } catch (Exception e2) {
            }

            try {

                cardBaseFare = e.getElementsByTagName("BaseFare").item(0)
                        .getTextContent();
            } catch (Exception e2) {
            }

            try {
                cardServiceTax = e.getElementsByTagName("ServiceTax").item(0)
                        .getTextContent();
            } catch (Exception e2) {

            }
            try {
                cardRoundUp = e.getElementsByTagName("RoundUP").item(0)
                        .getTextContent();
            } catch (Exception e2) {
            }
            try {
                cardPayableAmount = e.getElementsByTagName("CardPayableAmount")
                        .item(0).getTextContent();
            } catch (Exception e2) {
            }
            try {
                cardOriginalAmount = e.getElementsByTagName("CardOriginalAmount")
                        .item(0).getTextContent();
            } catch (Exception e2) {
            }
            try {
                cardRechargeDiscount = e.getElementsByTagName("DiscountRechrgeWise")
                        .item(0).getTextContent();
            } catch (Exception e2) {
            }
            try {
                cardTotalNetAmount = e.getElementsByTagName("TotalNetAmount")
                        .item(0).getTextContent();
            } catch (Exception e2) {
            }
            try {
                cardStatusMessage = e.getElementsByTagName("StatusMsg")
                        .item(0).getTextContent();
            } catch (Exception e2) {
            }
            try {
                // CCM_Balance is the card balance. The round-trip card booking parses it as a
                // double to split the payable amount.
                cardBalance = e.getElementsByTagName("CCM_Balance")
                        .item(0).getTextContent();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Fills bookingOrderId, bookingReference, paymentRedirectUrl, bookingStatus and bookingMessage
     * from nodeName elements. It serves both the card booking reply and the booking insert reply
     * under different tags. A non-integer Status leaves bookingStatus at the 0 set before the
     * request.
     */
    public void parseConfirmPassBooking(String resultString, String nodeName) {


        Document document = serviceClient.parseXml(resultString);
        NodeList nodeList = document.getElementsByTagName(nodeName);

        for (int i = 0; i <= nodeList.getLength(); i++) {
            Element e = (Element) nodeList.item(i);


            try {
                bookingOrderId = e.getElementsByTagName("OrderNo").item(0)
                        .getTextContent();
            } catch (Exception e2) {
            }
            try {

                bookingReference = e.getElementsByTagName("M_OrderID").item(0)
                        .getTextContent();
            } catch (Exception e2) {
            }
            try {
                paymentRedirectUrl = e.getElementsByTagName("PGURL").item(0)
                        .getTextContent();
            } catch (Exception e2) {
            }

            try {

                // Status must parse as an integer, and only 1 counts as a successful booking in
                // both reply handlers.
                bookingStatus = Integer
                        .parseInt(e.getElementsByTagName("Status").item(0)
                                .getTextContent());
            } catch (Exception e2) {
            }

            try {
                bookingMessage = e.getElementsByTagName("StatusMessage")
                        .item(0).getTextContent();
            } catch (Exception e2) {

            }
        }
    }


    /**
     * Reads CustID, CustName, CustEmail and CustMobile into the login fields. A missing or
     * non-numeric CustID keeps the previous loginUserId, which starts at 0 and so fails the
     * positive-id check.
     */
    public void parseCustomerDetails(String resultString, String nodeName) {


        Document document = serviceClient.parseXml(resultString);
        NodeList nodeList = document.getElementsByTagName(nodeName);
        if (nodeList.getLength() > 0) {

            for (int i = 0; i <= nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                if (e != null) {
                    try {
                        loginUserId = Integer.parseInt(e
                                .getElementsByTagName("CustID").item(0)
                                .getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        loginUserName = e.getElementsByTagName("CustName")
                                .item(0).getTextContent();
                    } catch (Exception e2) {
                    }
                    try {
                        loginEmail = e.getElementsByTagName("CustEmail")
                                .item(0).getTextContent();
                    } catch (Exception e3) {
                    }
                    try {
                        loginMobile = e.getElementsByTagName("CustMobile")
                                .item(0).getTextContent();
                    } catch (Exception e4) {
                    }

                }
            }
        }
    }

    /**
     * Reads StatusMessage and Status from the children of elements named nodeName. The login
     * handler passes "StatusMessage" as the node name, so both tags are searched inside those
     * elements.
     */
    public void parseStatus(String resultString, String nodeName) {

        Document document = serviceClient.parseXml(resultString);
        NodeList nodeList = document.getElementsByTagName(nodeName);
        if (nodeList.getLength() > 0) {
            for (int i = 0; i <= nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                if (e != null) {


                    try {
                        loginStatusMessage = e
                                .getElementsByTagName("StatusMessage").item(0)
                                .getTextContent();
                    } catch (Exception e2) {
                    }
                    try {
                        // loginStatus stays null when no Status tag is found. The login handler
                        // compares it with "1", so a reply must carry it by then.
                        loginStatus = e.getElementsByTagName("Status")
                                .item(0).getTextContent();
                    } catch (Exception e3) {
                    }

                }
            }
        }
    }

    /**
     * Builds one AppConfig per node with credit, debit, status, date, details and payable amount.
     * It then stores the first entry's payable amount as the session wallet balance and shows it
     * after a rupee sign, or shows 0 when the list is empty. walletBalanceText must already be
     * bound, which onCreate does before starting the wallet request.
     */
    public void parseWalletStatement(String resultString, String nodeName) {


        Document document = serviceClient.parseXml(resultString);
        NodeList nodeList = document.getElementsByTagName(nodeName);
        // A new list on every reply, so the balance never comes from an earlier statement.
        walletEntries = new ArrayList<AppConfig>();
        if (nodeList.getLength() > 0)
            for (int i = 0; i <= nodeList.getLength(); i++) {
                // An entry object is made on every pass but added only when the node exists, so
                // the extra pass past the end adds nothing.
                AppConfig walletEntry = new AppConfig();
                Element e = (Element) nodeList.item(i);
                if (e != null) {

                    try {
                        walletEntry.setCredit(e.getElementsByTagName("Credit").item(0)
                                .getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        walletEntry.setDebit(e.getElementsByTagName("Debit").item(0)
                                .getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        walletEntry.setDebitCreditStatus(e
                                .getElementsByTagName("DebitCreditStatus")
                                .item(0).getTextContent());
                    } catch (Exception e1) {
                    }

                    try {
                        walletEntry.setTransDate(e.getElementsByTagName("TransDate")
                                .item(0).getTextContent());
                    } catch (Exception e1) {
                    }
                    try {
                        walletEntry.setDetails(e.getElementsByTagName("Details")
                                .item(0).getTextContent());
                    } catch (Exception e1) {
                    }


                    try {
                        walletEntry.setPayableAmount(e.getElementsByTagName("JM_PayableAmount")
                                .item(0).getTextContent());
                    } catch (Exception e1) {
                    }

                    walletEntries.add(walletEntry);
                }
            }
        // The list was just created, so it is never null here. Only its size chooses between the
        // stored balance and "0".
        if (walletEntries != null && walletEntries.size() > 0) {
            session.setWalletBalance(walletEntries.get(0).getPayableAmount());
            walletBalanceText.setText("Your Wallet Balance is :- \u20B9 " + session.getWalletBalance());
        } else
            walletBalanceText.setText("Your Wallet Balance is :- \u20B9 " + "0");
    }


    /**
     * Starts the coupon chain. It checks the email with the strict pattern, disables pay, shows a
     * spinner and sends FetchDefaultDiscountCoupon; that reply always sends ApplyDiscountCoupon,
     * whose reply re-enables pay when the total is positive. An invalid email shows an alert and
     * sends nothing, leaving pay as it was.
     */
    public void fetchDefaultDiscount() {
        emailAddress = emailInput.getText().toString();
        contactPhone = mobileInput.getText().toString();
        // The first contact number sticks: bookingContact is filled here only while it is still
        // empty.
        if (bookingContact == null || !(bookingContact.length() > 0))
            bookingContact = contactPhone;
        if (emailAddress == null
                || !emailAddress
                .matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
            AlertHelper.showAlert(activityContext, getString(R.string.validEmail));
        } else {
            payButton.setEnabled(false);
            try {
                // A new dialog replaces the field each time. Only the apply reply dismisses it,
                // because the default-coupon branch passes straight on to the next request.
                loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);
                loadingDialog.setIndeterminate(true);
                loadingDialog.setMessage("Loading,Please Wait...");
                loadingDialog
                        .setCancelable(false);
                loadingDialog.show();
            } catch (Exception e) {
            }


            // The serial executor runs this request. The reply branch reads the passenger rows, so
            // in edit mode the rows must still exist when it arrives.
            new PaymentSelectionActivityV3.FetchCouponTask()
                    .execute(
                            "FetchDefaultDiscountCoupon",
                            requestBuilder.buildFetchDefaultDiscountCouponRequest(
                                    defaultCouponCompanyId, emailInput.getText().toString(),
                                    onwardDate,
                                    mobileInput.getText().toString(),
                                    nameInput.getText().toString(),
                                    channelCode,
                                    returnDate,
                                    returnSessionId,
                                    retryCount));

        }
    }

    /**
     * Start a 60-second countdown while waiting for the OTP to be read.
     * Updates the ProgressBar every second; when the countdown completes,
     * it stops and enables the OTP button for manual entry.
     */
    public void startOtpTimer() {
        // Reset to 1 so a restart counts a fresh minute. The first run below raises it to 2 at
        // once.
        otpSeconds = 1;
        otpProgressBar.setVisibility(View.VISIBLE);
        otpStatusText.setVisibility(View.VISIBLE);
        otpStatusText.setText(getString(R.string.read_otp));
        try {
            // The Handler is created on the calling thread, here the main thread, so each tick
            // runs there and may update views.
            handler = new Handler();
            otpRunnable = new Runnable() {
                @Override
                public void run() {
                    // Increment OTP seconds every second to update countdown
                    otpSeconds = otpSeconds + 1;
                    otpProgressBar.setProgress(otpSeconds);
                    // Check if 60 seconds have elapsed
                    if (otpSeconds >= 60) {
                        try {
                            otpProgressBar.setVisibility(View.GONE);
                            otpStatusText.setText(getString(R.string.otp_manually));
                            handler.removeCallbacks(otpRunnable);
                            generateOtpButton.setEnabled(true);
                        } catch (Exception e) {
                            // Handle UI update failure silently
                        }
                        // Countdown finished; do not schedule another update
                        return;
                    }
                    // Schedule next update after 1 second
                    handler.postDelayed(this, 1000L);
                }
            };
            // The first tick runs at once, and later ticks come through postDelayed, so the count
            // reaches 60 after about 58 seconds.
            otpRunnable.run();
        } catch (Exception e) {
            // Handle countdown initialization failure silently
        }
    }

    /**
     * Finish this screen, then let ActivityNavigator handle the back navigation.
     */
    @Override
    public void onBackPressed() {
        // finish comes before the transition call, so the back animation applies to leaving this
        // screen. A failure in the animation is ignored.
        finish();
        try {
            ActivityNavigator.animateBack(this);
        } catch (Exception e) {
            // Handle navigation failure silently
        }
    }

    /**
     * Builds the screen in one pass: flags, row sizes, view bindings, click handlers, trip totals
     * and passenger rows. It then fills the contact fields and, if a 10-digit mobile and a name
     * are present, starts the coupon chain. The order matters: userFlags is read before the rows
     * are built, and the rows exist before the mobile check reads onwardNameInputs[0].
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {   
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_payment_selection_v);
    	// Installs CrashHandler, tagged with logTag, as the default handler for the whole process,
    	// so any uncaught exception on a thread after this point reaches it.
    	Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, logTag));

    	//get the values from session
    	session = new SessionManager(this);
    	// userFlags[13] is read on the next line, so a list with fewer than 14 entries throws
    	// ArrayIndexOutOfBoundsException while the screen is created.
    	userFlags = session.getActivityPrefs().split(",");

    	// Only "0" keeps the stored passenger details. Any other text turns on the editable
    	// passenger rows.
    	if(userFlags[13].equals("0")){
            passengerDetailMode = 0;

        } else {
            passengerDetailMode = 1;
        }
        // Containers for the dynamic rows. They stay hidden unless passengerDetailMode is 1.
        onwardPassengerContainer = (LinearLayout) findViewById(R.id.ll_passenger_detail);
        returnPassengerContainer = (LinearLayout) findViewById(R.id.ll_passenger_detail_r);
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The diagonal is worked out from width and height in inches, pixels divided by dpi. For
        // example, 720 by 1280 pixels at 320 dpi gives sqrt(2.25² + 4²) ≈ 4.59, which takes the
        // 5-inch branch with 80-pixel rows.
        double x = Math.pow((double) width / (double) dm.xdpi, 2);
        double y = Math.pow((double) height / (double) dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);//Calculating physical screen size

        // Up to 4 inches gives 60-pixel cells, up to 5 gives 80 and up to 6 gives 120. Larger
        // screens go back to 80 and are the only ones with 4-pixel left margins. The 4:2:3:2
        // weights split each row into name, age, selection and seat.
        if(screenInches<=4.0){//4 inch screens
            nameParams=new LinearLayout.LayoutParams(0,60, 4);
            ageParams=new LinearLayout.LayoutParams(0,60, 2);
            genderParams=new LinearLayout.LayoutParams(0,60,3);
            seatParams=new LinearLayout.LayoutParams(0,60,2);

        }else if(screenInches<=5.0){//5 inch screen
            nameParams=new LinearLayout.LayoutParams(0,80, 4);
            ageParams=new LinearLayout.LayoutParams(0,80, 2);
            genderParams=new LinearLayout.LayoutParams(0,80,3);
            seatParams=new LinearLayout.LayoutParams(0,80,2);
        }else if(screenInches<=6.0){//6 inch screen
            nameParams=new LinearLayout.LayoutParams(0,120, 4);
            ageParams=new LinearLayout.LayoutParams(0,120, 2);
            genderParams=new LinearLayout.LayoutParams(0,120,3);
            seatParams=new LinearLayout.LayoutParams(0,120,2);
        }
        else{
            nameParams=new LinearLayout.LayoutParams(0,80, 4);
            ageParams=new LinearLayout.LayoutParams(0,80, 2);
            genderParams=new LinearLayout.LayoutParams(0,80,3);
            seatParams=new LinearLayout.LayoutParams(0,80,2);

            ageParams.setMargins(4,0,0,0);
            genderParams.setMargins(4,0,0,0);
            seatParams.setMargins(4,0,0,0);
        }

        // All spinners share this adapter and start on its first option, so an untouched spinner
        // sends "M".
        genderAdapter = new ArrayAdapter<String>(this,
                R.layout.item_genderspiner, genderOptions);
        genderAdapter.setDropDownViewResource(R.layout.autocomplete_items);

    	//load preference objects

    	onwardTrip = new TripPreferences(this);
    	// Both trip stores are opened even on one-way trips. Only the round-trip branches read the
    	// return one.
    	returnTrip = new ReturnTripPreferences(this);
    	//bundle object
    	extras = getIntent().getExtras();
    	//get current date and time
    	currentDate = new Date();
    	//set time formatter
    	dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
    	// Coupon state starts empty here. Nothing counts as applied until an apply reply fills it.
    	couponIdApplied=0;
    	couponDiscount = 0.0;
    	journeyCategory = "General";
    	paymentMethod = "None";

    	paymentOption = 1;
    	// Captured once here. Later session changes made by a login reply do not update these two
    	// fields.
    	userType = session.getUserType();
    	userIdText = String.valueOf(session.getUserId());

    	onwardDetailTitle=(TextView)findViewById(R.id.txtPassengerDetailOnward);
    	returnDetailTitle=(TextView)findViewById(R.id.txtPassengerDetailReturn);

    	// Checked before each user-started network step. The apply chain itself does not check it.
    	networkChecker=new NetworkChecker(this);
    	((ImageView) findViewById(R.id.img_action_back)).setOnClickListener(new View.OnClickListener() {
    		@SuppressLint("InlinedApi")
    		public void onClick(View view) {
    			// The toolbar back arrow behaves like onBackPressed: it finishes, then runs the
    			// back transition.
    			PaymentSelectionActivityV3.this.finish();
    			try {
    				ActivityNavigator.animateBack(PaymentSelectionActivityV3.this);
    			} catch (Exception ignored) {
    			}
    		}
    	});
    	((TextView) findViewById(R.id.txt_toolbar_title)).setText(getString(R.string.paymentselectionTitle));
    	walletBalanceText = (TextView) findViewById(R.id.txt_wallet_balance);    	// get all the G.U.I object of screen
    	//get layout object
    	passengerNameView = findViewById(R.id.view_Pay_PassengerName);
    	nameInput = (EditText) findViewById(R.id.et_Pay_PassengerName);
    	mobileInput = (EditText) findViewById(R.id.et_Pay_PhoneNo);
    	emailInput = (EditText) findViewById(R.id.et_Pay_EmailID);
    	grandTotalView = (TextView) findViewById(R.id.tv_Pay_Amount);
    	viewInfoButton = (Button) findViewById(R.id.btn_Pay_ViewInfo);
    	termsText = (TextView) findViewById(R.id.btn_Pay_Terms);

        termsText.setText(Html.fromHtml("<u><font color='#575757'>Terms and Conditions</font></u>."), TextView.BufferType.SPANNABLE);
    	payButton = (Button) findViewById(R.id.btn_Pay_Paynow);
    	cancelButton = (Button) findViewById(R.id.btn_Pay_Cancel);
    	acceptTermsBox = (CheckBox) findViewById(R.id.chk_Pay_AcceptTerms);
    	ticketAmountText = (TextView) findViewById(R.id.tv_ticket_amount);
    	ticketAmountRsText = (TextView) findViewById(R.id.tv_ticket_amount_rs);
    	discountAmountText = (TextView) findViewById(R.id.tv_discount_amount);
    	gstAmountText = (TextView) findViewById(R.id.tv_servicetax_amount);
    	gstAmountRsText = (TextView) findViewById(R.id.tv_servicetax_amount_rs);
    	discountAmountRsText = (TextView) findViewById(R.id.tv_discount_amount_rs);
    	couponCodeInput=(EditText) findViewById(R.id.et_coupon_code);
    	redeemCodeButton=(Button) findViewById(R.id.btn_redeem_code);
    	couponAddText=(TextView) findViewById(R.id.tv_coupon_code_add);
    	couponCodeText=(TextView) findViewById(R.id.tv_coupon_code);
    	redeemButton=(Button) findViewById(R.id.btn_redeem);
    	discardReturnButton=(Button) findViewById(R.id.btn_discardReturnTrip);
    	passengerDetailText =(TextView) findViewById(R.id.txtPassengerDetail);
    	surchargeAmountRs =(TextView) findViewById(R.id.tv_surcharge_amount_rs);
    	surchargeLayout=(LinearLayout) findViewById(R.id.ll_surcharge);
    	redeemCardButton=(Button) findViewById(R.id.btnReedemCard);
    	cardNoLayout=(LinearLayout) findViewById(R.id.ll_cardno);
    	cardDetailLayout=(LinearLayout) findViewById(R.id.ll_carddetail);
        cardNumberInput=(EditText) findViewById(R.id.txtCardNo);
    	generateOtpButton=(Button) findViewById(R.id.btnGenerateOtp);
    	otpInput=(EditText) findViewById(R.id.txtOtp);
       discardCardButton=(Button) findViewById(R.id.btnDiscardCard);
        otpProgressBar=(ProgressBar) findViewById(R.id.pbPaymentSelection);
        otpStatusText=(TextView) findViewById(R.id.txtPassOTPRead);
        bookCardButton=(Button) findViewById(R.id.btnBookCard);
        // companyId takes the session user type and is passed where the requests take a company
        // value.
        companyId=session.getUserType();
    	// Without extras, journeyId keeps 0.
    	if(extras != null){
    		journeyId = extras.getInt("JOURNEYID");
    	}

    	// Trip type 2 means a round trip. Type 1 and any other value are booked as one-way.
    	if(session.getIsReturnTrip() ==2 ){
    		bookingType = 2;
    	}else if(session.getIsReturnTrip() ==1){
    		bookingType = 1;
    	}else{
    		bookingType = 1;
    	}


    	// On old platforms a new random id is made each time the screen is created, so it differs
    	// between visits. Newer platforms use the stable ANDROID_ID setting.
    	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
    		// random 16-character id on old devices
    		char[] chars = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
    		StringBuilder builder = new StringBuilder();
    		Random random = new Random();
    		for (int i = 0; i < 16; i++) {
    			builder.append(chars[random.nextInt(chars.length)]);
    		}
    		deviceId = builder.toString();
    	}
    	else
    		// SDK >= v2.3 (Gingerbread); Get unique deviceId
    		deviceId=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

    	// Flag 17 set to "1" shows the balance line and requests wallet details on the thread
    	// pool, so this call can run alongside the coupon chain started later.
    	if (userFlags[17].equals("1")) {
    		walletBalanceText.setVisibility(View.VISIBLE);
    		FetchCouponTask task = new FetchCouponTask();
    		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
    				"ITSWalletDetails",
    				requestBuilder.getItsWalletDetails(41, session.getRegPhone(), session.getRegEmail(), "YOUR_WALLET_API_KEY"));
    	}else{
    		walletBalanceText.setVisibility(View.GONE);
    	}

    	// Opens the card section. With a 10-digit mobile and a valid email it hides redeem, shows
    	// the card details, disables pay and sends ApplyDiscountCoupon again with
    	// appliedCouponCode so the fare is recomputed. Otherwise it marks the failing field and
    	// sends nothing.
    	redeemCardButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			emailAddress = emailInput.getText().toString().trim(); 
    			contactPhone = mobileInput.getText().toString().trim();
    			discardCardButton.setVisibility(View.VISIBLE);
    			// contactPhone comes from trim(), so it is never null. Exactly 10 characters are
    			// required, and this check does not test for digits.
    			if(contactPhone != null && contactPhone.length()>0 && contactPhone.length() == 10 ){

    				if (bookingContact == null || bookingContact.length() <= 0)
    				{
    					bookingContact = contactPhone;
    				}
    				// This looser pattern accepts repeated dots after the domain name, so
    				// "a@b..com" passes here while the strict pattern used by pay rejects it.
    				if ((emailAddress == null || emailAddress.length() <= 0) || !emailAddress.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
    					emailInput.setError(getString(R.string.PleaseEnterValidEmailAddress));
    				}
    				else
    				{
    					otpInput.setVisibility(View.GONE);
    					cardDetailLayout.setVisibility(View.VISIBLE);
    					payButton.setEnabled(false);
    					redeemCardButton.setVisibility(View.GONE);
    					normalPaymentMode = 0;

    					try
    					{
    						loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);
    						loadingDialog.setIndeterminate(true);
    						loadingDialog.setMessage("Loading...");
    						loadingDialog.setCancelable(false);
    						loadingDialog.show();

    					}
    					catch (Exception ex)
    					{

    					}
    					// The request parses both service-tax strings, so onCreate must have set
    					// them. Its reply follows the normal apply path and re-enables pay only
    					// when the total is positive.
    					FetchCouponTask task = new FetchCouponTask();
    					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
    							"ApplyDiscountCoupon",
    							requestBuilder.buildApplyDiscountCouponRequest(companyId,appliedCouponCode,
    									emailInput.getText().toString(),onwardOperatorId,returnOperatorId,bookingType,mobileInput.getText().toString(),onwardSeatCount,onwardFare,onwardReferenceNumber,returnReferenceNumber,bookingContact,returnSeatCount,returnFare,"","",onwardPassengerDetails,returnPassengerDetails,Double.valueOf(onwardServiceTax).doubleValue(),Double.valueOf(returnServiceTax).doubleValue(),onwardServiceTaxRoundUp,returnServiceTaxRoundUp));
    				}
    			}
    			else{
    				mobileInput.setError(getString(R.string.PleaseEnterValidMobileNumber));
    			}
    		}
    	});

    	// Closes the card section and returns to normal payment. It stops the countdown, clears
    	// the card number, OTP and validation state, shows pay again and reruns
    	// fetchDefaultDiscount, which re-enables pay when the recomputed total is positive. The
    	// contact checks here use Toasts instead of field errors.
    	discardCardButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			redeemCardButton.setVisibility(View.VISIBLE);
    			try {
    				otpProgressBar.setVisibility(View.GONE);
    				otpStatusText.setVisibility(View.GONE);
    				// handler is null if no countdown ever ran, and the catch absorbs that so the
    				// rest of the reset still happens.
    				handler.removeCallbacks(otpRunnable);
    			} catch (Exception ignored) {
    			}
    			discardCardButton.setVisibility(View.GONE);
    			emailAddress =  emailInput.getText().toString().trim();
    			contactPhone = mobileInput.getText().toString().trim();
    			// Both the typed contact and the email must pass before any card state is reset,
    			// so an invalid field leaves the card section half closed: the redeem button is
    			// already back.
    			if(contactPhone != null && contactPhone.length()>0 && contactPhone.length() == 10){
    				if (bookingContact == null || bookingContact.length() <= 0)
    				{
    					bookingContact = contactPhone;
    				}
    				if ((emailAddress == null || emailAddress.length() <= 0) || !emailAddress.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
    					Toast.makeText(getApplicationContext(),R.string.PleaseEnterValidEmailAddress, Toast.LENGTH_LONG).show();
    				}
    				else {
    					// The label goes back to the generate text, so the next press validates
    					// the card again instead of asking for a resend.
    					generateOtpButton.setEnabled(true);

    					generateOtpButton.setText(getString(R.string.generateotp));
    					cardNumberInput.setText("");
    					otpInput.setText("");
    					cardValidState = 0;
    					payButton.setVisibility(View.VISIBLE);
    					bookCardButton.setVisibility(View.GONE);
    					otpInput.setVisibility(View.GONE);
    					cardDetailLayout.setVisibility(View.GONE);
    					cardNumberInput.setText("");
    					otpInput.setText("");
    					payButton.setEnabled(false);
    					normalPaymentMode=1;
    					// pay was disabled on the line above. It comes back only when the chain's
    					// apply reply finds a positive total.
    					fetchDefaultDiscount();
    				}


    			}
    			else{
    				Toast.makeText(getApplicationContext(),R.string.PleaseEnterValidMobileNumber, Toast.LENGTH_LONG).show();
    			}

    		}
    	});

    	// The button has two modes chosen by its label. Any label other than the resend text
    	// validates the card with B2C_CheckValidConfirmPass, and the resend label asks for a new
    	// OTP. Both modes run the same checks first and stop at the first failure.
    	generateOtpButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {

    			cardNumber="";
    			cardHolderName="";
    			// The mode follows the visible label, which the validation reply switches to the
    			// resend text.
    			if(!generateOtpButton.getText().toString().equalsIgnoreCase(getString(R.string.resend_otp)))
    			{
    				// Blank fields fall back to the registered phone and email for contactPhone
    				// and emailAddress only. The checks below still read the fields themselves and
    				// reject blanks.
    				contactPhone = (mobileInput.getText().toString().length()<=0) ? session.getRegPhone() : mobileInput.getText().toString();
    				emailAddress = (emailInput.getText().toString().length()<=0) ? session.getRegEmail() : emailInput.getText().toString();
    				if(nameInput.getText().toString().trim().length()<=0){
    					Toast.makeText(getApplicationContext(),
    							R.string.enterfirstname, Toast.LENGTH_LONG).show();

    				}
    				else if(nameInput.getText().toString().trim().length()<=0){
    					Toast.makeText(getApplicationContext(),
    							R.string.enterlastname, Toast.LENGTH_LONG).show();

    				}
    				else if(emailInput.getText().toString().length()<=0){
    					// An empty email or mobile stops here with a Toast before any pattern is
    					// checked.
    					Toast.makeText(getApplicationContext(),R.string.enteremail,
    							Toast.LENGTH_LONG).show();

    				}

    				else if(mobileInput.getText().toString().length()<=0){
    					Toast.makeText(getApplicationContext(),R.string.entermobileno,
    							Toast.LENGTH_LONG).show();

    				}

    				else if(!emailInput.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")){

    					// The looser email pattern, the same one used by the card section's other
    					// buttons.
    					Toast.makeText(getApplicationContext(),R.string.PleaseEnterValidEmailAddress,
    							Toast.LENGTH_LONG).show();

    				}


    				else if(!mobileInput.getText().toString().matches("^[0-9]{10}$")){

    					// The mobile must be exactly ten digits, no more and no fewer.
    					Toast.makeText(getApplicationContext(),R.string.PleaseEnterValidMobileNumber,
    							Toast.LENGTH_LONG).show();


    				}
    				else if(cardNumberInput.getText().toString().trim().length()<=0){
    					cardNumberInput.setError(getString(R.string.entervalidcardno));

    				}
    				else {
    					// Values captured for the validation request. cardNumber is not trimmed
    					// here, though the emptiness check above used the trimmed text.
    					cardNumber=cardNumberInput.getText().toString();
    					cardHolderName=nameInput.getText().toString();
    					otpInput.setVisibility(View.VISIBLE);
    					payButton.setVisibility(View.GONE);
    					bookCardButton.setVisibility(View.VISIBLE);
    					// Card reply fields are cleared before the request, so values from an
    					// earlier card cannot survive tags that are missing from the new reply.
    					cardCustomerId = "";
    					validatedCardNumber = "";
    					cardValidState = 0;
    					isPrepaidCard = 0;
    					cardBaseFare = "";
    					cardServiceTax = "";
    					cardRoundUp = "";
    					cardPayableAmount = "";
    					cardOriginalAmount = "";
    					cardRechargeDiscount = "";
    					cardTotalNetAmount = "";
    					cardStatusMessage = "";
    					try
    					{
    						loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);
    						loadingDialog.setIndeterminate(true);
    						loadingDialog.setMessage("Sending info...");
    						loadingDialog.setCancelable(false);
    						loadingDialog.show();

    					}
    					catch (Exception ex)
    					{

    					}
    					FetchCouponTask task = new FetchCouponTask();
    					// The serial executor runs this request. It carries only the onward seats,
    					// with totalBaseFare and grandTotal as they stand after the last apply.
    					task.execute("B2C_CheckValidConfirmPass",requestBuilder.buildCheckValidConfirmPassRequest(onwardReferenceNumber,cardNumber,cardHolderName,mobileInput.getText().toString(),emailInput.getText().toString(),
    							onwardTrip.getTotalSeat(),onwardTrip.getSeatNames(),totalBaseFare,grandTotal));

    				}

    			}
    			else
    			{
    				contactPhone = (mobileInput.getText().toString().length()<=0) ? session.getRegPhone() : mobileInput.getText().toString();
    				emailAddress = (emailInput.getText().toString().length()<=0) ? session.getRegEmail() : emailInput.getText().toString();
    				if(nameInput.getText().toString().trim().length()<=0){
    					Toast.makeText(getApplicationContext(),
    							R.string.enterfirstname, Toast.LENGTH_LONG).show();

    				}
    				else if(nameInput.getText().toString().trim().length()<=0){
    					Toast.makeText(getApplicationContext(),
    							R.string.enterlastname, Toast.LENGTH_LONG).show();

    				}
    				else if(emailInput.getText().toString().length()<=0){
    					Toast.makeText(getApplicationContext(),R.string.enteremail,
    							Toast.LENGTH_LONG).show();

    				}

    				else if(mobileInput.getText().toString().length()<=0){
    					Toast.makeText(getApplicationContext(),R.string.entermobileno,
    							Toast.LENGTH_LONG).show();

    				}

    				else if(!emailInput.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")){

    					Toast.makeText(getApplicationContext(),R.string.PleaseEnterValidEmailAddress,
    							Toast.LENGTH_LONG).show();

    				}


    				else if(!mobileInput.getText().toString().matches("^[0-9]{10}$")){

    					Toast.makeText(getApplicationContext(),R.string.PleaseEnterValidMobileNumber,
    							Toast.LENGTH_LONG).show();


    				}
    				else if(cardNumberInput.getText().toString().trim().length()<=0){
    					cardNumberInput.setError(getString(R.string.entervalidcardno));

    				}
    				else {
    					// Disabled until the next countdown ends, when startOtpTimer turns it back
    					// on, so the user cannot ask for resends faster than one a minute.
    					generateOtpButton.setEnabled(false);
    					try
    					{
    						loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);
    						loadingDialog.setIndeterminate(true);
    						loadingDialog.setMessage("Sending info...");
    						loadingDialog.setCancelable(false);
    						loadingDialog.show();

    					}
    					catch (Exception ex)
    					{

    					}
    					FetchCouponTask task = new FetchCouponTask();
    					// The resend request uses the trimmed card number and the typed email and
    					// mobile.
    					task.execute("GetCardCustomerResendOTP",requestBuilder.buildResendOtpRequest(cardNumberInput.getText().toString().trim(),emailInput.getText().toString(),mobileInput.getText().toString()));


    				}

    			}
    		}


    	});
    	// Books with the validated card. If userFlags[5] is "0" it opens DisabledActivity instead.
    	// Otherwise it checks the terms, contact fields, card number and OTP in order, and sends a
    	// request only when cardValidState is 1; any other value does nothing and shows no
    	// message.
    	bookCardButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			if (userFlags[5].equals("0")) {
    				Intent intent = new Intent(
    						PaymentSelectionActivityV3.this,
    						DisabledActivity.class);

    				PaymentSelectionActivityV3.this.startActivity(intent);
    			} else {


    				//check whether the terms is checked or not
    				//show toast if the terms is not checked
    				if (!acceptTermsBox.isChecked()) {
    					// The terms box is checked first, so an unchecked box hides every other
    					// field error.
    					Toast.makeText(PaymentSelectionActivityV3.this,
    							R.string.PleasAgreeTotandc,Toast.LENGTH_SHORT)
    							.show();

    				}//check whether there is input in name,mobile and email field. show toast when the values are empty.
    				else if (nameInput.getText().toString().trim().length() <= 0 || nameInput.getText().toString().trim().length() <= 0 || mobileInput.getText().toString().length() <= 0 || emailInput.getText().toString().length() <= 0) {
    					Toast.makeText(getApplicationContext(), R.string.fillallthefields, Toast.LENGTH_LONG).show();
    				}
    				// if mobile number is not equal to 10 digit we fire the toast
    				else if (!mobileInput.getText().toString().matches("^[0-9]{10}$")) {
    					// The mobile must be ten digits, the same rule the generate step used.
    					Toast.makeText(getApplicationContext(),
    							R.string.PleaseEnterValidMobileNumber, Toast.LENGTH_LONG).show();
    				} else if (!emailInput.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
    					Toast.makeText(getApplicationContext(),
    							R.string.PleaseEnterValidEmailAddress, Toast.LENGTH_LONG).show();
    				} else if ((nameInput.getText().toString().equals(""))
    						|| (nameInput.getText().toString().equals(""))) {
    					Toast.makeText(getApplicationContext(), R.string.fillallthefields, Toast.LENGTH_LONG).show();
    				} else if(cardNumberInput.getText().toString().trim().length()<=0
    						|| !cardNumberInput.getText().toString().trim().equalsIgnoreCase(validatedCardNumber)){
    					// The typed number must still equal the one the server validated, so
    					// editing the card field after validation blocks booking until it is
    					// validated again.
    					cardNumberInput.setError(getString(R.string.entervalidcardno));
    				}
    				else if(otpInput.getText().toString().trim().length()<=0){
    					// The OTP only has to be non-empty here.
    					otpInput.setError(getString(R.string.enterOTPno));
    				}
    				else {
    					// the server checks the typed OTP with the booking
    					if(cardValidState == 1) {
    						// Round trips use the extended request that carries both legs. One-way
    						// trips use confirmPassBooking below.
    						if (bookingType == 2) {
    							cardNumber=cardNumberInput.getText().toString();
    							cardHolderName=nameInput.getText().toString();
    							// The result fields are cleared so the reply handler judges only
    							// this request's outcome.
    							bookingOrderId = "";
    							bookingReference = "";
    							paymentRedirectUrl = "";
    							bookingStatus = 0;
    							bookingMessage = "";

    							try
    							{
    								loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);
    								loadingDialog.setIndeterminate(true);
    								loadingDialog.setMessage("Sending info...");
    								loadingDialog.setCancelable(false);
    								loadingDialog.show();

    							}
    							catch (Exception ex)
    							{

    							}
    							String redeemAmount;
    							String remainingBalance;

    							// The card covers what it can. With grandTotal 1200 and balance
    							// 800, the whole "800" is redeemed and "0" remains; with
    							// grandTotal 500 and balance 800, "500.0" is redeemed and "300.0"
    							// remains. cardBalance must be numeric text or parseDouble throws.
    							if(grandTotal > Double.parseDouble(cardBalance))
    							{
    								redeemAmount = cardBalance;
    								remainingBalance = "0";
    							}
    							else
    							{
    								redeemAmount = String.valueOf(grandTotal);
    								remainingBalance = String.valueOf(Double.parseDouble(cardBalance) - grandTotal);
    							}

    							FetchCouponTask task = new FetchCouponTask();
    							// Arguments are positional, so reordering any of them changes what
    							// the server receives. The redeem amount goes with the onward
    							// values and the remaining balance with the return values.
    							task.execute("B2C_ConfirmPassBookingV2",
    									requestBuilder.confirmPassBookingV2Extended(
    											"192.168.2.1",
    											couponIdApplied,
    											couponCodeApplied,
    											couponDiscount,
    											journeyCategory,
    											grandTotal,
    											totalDiscount,
    											"1",
    											0,
    											0,
    											41,
    											onwardTrip.getFromCityId(),
    											onwardTrip.getFromCityName(),
    											onwardTrip.getToCityId(),
    											onwardTrip.getToCityName(),
    											onwardTrip.getRouteId(),
    											onwardTrip.getRouteTimeId(),
    											onwardTrip.getArrangementId(),
    											onwardTrip.getArrangementName(),
    											onwardTrip.getRouteTime(),
    											onwardTrip.getReferenceNumber(),
    											onwardTrip.getCityTime(),
    											onwardDateParts[2]
    													+ "-"
    													+ onwardDateParts[1]
    													+ "-"
    													+ onwardDateParts[0],
    													onwardTrip.getPickupTime(),
    													onwardTrip.getRouteName(),
    													onwardTrip.getFromCityName()
    													+ " To "
    													+ onwardTrip.getToCityName(),
    													onwardTrip.getPickupId(),
    													onwardTrip.getPickupName(),
    													onwardTrip.getSeatDetailsSummary(),
    													onwardTrip.getSeatNames(),
    													onwardTrip.getSeatNames(),
    													onwardTrip.getSeatGenders(),
    													onwardTrip.getSeatFares(),
    													onwardTrip.getBusType(),
    													onwardTrip.getBusTypeName(),
    													onwardTrip.getTotalPay(),
    													onwardTrip.getTotalSeat(),
    													onwardTrip.getTotalSeaters(),
    													onwardTrip.getTotalSleepers(),
    													onwardTrip.getTotalSemiSleepers(),
    													onwardTrip.getTotalSeaterAmt(),
    													onwardTrip.getTotalSleeperAmt(),
    													onwardTrip.getTotalSemiSleeperAmt(),
    													dateFormat.format(currentDate),
    													onwardTrip.getTotalPay(),
    													onwardCouponDiscount,
    													"",
    													nameInput.getText().toString(),
    													emailInput.getText().toString(),
    													nameInput.getText().toString(),
    													0,
    													bookingContact,
    													mobileInput.getText().toString(),
    													onwardBaseFare,
    													onwardGst,
    													onwardTrip.getTotalServiceTax(),
    													bookingContact,
    													onwardTrip.getSeatDetailsSummary(),
    													"",
    													deviceId,
    													onwardGst,
    													onwardFareBreakup,
    													onwardBaseFareList,
    													onwardServiceTaxList,
    													onwardRoundUpList,
    													onwardTaxWithoutRoundUp,
    													onwardServiceFee,
    													onwardSeatDetails,
    													session.getFromCityId(),
    													String.valueOf(session.getUserId()),
    													validatedCardNumber,
    													cardCustomerId,
    													isPrepaidCard,
    													cardBaseFare,
    													cardServiceTax,
    													cardRoundUp,
    													String.valueOf(grandTotal),
    													redeemAmount,
    													onwardTrip.getTotalPay(),
    													bookingMessage,
    													otpInput.getText().toString().trim(),
    													cardPayableAmount,
    													cardOriginalAmount,
    													cardRechargeDiscount,
    													nameInput.getText().toString(),
    													emailInput.getText().toString(),
    													returnSeatDetails,
    													returnServiceFee,
    													returnTaxWithoutRoundUp,
    													returnRoundUpList,
    													returnServiceTaxList,
    													returnBaseFareList,
    													returnFareBreakup,
    													returnGst,
    													deviceId,
    													"",
    													returnTrip.getSeatDetailsSummary(),
    													bookingContact,
    													returnGst,
    													cardRoundUp,
    													cardServiceTax,
    													cardBaseFare,
    													isPrepaidCard,
    													bookingMessage,
    													otpInput.getText().toString().trim(),
    													cardOriginalAmount,
    													cardPayableAmount,
    													cardRechargeDiscount,
    													String.valueOf(grandTotal),
    													remainingBalance,
    													returnTrip.getTotalPay(),
    													cardCustomerId,
    													validatedCardNumber,
    													returnBaseFare,
    													returnCouponDiscount,
    													returnTrip.getTotalPay(),
    													returnTrip.getTotalSemiSleeperAmt(),
    													returnTrip.getTotalSleeperAmt(),
    													returnTrip.getTotalSeaterAmt(),
    													returnTrip.getTotalSemiSleepers(),
    													returnTrip.getTotalSleepers(),
    													returnTrip.getTotalSeaters(),
    													returnTrip.getTotalSeat(),
    													returnTrip.getTotalPay(),
    													returnTrip.getBusTypeName(),
    													returnTrip.getBusType(),
    													returnTrip.getSeatFares(),
    													returnTrip.getSeatGenders(),
    													returnTrip.getSeatNames(),
    													returnTrip.getSeatNames(),
    													returnTrip.getPickupName(),
    													returnTrip.getPickupId(),
    													returnTrip.getFromCityName() + " To " + returnTrip.getToCityName(),
    													returnTrip.getRouteName(),
    													returnTrip.getPickupTime(),
    													onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0],
    													returnTrip.getCityTime(),
    													returnTrip.getReferenceNumber(),
    													returnTrip.getRouteTime(),
    													returnTrip.getArrangementName(),
    													returnTrip.getArrangementId(),
    													returnTrip.getRouteTimeId(),
    													returnTrip.getRouteId(),
    													returnTrip.getToCityName(),
    													returnTrip.getToCityId(),
    													returnTrip.getFromCityName(),
    													returnTrip.getFromCityId(),
    													41,
    													0,
    													String.valueOf(session.getUserId()),
    													Integer.parseInt(String.valueOf(session.getUserId())),
    													0,
    													"1",
    													totalDiscount,
                                                        grandTotal,
                                                        journeyCategory,
                                                        couponDiscount,
                                                        couponCodeApplied,
                                                        couponIdApplied,
                                                        mobileInput.getText().toString(),
                                                        mobileInput.getText().toString()
    									));

    						}
    						else
    						{

    							cardNumber=cardNumberInput.getText().toString();
    							cardHolderName=nameInput.getText().toString();
    							bookingOrderId = "";
    							bookingReference = "";
    							paymentRedirectUrl = "";
    							bookingStatus = 0;
    							bookingMessage = "";

    							try
    							{
    								loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);
    								loadingDialog.setIndeterminate(true);
    								loadingDialog.setMessage("Sending info...");
    								loadingDialog.setCancelable(false);
    								loadingDialog.show();

    							}
    							catch (Exception ex)
    							{

    							}

    							FetchCouponTask task = new FetchCouponTask();
    							// The one-way request sends cardTotalNetAmount and cardBalance
    							// where the round-trip request sends the grand total and the
    							// redeem split, and it sends grandTotal where that one sends the
    							// stored total pay.
    							task.execute("B2C_ConfirmPassBookingV2",
    									requestBuilder.confirmPassBookingV2(
    											"192.168.2.1",
    											couponIdApplied,
    											couponCodeApplied,
    											couponDiscount,
    											journeyCategory,
    											grandTotal,
    											totalDiscount,
    											"1",
    											0,
    											0,
    											41,
    											onwardTrip.getFromCityId(),
    											onwardTrip.getFromCityName(),
    											onwardTrip.getToCityId(),
    											onwardTrip.getToCityName(),
    											onwardTrip.getRouteId(),
    											onwardTrip.getRouteTimeId(),
    											onwardTrip.getArrangementId(),
    											onwardTrip.getArrangementName(),
    											onwardTrip.getRouteTime(),
    											onwardTrip.getReferenceNumber(),
    											onwardTrip.getCityTime(),
    											onwardDateParts[2]
    													+ "-"
    													+ onwardDateParts[1]
    													+ "-"
    													+ onwardDateParts[0],
    													onwardTrip.getPickupTime(),
    													onwardTrip.getRouteName(),
    													onwardTrip.getFromCityName()
    													+ " To "
    													+ onwardTrip.getToCityName(),
    													onwardTrip.getPickupId(),
    													onwardTrip.getPickupName(),
    													onwardTrip.getSeatDetails(),
    													onwardTrip.getSeatNames(),
    													onwardTrip.getSeatNames(),
    													onwardTrip.getSeatGenders(),
    													onwardTrip.getSeatFares(),
    													onwardTrip.getBusType(),
    													onwardTrip.getBusTypeName(),
    													grandTotal,
    													onwardTrip.getTotalSeat(),
    													onwardTrip.getTotalSeaters(),
    													onwardTrip.getTotalSleepers(),
    													onwardTrip.getTotalSemiSleepers(),
    													onwardTrip.getTotalSeaterAmt(),
    													onwardTrip.getTotalSleeperAmt(),
    													onwardTrip.getTotalSemiSleeperAmt(),
    													dateFormat.format(currentDate),
    													onwardTrip.getTotalPay(),
    													onwardCouponDiscount,
    													"",
    													nameInput.getText().toString(),
    													emailInput.getText().toString(),
    													nameInput.getText().toString(),
    													0,
    													bookingContact,
    													mobileInput.getText().toString(),
    													onwardBaseFare,
    													onwardGst,
    													onwardTrip.getTotalServiceTax(),
    													bookingContact,
    													onwardTrip.getSeatDetailsSummary(),
    													"",
    													deviceId,
    													onwardGst,
    													onwardFareBreakup,
    													onwardBaseFareList,
    													onwardServiceTaxList,
    													onwardRoundUpList,
    													onwardTaxWithoutRoundUp,
    													onwardServiceFee,
    													onwardSeatDetails,
    													session.getFromCityId(),
    													String.valueOf(session.getUserId()),
    													validatedCardNumber,
    													cardCustomerId,
    													isPrepaidCard,
    													cardBaseFare,
    													cardServiceTax,
    													cardRoundUp,
    													cardTotalNetAmount,
    													cardBalance,
    													String.valueOf(grandTotal),
    													bookingMessage,
    													otpInput.getText().toString().trim(),
    													cardPayableAmount,
    													cardOriginalAmount,
    													cardRechargeDiscount

    									));

    						}
    					}
    				}

    			}

    		}


    	});

    	// Round trip: copies both legs' taxes, operators, references and totals, adds them into
    	// grandTotal and totalBaseFare, reverses both dates, builds editable rows for each leg in
    	// edit mode, and builds each leg's fare breakup. Every stored total is text that must
    	// parse as a number.
    	if(session.getIsReturnTrip() ==2){
    		discardReturnButton.setVisibility(View.VISIBLE);
    		tripCount = 2;

    		onwardServiceTax = String.valueOf(onwardTrip.getServiceTax());
    		onwardServiceTaxRoundUp = String.valueOf(onwardTrip.getServiceTaxRoundUp());
    		returnServiceTax = String.valueOf(returnTrip.getServiceTax());
    		returnServiceTaxRoundUp = String.valueOf(returnTrip.getServiceTaxRoundUp());
    		onwardOperatorId = onwardTrip.getOperatorId();
    		returnOperatorId = returnTrip.getOperatorId();
    		onwardReferenceNumber = onwardTrip.getReferenceNumber();
    		returnReferenceNumber = returnTrip.getReferenceNumber();
    		// Stored totals of "525" and "472.5" give a grandTotal of 997.5 before any coupon is
    		// applied.
    		grandTotal = Double.parseDouble(onwardTrip.getTotalPay()) + Double.parseDouble(returnTrip.getTotalPay());
    		onwardSeatCount = onwardTrip.getTotalSeat();
    		returnSeatCount = returnTrip.getTotalSeat();
    		onwardPayable = Double.parseDouble(onwardTrip.getTotalPay());
    		returnPayable = Double.parseDouble(returnTrip.getTotalPay());
    		onwardFare = onwardPayable;
    		returnFare = returnPayable;
    		// Both session dates must split into at least three dash parts, or the next lines
    		// throw.
    		onwardDateParts = session.getOnwardJourneyDate().split("-");
    		returnDateParts = session.getReturnJourneyDate().split("-");
    		onwardJourneyDate = onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0];
    		returnJourneyDate = returnDateParts[2] + "-" + returnDateParts[1] + "-" + returnDateParts[0];
    		// The surcharge row shows only when both legs have a non-empty, non-zero value. If
    		// either leg lacks one, totalSurcharge stays 0.0 and the plain total is shown. Values
    		// of 20 and 15 show a surcharge of 35.0 and a total of grandTotal plus 35.
    		if (session.getIsSurcharge().equals("1")) {
    			if (onwardTrip.getTotalSurcharge() != null && !onwardTrip.getTotalSurcharge().equals("") && !onwardTrip.getTotalSurcharge().equals("0")
    					&& returnTrip.getTotalSurcharge() != null && !returnTrip.getTotalSurcharge().equals("") && !returnTrip.getTotalSurcharge().equals("0")) {
    				surchargeLayout.setVisibility(View.VISIBLE);
    				totalSurcharge = Double.parseDouble(onwardTrip.getTotalSurcharge()) + Double.parseDouble(returnTrip.getTotalSurcharge());
    				surchargeAmountRs.setText("" + totalSurcharge);
    				grandTotalView.setText("" + (grandTotal + totalSurcharge));
    			} else {
    				grandTotalView.setText("" + grandTotal);
    			}
    		} else {
    			grandTotalView.setText("" + grandTotal);
    		}
    		totalBaseFare = Double.parseDouble(onwardTrip.getTotalBaseFare()) + Double.parseDouble(returnTrip.getTotalBaseFare());
    		onwardSeatDetails = onwardTrip.getSeatDetailsSummary();
    		onwardPassengerDetails = onwardTrip.getSeatDetails();
    		returnSeatDetails = returnTrip.getSeatDetailsSummary();
    		returnPassengerDetails = returnTrip.getSeatDetails();
    		// Edit mode: one row per seat for each leg, with name, age, selection spinner and a
    		// read-only seat cell, in seat-entry order.
    		if (passengerDetailMode == 1) {
    			onwardDetailTitle.setVisibility(View.VISIBLE);
    			returnDetailTitle.setVisibility(View.VISIBLE);
    			passengerDetailText.setVisibility(View.VISIBLE);
    			onwardPassengerContainer.setVisibility(View.VISIBLE);
    			onwardRows = new LinearLayout[onwardTrip.getTotalSeat()];
    			onwardNameInputs = new EditText[onwardTrip.getTotalSeat()];
    			onwardAgeInputs = new EditText[onwardTrip.getTotalSeat()];
    			onwardGenderSpinners = new Spinner[onwardTrip.getTotalSeat()];
    			onwardSeatInputs = new EditText[onwardTrip.getTotalSeat()];
    			// Seat entries are split on "|", and the first comma field of each entry is the
    			// seat label. getTotalSeat() must not exceed the number of entries, or
    			// onwardSeats[i] throws.
    			String[] onwardSeats = onwardTrip.getSeatNames().split("\\|");
    			for (int i = 0; i < onwardTrip.getTotalSeat(); i++) {
    				String[] seatParts = onwardSeats[i].split(",");
    				onwardRows[i] = new LinearLayout(activityContext);
    				LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    				rowParams.setMargins(0, 2, 0, 0);
    				onwardRows[i].setLayoutParams(rowParams);
    				onwardRows[i].setOrientation(LinearLayout.HORIZONTAL);
    				onwardNameInputs[i] = new EditText(activityContext);
    				onwardNameInputs[i].setLayoutParams(nameParams);
    				onwardNameInputs[i].setHint("Name");
    				onwardNameInputs[i].setSingleLine(true);
    				onwardNameInputs[i].setFilters(new InputFilter[]{nameInputFilter, new InputFilter.LengthFilter(30)});
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    					onwardNameInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					onwardNameInputs[i].setGravity(Gravity.CENTER);
    				}
    				onwardNameInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
    				onwardNameInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				// Only the first onward row gets the registered name. The other rows and all
    				// return rows start empty.
    				if (session.getRegName().length() > 0 && i == 0) {
    					onwardNameInputs[0].setText(session.getRegName());
    				}
    				onwardRows[i].addView(onwardNameInputs[i]);
    				onwardAgeInputs[i] = new EditText(activityContext);
    				onwardAgeInputs[i].setLayoutParams(ageParams);
    				onwardAgeInputs[i].setHint("Age");
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    					onwardAgeInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					onwardAgeInputs[i].setGravity(Gravity.CENTER);
    				}
    				onwardAgeInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
    				// Age accepts up to three digits, through ageInputFilter plus the length
    				// filter.
    				onwardAgeInputs[i].setFilters(new InputFilter[]{ageInputFilter, new InputFilter.LengthFilter(3)});
    				onwardAgeInputs[i].setInputType(InputType.TYPE_CLASS_NUMBER);
    				onwardAgeInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				onwardRows[i].addView(onwardAgeInputs[i]);
    				onwardGenderSpinners[i] = new Spinner(activityContext);
    				onwardGenderSpinners[i].setLayoutParams(genderParams);
    				onwardGenderSpinners[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    					onwardGenderSpinners[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					onwardGenderSpinners[i].setGravity(Gravity.CENTER);
    				}
    				onwardGenderSpinners[i].setAdapter(genderAdapter);
    				onwardRows[i].addView(onwardGenderSpinners[i]);
    				onwardSeatInputs[i] = new EditText(activityContext);
    				onwardSeatInputs[i].setLayoutParams(seatParams);
    				onwardSeatInputs[i].setText(seatParts[0]);
    				// The seat cell cannot take focus, so the label set from the seat entry stays
    				// as it is.
    				onwardSeatInputs[i].setFocusable(false);
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    					onwardSeatInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					onwardSeatInputs[i].setGravity(Gravity.CENTER);
    				}
    				onwardSeatInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
    				onwardSeatInputs[i].setFilters(new InputFilter[]{nameInputFilter, new InputFilter.LengthFilter(4)});
    				onwardSeatInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				onwardRows[i].addView(onwardSeatInputs[i]);
    				onwardPassengerContainer.addView(onwardRows[i]);
    			}
    			returnPassengerContainer.setVisibility(View.VISIBLE);
    			returnRows = new LinearLayout[returnTrip.getTotalSeat()];
    			returnNameInputs = new EditText[returnTrip.getTotalSeat()];
    			returnAgeInputs = new EditText[returnTrip.getTotalSeat()];
    			returnGenderSpinners = new Spinner[returnTrip.getTotalSeat()];
    			returnSeatInputs = new EditText[returnTrip.getTotalSeat()];
    			String[] returnSeats = returnTrip.getSeatNames().split("\\|");
    			for (int i = 0; i < returnTrip.getTotalSeat(); i++) {
    				// Return rows follow the onward layout. Their labels come from the return seat
    				// entries in the same order the return passenger list uses.
    				String[] seatParts = returnSeats[i].split(",");
    				returnRows[i] = new LinearLayout(activityContext);
    				LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    				rowParams.setMargins(0, 2, 0, 0);
    				returnRows[i].setLayoutParams(rowParams);
    				returnRows[i].setOrientation(LinearLayout.HORIZONTAL);
    				returnNameInputs[i] = new EditText(activityContext);
    				returnNameInputs[i].setLayoutParams(nameParams);
    				returnNameInputs[i].setHint("Name");
    				returnNameInputs[i].setSingleLine(true);
    				returnNameInputs[i].setFilters(new InputFilter[]{nameInputFilter, new InputFilter.LengthFilter(30)});
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    					returnNameInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					returnNameInputs[i].setGravity(Gravity.CENTER);
    				}
    				returnNameInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
    				returnNameInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				returnRows[i].addView(returnNameInputs[i]);
    				returnAgeInputs[i] = new EditText(activityContext);
    				returnAgeInputs[i].setLayoutParams(ageParams);
    				returnAgeInputs[i].setHint("Age");
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    					returnAgeInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					returnAgeInputs[i].setGravity(Gravity.CENTER);
    				}
    				returnAgeInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
    				returnAgeInputs[i].setFilters(new InputFilter[]{ageInputFilter, new InputFilter.LengthFilter(3)});
    				returnAgeInputs[i].setInputType(InputType.TYPE_CLASS_NUMBER);
    				returnAgeInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				returnRows[i].addView(returnAgeInputs[i]);
    				returnGenderSpinners[i] = new Spinner(activityContext);
    				returnGenderSpinners[i].setLayoutParams(genderParams);
    				returnGenderSpinners[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    					returnGenderSpinners[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					returnGenderSpinners[i].setGravity(Gravity.CENTER);
    				}
    				returnGenderSpinners[i].setAdapter(genderAdapter);
    				returnRows[i].addView(returnGenderSpinners[i]);
    				returnSeatInputs[i] = new EditText(activityContext);
    				returnSeatInputs[i].setLayoutParams(seatParams);
    				returnSeatInputs[i].setText(seatParts[0]);
    				returnSeatInputs[i].setFocusable(false);
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    					returnSeatInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					returnSeatInputs[i].setGravity(Gravity.CENTER);
    				}
    				returnSeatInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
    				returnSeatInputs[i].setFilters(new InputFilter[]{nameInputFilter, new InputFilter.LengthFilter(4)});
    				returnSeatInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				returnRows[i].addView(returnSeatInputs[i]);
    				returnPassengerContainer.addView(returnRows[i]);
    			}
    		}
    		// fare breakup per seat: seat,base fare,tax,total joined by "*"
    		String[] returnSeats = returnTrip.getSeatNames().split("\\|");
    		// substring(1) drops the leading separator of the stored lists, so ",500,450" becomes
    		// ["500", "450"]. The loop runs over every seat entry, and each list needs at least
    		// that many values. The whole entry, not only its label, goes into the breakup.
    		String[] returnBaseFares = returnTrip.getSeatBaseFare().substring(1).split(",");
    		String[] returnTaxes = returnTrip.getSeatServiceTax().substring(1).split(",");
    		for (int i = 0; i < returnSeats.length; i++) {
    			double seatTotal = Double.valueOf(returnBaseFares[i]) + Double.valueOf(returnTaxes[i]);
    			if (i == 0) {
    				returnFareBreakup = returnSeats[i] + "," + returnBaseFares[i] + "," + returnTaxes[i] + "," + seatTotal;
    			} else {
    				returnFareBreakup = returnFareBreakup + "*" + returnSeats[i] + "," + returnBaseFares[i] + "," + returnTaxes[i] + "," + seatTotal;
    			}
    		}
    		// Onward breakup built the same way. The card booking requests send it as the onward
    		// fare breakup.
    		String[] onwardSeats = onwardTrip.getSeatNames().split("\\|");
    		String[] onwardBaseFares = onwardTrip.getSeatBaseFare().substring(1).split(",");
    		String[] onwardTaxes = onwardTrip.getSeatServiceTax().substring(1).split(",");
    		for (int i = 0; i < onwardSeats.length; i++) {
    			double seatTotal = Double.valueOf(onwardBaseFares[i]) + Double.valueOf(onwardTaxes[i]);
    			if (i == 0) {
    				onwardFareBreakup = onwardSeats[i] + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + seatTotal;
    			} else {
    				onwardFareBreakup = onwardFareBreakup + "*" + onwardSeats[i] + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + seatTotal;
    			}
    		}

    	}else{
    		// One-way: return values become empty strings and zeros so the shared requests still
    		// parse and send them. returnServiceTax "0.0" keeps the Double.valueOf call in each
    		// apply request working.
    		tripCount = 1;
    		onwardOperatorId = onwardTrip.getOperatorId();
    		returnOperatorId = 0;
    		onwardReferenceNumber = onwardTrip.getReferenceNumber();
    		returnReferenceNumber = "";
    		onwardSeatDetails = onwardTrip.getSeatDetailsSummary();
    		returnServiceTax = "0.0";
    		returnServiceTaxRoundUp = "0";
    		returnSeatDetails = "";
    		returnPassengerDetails = "";
    		onwardPassengerDetails = onwardTrip.getSeatDetails();
    		onwardPayable = Double.parseDouble(onwardTrip.getTotalPay());
    		onwardFare = onwardPayable;
    		returnPayable = 0.0;
    		returnFare = returnPayable;
    		onwardDateParts = session.getOnwardJourneyDate().split("-");
    		onwardJourneyDate = onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0];
    		returnJourneyDate = "";
    		// A stored total of "525" gives a grandTotal of 525.0 until the first apply reply
    		// replaces it.
    		grandTotal = Double.parseDouble(onwardTrip.getTotalPay());
    		onwardSeatCount = onwardTrip.getTotalSeat();
    		onwardServiceTax = String.valueOf(onwardTrip.getServiceTax());
    		onwardServiceTaxRoundUp = String.valueOf(onwardTrip.getServiceTaxRoundUp());
    		totalBaseFare = Double.parseDouble(onwardTrip.getTotalBaseFare());
    		// Only the onward surcharge counts here. A missing, empty or "0" value leaves
    		// totalSurcharge at 0.0 and shows the plain total.
    		if (session.getIsSurcharge().equals("1")) {
    			if (onwardTrip.getTotalSurcharge() != null && !onwardTrip.getTotalSurcharge().equals("") && !onwardTrip.getTotalSurcharge().equals("0")) {
    				surchargeLayout.setVisibility(View.VISIBLE);
    				totalSurcharge = Double.parseDouble(onwardTrip.getTotalSurcharge());
    				surchargeAmountRs.setText("" + totalSurcharge);
    				grandTotalView.setText("" + (grandTotal + totalSurcharge));
    			} else {
    				grandTotalView.setText("" + grandTotal);
    			}
    		} else {
    			grandTotalView.setText("" + grandTotal);
    		}
    		// Edit mode on a one-way trip builds onward rows only, and the return arrays stay
    		// null.
    		if (passengerDetailMode == 1) {
    			passengerDetailText.setVisibility(View.VISIBLE);
    			onwardPassengerContainer.setVisibility(View.VISIBLE);
    			onwardRows = new LinearLayout[onwardTrip.getTotalSeat()];
    			onwardNameInputs = new EditText[onwardTrip.getTotalSeat()];
    			onwardAgeInputs = new EditText[onwardTrip.getTotalSeat()];
    			onwardGenderSpinners = new Spinner[onwardTrip.getTotalSeat()];
    			onwardSeatInputs = new EditText[onwardTrip.getTotalSeat()];
    			String[] onwardSeats = onwardTrip.getSeatNames().split("\\|");
    			for (int i = 0; i < onwardTrip.getTotalSeat(); i++) {
    				String[] seatParts = onwardSeats[i].split(",");
    				onwardRows[i] = new LinearLayout(activityContext);
    				LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    				rowParams.setMargins(0, 2, 0, 0);
    				onwardRows[i].setLayoutParams(rowParams);
    				onwardRows[i].setOrientation(LinearLayout.HORIZONTAL);
    				onwardNameInputs[i] = new EditText(activityContext);
    				onwardNameInputs[i].setLayoutParams(nameParams);
    				onwardNameInputs[i].setHint("Name");
    				onwardNameInputs[i].setSingleLine(true);
    				onwardNameInputs[i].setFilters(new InputFilter[]{nameInputFilter, new InputFilter.LengthFilter(30)});
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    					onwardNameInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					onwardNameInputs[i].setGravity(Gravity.CENTER);
    				}
    				onwardNameInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
    				onwardNameInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				if (session.getRegName().length() > 0 && i == 0) {
    					onwardNameInputs[0].setText(session.getRegName());
    				}
    				onwardRows[i].addView(onwardNameInputs[i]);
    				onwardAgeInputs[i] = new EditText(activityContext);
    				onwardAgeInputs[i].setLayoutParams(ageParams);
    				onwardAgeInputs[i].setHint("Age");
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    					onwardAgeInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					onwardAgeInputs[i].setGravity(Gravity.CENTER);
    				}
    				onwardAgeInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
    				onwardAgeInputs[i].setFilters(new InputFilter[]{ageInputFilter, new InputFilter.LengthFilter(3)});
    				onwardAgeInputs[i].setInputType(InputType.TYPE_CLASS_NUMBER);
    				onwardAgeInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				onwardRows[i].addView(onwardAgeInputs[i]);
    				onwardGenderSpinners[i] = new Spinner(activityContext);
    				onwardGenderSpinners[i].setLayoutParams(genderParams);
    				onwardGenderSpinners[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    					onwardGenderSpinners[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					onwardGenderSpinners[i].setGravity(Gravity.CENTER);
    				}
    				onwardGenderSpinners[i].setAdapter(genderAdapter);
    				onwardRows[i].addView(onwardGenderSpinners[i]);
    				onwardSeatInputs[i] = new EditText(activityContext);
    				onwardSeatInputs[i].setLayoutParams(seatParams);
    				onwardSeatInputs[i].setText(seatParts[0]);
    				onwardSeatInputs[i].setFocusable(false);
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    					onwardSeatInputs[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    				} else {
    					onwardSeatInputs[i].setGravity(Gravity.CENTER);
    				}
    				onwardSeatInputs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
    				onwardSeatInputs[i].setFilters(new InputFilter[]{nameInputFilter, new InputFilter.LengthFilter(4)});
    				onwardSeatInputs[i].setBackgroundColor(getResources().getColor(android.R.color.white));
    				onwardRows[i].addView(onwardSeatInputs[i]);
    				onwardPassengerContainer.addView(onwardRows[i]);
    			}
    		}
    		// fare breakup per seat: seat,base fare,tax,total joined by "*"
    		String[] onwardSeats = onwardTrip.getSeatNames().split("\\|");
    		// One-way fare breakup. Its example and rules are the same as the round-trip onward
    		// breakup above.
    		String[] onwardBaseFares = onwardTrip.getSeatBaseFare().substring(1).split(",");
    		String[] onwardTaxes = onwardTrip.getSeatServiceTax().substring(1).split(",");
    		for (int i = 0; i < onwardSeats.length; i++) {
    			double seatTotal = Double.valueOf(onwardBaseFares[i]) + Double.valueOf(onwardTaxes[i]);
    			if (i == 0) {
    				onwardFareBreakup = onwardSeats[i] + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + seatTotal;
    			} else {
    				onwardFareBreakup = onwardFareBreakup + "*" + onwardSeats[i] + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + seatTotal;
    			}
    		}
    	}

    	// The contact fields start from the registered phone and email. The name field is shown
    	// only without rows, but it is still filled from the registered name so requests can read
    	// it.
    	mobileInput.setText(session.getRegPhone());
    	emailInput.setText(session.getRegEmail());
    	if (passengerDetailMode == 0) {
    		nameInput.setVisibility(View.VISIBLE);
    	}
    	if (session.getRegName().length() > 0) {
    		nameInput.setText(session.getRegName());
    	}
    	// If any of the three is still empty and session.isPas() is true, all three are replaced
    	// by the stored passenger values, including fields that were already filled.
    	if ((mobileInput.getText().toString().length() == 0 || emailInput.getText().toString().length() == 0 || nameInput.getText().toString().length() == 0)
    			&& session.isPas()) {
    		mobileInput.setText(session.getPasPhone());
    		nameInput.setText(session.getPasName());
    		emailInput.setText(session.getPasEmail());
    	}
    	// Auto-start: a 10-character mobile plus a name starts the coupon chain when the screen
    	// opens. In edit mode the first row's name is copied to nameInput first, because every
    	// request reads nameInput.
    	if (mobileInput.getText().toString() != null && mobileInput.getText().toString().length() > 0
    			&& mobileInput.getText().toString().length() == 10) {
    		if (passengerDetailMode == 1) {
    			if (onwardNameInputs[0].getText().toString().length() <= 0) {
    				AlertHelper.showAlert(this, getString(R.string.PleaseEnterName));
    			} else {
    				nameInput.setText(onwardNameInputs[0].getText().toString());
    				fetchDefaultDiscount();
    			}
    		} else if (nameInput.getText().toString().length() <= 0) {
    			AlertHelper.showAlert(this, getString(R.string.PleaseEnterName));
    		} else {
    			fetchDefaultDiscount();
    		}
    	}
    	nameInput.setSelection(nameInput.getText().length());

    	// Opens the terms screen on top of this one without finishing it.
    	termsText.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			Intent intent = new Intent(getApplicationContext(), TermsConditionActivity.class);
    			startActivity(intent);
    		}
    	});

    	// Each time the text becomes exactly 10 characters, the keyboard closes and, if online
    	// with a name present, the coupon chain starts again. A programmatic setText to ten
    	// characters triggers it the same way.
    	mobileInput.addTextChangedListener(new TextWatcher() {
    		@Override
    		public void afterTextChanged(Editable editable) {
    			if (editable.toString().trim().length() == 10) {
    				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
    						.hideSoftInputFromWindow(mobileInput.getWindowToken(), 0);
    				// Offline, the user gets an alert and no request is sent. The chain starts
    				// again only on the next edit that reaches ten characters.
    				if (networkChecker.isConnected()) {
    					if (passengerDetailMode == 1) {
    						if (onwardNameInputs[0].getText().toString().length() > 0) {
    							nameInput.setText(onwardNameInputs[0].getText().toString());
    							fetchDefaultDiscount();
    							return;
    						}
    						AlertHelper.showAlert(PaymentSelectionActivityV3.this, getString(R.string.PleaseEnterName));
    					} else {
    						if (nameInput.getText().toString().length() > 0) {
    							fetchDefaultDiscount();
    							return;
    						}
    						AlertHelper.showAlert(PaymentSelectionActivityV3.this, getString(R.string.PleaseEnterName));
    					}
    				} else {
    					AlertHelper.showAlert(PaymentSelectionActivityV3.this, getString(R.string.checkyournetConnction));
    				}
    			}
    		}

    		@Override
    		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

    		@Override
    		public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
    	});

    	// Shows a read-only journey summary built from the stored trips, not from the coupon
    	// reply, so the amounts are the pre-coupon figures. With surcharge flag "1" the stored
    	// surcharge is added in and must be numeric text.
    	viewInfoButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			if (session.getIsReturnTrip() == 2) {
    				// Seat labels are the first comma field of each entry, joined again with "|",
    				// so "A1,x|A2,y" shows "A1|A2".
    				String[] onwardSeats = onwardTrip.getSeatNames().split("\\|");
    				String onwardSeatList = "";
    				for (int i = 0; i < onwardSeats.length; i++) {
    					String[] seatParts = onwardSeats[i].split(",");
    					if (i == 0) {
    						onwardSeatList = seatParts[0];
    					} else {
    						onwardSeatList = onwardSeatList + "|" + seatParts[0];
    					}
    				}
    				String[] returnSeats = returnTrip.getSeatNames().split("\\|");
    				String returnSeatList = "";
    				for (int i = 0; i < returnSeats.length; i++) {
    					String[] seatParts = returnSeats[i].split(",");
    					if (i == 0) {
    						returnSeatList = seatParts[0];
    					} else {
    						returnSeatList = returnSeatList + "|" + seatParts[0];
    					}
    				}
    				StringBuilder onwardInfo = new StringBuilder();
    				onwardInfo.append("\t*Onward Journey*\n\n");
    				onwardInfo.append(session.getFromCityName());
    				onwardInfo.append(" To ");
    				onwardInfo.append(session.getToCityName());
    				onwardInfo.append("\nJourney Date: \t");
    				onwardInfo.append(session.getOnwardJourneyDate());
    				onwardInfo.append("\nDeparture Time: \t");
    				onwardInfo.append(onwardTrip.getCityTime());
    				onwardInfo.append("\nArrival Time: \t");
    				onwardInfo.append(onwardTrip.getArrivalTime());
    				onwardInfo.append("\nTotal Passenger: \t");
    				onwardInfo.append(onwardTrip.getTotalSeat());
    				onwardInfo.append("\nSeat List: \t");
    				onwardInfo.append(onwardSeatList);
    				onwardInfo.append("\nBase Fare: \t");
    				onwardInfo.append(onwardTrip.getTotalBaseFare());
    				onwardInfo.append("\nGST: \t");
    				onwardInfo.append(onwardTrip.getTotalServiceTax());
    				if (session.getIsSurcharge().equals("1")) {
    					onwardInfo.append("\nSurcharge: \t");
    					onwardInfo.append(onwardTrip.getTotalSurcharge());
    					onwardInfo.append("\nTotal Amount: \t");
    					onwardInfo.append(Double.parseDouble(onwardTrip.getTotalPay()) + Double.parseDouble(onwardTrip.getTotalSurcharge()));
    				} else {
    					onwardInfo.append("\nTotal Amount: \t");
    					onwardInfo.append(onwardTrip.getTotalPay());
    				}
    				String onwardText = onwardInfo.toString();
    				StringBuilder returnInfo = new StringBuilder();
    				returnInfo.append("\t*Return Journey*\n\n");
    				returnInfo.append(session.getToCityName());
    				returnInfo.append(" To ");
    				returnInfo.append(session.getFromCityName());
    				returnInfo.append("\nJourney Date: \t");
    				returnInfo.append(session.getReturnJourneyDate());
    				returnInfo.append("\nDeparture Time: \t");
    				returnInfo.append(returnTrip.getCityTime());
    				returnInfo.append("\nArrival Time: \t");
    				returnInfo.append(returnTrip.getArrivalTime());
    				returnInfo.append("\nTotal Passenger: \t");
    				returnInfo.append(returnTrip.getTotalSeat());
    				returnInfo.append("\nSeat List: \t");
    				returnInfo.append(returnSeatList);
    				returnInfo.append("\nBase Fare: \t");
    				returnInfo.append(returnTrip.getTotalBaseFare());
    				returnInfo.append("\nGST: \t");
    				returnInfo.append(returnTrip.getTotalServiceTax());
    				if (session.getIsSurcharge().equals("1")) {
    					returnInfo.append("\nSurcharge: \t");
    					returnInfo.append(returnTrip.getTotalSurcharge());
    					returnInfo.append("\nTotal Amount: \t");
    					returnInfo.append(Double.parseDouble(returnTrip.getTotalPay()) + Double.parseDouble(returnTrip.getTotalSurcharge()));
    				} else {
    					returnInfo.append("\nTotal Amount: \t");
    					returnInfo.append(returnTrip.getTotalPay());
    				}
    				String returnText = returnInfo.toString();
    				try {
    					// The dialog uses its own layout, and its OK button only cancels it
    					// without changing any booking state.
    					final Dialog dialog = new Dialog(PaymentSelectionActivityV3.this);
    					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    					dialog.setCancelable(true);
    					dialog.setContentView(R.layout.journeyinfo_dialog);
    					TextView seatDetailText = (TextView) dialog.findViewById(R.id.txt_seat_detail);
    					TextView okButton = (TextView) dialog.findViewById(R.id.btn_dialog_ok);
    					seatDetailText.setText(onwardText + "\n\n" + returnText);
    					okButton.setOnClickListener(new View.OnClickListener() {
    						public void onClick(View view) {
    							dialog.cancel();
    						}
    					});
    					if (dialog.getWindow() != null) {
    						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    					}
    					// setLayout runs outside the null check above, and the surrounding catch
    					// prints any failure.
    					dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    					// The isFinishing check keeps the dialog from being shown on an activity
    					// that is closing.
    					if (!isFinishing()) {
    						dialog.show();
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			} else {
    				// One-way summary: the same onward text as the round-trip case, with no return
    				// section.
    				String[] onwardSeats = onwardTrip.getSeatNames().split("\\|");
    				String onwardSeatList = "";
    				for (int i = 0; i < onwardSeats.length; i++) {
    					String[] seatParts = onwardSeats[i].split(",");
    					if (i == 0) {
    						onwardSeatList = seatParts[0];
    					} else {
    						onwardSeatList = onwardSeatList + "|" + seatParts[0];
    					}
    				}
    				StringBuilder onwardInfo = new StringBuilder();
    				onwardInfo.append("\t*Onward Journey*\n\n");
    				onwardInfo.append(session.getFromCityName());
    				onwardInfo.append(" To ");
    				onwardInfo.append(session.getToCityName());
    				onwardInfo.append("\nJourney Date: \t");
    				onwardInfo.append(session.getOnwardJourneyDate());
    				onwardInfo.append("\nDeparture Time: \t");
    				onwardInfo.append(onwardTrip.getCityTime());
    				onwardInfo.append("\nArrival Time: \t");
    				onwardInfo.append(onwardTrip.getArrivalTime());
    				onwardInfo.append("\nTotal Passenger: \t");
    				onwardInfo.append(onwardTrip.getTotalSeat());
    				onwardInfo.append("\nSeat List: \t");
    				onwardInfo.append(onwardSeatList);
    				onwardInfo.append("\nBase Fare: \t");
    				onwardInfo.append(onwardTrip.getTotalBaseFare());
    				onwardInfo.append("\nGST: \t");
    				onwardInfo.append(onwardTrip.getTotalServiceTax());
    				if (session.getIsSurcharge().equals("1")) {
    					onwardInfo.append("\nSurcharge: \t");
    					onwardInfo.append(onwardTrip.getTotalSurcharge());
    					onwardInfo.append("\nTotal Amount: \t");
    					onwardInfo.append(Double.parseDouble(onwardTrip.getTotalPay()) + Double.parseDouble(onwardTrip.getTotalSurcharge()));
    				} else {
    					onwardInfo.append("\nTotal Amount: \t");
    					onwardInfo.append(onwardTrip.getTotalPay());
    				}
    				String onwardText = onwardInfo.toString();
    				try {
    					final Dialog dialog = new Dialog(PaymentSelectionActivityV3.this);
    					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    					dialog.setCancelable(true);
    					dialog.setContentView(R.layout.journeyinfo_dialog);
    					TextView seatDetailText = (TextView) dialog.findViewById(R.id.txt_seat_detail);
    					TextView okButton = (TextView) dialog.findViewById(R.id.btn_dialog_ok);
    					seatDetailText.setText(onwardText);
    					okButton.setOnClickListener(new View.OnClickListener() {
    						public void onClick(View view) {
    							dialog.cancel();
    						}
    					});
    					if (dialog.getWindow() != null) {
    						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    					}
    					dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    					if (!isFinishing()) {
    						dialog.show();
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    		}
    	});

    	// After confirmation, sets the trip type to 0, opens PaymentSelectionActivityV2 in place
    	// of this screen and finishes this one. The negative button only closes the dialog.
    	discardReturnButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			alertDialog = new Dialog(PaymentSelectionActivityV3.this);
    			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			alertDialog.setContentView(R.layout.exitdialog);
    			alertDialog.setCancelable(false);
    			((TextView) alertDialog.findViewById(R.id.txtTitle))
    					.setText(getResources().getString(R.string.discardreturntripdialog));
    			Button positiveButton = (Button) alertDialog.findViewById(R.id.btnPositive);
    			Button negativeButton = (Button) alertDialog.findViewById(R.id.btnNegative);
    			positiveButton.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View view) {
    					alertDialog.cancel();
    					// The trip type is reset before the next screen starts, so it reads a
    					// one-way trip.
    					session.setReturnTrip(0);
    					Intent intent = new Intent(getApplicationContext(), PaymentSelectionActivityV2.class);
    					startActivity(intent);
    					finish();
    					try {
    						ActivityNavigator.animateForward(PaymentSelectionActivityV3.this);
    					} catch (Exception ignored) {
    					}
    				}
    			});
    			negativeButton.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View view) {
    					alertDialog.cancel();
    				}
    			});
    			alertDialog.show();
    		}
    	});

    	// Reveals the coupon field and its apply button in place of the redeem button, and focuses
    	// the field.
    	redeemButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			couponCodeInput.setVisibility(View.VISIBLE);
    			redeemCodeButton.setVisibility(View.VISIBLE);
    			redeemButton.setVisibility(View.GONE);
    			couponCodeText.setText(R.string.RedeemYourCouponCode);
    			couponCodeInput.requestFocus();
    		}
    	});

    	// Applies a typed coupon. The checks run in order and the first failure's message is
    	// shown. A valid email under the loose pattern, plus a connection, sends
    	// ApplyDiscountCoupon with couponRequested 1, so the reply shows the server's coupon
    	// message, and payRequested 0, so the reply does not open the payment confirmation.
    	redeemCodeButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			// Blank fields fall back to the registered name, phone and email for these three
    			// fields only. The checks below read the input fields.
    			cardHolderName = (nameInput.getText().toString().length() <= 0) ? session.getRegName() : nameInput.getText().toString();
    			contactPhone = (mobileInput.getText().toString().length() <= 0) ? session.getRegPhone() : mobileInput.getText().toString();
    			emailAddress = (emailInput.getText().toString().length() <= 0) ? session.getRegEmail() : emailInput.getText().toString();
    			int messageId;
    			if (couponCodeInput.getText().toString().trim().length() <= 0) {
    				messageId = R.string.enterCouponCode;
    			} else if (mobileInput.getText().toString().length() <= 0
    					&& emailInput.getText().toString().length() <= 0) {
    				messageId = R.string.FillDetails;
    			} else if (emailInput.getText().toString().length() <= 0) {
    				messageId = R.string.enterEmail;
    			} else if (mobileInput.getText().toString().length() <= 0) {
    				messageId = R.string.enterMobail;
    			} else if (!mobileInput.getText().toString().matches("^[0-9]{10}$")) {
    				// The mobile must be exactly ten digits before the email is checked.
    				messageId = R.string.validMobileNo;
    			} else if (emailInput.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
    				if (!networkChecker.isConnected()) {
    					AlertHelper.showAlert(PaymentSelectionActivityV3.this, getString(R.string.checkyournetConnction));
    					return;
    				}
    				payButton.setEnabled(false);
    				// The two flags steer the reply: show the coupon message once, and do not
    				// continue into blocking.
    				couponRequested = 1;
    				payRequested = 0;
    				try {
    					loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);
    					loadingDialog.setIndeterminate(true);
    					loadingDialog.setMessage(getString(R.string.LoadingPleaseWait));
    					loadingDialog.setCancelable(false);
    					loadingDialog.show();
    				} catch (Exception ignored) {
    				}
    				// The trimmed typed code goes into the request and stays in appliedCouponCode
    				// for the card path.
    				appliedCouponCode = couponCodeInput.getText().toString().trim();
    				FetchCouponTask task = new FetchCouponTask();
    				task.execute("ApplyDiscountCoupon",
    						requestBuilder.buildApplyDiscountCouponRequest(companyId, appliedCouponCode,
    								emailInput.getText().toString(), onwardOperatorId, returnOperatorId, bookingType,
    								mobileInput.getText().toString(), onwardSeatCount, onwardFare,
    								onwardReferenceNumber, returnReferenceNumber, bookingContact, returnSeatCount,
    								returnFare, "", "", onwardPassengerDetails, returnPassengerDetails,
    								Double.valueOf(onwardServiceTax).doubleValue(),
    								Double.valueOf(returnServiceTax).doubleValue(),
    								onwardServiceTaxRoundUp, returnServiceTaxRoundUp));
    				return;
    			} else {
    				// Reached only when the email fails the loose pattern, and it ends in the
    				// alert below.
    				messageId = R.string.validEmail;
    			}
    			AlertHelper.showAlert(PaymentSelectionActivityV3.this, getString(messageId));
    		}
    	});

    	// Pay never books directly. It checks the rows and contact fields, sets payRequested to 1
    	// and reruns the coupon chain; because payRequested is 1, the apply reply then opens the
    	// confirmation dialog.
    	payButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			// Offline, pay stops before any row is checked or any flag changes.
    			if (!networkChecker.isConnected()) {
    				AlertHelper.showAlert(PaymentSelectionActivityV3.this, getString(R.string.checkyournetConnction));
    				return;
    			}
    			// In edit mode every row needs a name and an age, and the first empty one stops
    			// with an alert. Names and ages are comma-joined in seat order, so names N1 and N2
    			// with ages 30 and 28 give "N1,N2" and "30,28".
    			if (passengerDetailMode == 1) {
    				// validate every passenger row and collect names and ages
    				for (int i = 0; i < onwardTrip.getTotalSeat(); i++) {
    					if (onwardNameInputs[i].getText().toString().trim().length() <= 0) {
    						AlertHelper.showAlert(PaymentSelectionActivityV3.this, getString(R.string.validName));
    						return;
    					}
    					if (onwardAgeInputs[i].getText().toString().trim().length() <= 0) {
    						AlertHelper.showAlert(PaymentSelectionActivityV3.this, getString(R.string.validAge));
    						return;
    					}
    					if (i == 0) {
    						onwardAgeList = onwardAgeInputs[i].getText().toString();
    						onwardNameList = onwardNameInputs[i].getText().toString();
    					} else {
    						onwardAgeList = onwardAgeList + "," + onwardAgeInputs[i].getText().toString();
    						onwardNameList = onwardNameList + "," + onwardNameInputs[i].getText().toString();
    					}
    				}
    				// On round trips the return rows are checked and collected the same way after
    				// the onward rows pass.
    				if (session.getIsReturnTrip() == 2) {
    					for (int i = 0; i < returnTrip.getTotalSeat(); i++) {
    						if (returnNameInputs[i].getText().toString().trim().length() <= 0) {
    							AlertHelper.showAlert(PaymentSelectionActivityV3.this, getString(R.string.validName));
    							return;
    						}
    						if (returnAgeInputs[i].getText().toString().trim().length() <= 0) {
    							AlertHelper.showAlert(PaymentSelectionActivityV3.this, getString(R.string.validAge));
    							return;
    						}
    						if (i == 0) {
    							returnAgeList = returnAgeInputs[i].getText().toString();
    							returnNameList = returnNameInputs[i].getText().toString();
    						} else {
    							returnAgeList = returnAgeList + "," + returnAgeInputs[i].getText().toString();
    							returnNameList = returnNameList + "," + returnNameInputs[i].getText().toString();
    						}
    					}
    				}
    				// The lists are rebuilt here. The default-coupon reply rebuilds them once more
    				// from the same spinners before it applies the coupon.
    				onwardPassengerDetails = "";
    				returnPassengerDetails = "";
    				onwardPassengerSummary = "";
    				returnPassengerSummary = "";
    				onwardGenderList = "";
    				returnGenderList = "";
    				// Seat totals print as doubles, so a fare of 500 and a tax of 25 give "525.0"
    				// in each entry.
    				if (session.getIsReturnTrip() == 2) {
    					String[] onwardSeats = onwardTrip.getSeatNames().split("\\|");
    					String[] onwardBaseFares = onwardTrip.getSeatBaseFare().substring(1).split(",");
    					String[] onwardTaxes = onwardTrip.getSeatServiceTax().substring(1).split(",");
    					for (int i = 0; i < onwardSeats.length; i++) {
    						double seatTotal = Double.valueOf(onwardBaseFares[i]) + Double.valueOf(onwardTaxes[i]);
    						String[] seatParts = onwardSeats[i].split(",");
    						String gender = onwardGenderSpinners[i].getSelectedItem().toString();
    						if (i == 0) {
    							onwardPassengerDetails = seatParts[0] + "," + gender + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + seatTotal;
    							onwardPassengerSummary = seatParts[0] + "," + gender;
    							onwardGenderList = gender;
    						} else {
    							onwardPassengerDetails = onwardPassengerDetails + "#" + seatParts[0] + "," + gender + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + seatTotal;
    							onwardPassengerSummary = onwardPassengerSummary + "|" + seatParts[0] + "," + gender;
    							onwardGenderList = onwardGenderList + "," + gender;
    						}
    					}
    					String[] returnSeats = returnTrip.getSeatNames().split("\\|");
    					String[] returnBaseFares = returnTrip.getSeatBaseFare().substring(1).split(",");
    					String[] returnTaxes = returnTrip.getSeatServiceTax().substring(1).split(",");
    					for (int i = 0; i < returnTrip.getTotalSeat(); i++) {
    						double seatTotal = Double.valueOf(returnBaseFares[i]) + Double.valueOf(returnTaxes[i]);
    						String[] seatParts = returnSeats[i].split(",");
    						String gender = returnGenderSpinners[i].getSelectedItem().toString();
    						if (i == 0) {
    							returnPassengerDetails = seatParts[0] + "," + gender + "," + returnBaseFares[i] + "," + returnTaxes[i] + "," + seatTotal;
    							returnPassengerSummary = seatParts[0] + "," + gender;
    							returnGenderList = gender;
    						} else {
    							returnPassengerDetails = returnPassengerDetails + "#" + seatParts[0] + "," + gender + "," + returnBaseFares[i] + "," + returnTaxes[i] + "," + seatTotal;
    							returnPassengerSummary = returnPassengerSummary + "|" + seatParts[0] + "," + gender;
    							returnGenderList = returnGenderList + "," + gender;
    						}
    					}
    				} else {
    					returnPassengerDetails = "";
    					String[] onwardSeats = onwardTrip.getSeatNames().split("\\|");
    					String[] onwardBaseFares = onwardTrip.getSeatBaseFare().substring(1).split(",");
    					String[] onwardTaxes = onwardTrip.getSeatServiceTax().substring(1).split(",");
    					for (int i = 0; i < onwardTrip.getTotalSeat(); i++) {
    						double seatTotal = Double.valueOf(onwardBaseFares[i]) + Double.valueOf(onwardTaxes[i]);
    						String[] seatParts = onwardSeats[i].split(",");
    						String gender = onwardGenderSpinners[i].getSelectedItem().toString();
    						if (i == 0) {
    							onwardPassengerDetails = seatParts[0] + "," + gender + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + seatTotal;
    							onwardPassengerSummary = seatParts[0] + "," + gender;
    							onwardGenderList = gender;
    						} else {
    							onwardPassengerDetails = onwardPassengerDetails + "#" + seatParts[0] + "," + gender + "," + onwardBaseFares[i] + "," + onwardTaxes[i] + "," + seatTotal;
    							onwardPassengerSummary = onwardPassengerSummary + "|" + seatParts[0] + "," + gender;
    							onwardGenderList = onwardGenderList + "," + gender;
    						}
    					}
    				}
    			}
    			// Flag 5 set to "0" blocks booking only after the edit-mode lists have been
    			// rebuilt.
    			if (userFlags[5].equals("0")) {
    				Intent intent = new Intent(getApplicationContext(), DisabledActivity.class);
    				startActivity(intent);
    				return;
    			}
    			if (nameInput.getText().toString().length() > 0
    					&& mobileInput.getText().toString().length() > 0
    					&& emailInput.getText().toString().length() > 0) {
    				// The strict email pattern, the same one fetchDefaultDiscount applies.
    				if (!emailInput.getText().toString()
    						.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
    					emailInput.setError(getString(R.string.validEmail));
    					return;
    				}
    				// The mobile must be ten digits. The error is set on the field and the chain
    				// does not start.
    				if (!mobileInput.getText().toString().matches("^[0-9]{10}$")) {
    					mobileInput.setError(getString(R.string.validMobileNo));
    					return;
    				}
    				// Without the terms box checked, an alert is shown and payRequested stays as
    				// it was.
    				if (acceptTermsBox.isChecked()) {
    					payRequested = 1;
    					payButton.setEnabled(false);
    					// A typed code takes priority over the applied one, but only
    					// appliedCouponCode changes here. The chain below sends couponCodeApplied
    					// from the default-coupon reply.
    					if (couponCodeInput.getText().toString().trim().length() > 0) {
    						appliedCouponCode = couponCodeInput.getText().toString().trim();
    					} else {
    						appliedCouponCode = couponCodeApplied;
    					}
    					fetchDefaultDiscount();
    					return;
    				}
    				AlertHelper.showAlert(PaymentSelectionActivityV3.this, getString(R.string.agreeTandC));
    			} else {
    				// Any empty name, mobile or email ends here with one combined alert.
    				AlertHelper.showAlert(PaymentSelectionActivityV3.this, getString(R.string.fillDetails));
    			}
    		}
    	});

    	// After confirmation, resets the trip type, clears the task stack and opens
    	// NavigationDrawerActivity. The negative button only closes the dialog.
    	cancelButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			alertDialog = new Dialog(PaymentSelectionActivityV3.this);
    			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			alertDialog.setContentView(R.layout.exitdialog);
    			alertDialog.setCancelable(false);
    			((TextView) alertDialog.findViewById(R.id.txtTitle))
    					.setText(getResources().getString(R.string.canceltransaction));
    			Button positiveButton = (Button) alertDialog.findViewById(R.id.btnPositive);
    			Button negativeButton = (Button) alertDialog.findViewById(R.id.btnNegative);
    			positiveButton.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View view) {
    					alertDialog.cancel();
    					session.setReturnTrip(0);
    					Intent intent = new Intent(getApplicationContext(), NavigationDrawerActivity.class);
    					// NEW_TASK with CLEAR_TASK removes every screen of the booking flow from
    					// the back stack.
    					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    					startActivity(intent);
    					finish();
    				}
    			});
    			negativeButton.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View view) {
    					alertDialog.cancel();
    				}
    			});
    			alertDialog.show();
    		}
    	});

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The OTP SMS reaches the card's OTP field through smsReceiver while the screen shows.
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, new IntentFilter("otp"));
        // This runs on every resume, including a return from the error or terms screens. Flag 1
        // set to "0" opens DisabledActivity and finishes this screen.
        if(userFlags[1].equals("0")){
            startActivity(new Intent(getApplicationContext(),DisabledActivity.class));
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here keeps the register and unregister calls paired across each resume and
        // pause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
    }

    /**
     * One task type serves every web call on this screen. The action name picks the branch in
     * handleResult, and several branches start the next step as a new task: default coupon,
     * then apply coupon, then confirm, then block seats, then insert booking, then payment.
     */
    public class FetchCouponTask extends AsyncTask<String, Integer, String> {
        /**
         * Action name from params[0], set in doInBackground and read by handleResult to choose its
         * branch.
         */
        String action;

        /**
         * Dispatches a reply by action. Each branch parses into activity fields, updates views and
         * may start the next task. An action with no matching branch does nothing except for the
         * empty-reply path.
         */
        protected void handleResult(String res) {

            // An empty reply is treated as a failed call. Both flags are reset so the next pay
            // attempt starts clean, the spinner is closed and InternetErrorActivity is opened
            // with this screen as caller. res must be non-null, since equals is called on it.
            if (res.equals("")) {
                payRequested = 0;
                couponRequested = 0;
                try {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                } catch (Exception e) {
                }

                // After a coupon failure the mobile number is cleared and focused, so the user
                // has to enter it again.
                if (action.equals("FetchDefaultDiscountCoupon") || action.equals("ApplyDiscountCoupon")) {

                    mobileInput.setText("");
                    mobileInput.setError("Something Went Wrong,Please Re-Enter Mobile No");
                    mobileInput.requestFocus();
                }
                // The error screen opens on top. This activity is not finished, so its fields
                // survive for a retry.
                Intent offlineIntent = new Intent(PaymentSelectionActivityV3.this, InternetErrorActivity.class);
                offlineIntent.putExtra("caller", "PaymentSelectionActivity");
                startActivity(offlineIntent);

            } else {
                // The response is processed before the copy below, so that couponCode holds
                // whatever the default-coupon reply produced when it is copied into
                // couponCodeApplied.
                if (action.equals("FetchDefaultDiscountCoupon")) {
                    parseCouponCode(res, "DefaultDiscountCoupon");
                    try {
                        // Any exception here, including a null couponCode reaching equals,
                        // falls back to applying no coupon.
                        if (!couponCode.equals("") && (couponCode != null || couponCode.length() > 0)) {
                            couponCodeApplied = couponCode;
                        } else {
                            couponCodeApplied = "";
                            couponCode = "";
                        }
                    } catch (Exception e) {
                        couponCodeApplied = "";
                        couponCode = "";
                    }
                    // The four lists are cleared first so that passengers from an earlier
                    // apply cannot leak into this request.
                    onwardPassengerDetails = "";
                    returnPassengerDetails = "";
                    onwardPassengerSummary = "";
                    returnPassengerSummary = "";

                    // When passengerDetailMode is 1, the lists are built from the seat spinners.
                    // Each entry is "seat,selection,fare,tax,total", entries are joined with
                    // "#", and the summary joins "seat,selection" with "|". For example, seats
                    // "A1,..|A2,..", fares ",500,450" and taxes ",25,22.5" give
                    // "A1,s1,500,25,525.0#A2,s2,450,22.5,472.5".
                    if (passengerDetailMode == 1) {
                        // each seat's details are joined with its fares and the value selected in its spinner
                        if (session.getIsReturnTrip() == 2) {
                            String[] onwardSeats = onwardTrip.getSeatNames().split("\\|");
                            // substring(1) drops the first character, so the stored fares and
                            // taxes must start with a separator, as in ",500,450", which gives
                            // ["500", "450"]. An empty string throws
                            // StringIndexOutOfBoundsException.
                            String[] onwardSeatFares = onwardTrip.getSeatBaseFare().substring(1).split(",");
                            String[] onwardSeatTaxes = onwardTrip.getSeatServiceTax().substring(1).split(",");
                            // The fare, tax and spinner arrays must have at least as many
                            // entries as this loop's bound, or an
                            // ArrayIndexOutOfBoundsException ends the task. In this round-trip
                            // branch the onward bound is the seat-name count, while the
                            // other loops use getTotalSeat().
                            for (int i = 0; i < onwardSeats.length; i++) {
                                // A non-numeric fare or tax throws NumberFormatException here.
                                // Adding two doubles makes the total print with a decimal, for
                                // example 525.0.
                                double seatTotal = Double.valueOf(onwardSeatFares[i]) + Double.valueOf(onwardSeatTaxes[i]);
                                String[] seatParts = onwardSeats[i].split(",");
                                if (i == 0) {
                                    onwardPassengerDetails = seatParts[0] + "," + onwardGenderSpinners[i].getSelectedItem().toString() + ","
                                            + onwardSeatFares[i] + "," + onwardSeatTaxes[i] + "," + seatTotal;
                                    onwardPassengerSummary = seatParts[0] + "," + onwardGenderSpinners[i].getSelectedItem().toString();
                                } else {
                                    onwardPassengerDetails = onwardPassengerDetails + "#" + seatParts[0] + "," + onwardGenderSpinners[i].getSelectedItem().toString() + ","
                                            + onwardSeatFares[i] + "," + onwardSeatTaxes[i] + "," + seatTotal;
                                    onwardPassengerSummary = onwardPassengerSummary + "|" + seatParts[0] + "," + onwardGenderSpinners[i].getSelectedItem().toString();
                                }
                            }
                            String[] returnSeats = returnTrip.getSeatNames().split("\\|");
                            String[] returnSeatFares = returnTrip.getSeatBaseFare().substring(1).split(",");
                            String[] returnSeatTaxes = returnTrip.getSeatServiceTax().substring(1).split(",");
                            // This loop is bounded by returnTrip.getTotalSeat(), so
                            // returnSeats, the return fares and taxes, and
                            // returnGenderSpinners must each have at least that many
                            // entries.
                            for (int i = 0; i < returnTrip.getTotalSeat(); i++) {
                                double seatTotal = Double.valueOf(returnSeatFares[i]) + Double.valueOf(returnSeatTaxes[i]);
                                String[] seatParts = returnSeats[i].split(",");
                                if (i == 0) {
                                    returnPassengerDetails = seatParts[0] + "," + returnGenderSpinners[i].getSelectedItem().toString() + ","
                                            + returnSeatFares[i] + "," + returnSeatTaxes[i] + "," + seatTotal;
                                    returnPassengerSummary = seatParts[0] + "," + returnGenderSpinners[i].getSelectedItem().toString();
                                } else {
                                    returnPassengerDetails = returnPassengerDetails + "#" + seatParts[0] + "," + returnGenderSpinners[i].getSelectedItem().toString() + ","
                                            + returnSeatFares[i] + "," + returnSeatTaxes[i] + "," + seatTotal;
                                    returnPassengerSummary = returnPassengerSummary + "|" + seatParts[0] + "," + returnGenderSpinners[i].getSelectedItem().toString();
                                }
                            }
                        } else {
                            returnPassengerDetails = "";
                            String[] onwardSeats = onwardTrip.getSeatNames().split("\\|");
                            String[] onwardSeatFares = onwardTrip.getSeatBaseFare().substring(1).split(",");
                            String[] onwardSeatTaxes = onwardTrip.getSeatServiceTax().substring(1).split(",");
                            for (int i = 0; i < onwardTrip.getTotalSeat(); i++) {
                                double seatTotal = Double.valueOf(onwardSeatFares[i]) + Double.valueOf(onwardSeatTaxes[i]);
                                String[] seatParts = onwardSeats[i].split(",");
                                if (i == 0) {
                                    onwardPassengerDetails = seatParts[0] + "," + onwardGenderSpinners[i].getSelectedItem().toString() + ","
                                            + onwardSeatFares[i] + "," + onwardSeatTaxes[i] + "," + seatTotal;
                                    onwardPassengerSummary = seatParts[0] + "," + onwardGenderSpinners[i].getSelectedItem().toString();
                                } else {
                                    onwardPassengerDetails = onwardPassengerDetails + "#" + seatParts[0] + "," + onwardGenderSpinners[i].getSelectedItem().toString() + ","
                                            + onwardSeatFares[i] + "," + onwardSeatTaxes[i] + "," + seatTotal;
                                    onwardPassengerSummary = onwardPassengerSummary + "|" + seatParts[0] + "," + onwardGenderSpinners[i].getSelectedItem().toString();
                                }
                            }
                        }
                    } else {
                        // Without edit mode, the stored passenger and seat details are sent as
                        // they are. The name and age lists are emptied, and a one-way trip
                        // sends empty return fields.
                        if (session.getIsReturnTrip() == 2) {
                            onwardPassengerDetails = onwardTrip.getSeatDetails();
                            returnPassengerDetails = returnTrip.getSeatDetails();
                            onwardPassengerSummary = onwardTrip.getSeatNames();
                            returnPassengerSummary = returnTrip.getSeatNames();
                            onwardNameList = "";
                            returnNameList = "";
                            onwardAgeList = "";
                            returnAgeList = "";
                            onwardGenderList = onwardTrip.getSeatGenders();
                            returnGenderList = returnTrip.getSeatGenders();
                        } else {
                            onwardPassengerDetails = onwardTrip.getSeatDetails();
                            returnPassengerDetails = "";
                            onwardPassengerSummary = onwardTrip.getSeatNames();
                            returnPassengerSummary = "";
                            onwardNameList = "";
                            returnNameList = "";
                            onwardAgeList = "";
                            returnAgeList = "";
                            onwardGenderList = onwardTrip.getSeatGenders();
                            returnGenderList = "";
                        }
                    }

                    // The default-coupon step always chains straight into ApplyDiscountCoupon.
                    // onwardServiceTax and returnServiceTax are converted to double even for
                    // one-way trips, so both must hold numeric text. A null value throws
                    // NullPointerException and other text throws NumberFormatException.
                    new FetchCouponTask().execute(new String[]{
                            "ApplyDiscountCoupon",
                            requestBuilder.buildApplyDiscountCouponRequest(companyId, couponCodeApplied, emailInput.getText().toString(), onwardOperatorId, returnOperatorId,
                                    bookingType, mobileInput.getText().toString(), onwardSeatCount, onwardFare, onwardReferenceNumber, returnReferenceNumber,
                                    bookingContact, returnSeatCount, returnFare, "", "", onwardPassengerDetails, returnPassengerDetails,
                                    Double.valueOf(onwardServiceTax).doubleValue(), Double.valueOf(returnServiceTax).doubleValue(),
                                    onwardServiceTaxRoundUp, returnServiceTaxRoundUp)
                    });

                } else if (action.equals("ApplyDiscountCoupon")) {
                    // The apply reply is the first point in the chain where the spinner closes,
                    // because the default-coupon branch goes straight on.
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }


                    // The coupon response is parsed into the couponItem arrays before the
                    // totals are zeroed. The arrays must all be at least as long as
                    // couponItemTypes, or the loop below throws.
                    parseCouponItems(res, "DefaultDiscountCoupon");
                    // These totals are zeroed so that a leg with no matching coupon item
                    // counts as 0 instead of keeping the previous apply's figure.
                    grandTotal = 0.0;
                    appliedCouponDiscount = 0;
                    onwardCouponDiscount = 0;
                    returnCouponDiscount = 0;
                    onwardPayable = 0;
                    returnPayable = 0;
                    onwardGst = 0;
                    returnGst = 0;
                    totalBaseFare = 0;


                    // Each coupon item goes to one leg by its type. Type 1 fills the onward
                    // fields, type 2 the return fields, and any other type is ignored. If two
                    // items share a type, the last one wins. The fields not zeroed above keep
                    // their previous values when no item of that type arrives. An empty array
                    // leaves the zeroed totals at 0, which the grandTotal check below handles.
                    for (int f = 0; f < couponItemTypes.length; f++) {
                        // These three are set on every pass, so any coupon item, whatever its
                        // type, marks the code and id as applied.
                        couponCodeApplied = couponCode;
                        couponIdApplied = couponId;
                        journeyCategory = "General";
                        if (couponItemTypes[f] == 1) {
                            onwardBaseFare = couponItemBaseFares[f];
                            onwardGst = couponItemGst[f];
                            onwardTaxWithoutRoundUp = couponItemTaxesWithoutRoundUp[f];
                            onwardPayable = couponItemTotals[f];
                            onwardCouponDiscount = couponItemDiscounts[f];
                            onwardServiceFee = couponItemServiceFees[f];
                            onwardBaseFareList = couponItemBaseFareLists[f];
                            onwardServiceTaxList = couponItemServiceTaxLists[f];
                            onwardRoundUpList = couponItemRoundUpLists[f];
                            onwardSeatString = couponItemSeatStrings[f];
                        } else if (couponItemTypes[f] == 2) {
                            returnBaseFare = couponItemBaseFares[f];
                            returnTaxWithoutRoundUp = couponItemTaxesWithoutRoundUp[f];
                            returnGst = couponItemGst[f];
                            returnPayable = couponItemTotals[f];
                            returnCouponDiscount = couponItemDiscounts[f];
                            returnServiceFee = couponItemServiceFees[f];
                            returnBaseFareList = couponItemBaseFareLists[f];
                            returnServiceTaxList = couponItemServiceTaxLists[f];
                            returnRoundUpList = couponItemRoundUpLists[f];
                            returnSeatString = couponItemSeatStrings[f];
                        }
                    }

                    // grandTotal is the sum of the two leg totals from the coupon items and
                    // never includes surcharge. For example, onward 525.0 and return 472.5
                    // give 997.5. totalGst adds returnGst, which the loop fills from the
                    // return item's GST, so onward GST 25 and return GST 22.5 give 47.5.
                    grandTotal = onwardPayable + returnPayable;
                    totalDiscount = onwardCouponDiscount + returnCouponDiscount;
                    totalDiscount = NumberUtils.roundToTwoDecimals(totalDiscount);
                    totalGst = onwardGst + returnGst;
                    totalGst = NumberUtils.roundToTwoDecimals(totalGst);
                    totalBaseFare = onwardBaseFare + returnBaseFare;
                    couponDiscount = totalDiscount;

                    // The "Total Amount" line shows the price before discount, base plus
                    // discount. For example, base 900 and discount 50 show 950.0. It is hidden
                    // unless there is both a base and a discount, or any GST.
                    if ((totalBaseFare > 0 && totalDiscount > 0) || totalGst > 0) {
                        ticketAmountText.setVisibility(View.VISIBLE);
                        ticketAmountRsText.setVisibility(View.VISIBLE);

                        ticketAmountText.setText("Total Amount : ");
                        ticketAmountRsText.setText(String.valueOf(totalBaseFare + totalDiscount));
                    } else {
                        ticketAmountText.setVisibility(View.GONE);
                        ticketAmountRsText.setVisibility(View.GONE);
                    }
                    // With surcharge flag "1", the surcharge is added only to the displayed
                    // total. grandTotal stays without it and is the amount sent when blocking
                    // seats and booking.
                    if (session.getIsSurcharge().equals("1")) {
                        grandTotalView.setText("" + (grandTotal + totalSurcharge));
                    } else {
                        grandTotalView.setText(String.valueOf(grandTotal));
                    }

                    if (totalDiscount > 0) {
                        discountAmountText.setVisibility(View.VISIBLE);
                        discountAmountRsText.setVisibility(View.VISIBLE);
                        discountAmountRsText.setText(String.valueOf(totalDiscount));
                    } else {
                        discountAmountText.setVisibility(View.GONE);
                        discountAmountRsText.setVisibility(View.GONE);
                    }

                    // A total of zero or less is treated as a failed coupon calculation. The
                    // mobile number is cleared and payRequested is reset, so the confirmation
                    // dialog below cannot open, and the pay button is left as it was.
                    if (grandTotal <= 0) {
                        mobileInput.setError(getString(R.string.pleaseReentermobilenumber));
                        mobileInput.setText("");
                        mobileInput.requestFocus();
                        payRequested = 0;
                    } else {
                        // Pay is enabled only here in this class, after a positive total.
                        payButton.setEnabled(true);
                    }
                    if (totalGst > 0) {
                        gstAmountText.setVisibility(View.VISIBLE);
                        gstAmountRsText.setVisibility(View.VISIBLE);
                        gstAmountRsText.setText(String.valueOf(totalGst));
                    } else {
                        gstAmountText.setVisibility(View.GONE);
                        gstAmountRsText.setVisibility(View.GONE);
                    }

                    // couponRequested 1 shows couponMessage in a dialog with one button, and OK
                    // resets the flag so the dialog appears only once.
                    if (couponRequested == 1) {
                        // custom dialog
                        try {

                            // The dialog is not cancelable, so only OK closes it. OK is also what
                            // resets couponRequested.
                            alertDialog = new Dialog(PaymentSelectionActivityV3.this);
                            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertDialog.setContentView(R.layout.exitdialog);
                            alertDialog.setCancelable(false);

                            TextView text = (TextView) alertDialog.findViewById(R.id.txtTitle);
                            text.setText(couponMessage);

                            Button exitBtn = (Button) alertDialog.findViewById(R.id.btnPositive);
                            exitBtn.setText("OK");
                            exitBtn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    alertDialog.cancel();
                                    couponRequested = 0;
                                }
                            });

                            Button cancelBtn = (Button) alertDialog.findViewById(R.id.btnNegative);
                            cancelBtn.setVisibility(View.GONE);

                            // getWindow is used without a null check. The surrounding catch prints
                            // any failure, and couponRequested then stays 1.
                            alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    // The confirmation dialog opens only if a pay request is already pending
                    // (payRequested 1) and the recalculated total is positive.
                    if (grandTotal > 0 && payButton.isEnabled() && payRequested == 1) {
                        // The counter restarts so the next two block replies are numbered 0 and 1.
                        blockReplyCount = 0;
                        cardHolderName = nameInput.getText().toString();
                        contactPhone = mobileInput.getText().toString();
                        // The mobile number stored in the session takes precedence, and the
                        // typed number is used only when the session holds none.
                        if (session.getRegPhone().equals("")) {
                            bookingContact = mobileInput.getText().toString();
                        } else {
                            bookingContact = session.getRegPhone();
                        }
                        emailAddress = emailInput.getText().toString();


                        if (session.getIsReturnTrip() == 2) {

                            String onwardAmountSuccessMessage = "";
                            String returnAmountSuccessMessage = "";

                            // With a discount, the leg's base fare is shown with the coupon
                            // discount added back, giving the pre-discount figure. With
                            // surcharge flag "1", the trip surcharge is parsed as a double and
                            // added to the leg total, so it must be numeric text.
                            if (totalDiscount > 0) {
                                // With a discount, the onward base fare shows onwardCouponDiscount
                                // added back. Base 475 with a discount of 50 shows 525.0.
                                if (session.getIsSurcharge().equals("1")) {
                                    onwardAmountSuccessMessage = "\n\n\t*Onward Journey*\n\n" + session.getFromCityName() + " To " + session.getToCityName() + "\nJourney Date: \t" + session.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardTrip.getCityTime() + "\nArrival Time: \t" + onwardTrip.getArrivalTime() + "\nTotal Passenger: \t" + onwardTrip.getTotalSeat() + "\nSeat List: \t" + onwardPassengerSummary + "\nBase Fare: \t" + (onwardBaseFare + onwardCouponDiscount) + "\nGST: \t" + onwardGst + "\nSurcharge: \t" + (onwardTrip.getTotalSurcharge()) + "\nTotal Amount: \t" + (onwardPayable + Double.parseDouble(onwardTrip.getTotalSurcharge()));
                                } else {
                                    onwardAmountSuccessMessage = "\n\n\t*Onward Journey*\n\n" + session.getFromCityName() + " To " + session.getToCityName() + "\nJourney Date: \t" + session.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardTrip.getCityTime() + "\nArrival Time: \t" + onwardTrip.getArrivalTime() + "\nTotal Passenger: \t" + onwardTrip.getTotalSeat() + "\nSeat List: \t" + onwardPassengerSummary + "\nBase Fare: \t" + (onwardBaseFare + onwardCouponDiscount) + "\nGST: \t" + onwardGst + "\nTotal Amount: \t" + onwardPayable;
                                }
                            } else {
                                if (session.getIsSurcharge().equals("1")) {
                                    onwardAmountSuccessMessage = "\t*Onward Journey*\n\n" + session.getFromCityName() + " To " + session.getToCityName() + "\nJourney Date: \t" + session.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardTrip.getCityTime() + "\nArrival Time: \t" + onwardTrip.getArrivalTime() + "\nTotal Passenger: \t" + onwardTrip.getTotalSeat() + "\nSeat List: \t" + onwardPassengerSummary + "\nBase Fare: \t" + onwardBaseFare + "\nGST: \t" + onwardGst + "\nSurcharge: \t" + onwardTrip.getTotalSurcharge() + "\nTotal Amount: \t" + (onwardPayable + Double.parseDouble(onwardTrip.getTotalSurcharge()));
                                } else {
                                    onwardAmountSuccessMessage = "\t*Onward Journey*\n\n" + session.getFromCityName() + " To " + session.getToCityName() + "\nJourney Date: \t" + session.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardTrip.getCityTime() + "\nArrival Time: \t" + onwardTrip.getArrivalTime() + "\nTotal Passenger: \t" + onwardTrip.getTotalSeat() + "\nSeat List: \t" + onwardPassengerSummary + "\nBase Fare: \t" + (onwardBaseFare) + "\nGST: \t" + onwardGst + "\nTotal Amount: \t" + onwardPayable;
                                }
                            }

                            // The return text also carries the combined discount and the total
                            // payable, because it is shown after the onward text in one
                            // message.
                            if (totalDiscount > 0) {
                                if (session.getIsSurcharge().equals("1")) {
                                    returnAmountSuccessMessage = "\t*Return Journey*\n\n" + session.getToCityName() + " To " + session.getFromCityName() + "\nJourney Date: \t" + session.getReturnJourneyDate() + "\nDeparture Time: \t" + returnTrip.getCityTime() + "\nArrival Time: \t" + returnTrip.getArrivalTime() + "\nTotal Passenger: \t" + returnTrip.getTotalSeat() + "\nSeat List: \t" + returnPassengerSummary + "\nBase Fare: \t" + (returnBaseFare + returnCouponDiscount) + "\nGST: \t" + returnGst + "\nSurcharge: \t" + (returnTrip.getTotalSurcharge()) + "\n\nTotal Discount Amount: \t" + totalDiscount + "\nTotal Amount: \t" + (returnPayable + Double.parseDouble(returnTrip.getTotalSurcharge())) + "\n\nTotal Payable Amount : \t" + (grandTotal + totalSurcharge);
                                } else {
                                    returnAmountSuccessMessage = "\t*Return Journey*\n\n" + session.getToCityName() + " To " + session.getFromCityName() + "\nJourney Date: \t" + session.getReturnJourneyDate() + "\nDeparture Time: \t" + returnTrip.getCityTime() + "\nArrival Time: \t" + returnTrip.getArrivalTime() + "\nTotal Passenger: \t" + returnTrip.getTotalSeat() + "\nSeat List: \t" + returnPassengerSummary + "\nBase Fare: \t" + (returnBaseFare + returnCouponDiscount) + "\nGST: \t" + returnGst + "\nTotal Amount: \t" + returnPayable + "\n\nTotal Discount Amount: \t" + (totalDiscount) + "\n\nTotal Payable Amount : \t" + (grandTotal);
                                }
                            } else {
                                if (session.getIsSurcharge().equals("1")) {
                                    returnAmountSuccessMessage = "\t*Return Journey*\n\n" + session.getToCityName() + " To " + session.getFromCityName() + "\nJourney Date: \t" + session.getReturnJourneyDate() + "\nDeparture Time: \t" + returnTrip.getCityTime() + "\nArrival Time: \t" + returnTrip.getArrivalTime() + "\nTotal Passenger: \t" + returnTrip.getTotalSeat() + "\nSeat List: \t" + returnPassengerSummary + "\nBase Fare: \t" + returnBaseFare + "\nGST: \t" + returnGst + "\nSurcharge: \t" + (returnTrip.getTotalSurcharge()) + "\nTotal Amount: \t" + (returnPayable + Double.parseDouble(returnTrip.getTotalSurcharge())) + "\n\nTotal Payable Amount : \t" + (grandTotal + totalSurcharge);
                                } else {
                                    returnAmountSuccessMessage = "\t*Return Journey*\n\n" + session.getToCityName() + " To " + session.getFromCityName() + "\nJourney Date: \t" + session.getReturnJourneyDate() + "\nDeparture Time: \t" + returnTrip.getCityTime() + "\nArrival Time: \t" + returnTrip.getArrivalTime() + "\nTotal Passenger: \t" + returnTrip.getTotalSeat() + "\nSeat List: \t" + returnPassengerSummary + "\nBase Fare: \t" + returnBaseFare + "\nGST: \t" + returnGst + "\nTotal Amount: \t" + returnPayable + "\n\nTotal Payable Amount : \t" + (grandTotal);
                                }


                            }
                            try {
                                // The message joins the onward and return texts.
                                // setCancelable(false) forces a choice between Pay Now and Cancel.
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentSelectionActivityV3.this);

                                alertDialogBuilder
                                        .setMessage(onwardAmountSuccessMessage + "\n\n" + returnAmountSuccessMessage)
                                        .setCancelable(false)
                                        .setPositiveButton("Pay Now", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                if (!networkChecker.isConnected()) {
                                                    AlertHelper.showAlert(PaymentSelectionActivityV3.this, "Check your network connection !");
                                                    return;
                                                }
                                                // Both block codes are cleared so that codes from a
                                                // previous attempt cannot satisfy the BlockSeatV2
                                                // checks.
                                                onwardBlockId = null;
                                                returnBlockId = null;

                                                try {
                                                    loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);

                                                    loadingDialog.setIndeterminate(true);
                                                    loadingDialog.setMessage(getString(R.string.loading));
                                                    loadingDialog.setCancelable(false);
                                                    loadingDialog.show();

                                                } catch (Exception ex) {
                                                }

                                                // Each leg is blocked only if it has a block
                                                // reference. In a round trip both requests run at
                                                // the same time, each sends the combined grandTotal,
                                                // and each reply comes back as its own BlockSeatV2
                                                // result.
                                                if (onwardTrip.getSeats() != null) {
                                                    new FetchCouponTask().execute(new String[]{

                                                            "BlockSeatV2",
                                                            requestBuilder.blockSeatV2(companyId, onwardTrip.getReferenceNumber(), nameInput.getText().toString(), "0", onwardPassengerSummary, emailInput.getText().toString(),
                                                                    mobileInput.getText().toString(), onwardTrip.getDropId(), grandTotal, onwardTrip.getTotalSeat())

                                                    });
                                                }
                                                if (returnTrip.getSeats() != null) {
                                                    new FetchCouponTask().execute(new String[]{

                                                            "BlockSeatV2",
                                                            requestBuilder.blockSeatV2(companyId, returnTrip.getReferenceNumber(), nameInput.getText().toString(), "0", returnPassengerSummary, emailInput.getText().toString(),
                                                                    mobileInput.getText().toString(), returnTrip.getDropId(), grandTotal, returnTrip.getTotalSeat())

                                                    });
                                                }
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dia, int id) {
                                                dia.cancel();
                                                // Cancelling clears the pending pay request, so a
                                                // later coupon result will not reopen this dialog.
                                                payRequested = 0;
                                            }
                                        });

                                // If creating or showing the dialog fails, the catch prints it and
                                // payRequested stays 1, so the next apply reply can open it again.
                                AlertDialog dialog = alertDialogBuilder.create();
                                // setting dialog animation
                                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                                // show it
                                dialog.show();

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {

                            // One-way confirmation: the same layout with one leg. grandTotal
                            // stands in for the leg total.
                            String onwardAmountSuccessMessage = "";
                            // For a one-way trip the whole discount belongs to the single leg.
                            // The base fare is shown with totalDiscount added back, and the
                            // total is grandTotal plus the surcharge when the flag is "1".
                            if (totalDiscount > 0) {
                                if (session.getIsSurcharge().equals("1")) {
                                    onwardAmountSuccessMessage = "\t*Onward Journey*\n\n" + session.getFromCityName() + " To " + session.getToCityName() + "\nJourney Date: \t" + session.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardTrip.getCityTime() + "\nArrival Time: \t" + onwardTrip.getArrivalTime() + "\nTotal Passenger: \t" + onwardTrip.getTotalSeat() + "\nSeat List: \t" + onwardPassengerSummary + "\nBase Fare: \t" + (onwardBaseFare + totalDiscount) + "\nGST: \t" + onwardGst + "\nSurcharge: \t" + (onwardTrip.getTotalSurcharge()) + "\nTotal Discount Amount: \t" + totalDiscount + "\nTotal Amount: \t" + (grandTotal + Double.parseDouble(onwardTrip.getTotalSurcharge()));
                                } else {
                                    onwardAmountSuccessMessage = "\t*Onward Journey*\n\n" + session.getFromCityName() + " To " + session.getToCityName() + "\nJourney Date: \t" + session.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardTrip.getCityTime() + "\nArrival Time: \t" + onwardTrip.getArrivalTime() + "\nTotal Passenger: \t" + onwardTrip.getTotalSeat() + "\nSeat List: \t" + onwardPassengerSummary + "\nBase Fare: \t" + (onwardBaseFare + totalDiscount) + "\nGST: \t" + onwardGst + "\nTotal Discount Amount: \t" + (totalDiscount) + "\nTotal Amount: \t" + grandTotal;
                                }
                            } else {
                                if (session.getIsSurcharge().equals("1")) {
                                    onwardAmountSuccessMessage = "\t*Onward Journey*\n\n" + session.getFromCityName() + " To " + session.getToCityName() + "\nJourney Date: \t" + session.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardTrip.getCityTime() + "\nArrival Time: \t" + onwardTrip.getArrivalTime() + "\nTotal Passenger: \t" + onwardTrip.getTotalSeat() + "\nSeat List: \t" + onwardPassengerSummary + "\nBase Fare: \t" + onwardBaseFare + "\nGST: \t" + onwardGst + "\nSurcharge: \t" + onwardTrip.getTotalSurcharge() + "\nTotal Amount: \t" + (grandTotal + Double.parseDouble(onwardTrip.getTotalSurcharge()));
                                } else {
                                    onwardAmountSuccessMessage = "\t*Onward Journey*\n\n" + session.getFromCityName() + " To " + session.getToCityName() + "\nJourney Date: \t" + session.getOnwardJourneyDate() + "\nDeparture Time: \t" + onwardTrip.getCityTime() + "\nArrival Time: \t" + onwardTrip.getArrivalTime() + "\nTotal Passenger: \t" + onwardTrip.getTotalSeat() + "\nSeat List: \t" + onwardPassengerSummary + "\nBase Fare: \t" + (onwardBaseFare) + "\nGST: \t" + onwardGst + "\nTotal Amount: \t" + grandTotal;
                                }
                            }

                            try {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentSelectionActivityV3.this);
                                alertDialogBuilder
                                        .setMessage(onwardAmountSuccessMessage)
                                        .setCancelable(false)
                                        .setPositiveButton("Pay Now", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                if (!networkChecker.isConnected()) {
                                                    AlertHelper.showAlert(PaymentSelectionActivityV3.this, getString(R.string.checkyournetConnction));
                                                    return;
                                                }
                                                // Both ids are cleared, so the one-way block check
                                                // waits for this attempt's reply.
                                                onwardBlockId = null;
                                                returnBlockId = null;

                                                try {
                                                    loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);

                                                    loadingDialog.setIndeterminate(true);
                                                    loadingDialog.setMessage("Loading...");
                                                    loadingDialog.setCancelable(false);
                                                    loadingDialog.show();

                                                } catch (Exception ex) {
                                                }

                                                // Only the onward leg is blocked on one-way trips.
                                                // The reply continues straight to the booking insert
                                                // when its code is not "0".
                                                if (onwardTrip.getSeats() != null) {
                                                    new FetchCouponTask().execute(new String[]{
                                                            "BlockSeatV2",
                                                            requestBuilder.blockSeatV2(companyId, onwardTrip.getReferenceNumber(), nameInput.getText().toString(), "0", onwardPassengerSummary, emailInput.getText().toString(),
                                                                    mobileInput.getText().toString(), onwardTrip.getDropId(), grandTotal, onwardTrip.getTotalSeat())
                                                    });
                                                }
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dia, int id) {
                                                dia.cancel();
                                                payRequested = 0;
                                            }
                                        });
                                AlertDialog dialog = alertDialogBuilder.create();
                                // setting dialog animation
                                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                                // show it
                                dialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }

                    }


                } else if (action.equals("BlockSeatV2")) {
                    // parseBlockResponse raises blockReplyCount, so this reply is counted before
                    // any of the checks below run.
                    parseBlockResponse(res, "ITSBlockSeatV2");
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    // A null blockStatus after parsing stops this handler. Nothing further is
                    // sent, and the loading dialog is already closed.
                    if (blockStatus == null) {
                        return;
                    }

                    // Contact values are refreshed from the fields. The session phone takes
                    // precedence over the typed one for bookingContact.
                    cardHolderName = nameInput.getText().toString();
                    contactPhone = mobileInput.getText().toString();
                    if (session.getRegPhone().equals("")) {
                        bookingContact = mobileInput.getText().toString();
                    } else {
                        bookingContact = session.getRegPhone();
                    }
                    emailAddress = emailInput.getText().toString();


                    if (session.getIsReturnTrip() == 2) {

                        // The onward leg failed (code "0") while the return leg has not
                        // answered yet (returnBlockId still null). The user sees the onward
                        // message, and OK clears the task stack and opens
                        // NavigationDrawerActivity.
                        if (onwardBlockStatus != null && onwardBlockStatus.length() > 0
                                && onwardBlockId != null && onwardBlockId.length() > 0
                                && onwardBlockId.equals("0") && returnBlockId == null) {
                            payRequested = 0;

                            if (onwardBlockId.equals("0")) {
                                blockStatus = onwardBlockStatus;
                            }

                            // custom dialog
                            alertDialog = new Dialog(PaymentSelectionActivityV3.this);
                            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertDialog.setContentView(R.layout.exitdialog);
                            alertDialog.setCancelable(false);
                            TextView text = (TextView) alertDialog.findViewById(R.id.txtTitle);
                            // blockMessage holds the latest reply's Message text, which in this
                            // branch is the onward failure.
                            text.setText(blockMessage);

                            Button cancelBtn = (Button) alertDialog.findViewById(R.id.btnNegative);
                            cancelBtn.setVisibility(View.GONE);

                            Button exitBtn = (Button) alertDialog.findViewById(R.id.btnPositive);
                            exitBtn.setText("OK");
                            exitBtn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    alertDialog.cancel();


                                    Intent i = new Intent(PaymentSelectionActivityV3.this, NavigationDrawerActivity.class);
                                    // The task stack is cleared, so the user cannot go back into
                                    // this booking after a failed block.
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                    finish();
                                }
                            });

                            alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                            alertDialog.show();
                            return;
                        }

                        // The handler goes on only when the return leg has a message and a
                        // code and the onward leg did not fail. Otherwise it waits for the
                        // other block reply, or stops after an onward failure.
                        if (returnBlockStatus == null || returnBlockStatus.length() <= 0
                                || returnBlockId == null || returnBlockId.length() <= 0
                                || onwardBlockId.equals("0")) {
                            return;
                        }

                        // The return leg failed while the onward leg did not. The same dialog
                        // is shown, and it leaves this screen.
                        if (returnBlockId.equals("0") && !onwardBlockId.equals("0")) {
                            payRequested = 0;

                            if (returnBlockId.equals("0")) {
                                blockStatus = returnBlockStatus;
                            }


                            // custom dialog
                            alertDialog = new Dialog(PaymentSelectionActivityV3.this);
                            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertDialog.setContentView(R.layout.exitdialog);
                            alertDialog.setCancelable(false);
                            TextView text = (TextView) alertDialog.findViewById(R.id.txtTitle);
                            text.setText(blockMessage);
                            Button cancelBtn = (Button) alertDialog.findViewById(R.id.btnNegative);
                            cancelBtn.setVisibility(View.GONE);

                            Button exitBtn = (Button) alertDialog.findViewById(R.id.btnPositive);
                            exitBtn.setText("OK");
                            exitBtn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    alertDialog.cancel();

                                    Intent i = new Intent(PaymentSelectionActivityV3.this, NavigationDrawerActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                    finish();
                                }
                            });

                            alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                            alertDialog.show();
                            return;
                        }

                        // The round-trip booking is sent only when blockReplyCount is 2. The
                        // confirmation path above sets blockReplyCount to 0 before blocking.
                        if (blockReplyCount != 2) {
                            return;
                        }

                        // Card values are refreshed before the insert. The insert request itself
                        // does not take them.
                        cardNumber = cardNumberInput.getText().toString();
                        cardHolderName = nameInput.getText().toString();
                        // The booking result fields are cleared so that a stale status or
                        // order id cannot pass the bookingStatus == 1 check on the next reply.
                        bookingOrderId = "";
                        bookingReference = "";
                        paymentRedirectUrl = "";
                        bookingStatus = 0;
                        bookingMessage = "";
                        try {
                            loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);

                            loadingDialog.setIndeterminate(true);
                            loadingDialog.setMessage("Sending info...");
                            loadingDialog.setCancelable(false);
                            loadingDialog.show();

                        } catch (Exception ex) {
                        }

                        // The request covers both legs. Pickup, drop and bus-type names have
                        // "&" replaced with "&amp;" before going into the SOAP body.
                        // onwardDateParts and returnDateParts need at least three parts and are sent
                        // in reverse order (a-b-c becomes c-b-a). The seat-class amounts must be
                        // numeric text. The return trip starts from the
                        // destination city (To), not from the origin (From).
                        new FetchCouponTask().execute(new String[]{

                                "Insert_ConfirmPassBooking",

                                requestBuilder.insertConfirmPassBooking(session.getUserType(), couponCodeApplied, couponIdApplied,
                                        emailInput.getText().toString().trim(), mobileInput.getText().toString().trim(), nameInput.getText().toString(),
                                        grandTotal, totalDiscount, mobileInput.getText().toString().trim(), String.valueOf(totalSurcharge), onwardAgeList,
                                        onwardTrip.getOperatorId(), onwardTrip.getRouteTime(), onwardBaseFare, onwardBaseFareList, onwardTrip.getBusType(),
                                        onwardTrip.getBusTypeName(), onwardTrip.getCityTime(), totalDiscount, onwardPassengerDetails,
                                        onwardTrip.getPickupId(), onwardTrip.getPickupName().replaceAll("&", "&amp;"), onwardTrip.getPickupTime(),
                                        session.getFromCityId(), session.getFromCityName(), onwardSeatString, onwardTrip.getArrangementId(),
                                        onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0], onwardTrip.getBusTypeName().replaceAll("&", "&amp;"),
                                        onwardFare, onwardPayable, onwardNameList, onwardTrip.getDropId(), onwardTrip.getDropName().replaceAll("&", "&amp;"),
                                        onwardTrip.getDropTime(), onwardTrip.getReferenceNumber(), onwardRoundUpList, onwardTrip.getFromCityId(), onwardTrip.getRouteId(),
                                        onwardTrip.getToCityId(), onwardTaxWithoutRoundUp, onwardServiceFee, onwardTrip.getArrangementId(), onwardGenderList,
                                        onwardTrip.getSeats(), onwardPassengerSummary, onwardGst, onwardServiceTaxList, onwardServiceTax, onwardServiceTaxRoundUp,
                                        session.getFromCityName() + " To " + session.getToCityName(), onwardTrip.getTotalSurcharge(),
                                        session.getToCityId(), session.getToCityName(), onwardTrip.getTotalSeat(),
                                        Double.parseDouble(onwardTrip.getTotalSeaterAmt()), onwardTrip.getTotalSeaters(),
                                        Double.parseDouble(onwardTrip.getTotalSemiSleeperAmt()), onwardTrip.getTotalSemiSleepers(),
                                        Double.parseDouble(onwardTrip.getTotalSleeperAmt()), onwardTrip.getTotalSleepers(),
                                        String.valueOf(onwardBaseFare), String.valueOf(onwardServiceFee), String.valueOf(onwardGst), String.valueOf(grandTotal),
                                        "0", "1", "123", "1", String.valueOf(grandTotal),
                                        String.valueOf(grandTotal), session.getUserId(), session.getRegPhone(), "0",
                                        "0", "0", "0", String.valueOf(grandTotal), String.valueOf(onwardTrip.getTripCode()), "", "", "0",
                                        returnAgeList, returnTrip.getOperatorId(), returnTrip.getRouteTime(), returnBaseFare, returnBaseFareList,
                                        returnTrip.getBusType(), returnTrip.getBusTypeName(), returnTrip.getCityTime(), totalDiscount, returnPassengerDetails,
                                        returnTrip.getPickupId(), returnTrip.getPickupName().replaceAll("&", "&amp;"), returnTrip.getPickupTime(),
                                        session.getToCityId(), session.getToCityName(), returnSeatString, returnTrip.getArrangementId(),
                                        returnDateParts[2] + "-" + returnDateParts[1] + "-" + returnDateParts[0], returnTrip.getBusTypeName().replaceAll("&", "&amp;"),
                                        returnFare, returnPayable, returnNameList, returnTrip.getDropId(), returnTrip.getDropName().replaceAll("&", "&amp;"),
                                        returnTrip.getDropTime(), returnTrip.getReferenceNumber(), returnRoundUpList, returnTrip.getFromCityId(), returnTrip.getRouteId(),
                                        returnTrip.getToCityId(), returnTaxWithoutRoundUp, returnServiceFee, returnTrip.getArrangementId(), returnGenderList,
                                        returnTrip.getSeats(), returnPassengerSummary, returnGst, returnServiceTaxList, returnServiceTax, returnServiceTaxRoundUp,
                                        session.getToCityName() + " To " + session.getFromCityName(), returnTrip.getTotalSurcharge(),
                                        session.getFromCityId(), session.getFromCityName(), returnTrip.getTotalSeat(),
                                        Double.parseDouble(returnTrip.getTotalSeaterAmt()), returnTrip.getTotalSeaters(),
                                        Double.parseDouble(returnTrip.getTotalSemiSleeperAmt()), returnTrip.getTotalSemiSleepers(),
                                        Double.parseDouble(returnTrip.getTotalSleeperAmt()), returnTrip.getTotalSleepers(),
                                        String.valueOf(returnBaseFare), String.valueOf(returnServiceFee), String.valueOf(returnGst), String.valueOf(grandTotal),
                                        "0", "1", "123", "1", String.valueOf(grandTotal),
                                        String.valueOf(grandTotal), session.getUserId(), session.getRegPhone(), "0", "0", "0", "0",
                                        String.valueOf(grandTotal), String.valueOf(returnTrip.getTripCode()), "", "", "0"

                                )

                        });
                    } else {
                        // For a one-way trip, nothing happens until the block reply has
                        // produced both a message and a code.
                        if (onwardBlockStatus == null || onwardBlockStatus.length() <= 0
                                || onwardBlockId == null || onwardBlockId.length() <= 0) {
                            // Waits while the onward pair has no message or no code. An early
                            // return leaves the spinner dismissed and sends nothing.
                            return;
                        }

                        // Code "0" means the block failed. The message is shown, and OK leaves
                        // for NavigationDrawerActivity with a cleared task stack.
                        if (onwardBlockId.equals("0")) {
                            // payRequested resets, so no later coupon reply reopens the
                            // confirmation for this attempt.
                            payRequested = 0;
                            blockStatus = onwardBlockStatus;

                            alertDialog = new Dialog(PaymentSelectionActivityV3.this);
                            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertDialog.setContentView(R.layout.exitdialog);
                            alertDialog.setCancelable(false);
                            TextView text = (TextView) alertDialog.findViewById(R.id.txtTitle);
                            text.setText(blockMessage);

                            Button cancelBtn = (Button) alertDialog.findViewById(R.id.btnNegative);
                            cancelBtn.setVisibility(View.GONE);

                            Button exitBtn = (Button) alertDialog.findViewById(R.id.btnPositive);
                            exitBtn.setText("OK");
                            exitBtn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    alertDialog.cancel();

                                    Intent i = new Intent(PaymentSelectionActivityV3.this, NavigationDrawerActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                    finish();

                                }
                            });

                            try {
                                if (alertDialog != null && alertDialog.isShowing()) {
                                    alertDialog.dismiss();
                                }
                            } catch (Exception ex) {
                            }

                            alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                            alertDialog.show();
                            return;
                        }

                        // The result fields are cleared so the insert reply is judged on its own
                        // status and order id.
                        cardNumber = cardNumberInput.getText().toString();
                        cardHolderName = nameInput.getText().toString();
                        bookingOrderId = "";
                        bookingReference = "";
                        paymentRedirectUrl = "";
                        bookingStatus = 0;
                        bookingMessage = "";
                        try {
                            loadingDialog = new ProgressDialog(PaymentSelectionActivityV3.this);

                            loadingDialog.setIndeterminate(true);
                            loadingDialog.setMessage("Sending info...");
                            loadingDialog.setCancelable(false);
                            loadingDialog.show();
                        } catch (Exception ex) {
                        }

                        // This is the one-way booking request, with the same escaping, date
                        // reversal and numeric-charge rules as the round-trip request.
                        new FetchCouponTask().execute(new String[]{

                                "Insert_ConfirmPassBooking",

                                requestBuilder.insertConfirmPassBooking(session.getUserType(), couponCodeApplied, couponIdApplied,
                                        emailInput.getText().toString().trim(), mobileInput.getText().toString().trim(), nameInput.getText().toString(),
                                        grandTotal, totalDiscount, mobileInput.getText().toString().trim(), String.valueOf(totalSurcharge), onwardAgeList,
                                        onwardTrip.getOperatorId(), onwardTrip.getRouteTime(), onwardBaseFare, onwardBaseFareList, onwardTrip.getBusType(),
                                        onwardTrip.getBusTypeName(), onwardTrip.getCityTime(), totalDiscount, onwardPassengerDetails,
                                        onwardTrip.getPickupId(), onwardTrip.getPickupName().replaceAll("&", "&amp;"), onwardTrip.getPickupTime(),
                                        session.getFromCityId(), session.getFromCityName(), onwardSeatString, onwardTrip.getArrangementId(),
                                        onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0], onwardTrip.getBusTypeName().replaceAll("&", "&amp;"),
                                        onwardFare, onwardPayable, onwardNameList, onwardTrip.getDropId(), onwardTrip.getDropName().replaceAll("&", "&amp;"),
                                        onwardTrip.getDropTime(), onwardTrip.getReferenceNumber(), onwardRoundUpList, onwardTrip.getFromCityId(), onwardTrip.getRouteId(),
                                        onwardTrip.getToCityId(), onwardTaxWithoutRoundUp, onwardServiceFee, onwardTrip.getArrangementId(), onwardGenderList,
                                        onwardTrip.getSeats(), onwardPassengerSummary, onwardGst, onwardServiceTaxList, onwardServiceTax, onwardServiceTaxRoundUp,
                                        session.getFromCityName() + " To " + session.getToCityName(), onwardTrip.getTotalSurcharge(),
                                        session.getToCityId(), session.getToCityName(), onwardTrip.getTotalSeat(),
                                        Double.parseDouble(onwardTrip.getTotalSeaterAmt()), onwardTrip.getTotalSeaters(),
                                        Double.parseDouble(onwardTrip.getTotalSemiSleeperAmt()), onwardTrip.getTotalSemiSleepers(),
                                        Double.parseDouble(onwardTrip.getTotalSleeperAmt()), onwardTrip.getTotalSleepers(),
                                        String.valueOf(onwardBaseFare), String.valueOf(onwardServiceFee), String.valueOf(onwardGst), String.valueOf(grandTotal),
                                        "0", "1", "123", "1", String.valueOf(grandTotal),
                                        String.valueOf(grandTotal), session.getUserId(), session.getRegPhone(), "0",
                                        "0", "0", "0", String.valueOf(grandTotal), String.valueOf(onwardTrip.getTripCode()), "", "", "0"
                                )
                        });
                    }

                } else if (action.equals("Insert_Order")) {

                    // Parses the order reply into orderId, redirectUrl, alertMessage and
                    // loginPassword before any check.
                    parseOrderResponse(res, "Insert_Order");

                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception ex) {
                    }

                    // An order counts as created only when the id is non-null, non-empty and
                    // not "0". A redirect URL is also required before moving to payment, and
                    // otherwise alertMessage is shown.
                    if (orderId != null && !orderId.equals("0") && orderId.length() > 0) {
                        if (redirectUrl != null && redirectUrl.length() > 0) {
                            try {

                                // When the user is not logged in, a MyBookingLogin request is
                                // started with the typed email and loginPassword. The payment
                                // screen opens without waiting for its reply.
                                if (!session.isLogin()) {
                                    new FetchCouponTask().execute(new String[]{

                                            "MyBookingLogin",

                                            requestBuilder.myBookingLogin(companyId, emailInput.getText().toString().trim(), loginPassword)
                                    });

                                }

                                // "|41" is appended to the order id before md5Hex(String),
                                // and the result goes out as ORDER_ID. The unmodified id goes
                                // out separately as EcommerceOrderId.
                                String orderIdWithSuffix = orderId + "|41";

                                // For order "1001", "1001|41" is hashed to a 32-character
                                // lowercase hex string, sent as ORDER_ID.
                                String encryptedOrderID = md5Hex(orderIdWithSuffix);

                                // Saves the typed name, mobile and email as the stored passenger,
                                // with false as the first argument, before leaving for payment.
                                session.setRegpassenger(false, nameInput.getText().toString(), mobileInput.getText().toString(), emailInput.getText().toString());

                                Intent i = new Intent(getApplicationContext(), PayCCAvenueActivity.class);

                                i.putExtra("RedirectURL", redirectUrl);
                                i.putExtra("ORDER_ID", encryptedOrderID);
                                i.putExtra("EcommerceOrderId", orderId);
                                // IsReturnTrip carries the raw trip type. The per-leg amounts
                                // below are the leg totals without surcharge.
                                i.putExtra("IsReturnTrip", session.getIsReturnTrip());

                                if (session.getIsReturnTrip() == 2) {
                                    i.putExtra("OnwardTotalPayableAmount", String.valueOf(onwardPayable));
                                    i.putExtra("OnwardTotalSeat", onwardTrip.getTotalSeat());
                                    i.putExtra("OnwardProduct", onwardTrip.getFromCityName() + " To " + onwardTrip.getToCityName());
                                    i.putExtra("OnwardCategory", String.valueOf(onwardTrip.getBusType()));
                                    i.putExtra("OnwardProductSKU", (String.valueOf(onwardTrip.getFromCityId()) + " - " + String.valueOf(onwardTrip.getToCityId())));
                                    i.putExtra("ReturnTotalPayableAmount", String.valueOf(returnPayable));
                                    i.putExtra("ReturnTotalSeat", returnTrip.getTotalSeat());
                                    i.putExtra("ReturnProduct", returnTrip.getFromCityName() + " To " + returnTrip.getToCityName());
                                    i.putExtra("ReturnCategory", String.valueOf(returnTrip.getBusType()));
                                    i.putExtra("ReturnProductSKU", (String.valueOf(returnTrip.getFromCityId()) + " - " + String.valueOf(returnTrip.getToCityId())));
                                } else {
                                    i.putExtra("OnwardTotalPayableAmount", String.valueOf(onwardPayable));
                                    i.putExtra("OnwardTotalSeat", onwardTrip.getTotalSeat());
                                    i.putExtra("OnwardProduct", onwardTrip.getFromCityName() + " To " + onwardTrip.getToCityName());
                                    i.putExtra("OnwardCategory", String.valueOf(onwardTrip.getBusType()));
                                    i.putExtra("OnwardProductSKU", (String.valueOf(onwardTrip.getFromCityId()) + " - " + String.valueOf(onwardTrip.getToCityId())));
                                }
                                // Any exception while building or starting the payment intent
                                // is swallowed, and the user stays on this screen.
                                startActivity(i);
                                ActivityNavigator.animateForward(PaymentSelectionActivityV3.this);
                            } catch (Exception ex) {
                            }
                        } else {
                            // Without a payment URL, payRequested resets and alertMessage is
                            // shown. alertMessage may be an empty string when the reply had none.
                            payRequested = 0;
                            AlertDialog.Builder builder = new AlertDialog.Builder(PaymentSelectionActivityV3.this);
                            builder.setMessage(alertMessage).setTitle(getString(R.string.alert)).setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            // setting dialog animation
                            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                            // show it
                            dialog.show();
                        }

                    } else {
                        // No usable order id: the same reset and alert as a missing URL.
                        payRequested = 0;

                        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentSelectionActivityV3.this);
                        builder.setMessage(alertMessage).setTitle(getString(R.string.alert)).setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                    }
                                });
                        AlertDialog dialog = builder.create();
                        // setting dialog animation
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                        // show it
                        dialog.show();
                    }


                } else if (action.equals("GetCardCustomerResendOTP")) {
                    // dismiss is called without a null check. The try block absorbs the
                    // failure when no loading dialog was created.
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception ex) {
                    }
                    // The countdown restarts after every resend reply, whatever its message says.
                    parseResendOtp(res, "ResendOTP");
                    Toast.makeText(PaymentSelectionActivityV3.this, "" + resendMessage, Toast.LENGTH_LONG).show();
                    startOtpTimer();

                } else if (action.equals("B2C_CheckValidConfirmPass")) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception ex) {
                    }
                    // Parsed after the spinner closes. Every reply either flags the card field or
                    // starts the OTP step.
                    parseCardResponse(res, "CheckValidConfirmPass");

                    // Status 0 puts an error on the card field, using the server message when
                    // there is one. Any other status moves focus to the OTP field, disables
                    // the resend button and starts the OTP timer.
                    if (cardValidState == 0) {
                        try {
                            cardNumberInput.requestFocus();
                            if (cardStatusMessage != null && cardStatusMessage.length() > 0) {
                                cardNumberInput.setError(cardStatusMessage);
                            } else {
                                cardNumberInput.setError(getString(R.string.invalidcardno));
                            }
                        } catch (Exception e) {
                        }

                    } else {
                        // A valid card switches the button to resend mode and locks it until the
                        // countdown ends.
                        otpInput.requestFocus();
                        generateOtpButton.setText(getString(R.string.resend_otp));
                        generateOtpButton.setEnabled(false);
                        startOtpTimer();
                    }
                } else if (action.equals("B2C_ConfirmPassBookingV2")) {

                    try {
                        loadingDialog.dismiss();
                    } catch (Exception ex) {
                    }
                    // Parsed under the ConfirmPassBooking tag. The insert reply uses the same
                    // parser under a different tag.
                    parseConfirmPassBooking(res, "ConfirmPassBooking");

                    // Payment starts only with status 1 and a non-empty order id. The order id
                    // gets the same "|41" handling as above. This screen finishes only after
                    // startActivity succeeds, and the return keeps it open if starting fails.
                    if (bookingStatus == 1 && bookingOrderId != null && bookingOrderId.length() > 0) {

                        String orderIdWithSuffix = bookingOrderId + "|41";

                        String encryptedOrderID = md5Hex(orderIdWithSuffix);


                        try {
                            Intent intent = new Intent(PaymentSelectionActivityV3.this, PayCCAvenueActivity.class);
                            intent.putExtra("ORDER_ID", encryptedOrderID);
                            intent.putExtra("RedirectURL", paymentRedirectUrl);

                            startActivity(intent);
                        } catch (Exception ex) {
                            return;
                        }

                        try {
                            finish();
                        } catch (Exception ex) {
                        }

                    } else {
                        // A failed card booking shows a Toast and leaves the card section open for
                        // another try.
                        if (bookingMessage != null && bookingMessage.length() > 0) {
                            Toast.makeText(PaymentSelectionActivityV3.this, bookingMessage, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(PaymentSelectionActivityV3.this, "Try Again !", Toast.LENGTH_LONG).show();
                        }
                    }


                } else if (action.equals("Insert_ConfirmPassBooking")) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception ex) {
                    }

                    // The response is parsed like ConfirmPassBooking but under the
                    // "Insert_Order_Card" tag.
                    parseConfirmPassBooking(res, "Insert_Order_Card");

                    // Same success rule as the card booking. On success this screen finishes only
                    // after the payment activity starts.
                    if (bookingStatus == 1 && bookingOrderId != null && bookingOrderId.length() > 0) {

                        String orderIdWithSuffix = bookingOrderId + "|41";

                        String encryptedOrderID = md5Hex(orderIdWithSuffix);


                        try {
                            Intent intent = new Intent(PaymentSelectionActivityV3.this, PayCCAvenueActivity.class);
                            intent.putExtra("ORDER_ID", encryptedOrderID);
                            intent.putExtra("RedirectURL", paymentRedirectUrl);

                            startActivity(intent);
                        } catch (Exception ex) {
                            return;
                        }

                        try {
                            finish();
                        } catch (Exception ex) {
                        }

                    } else {
                        // A failed booking shows the server message in a dialog, or "Try Again
                        // !" when the server gave none.
                        AlertDialog.Builder builder = null;
                        if (bookingMessage != null && bookingMessage.length() > 0) {
                            builder = new AlertDialog.Builder(PaymentSelectionActivityV3.this);
                            builder.setTitle("Booking");
                            builder.setMessage(bookingMessage);
                            builder.setCancelable(false);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                }
                            });
                        } else {
                            builder = new AlertDialog.Builder(PaymentSelectionActivityV3.this);
                            builder.setTitle("Booking");
                            builder.setMessage("Try Again !");
                            builder.setCancelable(false);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                }
                            });
                        }

                        // getWindow is used without a null check before show, unlike the other
                        // dialogs, which sit inside try blocks.
                        AlertDialog dialog = builder.create();
                        // setting dialog animation
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                        // show it
                        dialog.show();
                    }


                } else if (action.equals("MyBookingLogin")) {
                    // The login fields are filled from LoginDetails nodes before the status is
                    // read.
                    parseCustomerDetails(res, "LoginDetails");
                    parseStatus(res, "StatusMessage");
                    // Login details are saved to the session only when the status is "1" and
                    // the user id is positive. Other replies change nothing.
                    if (loginStatus.equals("1") && loginUserId > 0) {
                        session.setRegistration(true, loginUserName, loginMobile, loginEmail);
                        session.setUserId(loginUserId);
                        session.setUserPassword(loginPassword);
                        session.setLogin(true);
                    }

                } else if (action.equals("ITSWalletDetails")) {
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception ex) {
                    }
                    // The wallet reply updates both the session balance and the wallet line
                    // through parseWalletStatement.
                    parseWalletStatement(res, "ITSWalletTranscationDetail");
                }


            }

        }

        @Override
        protected String doInBackground(String... params) {
            // The action is stored on the background thread before the call. onPostExecute runs
            // only after doInBackground returns, so handleResult always sees it set.
            this.action = params[0];
            // params[1] is the SOAP body built on the main thread when the task was started. The
            // call's result goes to handleResult, which treats an empty string as a failed call.
            return PaymentSelectionActivityV3.this.serviceClient.callService(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String res) {
            // AsyncTask runs onPostExecute on the main thread, which is why handleResult can
            // update views and open dialogs directly.
            handleResult(res);
        }
    }
}
