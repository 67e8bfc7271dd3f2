/*
 * Shows branch contact details for the app. On creation it either fetches the contact list from a
 * web service in a background task or, when offline, fills a city spinner from the local database
 * cache. A reply is parsed twice. Once into parallel field arrays, from which active head-office
 * entries are rendered as customer-care text. Once into ContactDetail objects, which replace the
 * cached contact table. Picking a city reloads the cached contacts and renders each one whose city
 * name matches as HTML, so the spinner only works from the database, never from the live reply.
 */
package com.galnofen.vikastravels.activity;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.model.ContactDetail;
import com.galnofen.vikastravels.more.ActivityNavigator;
import com.galnofen.vikastravels.more.CrashHandler;
import com.galnofen.vikastravels.more.NetworkChecker;
import com.galnofen.vikastravels.preferences.DatabaseHelper;
import com.galnofen.vikastravels.preferences.SessionManager;
import com.galnofen.vikastravels.webservice.SoapRequestBuilder;
import com.galnofen.vikastravels.webservice.WebServiceClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Activity_ContactUs extends AppCompatActivity {
    TextView customerCareText, detailText;
    Spinner citySpinner;
    private int userId;
    /**
     * Used both to make the network call in the background task and to parse each XML reply into a
     * DOM Document for the two loaders.
     */
    WebServiceClient serviceClient = new WebServiceClient();
    SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    /**
     * Accumulates rendered head-office entries. It starts empty so the first entry is written
     * without a leading line break.
     */
    String htmlBuffer = "";
    /**
     * Parallel arrays allocated by loadContacts and read by showResult, where index i is the i-th
     * contact node of the reply. A missing or non-numeric tag leaves 0, which the head-office
     * check treats as not head office or not active.
     */
    private int[] contactIds, headOfficeFlags, activeFlags;
    private String[] cityNames, cityAreaNames, addresses, stateNames, contactNumbers, emailIds;
    ArrayAdapter<String> cityAdapter;
    /**
     * Index 0 is always a prompt and indexes 1 and up are cached city names, so a spinner position
     * is used directly as an index into this array.
     */
    String[] cityList;
    /**
     * Receives parsed contacts and status entries from the task, then is replaced by the full
     * cached list each time a city is selected.
     */
    private List<ContactDetail> contacts;
    private NetworkChecker connectionDetector;
    SessionManager session;
    private DatabaseHelper dbHelper;
    ContactDetail currentContact;
    private String cityNamesForBranch[], areaNamesForBranch[], addressesForBranch[], stateNamesForBranch[], phonesForBranch[], emailsForBranch[];
    String[] sessionParts;
    ImageView spinnerArrow;

    List<Object> pendingItems;


    /**
     * Must run after contacts has been created, which onCreate does before starting the task. Each
     * tag is read in its own try block: a missing tag makes item(0) null, and a non-numeric value
     * makes parseInt throw. Either way only that slot keeps its default and the remaining tags of
     * the node are still read.
     */
    public void loadContacts(String XML, String strParentNodeName) {
        Document document = serviceClient.parseXml(XML);
        NodeList rootResult = document.getElementsByTagName(strParentNodeName);
        // Every parallel array is sized to the node count, so index i in each refers to the same
        // XML element. Slots whose tag is missing or unparsable stay empty for strings and 0 for
        // ints.
        stateNames = new String[rootResult.getLength()];
        contactNumbers = new String[rootResult.getLength()];
        addresses = new String[rootResult.getLength()];
        cityNames = new String[rootResult.getLength()];
        cityAreaNames = new String[rootResult.getLength()];
        emailIds = new String[rootResult.getLength()];
        headOfficeFlags = new int[rootResult.getLength()];
        contactIds = new int[rootResult.getLength()];
        activeFlags = new int[rootResult.getLength()];
        for (String[] slots : new String[][]{stateNames, contactNumbers, addresses, cityNames, cityAreaNames, emailIds})
            Arrays.fill(slots, "");
        if (rootResult.getLength() > 0) {
            for (int i = 0; i < rootResult.getLength(); i++) {
                Element element = (Element) rootResult.item(i);
                ContactDetail detailContact = new ContactDetail();
                if (element != null) {
                    try {
                        // For example, an id text of "12" stores 12, while "abc" throws
                        // NumberFormatException, which is swallowed, leaving 0.
                        contactIds[i] = Integer.parseInt(element.getElementsByTagName("id").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        cityNames[i] = element.getElementsByTagName("CityName").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        cityAreaNames[i] = element.getElementsByTagName("CityAreaName").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        addresses[i] = element.getElementsByTagName("Address").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        stateNames[i] = element.getElementsByTagName("StateName").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        contactNumbers[i] = element.getElementsByTagName("ContactNumber").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        emailIds[i] = element.getElementsByTagName("EmailID").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        // A value of exactly 1 here, together with IsActive 1, selects the node
                        // for the customer-care text in showResult.
                        headOfficeFlags[i] = Integer.parseInt(element.getElementsByTagName("IsHoOffice").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        activeFlags[i] = Integer.parseInt(element.getElementsByTagName("IsActive").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                    try {
                        // The ContactDetail keeps every field as raw text, including id and the
                        // active flag, unlike the int arrays above.
                        detailContact.id = element.getElementsByTagName("id").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        detailContact.orderBy = element.getElementsByTagName("OrderBy").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        detailContact.status = element.getElementsByTagName("Status").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        detailContact.cityName = element.getElementsByTagName("CityName").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        detailContact.cityAreaName = element.getElementsByTagName("CityAreaName").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        detailContact.address = element.getElementsByTagName("Address").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        detailContact.stateName = element.getElementsByTagName("StateName").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        detailContact.contactNumber = element.getElementsByTagName("ContactNumber").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        detailContact.emailId = element.getElementsByTagName("EmailID").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        detailContact.isActive = element.getElementsByTagName("IsActive").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        detailContact.createDate = element.getElementsByTagName("CreateDate").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    try {
                        detailContact.modifyDate = element.getElementsByTagName("ModifyDate").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    // Only nodes with a non-empty OrderBy and an IsActive text of exactly "1"
                    // become contacts. A node with IsActive "0" or " 1" is dropped here, although
                    // its fields are still in the parallel arrays.
                    if (detailContact.orderBy != null && detailContact.orderBy.length() > 0 && "1".equals(detailContact.isActive))
                        contacts.add(detailContact);
                }
            }
        }
    }

    /**
     * Appends one ContactDetail per matching node with only status set (null if the Status tag is
     * absent). These entries land after the contact rows in the shared contacts list and carry no
     * city, address or number.
     */
    public void loadStatus(String XML, String strParentNodeName) {
        Document document = serviceClient.parseXml(XML);
        NodeList statusList = document.getElementsByTagName(strParentNodeName);
        if (statusList.getLength() > 0) {
            for (int i = 0; i < statusList.getLength(); i++) {
                Element element = (Element) statusList.item(i);
                ContactDetail contact = new ContactDetail();
                if (element != null) {
                    try {
                        contact.status = element.getElementsByTagName("Status").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                    contacts.add(contact);
                }
            }
        }
    }

    /**
     * Finishes first, then plays the back transition. Any failure of the animation call is
     * swallowed, so leaving the screen never depends on it. The toolbar back icon does the same.
     */
    @Override
    public void onBackPressed() {
        finish();
        try {
            ActivityNavigator.animateBack(Activity_ContactUs.this);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);
        customerCareText = (TextView) findViewById(R.id.txtCustomerCare);
        detailText = (TextView) findViewById(R.id.tv_contactUs_detail);
        citySpinner = (Spinner) findViewById(R.id.sp_contact_Us);
        connectionDetector = new NetworkChecker(this);
        // Replaces the process-wide default handler, so from here on an uncaught exception on any
        // thread goes to CrashHandler with this screen's label.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "ContactUs Activity"));
        ImageView backImageView = (ImageView) findViewById(R.id.img_action_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {
                finish();
                try {
                    ActivityNavigator.animateBack(Activity_ContactUs.this);
                } catch (Exception e) {
                }

            }
        });
        TextView titleTextView = (TextView) findViewById(R.id.txt_toolbar_title);
        titleTextView.setText(getString(R.string.contactUsTitle));
        spinnerArrow = (ImageView) findViewById(R.id.img_view_spinner);
        spinnerArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the arrow image open the dropdown exactly as tapping the spinner would.
                citySpinner.performClick();
            }
        });

        session = new SessionManager(this);
        String sessionValues = session.getActivityPrefs();
        sessionParts = sessionValues.split(",");
        dbHelper = new DatabaseHelper(this);
        SimpleDateFormat sdfDatabase = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat sdfQuery = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // Created before the task starts because loadContacts and loadStatus append to it.
        contacts = new ArrayList<ContactDetail>();
        pendingItems = new ArrayList<Object>();
        userId = session.getUserId();
        String modifyDate = null;
        //================= Load Status Message (GET CONTACT DETAIL LIST)
        detailText.setText(R.string.PleaseWait);
        detailText.setVisibility(View.VISIBLE);

        //============Network availibility==========
        if (connectionDetector.isConnected()) {
            // The stored date is reformatted for the request: a yyyy-MM-dd value is sent as
            // dd-MM-yyyy. A null or empty value becomes a single space. An unparsable value leaves
            // modifyDate null after printing the trace.
            String lastModifyDate = session.getModifyDate();
            if (lastModifyDate != null && !lastModifyDate.equals("")) {
                try {
                    Date d = sdfDatabase.parse(lastModifyDate);
                    modifyDate = sdfQuery.format(d);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {
                modifyDate = " ";
            }
            // The parameters go as a String[] so that doInBackground can cast them back
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // On these API levels the thread-pool executor lets the task run without queuing
                // behind other AsyncTasks on the default serial executor.
                new ContactDetailsTask("ContactDetailsList").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"ContactDetailsList", requestBuilder.getContactDetailsList(userId, modifyDate)});
            } else {
                new ContactDetailsTask("ContactDetailsList").execute(new String[]{"ContactDetailsList", requestBuilder.getContactDetailsList(userId, modifyDate)});
            }

        } else {
            // Offline, the wait message is cleared and only the spinner is filled from the cache;
            // the customer-care text stays unset.
            detailText.setText("");
            Cursor cityCursor = dbHelper.getContactCityCursor();
            // One extra slot holds the prompt. For example, three cached cities give an array of
            // four, and count ends at 4.
            cityList = new String[cityCursor.getCount() + 1];
            cityList[0] = getString(R.string.SelectBranchCity);
            int count = 1;
            if (cityCursor.getCount() > 0) {
                if (cityCursor.moveToFirst()) {
                    do {
                        cityList[count] = cityCursor.getString(cityCursor.getColumnIndex("City_Name"));
                        count++;
                    } while (cityCursor.moveToNext());
                }

            }
            cityCursor.close();
            cityAdapter = new ArrayAdapter<String>(Activity_ContactUs.this, R.layout.spinner_item, cityList);
            cityAdapter.setDropDownViewResource(R.layout.autocomplete_items);
            citySpinner.setAdapter(cityAdapter);
        }

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                String branchAddressDetail = "";
                String city = null, area = null, state = null, address = null, phone = null, email = null, branchName = null;
                int count = 0;
                // The loop runs cityList.length + 1 times. At position 0 every pass just rewrites
                // the prompt message. Otherwise only the pass where i equals pos does any work, so
                // cityList[i] is read only at the selected position.
                for (int i = 0; i <= cityList.length; i++) {
                    if (pos == 0) {
                        String cityMsg = getString(R.string.PleaseSelectAnyCity);
                        detailText.setText(cityMsg);
                    } else if (pos == i) {

                        branchName = cityList[i];
                        session = new SessionManager(Activity_ContactUs.this);
                        // The selected branch's cached modify date is saved to the session, and on
                        // the next online open onCreate sends it as the request date.
                        String lastModDate = dbHelper.getContactModifyDate(branchName);

                        session.setModifyDate(lastModDate);
                        // This loads every cached contact, not only this branch. The branch is
                        // picked below by exact, case-sensitive equality of cityName with the
                        // spinner text.
                        contacts = dbHelper.getContactUsInfos();


                        cityNamesForBranch = new String[contacts.size()];
                        areaNamesForBranch = new String[contacts.size()];
                        addressesForBranch = new String[contacts.size()];
                        stateNamesForBranch = new String[contacts.size()];
                        phonesForBranch = new String[contacts.size()];
                        emailsForBranch = new String[contacts.size()];

                        for (int p = 0; p < contacts.size(); p++) {
                            currentContact = new ContactDetail();
                            currentContact = contacts.get(p);
                            if (currentContact.cityName != null && currentContact.cityName.equals(branchName)) {
                                detailText.setVisibility(View.VISIBLE);
                                // The first matching row starts the HTML and later rows are
                                // appended in the order the database returned them. For example,
                                // two rows for city "B" give two underlined area headings. A null
                                // email produces an empty paragraph instead of the address line.
                                if (count == 0) {
                                    city = currentContact.cityName;
                                    area = currentContact.cityAreaName;
                                    address = currentContact.address;
                                    state = currentContact.stateName;
                                    phone = currentContact.contactNumber;
                                    email = currentContact.emailId;
                                    if (email == null) {
                                        branchAddressDetail = "<p><h2><u><b>" + area + "</u></b></h2></p><p>" + address + "</p><p> " + city + ", " + state + "</p>" + phone + "<p></p>";
                                    } else {
                                        branchAddressDetail = "<p><h2><u><b>" + area + "</u ></b></h2></p><p>" + address + "</p><p> " + city + ", " + state + "</p>" + phone + "<p>" + email + "</p>";
                                    }

                                    count++;
                                } else {
                                    city = currentContact.cityName;
                                    area = currentContact.cityAreaName;
                                    address = currentContact.address;
                                    state = currentContact.stateName;
                                    phone = currentContact.contactNumber;
                                    email = currentContact.emailId;
                                    if (email == null) {
                                        branchAddressDetail = branchAddressDetail + "<p><h2><u><b>" + area + "</u></b></h2></p>  <p>" + address + "</p><p> " + city + ", " + state + "</p>" + phone + "<p></p>";
                                    } else {
                                        branchAddressDetail = branchAddressDetail + "<p><h2><u><b>" + area + "</u></b></h2></p> <p>" + address + "</p><p> " + city + ", " + state + "</p>" + phone + "<p>" + email + "</p>";
                                    }

                                }

                            }
                        }
                        // When no cached row matches, branchAddressDetail is still empty and the
                        // view shows an empty paragraph.
                        detailText.setText(Html.fromHtml("<body><p>\n" + branchAddressDetail + "\n</p></body>"));
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * doInBackground runs on a worker thread and only performs the service call. onPostExecute
     * runs on the main thread and hands the text to showResult, so all view, array and database
     * work happens after the call returns. requestType chooses how a reply is parsed, and only
     * "ContactDetailsList" is handled.
     */
    public class ContactDetailsTask extends AsyncTask {
        String requestType;

        public ContactDetailsTask(String requestType) {
            this.requestType = requestType;
        }

        /**
         * params[0] is the service method name and params[1] the request body.
         */
        protected String loadInBackground(String... params) {
            // Returns the raw reply text. A null or empty value sends showResult to the
            // cached-city fallback.
            String result = serviceClient.callService(params[0], params[1]);
            return result;
        }

        protected void showResult(String result) {
            if (result != null && result.length() > 0 && !result.equals("")) {
                //========================To parse the XML Data=============
                if (requestType.equals("ContactDetailsList")) {
                    detailText.setText("");
                    loadContacts(result, "ContactDetailsList");
                    loadStatus(result, "StatusMessage");

                    // An entry is shown only when both flags are 1. For example, nodes with flags
                    // (1,1), (1,0) and (0,1) render just the first node.
                    if (contactIds != null && contactIds.length > 0) {
                        for (int i = 0; i < contactIds.length; i++) {
                            if (headOfficeFlags[i] == 1) {
                                if (activeFlags[i] == 1) {
                                    if (htmlBuffer.equals("")) {
                                        // Each escaped "&lt;" in the service text is turned back
                                        // into "<" so Html.fromHtml renders it as markup.
                                        htmlBuffer = cityAreaNames[i].replaceAll("&lt;", "<") + "<br/>" + addresses[i].replaceAll("&lt;", "<") + "<br/>" + cityNames[i].replaceAll("&lt;", "<")
                                                + "<br/>" + stateNames[i].replaceAll("&lt;", "<") + "<br/>" + contactNumbers[i].replaceAll("&lt;", "<") + "<br>" + emailIds[i].replaceAll("&lt;", "<");
                                    } else {
                                        htmlBuffer += "<br/>" + cityAreaNames[i].replaceAll("&lt;", "<") + "<br/>" + addresses[i].replaceAll("&lt;", "<") + "<br/>" + cityNames[i].replaceAll("&lt;", "<")
                                                + "<br/>" + stateNames[i].replaceAll("&lt;", "<") + "<br/>" + contactNumbers[i].replaceAll("&lt;", "<") + "<br>" + emailIds[i].replaceAll("&lt;", "<");
                                    }
                                }
                            }
                        }
                        // Reached whenever the reply had at least one contact node. If none of
                        // them qualified, htmlBuffer is empty and the text shows an empty
                        // paragraph.
                        customerCareText.setText(Html.fromHtml("<body><p>\n" + htmlBuffer + "\n</p></body>"));
                    }

                    // The contacts list also holds the status-only entries that loadStatus
                    // appended, so the cached contact table is replaced only when the response
                    // carried contact rows. A reply with only a status keeps the cache.
                    if (contactIds != null && contactIds.length > 0) {
                        // The order matters: the table is cleared, the fresh contacts are saved,
                        // the city list is rebuilt from them, and only then is the city cursor
                        // read, so the spinner reflects this reply.
                        dbHelper.clearContactData();

                        dbHelper.saveContactUsInfo(contacts);
                        dbHelper.syncContactCities();
                        Cursor cityCursor = dbHelper.getContactCityCursor();
                        int count = 1;
                        cityList = new String[cityCursor.getCount() + 1];
                        // The online path uses the sp_branchCity prompt and the feedback_item
                        // layout, while the offline and failed-reply paths use SelectBranchCity
                        // and spinner_item.
                        cityList[0] = getString(R.string.sp_branchCity);
                        if (cityCursor.moveToFirst()) {

                            do {
                                cityList[count] = cityCursor.getString(cityCursor.getColumnIndex("City_Name"));
                                count++;
                            } while (cityCursor.moveToNext());
                        }
                        cityCursor.close();
                        cityAdapter = new ArrayAdapter<String>(Activity_ContactUs.this, R.layout.feedback_item, cityList);
                    } else {
                        Cursor cityCursor = dbHelper.getContactCityCursor();
                        int count = 1;
                        cityList = new String[cityCursor.getCount() + 1];
                        cityList[0] = getString(R.string.sp_branchCity);
                        if (cityCursor.getCount() > 0) {
                            if (cityCursor.moveToFirst()) {
                                do {
                                    cityList[count] = cityCursor.getString(cityCursor.getColumnIndex("City_Name"));
                                    count++;
                                } while (cityCursor.moveToNext());
                            }

                        }
                        cityCursor.close();
                        cityAdapter = new ArrayAdapter<String>(Activity_ContactUs.this, R.layout.feedback_item, cityList);
                    }
                    cityAdapter.setDropDownViewResource(R.layout.autocomplete_items);
                    citySpinner.setAdapter(cityAdapter);

                    // dbHelper is closed only on this parsed-reply branch, after its last cursor
                    // has been closed.
                    dbHelper.close();
                }
            } else {
                // An empty or null reply falls back to the cached cities, built the same way as in
                // the offline path of onCreate.
                detailText.setText("");
                Cursor cityCursor = dbHelper.getContactCityCursor();
                int count = 1;
                cityList = new String[cityCursor.getCount() + 1];
                cityList[0] = getString(R.string.SelectBranchCity);
                if (cityCursor.getCount() > 0)
                    if (cityCursor.moveToFirst()) {
                        do {
                            cityList[count] = cityCursor.getString(cityCursor.getColumnIndex("City_Name"));
                            count++;
                        } while (cityCursor.moveToNext());
                    }
                cityCursor.close();
                cityAdapter = new ArrayAdapter<String>(Activity_ContactUs.this, R.layout.spinner_item, cityList);
                cityAdapter.setDropDownViewResource(R.layout.autocomplete_items);
                citySpinner.setAdapter(cityAdapter);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because onCreate passes a single String[], which varargs hands over
            // as the params array itself. Passing two separate Strings would create an Object[],
            // and this cast would throw ClassCastException.
            return loadInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread. The cast is safe only because loadInBackground always
            // returns a String, possibly null.
            showResult((String) result);
        }
    }
}
