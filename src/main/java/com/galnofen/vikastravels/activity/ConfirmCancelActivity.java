/*
 * Shows a booked ticket's cancellation details taken from the launching intent and cancels it
 * through a SOAP web service, for a single trip or for a round trip with onward and return legs.
 * onCreate reads the extras, fills the views and wires the buttons, and each service call goes
 * through WebServiceTask, whose action name picks the branch of handleResponse that parses the XML
 * reply and updates the screen. A full cancellation sends ConfirmCancellation after a yes/no
 * dialog. A partial cancellation first sends PartialCancellationDetails for the ticked seats,
 * then, when confirmPending was set by the confirm button, asks again and sends
 * PartialConfirmCancellation built from the arrays that reply filled. The parse methods write
 * shared fields that later branches and the back handlers read, so the order of parsing inside
 * handleResponse matters.
 */
package com.galnofen.vikastravels.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.AlertHelper;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Screen state lives in instance fields: the onward leg uses the plain-named fields and the return
 * leg the return-prefixed ones, and both onCreate's listeners and WebServiceTask's handler read
 * and write them on the UI thread.
 */
public class ConfirmCancelActivity extends AppCompatActivity {
    TextView paxFixView;
    TextView returnPnrView, returnPaxFixView, returnSubRouteView, returnJourneyDateView, returnSeatNamesView, returnTotalFareView, returnRefundAmountView;
    TextView returnPnrFixView, returnSubRouteFixView, returnJourneyDateFixView, returnSeatNamesFixView, returnTotalFareFixView, returnRefundAmountFixView;
    TextView returnPaxView;
    TextView tvRefundAmountTotal, tvRefundAmountTotalFix;
    TextView returnTripButton, btnOnwardTrip;
    Bundle extras;
    /**
     * Onward refund from the RefundAmount extra; the full-cancel display, the totals and the
     * cancel request use it, while a partial cancel shows the amounts from the details reply
     * instead.
     */
    double refundAmount;
    double refundCharges;
    String seatNames, journeyDate, subRoute, extraInfo;
    CheckBox chkPayAcceptTerms_Confirm;
    TextView txtPayAcceptTerms_Confirm;
    WebView policyWebView;
    LinearLayout bTextconfirm;
    String dialogTitle, refundAmountText, returnRefundAmountText;
    /**
     * From the NojourneyType extra: 1 reads the single-trip extras and 2 the round-trip ones
     * including the r_-prefixed return leg; any other value, including the 0 that getInt gives
     * when the extra is missing, reads neither block.
     */
    int journeyType, returnSourceCityId, returnDestCityId;
    double returnOrderAmount;
    double returnRefundAmount;
    String returnJourneyDate, returnSubRoute, returnSeatNames, returnRefundPer, returnOrderId, cancelSeatsKey;
    CheckBox chkReturnTrip, chkOnwardTrip, chkPartialCancel;
    String cancelPnr, cancelOrderId, cancelOrderDetailId;
    String tokenString, email, pnrNumber, seatString, returnSeatString, onwardSeatString, refundStatus;
    /**
     * Status of the last PartialConfirmCancellation reply: 0 or below stops with a toast, 1 is
     * treated as success, and higher values still show the result dialog and then a not-cancelled
     * toast.
     */
    int partialConfirmStatus, destCityId, sourceCityId;
    String newPnr, newReturnPnr;
    Button btnconfirmCancel, btnPolicy, btnPolicyClose;
    ProgressDialog progressDialog;
    String pnrNo, versionName, versionCode;
    private double orderAmount;
    private String orderDetailId;
    private String pnrAmount;
    private String pnrAmountOnward;
    private String pnrAmountReturn;
    private String refundPer;
    private TextView paxView;
    private String custName;
    private String custMobile;
    private String orderId;
    private String cancelKeyOnward;
    private String cancelKeyReturn;
    private int userId;
    private SessionManager sessionManager;
    private String lastStatusMessage;
    private String newPnrMessage;
    private String newReturnMessage;
    private String policyStatus;
    private LinearLayout llcheckcancleseat, llHorizontalul, llseat, llcheckcancleseat_r, llHorizontalul_r;
    String refundAmountStr;
    /**
     * Rebuilt by onwardSeatbox and returnSeatbox each time partial cancel is ticked; the seat
     * loops in the load and confirm buttons read them only while partial cancel is ticked, which
     * is when these arrays have been built.
     */
    CheckBox[] chkSeatOnwards, chkSeatReturn;
    /**
     * Comma-split activity preferences from the session store; onCreate reads index 12 of it to
     * switch the partial-cancel option.
     */
    String[] configValues;
    SessionManager sessionStore;
    Button loadDetails;
    String[] arrayOnwardString, arrayReturnString;
    /**
     * Filled by parseSeatDetails with one slot per CancellationDetails element in reply order, so
     * slot 0 is the first leg answered and slot 1 the second; the partial confirm request reads
     * them by index.
     */
    String[] seatListArr, refundAmounts, mOrderIdArr, refundPers;
    /**
     * Customer IDs per reply element; a slot stays 0 when its CustID tag is missing or not a
     * number, since the array is freshly allocated for each reply.
     */
    int[] custIds;
    String[] pnrArr, orderIdArr, orderDetailIdArr;
    String ticketPrint;
    TextView tvMessage_Cancel;
    private Dialog dialog;
    private int partialStatus;
    private String partialStatusMsg;
    private TableRow totalRow;
    private View divider;
    private String dialogMessage;
    private SimpleDateFormat isoDateFormat;
    private SimpleDateFormat displayDateFormat;
    private int totalPax;
    private int int_ReturnPax;
    TextView pnrView, subRouteView, journeyDateView, seatNamesView, totalFareView, refundAmountView, messageView, strMsgView;
    TextView pnrFixView, subRouteFixView, journeyDateFixView, seatNamesFixView, totalFareFixView, refundAmountFixView;
    /**
     * Builds the SOAP request bodies that are passed to WebServiceTask as its second parameter.
     */
    SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    /**
     * Sends requests through callService and turns replies into DOM documents through parseXml,
     * which each parse method uses before searching by tag name.
     */
    WebServiceClient serviceClient = new WebServiceClient();
    String blankA = "";
    String blankB = "";
    String statusMessage = "";
    String blankC = "";
    /**
     * Formats money with at most two decimals and no trailing zeros, so 150.0 shows as 150 and
     * 150.5 as 150.5.
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.##");
    /**
     * Set from the Status tag of the ConfirmCancellation reply; once it is 1, both back handlers
     * go to NavigationDrawerActivity with a cleared task instead of their usual target.
     */
    int status = 0;
    /**
     * From the FromActivity extra; the back handlers compare it with CancellationActivity and
     * CancellationActivityAuto to choose where to go.
     */
    String fromActivity = "";
    String returnOrderDetailId = "";
    String returnPnrNo = "";
    private String policyText = "";
    /**
     * Set only after a policy reply whose Status is 1, so later taps on the policy button show the
     * stored policyText without a new call.
     */
    private boolean policyLoaded = false;
    /**
     * Comma-joined labels of the ticked onward seats, rebuilt by the load and confirm buttons; the
     * details handler and parseConfirmCancellation use whether it and returnSeatsSelected are
     * empty to tell which legs were requested.
     */
    String onwardSeatsSelected = "";
    String returnSeatsSelected = "";
    int flagOnward = 0;
    int flagReturn = 0;
    /**
     * Set to 1 by the confirm button's partial path so that the next details reply goes on to the
     * confirmation dialog; the load button leaves it unchanged, and the dialog's negative button
     * and an empty reply put it back to 0.
     */
    private int confirmPending = 0;
    private String refundStatusMsg = "";
    private String statusMsg = "";
    String tag = "ConfirmCancelActivity";

    /**
     * Hashes the string's bytes in the platform default charset with MD5 and returns 32 lowercase
     * hex characters, two per digest byte, or null when MD5 isn't available. Each byte is padded
     * to two digits, so byte 0x0A becomes 0a rather than a; without the padding, hashes would vary
     * in length and different digests could join into the same text.
     */
    public String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] digest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255, so a negative byte such
                // as -1 gives ff instead of the sign-extended ffffffff.
                String hex = Integer.toHexString(0xFF & digest[i]);
                while (hex.length() < 2) hex = "0" + hex;
                hexString.append(hex);
            }
            return String.valueOf(hexString);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads StatusMessage, Status and RefundStatus from each element with the given tag name;
     * later elements overwrite earlier ones, and since each read swallows its own exception, a
     * missing child or a Status text such as abc leaves that field at its previous value.
     */
    public void parseRefundStatus(String xml, String node) {
        NodeList nl = serviceClient.parseXml(xml).getElementsByTagName(node);
        if (nl.getLength() > 0) {
            // The loop runs to getLength inclusive; item returns null for the index past the end,
            // and the null check below skips it, so the last real element is still read.
            for (int i = 0; i <= nl.getLength(); i++) {
                Element element = (Element) nl.item(i);
                if (element != null) {
                    try {statusMessage = element.getElementsByTagName("StatusMessage").item(0).getTextContent();} catch (Exception ex) {}
                    try {status = Integer.parseInt(element.getElementsByTagName("Status").item(0).getTextContent());} catch (Exception ex) {}
                    try {refundStatus = element.getElementsByTagName("RefundStatus").item(0).getTextContent();} catch (Exception ex) {}
                }
            }
        }
    }

    /**
     * Fills refundStatusMsg and statusMsg, which the ConfirmCancellation branch shows together
     * when status is 1; the fields aren't cleared first, so an absent tag keeps the earlier text,
     * which starts empty.
     */
    public void parseCancellationDetails(String xml, String node) {
        NodeList nl = serviceClient.parseXml(xml).getElementsByTagName(node);
        if (nl.getLength() > 0) {
            for (int i = 0; i <= nl.getLength(); i++) {
                Element element = (Element) nl.item(i);
                if (element != null) {
                    try {refundStatusMsg = element.getElementsByTagName("RefundStatusMsg").item(0).getTextContent();} catch (Exception ex) {}
                    try {statusMsg = element.getElementsByTagName("StatusMsg").item(0).getTextContent();} catch (Exception ex) {}
                }
            }
        }
    }

    // Adds one checkbox per onward seat for partial cancellation
    public void onwardSeatbox(int cellsCount) {
        // One box per label in arrayOnwardString, whose length is the cellsCount passed in, so
        // iCount always indexes a real label. Replacing the array drops the references to earlier
        // boxes; their views stay in llHorizontalul until the partial-cancel toggle clears it.
        chkSeatOnwards = new CheckBox[cellsCount];
        for (int iCount = 0; iCount < cellsCount; iCount++) {
            chkSeatOnwards[iCount] = new CheckBox(this);
            LinearLayout col = new LinearLayout(this);
            LinearLayout.LayoutParams paramsrow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            col.setLayoutParams(paramsrow);
            // paramsrow gets height 1 after it is applied to the first col, which is then
            // discarded. separator uses it as a one-pixel spacer.
            paramsrow.height = 1;
            col = new LinearLayout(this);
            col.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            col.setPadding(2, 2, 2, 2);
            View separator = new View(this);
            separator.setLayoutParams(paramsrow);

            chkSeatOnwards[iCount].setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            chkSeatOnwards[iCount].setTextSize(16.0f);
            chkSeatOnwards[iCount].setTypeface(Typeface.DEFAULT_BOLD);
            chkSeatOnwards[iCount].setGravity(Gravity.LEFT);
            chkSeatOnwards[iCount].setText(arrayOnwardString[iCount]);
            chkSeatOnwards[iCount].setTextColor(Color.BLACK);
            // A final copy of the loop counter, so each listener refers to its own box rather than
            // to the last value of iCount.
            final int seatIndex;
            seatIndex = iCount;
            // Ticking a box sets it checked again when there is more than one seat, and unticking
            // resets its text colour to black; the listener doesn't touch the selection strings,
            // which are built only when the load or confirm button is pressed.
            chkSeatOnwards[iCount].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (chkSeatOnwards[seatIndex].isChecked()) {
                        if (chkSeatOnwards.length > 1) {
                            chkSeatOnwards[seatIndex].setChecked(true);
                        }
                    } else if (!chkSeatOnwards[seatIndex].isChecked()) {
                        chkSeatOnwards[seatIndex].setTextColor(Color.BLACK);
                    }
                }
            });
            // Each checkbox sits in its own padded column inside llHorizontalul, while its
            // one-pixel separator goes to llcheckcancleseat, the container whose visibility the
            // partial-cancel toggle switches.
            col.addView(chkSeatOnwards[iCount]);
            llHorizontalul.addView(col);
            llcheckcancleseat.addView(separator);
        }
    }

    /**
     * Keeps the CancellationPolicy text as HTML for the WebView; the handler calls it with the tag
     * GetCancellationPolicy, and when several such elements exist the last one's text wins.
     */
    public void parseCancellationPolicy(String xml, String node) {
        NodeList nl = serviceClient.parseXml(xml).getElementsByTagName(node);
        if (nl.getLength() > 0) {
            for (int i = 0; i <= nl.getLength(); i++) {
                Element element = (Element) nl.item(i);
                if (element != null) {
                    try {policyText = element.getElementsByTagName("CancellationPolicy").item(0).getTextContent();} catch (Exception ex) {}
                }
            }
        }
    }

    // Adds one checkbox per return seat for partial cancellation
    public void returnSeatbox(int cellsCount) {
        // Same layout as onwardSeatbox, built from arrayReturnString and added to the _r
        // containers; only round trips call it, after arrayReturnString has been split from the
        // ITS_SeatString1 extra.
        chkSeatReturn = new CheckBox[cellsCount];
        for (int iCount = 0; iCount < cellsCount; iCount++) {
            chkSeatReturn[iCount] = new CheckBox(this);
            LinearLayout col = new LinearLayout(this);
            LinearLayout.LayoutParams paramsrow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            col.setLayoutParams(paramsrow);
            // As in onwardSeatbox, the height of 1 is set after the discarded column takes these
            // params and so only shapes the separator.
            paramsrow.height = 1;
            col = new LinearLayout(this);
            col.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            col.setPadding(2, 2, 2, 2);
            View separator = new View(this);
            separator.setLayoutParams(paramsrow);

            chkSeatReturn[iCount].setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            chkSeatReturn[iCount].setTextSize(16.0f);
            chkSeatReturn[iCount].setTypeface(Typeface.DEFAULT_BOLD);
            chkSeatReturn[iCount].setGravity(Gravity.LEFT);
            chkSeatReturn[iCount].setText(arrayReturnString[iCount]);
            chkSeatReturn[iCount].setTextColor(Color.BLACK);
            final int seatIndex;
            seatIndex = iCount;
            // Same rule as for onward boxes: ticking re-sets the checked state when there are
            // several seats, unticking turns the text black.
            chkSeatReturn[iCount].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (chkSeatReturn[seatIndex].isChecked()) {
                        if (chkSeatReturn.length > 1) {
                            chkSeatReturn[seatIndex].setChecked(true);
                        }
                    } else if (!chkSeatReturn[seatIndex].isChecked()) {
                        chkSeatReturn[seatIndex].setTextColor(Color.BLACK);
                    }
                }
            });
            col.addView(chkSeatReturn[iCount]);
            llHorizontalul_r.addView(col);
            llcheckcancleseat_r.addView(separator);
        }
    }

    /**
     * Sets partialStatus and partialStatusMsg from a details reply; the handler treats 0 or below
     * as a refusal and shows partialStatusMsg. Neither field is reset first, so a reply without
     * Status keeps the earlier status.
     */
    public void parsePartialStatus(String xml, String node) {
        NodeList nl = serviceClient.parseXml(xml).getElementsByTagName(node);
        if (nl.getLength() > 0) {
            for (int i = 0; i <= nl.getLength(); i++) {
                Element element = (Element) nl.item(i);
                if (element != null) {
                    try {partialStatus = Integer.parseInt(element.getElementsByTagName("Status").item(0).getTextContent());} catch (Exception ex) {}
                    try {partialStatusMsg = element.getElementsByTagName("StatusMessage").item(0).getTextContent();} catch (Exception ex) {}
                }
            }
        }
    }

    /**
     * Allocates every array at the reply's element count before reading, so two
     * CancellationDetails elements give arrays of length 2, and a missing tag leaves that slot
     * null or 0. Slot i holds element i; the both-legs paths read slot 1, so they rely on the
     * reply carrying two elements.
     */
    public void parseSeatDetails(String xml, String node) {
        NodeList nl = serviceClient.parseXml(xml).getElementsByTagName(node);
        seatListArr = new String[nl.getLength()];
        pnrArr = new String[nl.getLength()];
        mOrderIdArr = new String[nl.getLength()];
        orderIdArr = new String[nl.getLength()];
        orderDetailIdArr = new String[nl.getLength()];
        custIds = new int[nl.getLength()];
        refundAmounts = new String[nl.getLength()];
        refundPers = new String[nl.getLength()];
        if (nl.getLength() > 0) {
            // With the loop going to getLength inclusive, the extra index gives a null element and
            // is skipped, so no array is written past its end.
            for (int i = 0; i <= nl.getLength(); i++) {
                Element element = (Element) nl.item(i);
                if (element != null) {
                    try {seatListArr[i] = element.getElementsByTagName("Cancel_SeatList").item(0).getTextContent();} catch (Exception ex) {}
                    try {pnrArr[i] = element.getElementsByTagName("PNRNo").item(0).getTextContent();} catch (Exception ex) {}
                    try {mOrderIdArr[i] = element.getElementsByTagName("M_OrderID").item(0).getTextContent();} catch (Exception ex) {}
                    try {orderIdArr[i] = element.getElementsByTagName("OrderID").item(0).getTextContent();} catch (Exception ex) {}
                    try {orderDetailIdArr[i] = element.getElementsByTagName("OrderDetailID").item(0).getTextContent();} catch (Exception ex) {}
                    try {custIds[i] = Integer.parseInt(element.getElementsByTagName("CustID").item(0).getTextContent());} catch (Exception ex) {}
                    try {refundAmounts[i] = element.getElementsByTagName("RefundAmount").item(0).getTextContent();} catch (Exception ex) {}
                    try {refundPers[i] = element.getElementsByTagName("RefundPer").item(0).getTextContent();} catch (Exception ex) {}
                }
            }
        }
    }

    /**
     * Reads Status and StatusMessage of a partial confirm reply; lastStatusMessage becomes the
     * toast text when the status is 0 or below.
     */
    public void parsePartialConfirmStatus(String xml, String node) {
        NodeList nl = serviceClient.parseXml(xml).getElementsByTagName(node);
        if (nl.getLength() > 0) {
            for (int i = 0; i <= nl.getLength(); i++) {
                Element element = (Element) nl.item(i);
                if (element != null) {
                    try {partialConfirmStatus = Integer.parseInt(element.getElementsByTagName("Status").item(0).getTextContent());} catch (Exception ex) {}
                    try {lastStatusMessage = element.getElementsByTagName("StatusMessage").item(0).getTextContent();} catch (Exception ex) {}
                }
            }
        }
    }

    // Builds the result message shown after a partial cancellation
    public void parseConfirmCancellation(String xml, String node) {
        NodeList nl = serviceClient.parseXml(xml).getElementsByTagName(node);
        // Cleared before parsing so the first element that yields a NewPNRNO fills the onward
        // slot; once newPnr is non-empty, the next element fills the return slot.
        newPnr = "";
        newReturnPnr = "";
        dialogMessage = "";
        if (nl.getLength() > 0) {
            for (int i = 0; i <= nl.getLength(); i++) {
                Element element = (Element) nl.item(i);
                if (element != null) {
                    try {partialConfirmStatus = Integer.parseInt(element.getElementsByTagName("Status").item(0).getTextContent());} catch (Exception ex) {}
                    // An element whose NewPNRNO is missing or empty leaves newPnr empty, so the
                    // following element also lands in the onward slot and overwrites its amount
                    // and message.
                    if (newPnr.equals("")) {
                        try {newPnr = element.getElementsByTagName("NewPNRNO").item(0).getTextContent();} catch (Exception ex) {}
                        try {refundAmountText = element.getElementsByTagName("RefundAmount").item(0).getTextContent();} catch (Exception ex) {}
                        try {newPnrMessage = element.getElementsByTagName("Message").item(0).getTextContent();} catch (Exception ex) {}
                    } else {
                        try {newReturnPnr = element.getElementsByTagName("NewPNRNO").item(0).getTextContent();} catch (Exception ex) {}
                        try {returnRefundAmountText = element.getElementsByTagName("RefundAmount").item(0).getTextContent();} catch (Exception ex) {}
                        try {newReturnMessage = element.getElementsByTagName("Message").item(0).getTextContent();} catch (Exception ex) {}
                    }
                    // dialogMessage is rebuilt after every element, so the text after the last
                    // element is what the result dialog shows. With both legs requested and new
                    // PNRs 501 and 0, the onward part ends with New PNR No:501 and the return part
                    // has no PNR line, because a PNR that is empty or 0 is left out.
                    if (onwardSeatsSelected.length() > 0 && returnSeatsSelected.length() > 0) {
                        if (newPnr.length() > 0 && !newPnr.equals("0")) {
                            String strPnr = "New PNR No:" + newPnr;
                            dialogMessage = "Onward Journey \n" + newPnrMessage + "\nRefund Amount :" + refundAmountText + "\n" + strPnr;
                        } else {
                            dialogMessage = "Onward Journey \n" + newPnrMessage + "\nRefund Amount :" + refundAmountText;
                        }
                        if (newReturnPnr.length() > 0 && !newReturnPnr.equals("0")) {
                            String strPnr = "New PNR No:" + newReturnPnr;
                            dialogMessage = dialogMessage + "\n\nReturn Journey \n" + newReturnMessage + "\nRefund Amount :" + returnRefundAmountText + "\n" + strPnr;
                        } else {
                            dialogMessage = dialogMessage + "\n\n Return Journey \n" + newReturnMessage + "\nRefund Amount :" + returnRefundAmountText;
                        }
                    } else if (onwardSeatsSelected.length() > 0) {
                        // Onward-only request: a single element fills the onward slot, and the
                        // message has the same form as the onward half of the both-legs case.
                        if (newPnr.length() > 0 && !newPnr.equals("0")) {
                            String strPnr = "New PNR No:" + newPnr;
                            dialogMessage = "Onward Journey \n" + newPnrMessage + "\nRefund Amount :" + refundAmountText + "\n" + strPnr;
                        } else {
                            dialogMessage = "Onward Journey \n" + newPnrMessage + "\nRefund Amount :" + refundAmountText;
                        }
                    } else if (returnSeatsSelected.length() > 0) {
                        // A return-only request gets one element, which fills the onward-slot
                        // fields, so this case reads newPnr, newPnrMessage and refundAmountText
                        // under a Return Journey heading.
                        if (newPnr.length() > 0 && !newPnr.equals("0")) {
                            String strPnr = "New PNR No:" + newPnr;
                            dialogMessage = "Return Journey \n" + newPnrMessage + "\nRefund Amount :" + refundAmountText + "\n" + strPnr;
                        } else {
                            dialogMessage = "Return Journey \n" + newPnrMessage + "\nRefund Amount :" + refundAmountText;
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the TicketPrint text; after a successful partial cancel a non-empty value leads to the
     * View Ticket dialog and an empty one to the plain Ok dialog.
     */
    public void parseTicketPrint(String xml, String node) {
        NodeList nl = serviceClient.parseXml(xml).getElementsByTagName(node);
        if (nl.getLength() > 0) {
            for (int i = 0; i <= nl.getLength(); i++) {
                Element element = (Element) nl.item(i);
                if (element != null) {
                    try {ticketPrint = element.getElementsByTagName("TicketPrint").item(0).getTextContent();} catch (Exception ex) {}
                }
            }
        }
    }

    /**
     * Called after parseCancellationPolicy on the same reply, with StatusMessage as the tag, so
     * the policy text is stored before its status is judged.
     */
    public void parsePolicyStatus(String xml, String node) {
        // policyStatus is left null when no StatusMessage element carries a Status. The policy
        // handler then takes it as a failed load.
        NodeList nl = serviceClient.parseXml(xml).getElementsByTagName(node);
        if (nl.getLength() > 0) {
            for (int i = 0; i <= nl.getLength(); i++) {
                Element element = (Element) nl.item(i);
                if (element != null) {
                    try {policyStatus = element.getElementsByTagName("Status").item(0).getTextContent();} catch (Exception ex) {}
                    // lastStatusMessage is shared with parsePartialConfirmStatus, so it holds
                    // whichever of the two replies was parsed last.
                    try {lastStatusMessage = element.getElementsByTagName("StatusMessage").item(0).getTextContent();} catch (Exception ex) {}
                }
            }
        }
    }

    /**
     * Chooses the next screen: home with a cleared task once a cancellation reply had status 1, My
     * Booking with a cleared task when opened from CancellationActivityAuto, and home for any
     * other origin except CancellationActivity, which only finishes so the previous screen shows
     * again. finish runs in each case.
     */
    @Override
    @SuppressLint("InlinedApi")
    public void onBackPressed() {
        Intent intent;
        if (status == 1) {
            intent = new Intent(getApplicationContext(), NavigationDrawerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (fromActivity.equals("CancellationActivityAuto")) {
            intent = new Intent(getApplicationContext(), MyBookingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (!fromActivity.equals("CancellationActivity")) {
            intent = new Intent(getApplicationContext(), NavigationDrawerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Reads the intent extras, binds the views and attaches the listeners; no request is sent
     * here, each call starts from a button or checkbox press.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmcancel);
        // Routes uncaught exceptions on any thread to CrashHandler with this screen's tag.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, tag));
        extras = getIntent().getExtras();
        sessionStore = new SessionManager(this);
        // The session string is split on commas; the check on index 12 below needs at least 13
        // values in it.
        configValues = sessionStore.getActivityPrefs().split(",");
        totalRow = (TableRow) findViewById(R.id.r_ll7_total);
        divider = findViewById(R.id.dr_line);

        llHorizontalul = (LinearLayout) findViewById(R.id.llHorizontalul);
        llseat = (LinearLayout) findViewById(R.id.llseat);
        llcheckcancleseat = (LinearLayout) findViewById(R.id.llcheckcancleseat);
        llHorizontalul_r = (LinearLayout) findViewById(R.id.llHorizontalul_r);
        llcheckcancleseat_r = (LinearLayout) findViewById(R.id.llcheckcancleseat_r);
        chkReturnTrip = (CheckBox) findViewById(R.id.chk_return_trip);
        chkOnwardTrip = (CheckBox) findViewById(R.id.chk_onward_trip);
        chkPartialCancel = (CheckBox) findViewById(R.id.chk_Partial_Cancel);
        loadDetails = (Button) findViewById(R.id.btnload);

        tvMessage_Cancel = (TextView) findViewById(R.id.tv_cancelmsg);
        ImageView imgActionBack = (ImageView) findViewById(R.id.img_action_back);
        // Follows onBackPressed with two differences: the CancellationActivityAuto case starts My
        // Booking without the clear-task flags, and the CancellationActivity case finishes with a
        // back animation and returns before any intent starts.
        imgActionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (status == 1) {
                    intent = new Intent(getApplicationContext(), NavigationDrawerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else if (fromActivity.equals("CancellationActivityAuto")) {
                    intent = new Intent(getApplicationContext(), MyBookingActivity.class);
                } else {
                    if (fromActivity.equals("CancellationActivity")) {
                        finish();
                        try {
                            ActivityNavigator.animateBack(ConfirmCancelActivity.this);
                            return;
                        } catch (Exception ex) {
                            return;
                        }
                    }
                    intent = new Intent(getApplicationContext(), NavigationDrawerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(intent);
                finish();
            }
        });
        TextView txtActionTitle = (TextView) findViewById(R.id.txt_toolbar_title);
        txtActionTitle.setText(getString(R.string.confirm_cancel));
        PackageInfo packageInfo;
        try {
            // Reads this app's own package info to get the version name and code.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        versionName = packageInfo.versionName;
        versionCode = "" + packageInfo.versionCode;
        sessionManager = new SessionManager(this);
        // The logged-in user's ID, sent with the policy, details and full-cancel requests; the
        // partial confirm request uses the CustID from the details reply instead.
        userId = sessionManager.getUserId();

        pnrView = (TextView) findViewById(R.id.tv_PNR);
        paxFixView = (TextView) findViewById(R.id.tv_Pax_Fix);
        paxView = (TextView) findViewById(R.id.tv_Pax);
        subRouteView = (TextView) findViewById(R.id.tv_subRoute);
        journeyDateView = (TextView) findViewById(R.id.tv_journeyDate);
        seatNamesView = (TextView) findViewById(R.id.tv_seatNames);
        totalFareView = (TextView) findViewById(R.id.tv_totalFare);
        refundAmountView = (TextView) findViewById(R.id.tv_refundAmount);
        pnrFixView = (TextView) findViewById(R.id.tv_PNR_Fix);
        subRouteFixView = (TextView) findViewById(R.id.tv_subRoute_Fix);
        journeyDateFixView = (TextView) findViewById(R.id.tv_journeyDate_Fix);
        seatNamesFixView = (TextView) findViewById(R.id.tv_seatNames_Fix);
        totalFareFixView = (TextView) findViewById(R.id.tv_totalFare_Fix);
        refundAmountFixView = (TextView) findViewById(R.id.tv_refundAmount_Fix);
        chkPayAcceptTerms_Confirm = (CheckBox) findViewById(R.id.chk_Pay_AcceptTerms_Confirm);
        btnOnwardTrip = (TextView) findViewById(R.id.btn_onward_trip);
        txtPayAcceptTerms_Confirm = (TextView) findViewById(R.id.btn_Pay_Terms_Confirm);
        btnPolicy = (Button) findViewById(R.id.btn_policy);
        btnPolicyClose = (Button) findViewById(R.id.btn_policy_close);
        bTextconfirm = (LinearLayout) findViewById(R.id.bTextconfirm);
        btnconfirmCancel = (Button) findViewById(R.id.btn_confirmCancel);
        policyWebView = new WebView(this);

        tvRefundAmountTotal = (TextView) findViewById(R.id.r_tv_refundAmount_total);
        tvRefundAmountTotalFix = (TextView) findViewById(R.id.r_tv_refundAmount_Fix_total);

        returnPnrView = (TextView) findViewById(R.id.r_tv_PNR);
        returnPaxFixView = (TextView) findViewById(R.id.r_tv_Pax_Fix);
        returnPaxView = (TextView) findViewById(R.id.r_tv_Pax);
        returnSubRouteView = (TextView) findViewById(R.id.r_tv_subRoute);
        returnJourneyDateView = (TextView) findViewById(R.id.r_tv_journeyDate);
        returnSeatNamesView = (TextView) findViewById(R.id.r_tv_seatNames);
        returnTotalFareView = (TextView) findViewById(R.id.r_tv_totalFare);
        returnRefundAmountView = (TextView) findViewById(R.id.r_tv_refundAmount);
        returnPnrFixView = (TextView) findViewById(R.id.r_tv_PNR_Fix);
        returnSubRouteFixView = (TextView) findViewById(R.id.r_tv_subRoute_Fix);
        returnJourneyDateFixView = (TextView) findViewById(R.id.r_tv_journeyDate_Fix);
        returnSeatNamesFixView = (TextView) findViewById(R.id.r_tv_seatNames_Fix);
        returnTotalFareFixView = (TextView) findViewById(R.id.r_tv_totalFare_Fix);
        returnRefundAmountFixView = (TextView) findViewById(R.id.r_tv_refundAmount_Fix);
        returnTripButton = (TextView) findViewById(R.id.btn_return_trip);
        policyWebView = new WebView(this);
        txtPayAcceptTerms_Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TermsConditionActivity.class);
                startActivity(intent);
            }
        });
        messageView = (TextView) findViewById(R.id.tv_Message);
        strMsgView = (TextView) findViewById(R.id.tv_strMsg);

        // Enables partial cancel when either trip box is already ticked at this point in onCreate.
        if (chkOnwardTrip.isChecked() || chkReturnTrip.isChecked()) {
            chkPartialCancel.setEnabled(true);
        }

        // A missing NojourneyType gives 0 from getInt, which skips both extra blocks below and
        // leaves their fields at their defaults.
        if (extras != null) {
            try {
                journeyType = extras.getInt("NojourneyType");
            } catch (Exception ex) {}
        }
        // Each extra is read in its own try so one failure doesn't stop the rest. PNRNo is read as
        // an int and turned into text, so a missing key gives the string 0.
        if (journeyType == 1 && extras != null) {
            try {
                fromActivity = extras.getString("FromActivity");
            } catch (Exception ex) {}
            try {
                sourceCityId = extras.getInt("sel_SourceCityID");
            } catch (Exception ex) {}
            try {
                destCityId = extras.getInt("sel_DestinationCityID");
            } catch (Exception ex) {}
            try {
                orderAmount = extras.getDouble("OrderAmount");
            } catch (Exception ex) {}
            try {
                // Total fare as text, shown in totalFareView for a single trip; a round trip reads
                // PNRAmount into pnrAmountOnward instead.
                pnrAmount = extras.getString("PNRAmount");
            } catch (Exception ex) {}
            try {
                refundAmount = extras.getDouble("RefundAmount");
            } catch (Exception ex) {}
            try {
                refundCharges = extras.getDouble("RefundCharges");
            } catch (Exception ex) {}
            try {
                seatNames = extras.getString("SeatNames");
            } catch (Exception ex) {}
            try {
                journeyDate = extras.getString("journeyDate");
            } catch (Exception ex) {}
            try {
                subRoute = extras.getString("subRoute");
            } catch (Exception ex) {}
            try {
                pnrNo = String.valueOf(extras.getInt("PNRNo"));
            } catch (Exception ex) {}
            try {
                refundPer = extras.getString("RefundPer");
            } catch (Exception ex) {}
            try {
                orderDetailId = extras.getString("OrderDetailID");
            } catch (Exception ex) {}
            try {
                orderId = extras.getString("OrderID");
            } catch (Exception ex) {}
            try {
                custName = extras.getString("CustName");
            } catch (Exception ex) {}
            try {
                custMobile = extras.getString("CustMobile");
            } catch (Exception ex) {}
            try {
                email = extras.getString("et_email");
            } catch (Exception ex) {}
            try {
                // PNR typed on the earlier screen, sent with onward details requests; pnrNo, read
                // as an int, is the one shown and used in the full-cancel request.
                pnrNumber = extras.getString("et_Pay_PNR");
            } catch (Exception ex) {}
            try {
                // Comma list of the booked seat labels that becomes the partial-cancel checkboxes.
                seatString = extras.getString("ITS_SeatString11");
            } catch (Exception ex) {}
            try {
                // Joins amounts, seats and charges with asterisks: order 500.0, refund 400.0,
                // seats A1,A2 and charges 100.0 give 500.0*400.0*A1,A2*100.0* followed by
                // extraInfo.
                tokenString = orderAmount + "*" + refundAmount + "*" + seatNames + "*" + refundCharges + "*" + extraInfo;
            } catch (Exception ex) {}
            try {
                totalPax = extras.getInt("TotalPax");
            } catch (Exception ex) {}
        }
        // Reads the onward leg from the same keys as a single trip, plus PNRAmount and PNRAmount1
        // for the two fares, and the return leg from the r_-prefixed keys; the seat lists come
        // from ITS_SeatString0 and ITS_SeatString1.
        if (journeyType == 2 && extras != null) {
            try {
                pnrAmountOnward = extras.getString("PNRAmount");
            } catch (Exception ex) {}
            try {
                pnrAmountReturn = extras.getString("PNRAmount1");
            } catch (Exception ex) {}
            try {
                fromActivity = extras.getString("FromActivity");
            } catch (Exception ex) {}
            try {
                sourceCityId = extras.getInt("sel_SourceCityID");
            } catch (Exception ex) {}
            try {
                destCityId = extras.getInt("sel_DestinationCityID");
            } catch (Exception ex) {}
            try {
                orderAmount = extras.getDouble("OrderAmount");
            } catch (Exception ex) {}
            try {
                refundAmount = extras.getDouble("RefundAmount");
            } catch (Exception ex) {}
            try {
                refundCharges = extras.getDouble("RefundCharges");
            } catch (Exception ex) {}
            try {
                seatNames = extras.getString("SeatNames");
            } catch (Exception ex) {}
            try {
                journeyDate = extras.getString("journeyDate");
            } catch (Exception ex) {}
            try {
                subRoute = extras.getString("subRoute");
            } catch (Exception ex) {}
            try {
                pnrNo = String.valueOf(extras.getInt("PNRNo"));
            } catch (Exception ex) {}
            try {
                refundPer = extras.getString("RefundPer");
            } catch (Exception ex) {}
            try {
                orderDetailId = extras.getString("OrderDetailID");
            } catch (Exception ex) {}
            try {
                orderId = extras.getString("OrderID");
            } catch (Exception ex) {}
            try {
                custName = extras.getString("CustName");
            } catch (Exception ex) {}
            try {
                custMobile = extras.getString("CustMobile");
            } catch (Exception ex) {}
            try {
                tokenString = orderAmount + "*" + refundAmount + "*" + seatNames + "*" + refundCharges + "*" + extraInfo;
            } catch (Exception ex) {}
            try {
                totalPax = extras.getInt("TotalPax");
            } catch (Exception ex) {}
            try {
                returnSourceCityId = extras.getInt("r_sel_SourceCityID");
            } catch (Exception ex) {}
            try {
                returnDestCityId = extras.getInt("r_sel_DestinationCityID");
            } catch (Exception ex) {}
            try {
                returnOrderAmount = extras.getDouble("r_OrderAmount");
            } catch (Exception ex) {}
            try {
                returnRefundAmount = extras.getDouble("r_RefundAmount");
            } catch (Exception ex) {}
            try {
                refundCharges = extras.getDouble("RefundCharges");
            } catch (Exception ex) {}
            try {
                returnSeatNames = extras.getString("r_SeatNames");
            } catch (Exception ex) {}
            try {
                returnJourneyDate = extras.getString("r_journeyDate");
            } catch (Exception ex) {}
            try {
                returnSubRoute = extras.getString("r_subRoute");
            } catch (Exception ex) {}
            try {
                // Return PNR as text, shown and also sent in return-leg details and cancel
                // requests; a missing key gives the string 0.
                returnPnrNo = String.valueOf(extras.getInt("r_PNRNo"));
            } catch (Exception ex) {}
            try {
                returnRefundPer = extras.getString("r_RefundPer");
            } catch (Exception ex) {}
            try {
                returnOrderDetailId = extras.getString("r_OrderDetailID");
            } catch (Exception ex) {}
            try {
                returnOrderId = extras.getString("r_OrderID");
            } catch (Exception ex) {}
            try {
                tokenString = orderAmount + "*" + refundAmount + "*" + seatNames + "*" + refundCharges + "*" + extraInfo;
            } catch (Exception ex) {}
            try {
                email = extras.getString("et_email");
            } catch (Exception ex) {}
            try {
                onwardSeatString = extras.getString("ITS_SeatString0");
            } catch (Exception ex) {}
            try {
                returnSeatString = extras.getString("ITS_SeatString1");
            } catch (Exception ex) {}
            try {
                pnrNumber = extras.getString("et_Pay_PNR");
            } catch (Exception ex) {}
            try {
                // Return-leg passenger count; together with TotalPax it decides whether partial
                // cancel is offered for a round trip.
                int_ReturnPax = extras.getInt("r_TotalPax");
            } catch (Exception ex) {}
        }
        // Splits the comma list into checkbox labels, so U1,U2 becomes two boxes, and keeps the
        // seat area hidden until partial cancel is ticked; partial cancel is hidden when TotalPax
        // is 1.
        if (journeyType == 1 && seatString != null) {
            String[] seatLabels = seatString.split(",");
            llcheckcancleseat.setVisibility(View.GONE);
            arrayOnwardString = seatLabels;
            totalFareView.setText(pnrAmount);
            if (totalPax == 1) {chkPartialCancel.setVisibility(View.GONE);}
        }
        // The partial-cancel toggle reads the lengths of both seat arrays for a round trip, so it
        // relies on this block having run with both seat strings present.
        if (journeyType == 2 && onwardSeatString != null && returnSeatString != null) {
            String[] onwardSeatLabels = onwardSeatString.split(",");
            llcheckcancleseat.setVisibility(View.GONE);
            arrayOnwardString = onwardSeatLabels;
            // Both seat strings are split here, so this block needs the return one as well.
            String[] returnSeatLabels = returnSeatString.split(",");
            llcheckcancleseat.setVisibility(View.GONE);
            arrayReturnString = returnSeatLabels;
            totalFareView.setText(pnrAmountOnward);
            returnTotalFareView.setText(pnrAmountReturn);
            // Partial cancel is hidden only when each leg has exactly one passenger; with two
            // passengers on either leg it stays available.
            if (totalPax == 1 && int_ReturnPax == 1) {chkPartialCancel.setVisibility(View.GONE);}
        }

        // Setting 12 switches the partial cancellation feature on or off
        if (configValues[12].equals("0")) {chkPartialCancel.setVisibility(View.GONE);}
        else {
            // Ticking partial cancel ticks the trip boxes, builds fresh seat boxes, shows the seat
            // area and sets the leg refunds to 0 until a details reply arrives, while the total
            // still shows the full refund. Unticking restores the extras' refund texts, for
            // example 150 and 75 giving 150( 75% ), then hides the seat area and removes the seat
            // boxes.
            chkPartialCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chkPartialCancel.isChecked()) {
                        if (journeyType == 1) {
                            chkOnwardTrip.setChecked(true);
                            onwardSeatbox(arrayOnwardString.length);
                            llcheckcancleseat.setVisibility(View.VISIBLE);
                            llcheckcancleseat_r.setVisibility(View.GONE);
                            llseat.setVisibility(View.VISIBLE);
                            refundAmountView.setText("0");
                        }
                        // A round trip builds boxes for both legs and shows both seat areas, so
                        // seats can be chosen on either leg or both.
                        if (journeyType == 2) {
                            chkOnwardTrip.setChecked(true);
                            chkReturnTrip.setChecked(true);
                            onwardSeatbox(arrayOnwardString.length);
                            returnSeatbox(arrayReturnString.length);
                            llcheckcancleseat.setVisibility(View.VISIBLE);
                            llcheckcancleseat_r.setVisibility(View.VISIBLE);
                            llseat.setVisibility(View.VISIBLE);
                            refundAmountView.setText("0");
                            returnRefundAmountView.setText("0");
                        }

                        // For a round trip the total is the sum of both legs, for example 150 +
                        // 100 shows 250; for a single trip it is the onward refund alone.
                        if (journeyType == 2) {
                            tvRefundAmountTotal.setText(decimalFormat.format(refundAmount + returnRefundAmount));
                        } else {
                            tvRefundAmountTotal.setText(decimalFormat.format(refundAmount));
                        }
                    } else {
                        if (journeyType == 1) {
                            refundAmountView.setText(decimalFormat.format(refundAmount) + "( " + decimalFormat.format(Double.parseDouble(refundPer)) + "% )");
                        }
                        if (journeyType == 2) {
                            tvRefundAmountTotal.setText(decimalFormat.format(refundAmount + returnRefundAmount));
                            refundAmountView.setText(decimalFormat.format(refundAmount) + "( " + decimalFormat.format(Double.parseDouble(refundPer)) + "% )");
                            returnRefundAmountView.setText(decimalFormat.format(returnRefundAmount) + "( " + decimalFormat.format(Double.parseDouble(returnRefundPer)) + "% )");
                        } else {
                            tvRefundAmountTotal.setText(decimalFormat.format(refundAmount));
                        }

                        // Clearing the column containers removes the old boxes, so ticking again
                        // doesn't add a second set beside them.
                        llcheckcancleseat.setVisibility(View.GONE);
                        llcheckcancleseat_r.setVisibility(View.GONE);
                        llseat.setVisibility(View.GONE);
                        llHorizontalul.removeAllViews();
                        llHorizontalul_r.removeAllViews();
                    }
                }
            });
        }
        // With partial cancel ticked the total shows ---- until a details reply fills it;
        // otherwise it is the refund of the ticked legs from the extras, summed when both are
        // ticked, or -- when neither is. The four checks are mutually exclusive and cover every
        // case, so exactly one of them sets the text.
        findViewById(R.id.chk_onward_trip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkPartialCancel.isChecked()) {
                    tvRefundAmountTotal.setText("----");
                } else {
                    if (chkReturnTrip.isChecked() && chkOnwardTrip.isChecked()) {
                        tvRefundAmountTotal.setText("" + decimalFormat.format(returnRefundAmount + refundAmount));
                    }
                    if (chkReturnTrip.isChecked() && !chkOnwardTrip.isChecked()) {
                        tvRefundAmountTotal.setText("" + decimalFormat.format(returnRefundAmount));
                    }
                    if (chkOnwardTrip.isChecked() && !chkReturnTrip.isChecked()) {
                        tvRefundAmountTotal.setText("" + decimalFormat.format(refundAmount));
                    }
                    if (!chkOnwardTrip.isChecked() && !chkReturnTrip.isChecked()) {
                        tvRefundAmountTotal.setText("--");
                    }
                }
            }
        });
        // Same rule as the onward box, so the total follows whichever trip box changed.
        findViewById(R.id.chk_return_trip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkPartialCancel.isChecked()) {
                    tvRefundAmountTotal.setText("----");
                } else {
                    if (chkReturnTrip.isChecked() && chkOnwardTrip.isChecked()) {
                        tvRefundAmountTotal.setText("" + decimalFormat.format(returnRefundAmount + refundAmount));
                    }
                    if (chkReturnTrip.isChecked() && !chkOnwardTrip.isChecked()) {
                        tvRefundAmountTotal.setText("" + decimalFormat.format(returnRefundAmount));
                    }
                    if (chkOnwardTrip.isChecked() && !chkReturnTrip.isChecked()) {
                        tvRefundAmountTotal.setText("" + decimalFormat.format(refundAmount));
                    }
                    if (!chkOnwardTrip.isChecked() && !chkReturnTrip.isChecked()) {
                        tvRefundAmountTotal.setText("--");
                    }
                }
            }
        });
        // A round trip shows the return leg's views and its trip box; partial cancel is shown
        // unless each leg has a single passenger.
        if (journeyType == 2) {
            returnPnrView.setVisibility(View.VISIBLE);
            returnPaxView.setVisibility(View.VISIBLE);
            returnPaxFixView.setVisibility(View.VISIBLE);
            returnSubRouteView.setVisibility(View.VISIBLE);
            returnJourneyDateView.setVisibility(View.VISIBLE);
            returnSeatNamesView.setVisibility(View.VISIBLE);
            returnTotalFareView.setVisibility(View.VISIBLE);
            returnRefundAmountView.setVisibility(View.VISIBLE);
            returnPnrFixView.setVisibility(View.VISIBLE);
            returnSubRouteFixView.setVisibility(View.VISIBLE);
            returnJourneyDateFixView.setVisibility(View.VISIBLE);
            returnSeatNamesFixView.setVisibility(View.VISIBLE);
            returnTotalFareFixView.setVisibility(View.VISIBLE);
            returnRefundAmountFixView.setVisibility(View.VISIBLE);
            chkReturnTrip.setVisibility(View.VISIBLE);
            returnTripButton.setVisibility(View.VISIBLE);
            if (totalPax == 1 && int_ReturnPax == 1) {chkPartialCancel.setVisibility(View.GONE);} else {chkPartialCancel.setVisibility(View.VISIBLE);}
            // flagReturn records whether the onward box is ticked when the screen opens.
            if (chkOnwardTrip.isChecked()) {flagReturn = 1;} else {flagReturn = 0;}
        }

        // Shows the WebView inside bTextconfirm and loads whatever policyText holds; on the first
        // open that is empty, so the fetch starts and the reply handler loads the text again when
        // it arrives. The close button removes the WebView from bTextconfirm, so each open adds it
        // back.
        btnPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bTextconfirm.setVisibility(View.VISIBLE);
                btnPolicy.setVisibility(View.GONE);
                btnPolicyClose.setVisibility(View.VISIBLE);
                policyWebView.setVerticalScrollBarEnabled(true);
                bTextconfirm.addView(policyWebView);
                if (!policyLoaded) {
                    try {
                        progressDialog = new ProgressDialog(ConfirmCancelActivity.this);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage("Loading...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    } catch (Exception ex) {}
                    // The first parameter names the action, which selects the policy branch of
                    // handleResponse; the second is the request body for this user.
                    new WebServiceTask("GetCancellationPolicy").execute(new String[]{"GetCancellationPolicy", requestBuilder.getCancellationPolicy(userId)});
                }
                policyWebView.loadData(policyText, "text/html", "utf-8");
            }
        });
        btnPolicyClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bTextconfirm.removeAllViews();
                bTextconfirm.setVisibility(View.GONE);
                btnPolicy.setVisibility(View.VISIBLE);
                btnPolicyClose.setVisibility(View.GONE);
            }
        });
        // Journey dates arrive as year-month-day and are shown as day-month-year with the same
        // digits.
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        displayDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        // Fetches refund figures for the ticked seats without cancelling; confirmPending isn't
        // changed here, so the reply only updates the amounts unless the confirm button set it.
        // The seat strings are rebuilt only with partial cancel ticked; otherwise they keep their
        // last values, which start empty and so raise the select-seats alert.
        loadDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkPartialCancel.isChecked()) {
                    onwardSeatsSelected = "";
                    returnSeatsSelected = "";
                    // Builds a comma list in box order: with boxes A1, A2 and A3, ticking A1 and
                    // A3 gives A1,A3.
                    for (int i = 0; i < chkSeatOnwards.length; i++) {
                        if (chkSeatOnwards[i].isChecked()) {
                            if (onwardSeatsSelected.length() > 0) {
                                onwardSeatsSelected += "," + chkSeatOnwards[i].getText().toString().trim();
                            } else {
                                onwardSeatsSelected = chkSeatOnwards[i].getText().toString().trim();
                            }
                        }
                    }
                    if (journeyType == 2) {
                        for (int i = 0; i < chkSeatReturn.length; i++) {
                            if (chkSeatReturn[i].isChecked()) {
                                if (returnSeatsSelected.length() > 0) {
                                    returnSeatsSelected += "," + chkSeatReturn[i].getText().toString().trim();
                                } else {
                                    returnSeatsSelected = chkSeatReturn[i].getText().toString().trim();
                                }
                            }
                        }
                    }
                }
                // A leg with chosen seats gets its trip box ticked, which the details handler and
                // later cancel steps read.
                if (onwardSeatsSelected.length() > 0) {chkOnwardTrip.setChecked(true);}
                if (returnSeatsSelected.length() > 0) {chkReturnTrip.setChecked(true);}
                if (onwardSeatsSelected.length() <= 0 && returnSeatsSelected.length() <= 0) {
                    AlertHelper.showAlert(ConfirmCancelActivity.this, "Please, Select seats.");
                } else {
                    try {
                        progressDialog = new ProgressDialog(ConfirmCancelActivity.this);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage(getString(R.string.Pleasewaitfetchticketdetails));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // A single trip sends the onward seats with pnrNumber. A round trip sends the
                    // combined request when both legs have seats, or a one-leg request filled with
                    // that leg's cities, date, seats and PNR, using returnPnrNo for the return
                    // leg.
                    if (journeyType == 1) {
                        new WebServiceTask("PartialCancellationDetails").execute(new String[]{"PartialCancellationDetails",
                                requestBuilder.partialCancellationDetailsRequest(userId, email, sourceCityId, journeyDate, onwardSeatsSelected, pnrNumber, destCityId)});
                    }
                    if (journeyType == 2) {
                        if (onwardSeatsSelected.length() > 0 && returnSeatsSelected.length() > 0) {
                            new WebServiceTask("PartialCancellationDetails").execute(new String[]{"PartialCancellationDetails",
                                    requestBuilder.roundTripPartialCancellationDetailsRequest(userId, email, sourceCityId, journeyDate, onwardSeatsSelected, pnrNumber, destCityId,
                                            email, returnSourceCityId, returnJourneyDate, returnSeatsSelected, returnPnrNo, returnDestCityId)});
                        } else if (onwardSeatsSelected.length() > 0) {
                            new WebServiceTask("PartialCancellationDetails").execute(new String[]{"PartialCancellationDetails",
                                    requestBuilder.partialCancellationDetailsRequest(userId, email, sourceCityId, journeyDate, onwardSeatsSelected, pnrNumber, destCityId)});
                        } else if (returnSeatsSelected.length() > 0) {
                            new WebServiceTask("PartialCancellationDetails").execute(new String[]{"PartialCancellationDetails",
                                    requestBuilder.partialCancellationDetailsRequest(userId, email, returnSourceCityId, returnJourneyDate, returnSeatsSelected, returnPnrNo, returnDestCityId)});
                        }
                    }
                }
            }
        });

        // Fills the onward views from the extras; the PNR shows 0 when the PNRNo extra was
        // missing.
        pnrView.setText("" + pnrNo);
        paxView.setText(custName + " - " + custMobile);
        subRouteView.setText(subRoute);
        Date date = null;
        try {
            // A date that doesn't match year-month-day leaves date null.
            date = isoDateFormat.parse(journeyDate);
        } catch (Exception ex) {}
        journeyDateView.setText(displayDateFormat.format(date));
        seatNamesView.setText(seatNames);
        totalFareView.setText("" + pnrAmount);
        // With a RefundPer the amount shows its percentage, for example 150 and 75 give 150 ( 75%
        // ); without one only the amount shows.
        if (refundPer != null && refundPer.length() > 0) {
            refundAmountView.setText("" + decimalFormat.format(refundAmount) + " ( " + decimalFormat.format(Double.parseDouble(refundPer)) + "% )");
        } else {
            refundAmountView.setText("" + decimalFormat.format(refundAmount));
        }

        // Fills the return views the same way from the r_-prefixed extras.
        if (journeyType == 2) {
            returnPnrView.setText("" + returnPnrNo);
            returnPaxView.setText(custName + " - " + custMobile);
            returnSubRouteView.setText(returnSubRoute);
            Date returndate = null;
            try {
                returndate = isoDateFormat.parse(returnJourneyDate);
            } catch (Exception ex) {}
            returnJourneyDateView.setText(displayDateFormat.format(returndate));
            returnSeatNamesView.setText(returnSeatNames);
            returnTotalFareView.setText("" + pnrAmountReturn);
            // For a round trip, pnrAmount isn't read from the extras, so the onward fare set above
            // is replaced by the PNRAmount value held in pnrAmountOnward.
            totalFareView.setText("" + pnrAmountOnward);
            if (returnRefundPer != null && returnRefundPer.length() > 0) {
                returnRefundAmountView.setText("" + decimalFormat.format(returnRefundAmount) + " ( " + decimalFormat.format(Double.parseDouble(returnRefundPer)) + "% )");
            } else {
                returnRefundAmountView.setText("" + decimalFormat.format(returnRefundAmount));
            }
        }
        // Partial path: rebuilds the seat lists, checks seats, then terms, then a ticked leg, and
        // fetches details; with confirmPending set, the reply handler then shows the confirm
        // dialog. Full path: checks terms and a ticked leg, then asks in a dialog before sending
        // ConfirmCancellation.
        btnconfirmCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkPartialCancel.isChecked()) {
                    // Set before the seat and terms checks, so the next details reply from either
                    // button opens the confirm dialog.
                    confirmPending = 1;
                    onwardSeatsSelected = "";
                    returnSeatsSelected = "";
                    for (int i = 0; i < chkSeatOnwards.length; i++) {
                        if (chkSeatOnwards[i].isChecked()) {
                            if (onwardSeatsSelected.length() > 0) {
                                onwardSeatsSelected += "," + chkSeatOnwards[i].getText().toString().trim();
                            } else {
                                onwardSeatsSelected = chkSeatOnwards[i].getText().toString().trim();
                            }
                        }
                    }
                    if (journeyType == 2) {
                        for (int i = 0; i < chkSeatReturn.length; i++) {
                            if (chkSeatReturn[i].isChecked()) {
                                if (returnSeatsSelected.length() > 0) {
                                    returnSeatsSelected += "," + chkSeatReturn[i].getText().toString().trim();
                                } else {
                                    returnSeatsSelected = chkSeatReturn[i].getText().toString().trim();
                                }
                            }
                        }
                    }

                    // Checks run in order seats, terms, trip boxes, and only the first failing one
                    // is shown.
                    if (onwardSeatsSelected.length() <= 0 && returnSeatsSelected.length() <= 0) {
                        AlertHelper.showAlert(ConfirmCancelActivity.this, "Please, Select seats.");
                    } else if (!chkPayAcceptTerms_Confirm.isChecked()) {
                        AlertHelper.showAlert(ConfirmCancelActivity.this, "Please Agree To Terms and Condition !!!");
                    } else if (chkOnwardTrip.isChecked() || chkReturnTrip.isChecked()) {
                        try {
                            progressDialog = new ProgressDialog(ConfirmCancelActivity.this);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage(getString(R.string.Pleasewaitfetchticketdetails));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (journeyType == 1) {
                            new WebServiceTask("PartialCancellationDetails").execute(new String[]{"PartialCancellationDetails",
                                    requestBuilder.partialCancellationDetailsRequest(userId, email, sourceCityId, journeyDate, onwardSeatsSelected, pnrNumber, destCityId)});
                        }
                        if (journeyType == 2) {
                            if (onwardSeatsSelected.length() > 0 && returnSeatsSelected.length() > 0) {
                                new WebServiceTask("PartialCancellationDetails").execute(new String[]{"PartialCancellationDetails",
                                        requestBuilder.roundTripPartialCancellationDetailsRequest(userId, email, sourceCityId, journeyDate, onwardSeatsSelected, pnrNumber, destCityId,
                                                email, returnSourceCityId, returnJourneyDate, returnSeatsSelected, returnPnrNo, returnDestCityId)});
                            } else if (onwardSeatsSelected.length() > 0) {
                                new WebServiceTask("PartialCancellationDetails").execute(new String[]{"PartialCancellationDetails",
                                        requestBuilder.partialCancellationDetailsRequest(userId, email, sourceCityId, journeyDate, onwardSeatsSelected, pnrNumber, destCityId)});
                            } else if (returnSeatsSelected.length() > 0) {
                                new WebServiceTask("PartialCancellationDetails").execute(new String[]{"PartialCancellationDetails",
                                        requestBuilder.partialCancellationDetailsRequest(userId, email, returnSourceCityId, returnJourneyDate, returnSeatsSelected, returnPnrNo, returnDestCityId)});
                            }
                        }
                    } else {
                        AlertHelper.showAlert(ConfirmCancelActivity.this, "Please Select Valid Trip !!!");
                    }
                } else {
                    if (!chkPayAcceptTerms_Confirm.isChecked()) {
                        AlertHelper.showAlert(ConfirmCancelActivity.this, getString(R.string.agreeTandC));
                    } else if (chkOnwardTrip.isChecked() || chkReturnTrip.isChecked()) {
                        // Non-cancelable yes/no dialog; the back key can't dismiss it, only its
                        // two buttons.
                        dialog = new Dialog(ConfirmCancelActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.exitdialog);
                        dialog.setCancelable(false);
                        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                        txtTitle.setText(getResources().getString(R.string.cancelticket));

                        Button dialogButtonPositive = (Button) dialog.findViewById(R.id.btnPositive);
                        Button dialogButtonNegative = (Button) dialog.findViewById(R.id.btnNegative);
                        dialogButtonPositive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Works out the cancel fields for the ticked legs. For both legs,
                                // PNRs and detail IDs are comma-joined and the refund is the sum,
                                // so 150.0 and 100.0 give 250.0; each leg also gets an MD5 key
                                // over its pipe-joined PNR, order ID, detail ID, refund and a
                                // fixed suffix.
                                dialog.cancel();
                                // One try covers every branch, so an exception leaves the later
                                // fields at their earlier values and the request below still goes
                                // out.
                                try {
                                    if (journeyType == 1) {
                                        cancelPnr = String.valueOf(pnrNo);
                                        cancelOrderId = orderId;
                                        cancelOrderDetailId = orderDetailId;
                                        refundAmountStr = String.valueOf(refundAmount);
                                        cancelKeyOnward = md5Hex(pnrNo + "|" + orderId + "|" + orderDetailId + "|" + refundAmount + "|CANCEL_HASH_SALT");
                                        cancelSeatsKey = cancelKeyOnward;
                                    }
                                    if (journeyType == 2) {
                                        if (chkReturnTrip.isChecked() && chkOnwardTrip.isChecked()) {
                                            cancelPnr = pnrNo + "," + returnPnrNo;
                                            cancelOrderId = orderId;
                                            cancelOrderDetailId = orderDetailId + "," + returnOrderDetailId;
                                            refundAmountStr = String.valueOf(refundAmount + returnRefundAmount);
                                            cancelKeyOnward = md5Hex(pnrNo + "|" + orderId + "|" + orderDetailId + "|" + refundAmount + "|CANCEL_HASH_SALT");
                                            cancelKeyReturn = md5Hex(returnPnrNo + "|" + orderId + "|" + returnOrderDetailId + "|" + returnRefundAmount + "|CANCEL_HASH_SALT");
                                            cancelSeatsKey = cancelKeyOnward + "," + cancelKeyReturn;
                                        }
                                        if (chkReturnTrip.isChecked() && !chkOnwardTrip.isChecked()) {
                                            cancelPnr = String.valueOf(returnPnrNo);
                                            cancelOrderId = orderId;
                                            cancelOrderDetailId = returnOrderDetailId;
                                            refundAmountStr = String.valueOf(returnRefundAmount);
                                            cancelKeyReturn = md5Hex(returnPnrNo + "|" + orderId + "|" + returnOrderDetailId + "|" + returnRefundAmount + "|CANCEL_HASH_SALT");
                                            cancelSeatsKey = cancelKeyReturn;
                                        }
                                        if (chkOnwardTrip.isChecked() && !chkReturnTrip.isChecked()) {
                                            cancelPnr = String.valueOf(pnrNo);
                                            cancelOrderId = orderId;
                                            cancelOrderDetailId = orderDetailId;
                                            refundAmountStr = String.valueOf(refundAmount);
                                            cancelKeyOnward = md5Hex(pnrNo + "|" + orderId + "|" + orderDetailId + "|" + refundAmount + "|CANCEL_HASH_SALT");
                                            cancelSeatsKey = cancelKeyOnward;
                                        }
                                    }
                                } catch (Exception ex) {}
                                try {
                                    progressDialog = new ProgressDialog(ConfirmCancelActivity.this);
                                    progressDialog.setIndeterminate(true);
                                    progressDialog.setMessage(getString(R.string.Pleasewaitticketcancel));
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Onward only blanks the return detail ID and PNR, and return only
                                // blanks the onward ones.
                                if (chkReturnTrip.isChecked() && chkOnwardTrip.isChecked()) {
                                    // Both legs send both detail IDs and PNRs with the summed
                                    // refundAmountStr worked out above for the same ticked boxes.
                                    new WebServiceTask("ConfirmCancellation").execute(new String[]{"ConfirmCancellation",
                                            requestBuilder.confirmCancellationRequest(userId, orderDetailId, returnOrderDetailId, orderId, pnrNo, returnPnrNo, refundAmountStr)});
                                } else if (chkOnwardTrip.isChecked()) {
                                    new WebServiceTask("ConfirmCancellation").execute(new String[]{"ConfirmCancellation",
                                            requestBuilder.confirmCancellationRequest(userId, orderDetailId, "", orderId, pnrNo, "", refundAmountStr)});
                                } else if (chkReturnTrip.isChecked()) {
                                    new WebServiceTask("ConfirmCancellation").execute(new String[]{"ConfirmCancellation",
                                            requestBuilder.confirmCancellationRequest(userId, "", returnOrderDetailId, orderId, "", returnPnrNo, refundAmountStr)});
                                }
                            }
                        });
                        dialogButtonNegative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                        // Nothing is sent unless the positive button is pressed; the negative one
                        // only closes the dialog.
                        dialog.show();
                    } else {
                        AlertHelper.showAlert(ConfirmCancelActivity.this, getString(R.string.validTrip));
                    }
                }
            }
        });
    }

    // Runs one web service call; the first parameter is the action name, the second the request
    public class WebServiceTask extends AsyncTask {
        /**
         * Set by the constructor and again from params[0] on the worker thread; handleResponse
         * branches on it, so the two must match, as each caller here passes the same name twice.
         */
        String actionName;

        public WebServiceTask(String actionName) {
            this.actionName = actionName;
        }

        /**
         * Runs on the background thread through doInBackground and returns what callService gives;
         * an empty string is handled as a network failure by handleResponse.
         */
        protected String runRequest(String... params) {
            actionName = params[0];
            return serviceClient.callService(params[0], params[1]);
        }

        /**
         * Runs on the UI thread through onPostExecute. Each branch dismisses the progress dialog
         * first, then parses the reply into the shared fields and updates the screen.
         */
        protected void handleResponse(String response) {
            // An empty reply opens InternetErrorActivity and resets confirmPending, so a later
            // details reply won't open the confirm dialog.
            if (response.equals("")) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {}
                confirmPending = 0;
                Intent intent = new Intent(ConfirmCancelActivity.this, InternetErrorActivity.class);
                startActivity(intent);
                return;
            }
            if (actionName.equals("ConfirmCancellation")) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {}
                // Status is parsed first because the message choice below and both back handlers
                // depend on it; after a success the back handlers go home.
                parseRefundStatus(response, "StatusMessage");
                parseCancellationDetails(response, "CancellationDetails");
                if (status == 1) {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText("Refund Status : " + refundStatusMsg + "  \n\n Ticket Status : " + statusMsg);
                } else {
                    // Any status other than 1 shows the server's message, or the
                    // ticket-not-cancelled string when the message is empty.
                    if (statusMessage == null || statusMessage.length() <= 0) {
                        statusMessage = getResources().getString(R.string.ticketnotcancel);
                    }
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(statusMessage);
                }
                // Hides the ticket details, the trip boxes, the policy controls and the confirm
                // button whatever the status, leaving messageView as the result.
                chkPayAcceptTerms_Confirm.setVisibility(View.GONE);
                txtPayAcceptTerms_Confirm.setVisibility(View.GONE);
                pnrView.setVisibility(View.GONE);
                paxFixView.setVisibility(View.GONE);
                paxView.setVisibility(View.GONE);
                subRouteView.setVisibility(View.GONE);
                journeyDateView.setVisibility(View.GONE);
                seatNamesView.setVisibility(View.GONE);
                totalFareView.setVisibility(View.GONE);
                refundAmountView.setVisibility(View.GONE);
                pnrFixView.setVisibility(View.GONE);
                subRouteFixView.setVisibility(View.GONE);
                journeyDateFixView.setVisibility(View.GONE);
                seatNamesFixView.setVisibility(View.GONE);
                totalFareFixView.setVisibility(View.GONE);
                refundAmountFixView.setVisibility(View.GONE);
                chkOnwardTrip.setVisibility(View.GONE);
                btnOnwardTrip.setVisibility(View.GONE);
                returnPnrView.setVisibility(View.GONE);
                returnPnrFixView.setVisibility(View.GONE);
                returnPaxView.setVisibility(View.GONE);
                returnPaxFixView.setVisibility(View.GONE);
                returnSubRouteView.setVisibility(View.GONE);
                returnJourneyDateView.setVisibility(View.GONE);
                returnSeatNamesView.setVisibility(View.GONE);
                returnTotalFareView.setVisibility(View.GONE);
                returnRefundAmountView.setVisibility(View.GONE);
                returnPnrFixView.setVisibility(View.GONE);
                returnSubRouteFixView.setVisibility(View.GONE);
                returnJourneyDateFixView.setVisibility(View.GONE);
                returnSeatNamesFixView.setVisibility(View.GONE);
                returnTotalFareFixView.setVisibility(View.GONE);
                returnRefundAmountFixView.setVisibility(View.GONE);
                chkReturnTrip.setVisibility(View.GONE);
                returnTripButton.setVisibility(View.GONE);
                btnPolicy.setVisibility(View.GONE);
                btnPolicyClose.setVisibility(View.GONE);
                bTextconfirm.setVisibility(View.GONE);
                tvRefundAmountTotalFix.setVisibility(View.GONE);
                tvRefundAmountTotal.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                btnconfirmCancel.setVisibility(View.GONE);
                chkPartialCancel.setVisibility(View.GONE);
                llHorizontalul.setVisibility(View.GONE);
                llHorizontalul.setVisibility(View.GONE);
                llseat.setVisibility(View.GONE);
            } else if (actionName.equals("GetCancellationPolicy")) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {}
                parseCancellationPolicy(response, "GetCancellationPolicy");
                parsePolicyStatus(response, "StatusMessage");
                // The status is compared as text ignoring case; only 1 loads the policy and sets
                // policyLoaded, while anything else, null included, shows lastStatusMessage in an
                // alert.
                if (policyStatus != null && policyStatus.equalsIgnoreCase("1")) {
                    policyWebView.loadData(policyText, "text/html", "utf-8");
                    policyLoaded = true;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmCancelActivity.this);
                    builder.setMessage(lastStatusMessage)
                            .setTitle("Alert!!..")
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else if (actionName.equals("PartialCancellationDetails")) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {}
                parsePartialStatus(response, "StatusMessage");
                // A status of 0 or below, which includes the starting 0 when no Status was ever
                // parsed, shows the server message and returns before the seat arrays are read.
                if (partialStatus <= 0) {
                    AlertHelper.showAlert(ConfirmCancelActivity.this, partialStatusMsg);
                    tvRefundAmountTotal.setText("0.0");
                    return;
                }
                parseSeatDetails(response, "CancellationDetails");
                // With partial cancel, the figures come from the reply arrays; the trip boxes are
                // ticked here before they are tested, so those tests pass.
                if (chkPartialCancel.isChecked()) {
                    if (journeyType == 1) {
                        chkOnwardTrip.setChecked(true);
                        if (chkOnwardTrip.isChecked()) {
                            // A single trip shows slot 0 as amount and percentage, so RefundAmount
                            // 150 and RefundPer 75 give 150( 75% ); the total shows slot 0's text
                            // unformatted.
                            refundAmountView.setText(refundAmounts[0] + "( " + decimalFormat.format(Double.parseDouble(refundPers[0])) + "% )");
                            tvRefundAmountTotal.setText("" + refundAmounts[0]);
                        } else {
                            refundAmountView.setText("-*-");
                        }
                    }
                    if (journeyType == 2) {
                        chkOnwardTrip.setChecked(true);
                        chkReturnTrip.setChecked(true);
                        if (chkOnwardTrip.isChecked() && chkReturnTrip.isChecked()) {
                            // With seats on both legs, slot 0 is taken as onward and slot 1 as
                            // return, so 150 and 100 give a total of 250; an onward-only request
                            // fills only the onward view and sets the return view to 0.
                            if (onwardSeatsSelected.length() > 0 && returnSeatsSelected.length() > 0) {
                                tvRefundAmountTotal.setText("" + decimalFormat.format(Double.parseDouble(refundAmounts[0]) + Double.parseDouble(refundAmounts[1])));
                                refundAmountView.setText(refundAmounts[0] + "( " + decimalFormat.format(Double.parseDouble(refundPers[0])) + "% )");
                                returnRefundAmountView.setText("" + refundAmounts[1] + "( " + decimalFormat.format(Double.parseDouble(refundPers[1])) + "% )");
                            } else if (onwardSeatsSelected.length() > 0) {
                                tvRefundAmountTotal.setText("" + refundAmounts[0]);
                                refundAmountView.setText(refundAmounts[0] + "( " + decimalFormat.format(Double.parseDouble(refundPers[0])) + "% )");
                                returnRefundAmountView.setText("0");
                            } else if (returnSeatsSelected.length() <= 0) {
                                tvRefundAmountTotal.setText("-*-");
                            } else {
                                // A return-only request has one element, so slot 0 feeds the
                                // return view and the onward view shows 0.
                                tvRefundAmountTotal.setText("" + refundAmounts[0]);
                                refundAmountView.setText("0");
                                returnRefundAmountView.setText("" + refundAmounts[0] + "( " + decimalFormat.format(Double.parseDouble(refundPers[0])) + "% )");
                            }
                        } else {
                            Toast.makeText(ConfirmCancelActivity.this, R.string.PleasecheckOnwardandReturntrip, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Without partial cancel, the figures come from the intent extras, not the
                    // response. The total is the sum of the ticked legs, for example 150 and 100
                    // giving "250". Each leg shows its refund and percentage apart, as
                    // "150 ( 75% )".
                    if (chkReturnTrip.isChecked() && chkOnwardTrip.isChecked()) {
                        tvRefundAmountTotal.setText("" + decimalFormat.format(returnRefundAmount + refundAmount));
                        refundAmountView.setText(decimalFormat.format(refundAmount) + " ( " + decimalFormat.format(Double.parseDouble(refundPer)) + "% )");
                        returnRefundAmountView.setText(decimalFormat.format(returnRefundAmount) + "(" + decimalFormat.format(Double.parseDouble(returnRefundPer)) + "%)");
                    }
                    if (chkReturnTrip.isChecked() && !chkOnwardTrip.isChecked()) {
                        tvRefundAmountTotal.setText("" + decimalFormat.format(returnRefundAmount));
                        refundAmountView.setText("0");
                        returnRefundAmountView.setText(decimalFormat.format(returnRefundAmount) + " ( " + decimalFormat.format(Double.parseDouble(returnRefundPer)) + "% )");
                    }
                    if (chkOnwardTrip.isChecked() && !chkReturnTrip.isChecked()) {
                        tvRefundAmountTotal.setText("" + decimalFormat.format(refundAmount));
                        refundAmountView.setText(decimalFormat.format(refundAmount) + " ( " + decimalFormat.format(Double.parseDouble(refundPer)) + "% )");
                        returnRefundAmountView.setText("0");
                    }
                    if (!chkOnwardTrip.isChecked() && !chkReturnTrip.isChecked()) {
                        tvRefundAmountTotal.setText("0");
                        refundAmountView.setText("0");
                    }
                }
                // Ask for confirmation when the details were fetched from the confirm button
                if (confirmPending == 1) {
                    // Same dialog layout as the full cancel, opened only when the details were
                    // requested from the confirm button.
                    dialog = new Dialog(ConfirmCancelActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.exitdialog);
                    dialog.setCancelable(false);
                    TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                    txtTitle.setText(getResources().getString(R.string.cancelticket));

                    Button dialogButtonPositive = (Button) dialog.findViewById(R.id.btnPositive);
                    Button dialogButtonNegative = (Button) dialog.findViewById(R.id.btnNegative);
                    // Recomputes the same cancel fields as the full-cancel dialog, then sends
                    // PartialConfirmCancellation built from the arrays parsed from the details
                    // reply, not from the extras.
                    dialogButtonPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            // Cleared so no earlier result text carries over into the result
                            // dialog.
                            dialogMessage = "";
                            try {
                                if (journeyType == 1) {
                                    cancelPnr = String.valueOf(pnrNo);
                                    cancelOrderId = orderId;
                                    cancelOrderDetailId = orderDetailId;
                                    refundAmountStr = String.valueOf(refundAmount);
                                    cancelKeyOnward = md5Hex(pnrNo + "|" + orderId + "|" + orderDetailId + "|" + refundAmount + "|CANCEL_HASH_SALT");
                                    cancelSeatsKey = cancelKeyOnward;
                                }
                                if (journeyType == 2) {
                                    if (chkReturnTrip.isChecked() && chkOnwardTrip.isChecked()) {
                                        cancelPnr = pnrNo + "," + returnPnrNo;
                                        cancelOrderId = orderId;
                                        cancelOrderDetailId = orderDetailId + "," + returnOrderDetailId;
                                        refundAmountStr = String.valueOf(refundAmount + returnRefundAmount);
                                        cancelKeyOnward = md5Hex(pnrNo + "|" + orderId + "|" + orderDetailId + "|" + refundAmount + "|CANCEL_HASH_SALT");
                                        cancelKeyReturn = md5Hex(returnPnrNo + "|" + orderId + "|" + returnOrderDetailId + "|" + returnRefundAmount + "|CANCEL_HASH_SALT");
                                        cancelSeatsKey = cancelKeyOnward + "," + cancelKeyReturn;
                                    }
                                    if (chkReturnTrip.isChecked() && !chkOnwardTrip.isChecked()) {
                                        cancelPnr = String.valueOf(returnPnrNo);
                                        cancelOrderId = orderId;
                                        cancelOrderDetailId = returnOrderDetailId;
                                        refundAmountStr = String.valueOf(returnRefundAmount);
                                        cancelKeyReturn = md5Hex(returnPnrNo + "|" + orderId + "|" + returnOrderDetailId + "|" + returnRefundAmount + "|CANCEL_HASH_SALT");
                                        cancelSeatsKey = cancelKeyReturn;
                                    }
                                    if (chkOnwardTrip.isChecked() && !chkReturnTrip.isChecked()) {
                                        cancelPnr = String.valueOf(pnrNo);
                                        cancelOrderId = orderId;
                                        cancelOrderDetailId = orderDetailId;
                                        refundAmountStr = String.valueOf(refundAmount);
                                        cancelKeyOnward = md5Hex(pnrNo + "|" + orderId + "|" + orderDetailId + "|" + refundAmount + "|CANCEL_HASH_SALT");
                                        cancelSeatsKey = cancelKeyOnward;
                                    }
                                }
                            } catch (Exception ex) {}

                            // Sends only when partial cancel is still ticked and some seats were
                            // chosen; otherwise the dialog closes without a request.
                            if (chkPartialCancel.isChecked() && (onwardSeatsSelected.length() > 0 || returnSeatsSelected.length() > 0)) {
                                if (journeyType == 1) {
                                    try {
                                        progressDialog = new ProgressDialog(ConfirmCancelActivity.this);
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setMessage(getString(R.string.Pleasewaitticketcancel));
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                    } catch (Exception ex) {}
                                    // From API 11, HONEYCOMB, the task runs on the thread-pool
                                    // executor; on older versions it uses plain execute.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        new WebServiceTask("PartialConfirmCancellation").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                new String[]{"PartialConfirmCancellation", requestBuilder.partialConfirmCancellationRequest(custIds[0], orderDetailIdArr[0], orderIdArr[0], mOrderIdArr[0], refundAmounts[0], seatListArr[0], pnrArr[0])});
                                    } else {
                                        new WebServiceTask("PartialConfirmCancellation").execute(
                                                new String[]{"PartialConfirmCancellation", requestBuilder.partialConfirmCancellationRequest(custIds[0], orderDetailIdArr[0], orderIdArr[0], mOrderIdArr[0], refundAmounts[0], seatListArr[0], pnrArr[0])});
                                    }
                                }
                                WebServiceTask partialConfirmCancellation;
                                String[] params;
                                if (journeyType == 2 && onwardSeatsSelected.length() > 0 && returnSeatsSelected.length() > 0) {
                                    try {
                                        progressDialog = new ProgressDialog(ConfirmCancelActivity.this);
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setMessage(getString(R.string.Pleasewaitticketcancel));
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                    } catch (Exception ex) {}
                                    // Both-legs request: slots 0 and 1 give the onward and return
                                    // fields, sharing custIds[0]; both API branches build the same
                                    // task and parameters, which execute starts at the end.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        partialConfirmCancellation = new WebServiceTask("PartialConfirmCancellation");
                                        params = new String[]{"PartialConfirmCancellation", requestBuilder.roundTripPartialConfirmCancellationRequest(custIds[0], orderDetailIdArr[0], orderIdArr[0], mOrderIdArr[0], refundAmounts[0], seatListArr[0], pnrArr[0],
                                                orderDetailIdArr[1], orderIdArr[1], mOrderIdArr[1], refundAmounts[1], seatListArr[1], pnrArr[1])};
                                    } else {
                                        partialConfirmCancellation = new WebServiceTask("PartialConfirmCancellation");
                                        params = new String[]{"PartialConfirmCancellation", requestBuilder.roundTripPartialConfirmCancellationRequest(custIds[0], orderDetailIdArr[0], orderIdArr[0], mOrderIdArr[0], refundAmounts[0], seatListArr[0], pnrArr[0],
                                                orderDetailIdArr[1], orderIdArr[1], mOrderIdArr[1], refundAmounts[1], seatListArr[1], pnrArr[1])};
                                    }
                                } else if (journeyType == 2 && onwardSeatsSelected.length() > 0) {
                                    try {
                                        progressDialog = new ProgressDialog(ConfirmCancelActivity.this);
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setMessage(getString(R.string.Pleasewaitticketcancel));
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                    } catch (Exception ex) {}
                                    // One-leg onward request: from API 11 it starts on the
                                    // executor and returns; on older versions it falls through to
                                    // execute at the end.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        new WebServiceTask("PartialConfirmCancellation").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                new String[]{"PartialConfirmCancellation", requestBuilder.partialConfirmCancellationRequest(custIds[0], orderDetailIdArr[0], orderIdArr[0], mOrderIdArr[0], refundAmounts[0], seatListArr[0], pnrArr[0])});
                                        return;
                                    }
                                    partialConfirmCancellation = new WebServiceTask("PartialConfirmCancellation");
                                    params = new String[]{"PartialConfirmCancellation", requestBuilder.partialConfirmCancellationRequest(custIds[0], orderDetailIdArr[0], orderIdArr[0], mOrderIdArr[0], refundAmounts[0], seatListArr[0], pnrArr[0])};
                                } else {
                                    // Given the seat check above, this returns only for a single
                                    // trip, whose request has already been sent.
                                    if (journeyType != 2 || returnSeatsSelected.length() <= 0) {
                                        return;
                                    }
                                    try {
                                        progressDialog = new ProgressDialog(ConfirmCancelActivity.this);
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setMessage(getString(R.string.Pleasewaitticketcancel));
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                    } catch (Exception ex) {}
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        // A return-only request uses slot 0, because its details
                                        // reply had a single element.
                                        new WebServiceTask("PartialConfirmCancellation").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                new String[]{"PartialConfirmCancellation", requestBuilder.partialConfirmCancellationRequest(custIds[0], orderDetailIdArr[0], orderIdArr[0], mOrderIdArr[0], refundAmounts[0], seatListArr[0], pnrArr[0])});
                                        return;
                                    }
                                    partialConfirmCancellation = new WebServiceTask("PartialConfirmCancellation");
                                    params = new String[]{"PartialConfirmCancellation", requestBuilder.partialConfirmCancellationRequest(custIds[0], orderDetailIdArr[0], orderIdArr[0], mOrderIdArr[0], refundAmounts[0], seatListArr[0], pnrArr[0])};
                                }
                                // Reached for both-legs requests and for one-leg requests below
                                // API 11.
                                partialConfirmCancellation.execute(params);
                            }
                        }
                    });
                    dialogButtonNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reset so a later details reply from the load button only updates the
                            // amounts.
                            confirmPending = 0;
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
            } else if (actionName.equals("PartialConfirmCancellation")) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {}
                parsePartialConfirmStatus(response, "StatusMessage");
                // A status of 0 or below shows the server message in a toast and leaves the screen
                // unchanged.
                if (partialConfirmStatus <= 0) {
                    Toast.makeText(ConfirmCancelActivity.this, "" + lastStatusMessage, Toast.LENGTH_SHORT).show();
                    return;
                }
                // parseConfirmCancellation reads onwardSeatsSelected and returnSeatsSelected from
                // the confirm press to label the legs, and parseTicketPrint fills ticketPrint for
                // the choice below.
                parseConfirmCancellation(response, "ConfirmCancellation");
                parseTicketPrint(response, "TicketPrint");
                if (partialConfirmStatus == 1) {
                    // A non-empty ticket text opens a View Ticket dialog that stores the text in
                    // the session, passes it as the TicketPrint extra, and starts
                    // TicketPrintActivity on a cleared task.
                    if (ticketPrint.length() > 0) {
                        dialog = new Dialog(ConfirmCancelActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.exitdialog);
                        dialog.setCancelable(false);
                        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                        txtTitle.setText(dialogMessage);
                        Button dialogButtonPositive = (Button) dialog.findViewById(R.id.btnPositive);
                        Button dialogButtonNegative = (Button) dialog.findViewById(R.id.btnNegative);
                        dialogButtonNegative.setVisibility(View.GONE);
                        dialogButtonPositive.setText("View Ticket");
                        dialogButtonPositive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                                Intent ticketIntent = new Intent(ConfirmCancelActivity.this, TicketPrintActivity.class);
                                ticketIntent.putExtra("TicketPrint", ticketPrint);
                                sessionStore.setTicket(ticketPrint);
                                ticketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // finish comes before startActivity here; the new-task and
                                // clear-task flags make the ticket screen the only one on the
                                // task.
                                finish();
                                startActivity(ticketIntent);
                            }
                        });
                        dialog.show();
                    } else if (ticketPrint.equals("")) {
                        dialog = new Dialog(ConfirmCancelActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.exitdialog);
                        dialog.setCancelable(false);
                        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                        txtTitle.setText(dialogMessage);
                        Button dialogButtonPositive = (Button) dialog.findViewById(R.id.btnPositive);
                        Button dialogButtonNegative = (Button) dialog.findViewById(R.id.btnNegative);
                        dialogButtonNegative.setVisibility(View.GONE);
                        dialogButtonPositive.setText("Ok");
                        dialogButtonPositive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                                Intent intent = new Intent(ConfirmCancelActivity.this, NavigationDrawerActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                        dialog.show();
                    }
                } else {
                    // Statuses above 1 also show the built result text, and OK goes home on a
                    // cleared task.
                    dialog = new Dialog(ConfirmCancelActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.exitdialog);
                    dialog.setCancelable(false);
                    TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                    txtTitle.setText(dialogMessage);
                    Button dialogButtonPositive = (Button) dialog.findViewById(R.id.btnPositive);
                    Button dialogButtonNegative = (Button) dialog.findViewById(R.id.btnNegative);
                    dialogButtonNegative.setVisibility(View.GONE);
                    dialogButtonPositive.setText("OK");
                    dialogButtonPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            Intent intent = new Intent(ConfirmCancelActivity.this, NavigationDrawerActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
                    dialog.show();
                }
                // Zero and below returned earlier, so the toast here appears only for statuses
                // above 1.
                if (partialConfirmStatus == 1) {
                    messageView.setVisibility(View.GONE);
                } else {
                    Toast.makeText(ConfirmCancelActivity.this, "Ticket not Cancled", Toast.LENGTH_SHORT).show();
                }
                // Hides the details and controls as in the full-cancel branch, plus the seat area
                // and tvMessage_Cancel, while the result dialog stays on top.
                llseat.setVisibility(View.GONE);
                tvMessage_Cancel.setVisibility(View.GONE);
                chkPayAcceptTerms_Confirm.setVisibility(View.GONE);
                txtPayAcceptTerms_Confirm.setVisibility(View.GONE);
                pnrView.setVisibility(View.GONE);
                paxFixView.setVisibility(View.GONE);
                paxView.setVisibility(View.GONE);
                subRouteView.setVisibility(View.GONE);
                journeyDateView.setVisibility(View.GONE);
                seatNamesView.setVisibility(View.GONE);
                totalFareView.setVisibility(View.GONE);
                refundAmountView.setVisibility(View.GONE);
                pnrFixView.setVisibility(View.GONE);
                subRouteFixView.setVisibility(View.GONE);
                journeyDateFixView.setVisibility(View.GONE);
                seatNamesFixView.setVisibility(View.GONE);
                totalFareFixView.setVisibility(View.GONE);
                refundAmountFixView.setVisibility(View.GONE);
                chkOnwardTrip.setVisibility(View.GONE);
                btnOnwardTrip.setVisibility(View.GONE);
                returnPnrView.setVisibility(View.GONE);
                returnPnrFixView.setVisibility(View.GONE);
                returnPaxView.setVisibility(View.GONE);
                returnPaxFixView.setVisibility(View.GONE);
                returnSubRouteView.setVisibility(View.GONE);
                returnJourneyDateView.setVisibility(View.GONE);
                returnSeatNamesView.setVisibility(View.GONE);
                returnTotalFareView.setVisibility(View.GONE);
                returnRefundAmountView.setVisibility(View.GONE);
                returnPnrFixView.setVisibility(View.GONE);
                returnSubRouteFixView.setVisibility(View.GONE);
                returnJourneyDateFixView.setVisibility(View.GONE);
                returnSeatNamesFixView.setVisibility(View.GONE);
                returnTotalFareFixView.setVisibility(View.GONE);
                returnRefundAmountFixView.setVisibility(View.GONE);
                chkReturnTrip.setVisibility(View.GONE);
                returnTripButton.setVisibility(View.GONE);
                btnPolicy.setVisibility(View.GONE);
                btnPolicyClose.setVisibility(View.GONE);
                bTextconfirm.setVisibility(View.GONE);
                tvRefundAmountTotalFix.setVisibility(View.GONE);
                tvRefundAmountTotal.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                btnconfirmCancel.setVisibility(View.GONE);
                chkPartialCancel.setVisibility(View.GONE);
            }
        }

        /**
         * The cast to String[] works because each execute call here passes a String[] as the whole
         * varargs array.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return runRequest((String[]) params);
        }

        /**
         * Runs on the UI thread and hands the reply text to handleResponse.
         */
        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }
    }
}
