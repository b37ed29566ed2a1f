/*
 * Drives the driver sign-in screen. When the inherited connection logic reports a connection, it
 * requests the drivers tied to this device's IMEI and fills a RecyclerView with them; the user
 * taps a row and presses the login button. That button checks the chosen row and sends a login
 * request. On a success reply, driver and company data are parsed from XML and copied into
 * SessionManager and the application object, and then the zone list is requested and cached.
 * MainActivity opens only after the zone reply arrives. Server replies come back through runnables
 * passed to comm.sendMessageSync, and most view changes inside them go through runOnUiThread.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovex.taxi.driver.lit.R;
import com.selvovex.taxi.driver.lit.Adapters.LoginDriverAdapter;
import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.DividerItemDecoration;
import com.selvovex.taxi.driver.lit.HelperClasses.ParsingFunctions;
import com.selvovex.taxi.driver.lit.HelperClasses.RecyclerTouchListener;
import com.selvovex.taxi.driver.lit.HelperClasses.SessionManager;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.HelperClasses.XMLParser;
import com.selvovex.taxi.driver.lit.Models.LoginDriverDataObject;
import com.selvovex.taxi.driver.lit.Models.LoginDriverObject;
import com.selvovex.taxi.driver.lit.Models.TaxiCompanyObject;
import com.selvovex.taxi.driver.lit.Models.ZoneObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Answers the base-class connection hooks preConnectionReset and postConnectionSuccessful, and
 * leaves quitApplication, updateMap and updateStatusOnline empty.
 */
public class LoginActivity extends SelvovexActivity {

    private Toolbar toolbar;
    private SelvovexApp application;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout progressView;
    private LinearLayout listView;
    private LinearLayout registrationView;
    private TextView platenoView;
    private Button expressInterest;
    private Button registerOnline;
    /**
     * Driver rows behind the list. parseXMLresponse replaces this list, and after each tap it is
     * re-pointed at the adapter's list, so the login check reads the objects the adapter holds.
     */
    private ArrayList<LoginDriverObject> mData = new ArrayList<>();
    private RecyclerView mRecycler;
    private FloatingActionButton loginButton;
    private LoginDriverAdapter mAdapter;
    private XMLParser xml;
    /**
     * Plate number from the last driver element in the list reply, shown above the list.
     */
    private String plateno;
    /**
     * Adapter position of the last tapped row. It starts at 0, so pressing login before any tap
     * checks the first row.
     */
    private int currentClickedItem;
    /**
     * Codename and PIN copied here by checkCredentials only when they pass, then sent by
     * attempLogin.
     */
    private String selectedDriver;
    private String selectedPassword;
    private SessionManager session;
    private ParsingFunctions parsing;
    private TextView terms;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (SelvovexApp) this.getApplication();
        // Parser, session and parsing helpers are created before the layout is set up, so the
        // listeners wired in setLayout find them ready.
        xml = new XMLParser();
        session = new SessionManager(this);
        parsing = new ParsingFunctions(this);
        setContentView(R.layout.login_activity);
        setToolbar();
        setLayout();
    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private void setLayout() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        progressView = (LinearLayout) findViewById(R.id.progressView);
        listView = (LinearLayout) findViewById(R.id.listView);
        mRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        loginButton = (FloatingActionButton) findViewById(R.id.loginButton);
        platenoView = (TextView) findViewById(R.id.plateno);
        registrationView = (LinearLayout) findViewById(R.id.registrationView);
        expressInterest = (Button) findViewById(R.id.showInterestButton);
        registerOnline = (Button) findViewById(R.id.registerOnline);
        terms = (TextView) findViewById(R.id.terms);

        // The terms text opens an external web page through ACTION_VIEW, so whatever app handles
        // that link takes over.
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/oroi-xrisis/"));
                startActivity(intent);
            }
        });
        expressInterest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, InterestActivity.class);
                startActivity(intent);
            }
        });

        registerOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
                startActivity(intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard when some view holds focus, before any snackbar or
                // progress view appears.
                View v = getCurrentFocus();
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // An empty list means the driver list reply has not been parsed yet or held no
                // drivers, so a different message is shown than for a bad PIN.
                if(mData.size()>0){
                    if(checkCredentials()){
                        attempLogin();
                    }
                    else{
                        showSnackbar(coordinatorLayout,getResources().getString(R.string.wrong_pin));
                    }
                }
                else{
                    showSnackbar(coordinatorLayout,getResources().getString(R.string.driver_load));
                }

            }
        });

        setRecyclerData();
    }

    /**
     * Shows the progress view and stores the codename and PIN on the application object before
     * sending. The request carries the upper-cased IMEI, the default locale's three-letter ISO
     * 639-2 language code and the software version. Its reply is read under the "login." key by
     * loginSuccessCallback, or loginFailureCallback runs instead.
     */
    private void attempLogin(){
        progressView.setVisibility(View.VISIBLE);
        SelvovexApp selvovexApp = (SelvovexApp) getApplicationContext();
        selvovexApp.setCodeName(this.selectedDriver);
        selvovexApp.setPin(this.selectedPassword);
        String loginMessage = String.format("act=login&codename=%s&pin=%s&loc=%s&ver=%s&imei=" + comm.getImei().toUpperCase()+"&ver=" + getSoftwareVersion(),this.selectedDriver,this.selectedPassword, Locale.getDefault().getISO3Language(),getSoftwareVersion());
        comm.sendMessageSync(comm.generateImeiMessageId(), loginMessage, "login.", activityHandler, loginSuccessCallback, loginFailureCallback);
    }

    /**
     * Reads the stored "login." reply. A reply containing "<success>false</success>" is searched
     * by plain substring for "blocked", "wrongpass" or "notsupportedversion", and each of these
     * shows its own message. Any other reply is parsed and checked. An exception anywhere, such as
     * a null body or a number that fails to parse, ends in loginFailureCallback.
     */
    private Runnable loginSuccessCallback = new Runnable() {
        @Override
        public void run() {
            try {
                String xmlString = comm.getResponseBody("login.");
                DebugLogger.debug("Value of login response: "+xmlString);
                // Because these are substring tests tried in order, a failure reply that contains
                // both "blocked" and "wrongpass" shows only the blocked message.
                if(xmlString.contains("<success>false</success>")){
                    if(xmlString.contains("blocked")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressView.setVisibility(View.GONE);
                                showSnackbar(coordinatorLayout,getResources().getString(R.string.login_blocked));
                            }
                        });

                    }
                    else if(xmlString.contains("wrongpass")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressView.setVisibility(View.GONE);
                                showSnackbar(coordinatorLayout,getResources().getString(R.string.wrong_pin));
                            }
                        });
                    }else if(xmlString.contains("notsupportedversion")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressView.setVisibility(View.GONE);
                                showSnackbar(coordinatorLayout,getResources().getString(R.string.app_update));
                            }
                        });
                    }
                }
                else{
                    LoginDriverDataObject model = parseLoginXML(xmlString);
                    checkLoginResponse(model);
                }
            } catch (Exception e) {
                DebugLogger.error("Error while getting login response, "+e);
                // Parse and read errors reuse the failure path, so the user sees the generic error
                // message.
                loginFailureCallback.run();
            }
        }
    };

    /**
     * Hides the progress view and shows the generic error snackbar. The success callback also
     * calls it directly when reading or parsing throws.
     */
    private Runnable loginFailureCallback = new Runnable() {
        @Override
        public void run() {
            DebugLogger.error("Error while trying to login");
            progressView.setVisibility(View.GONE);
            showSnackbar(coordinatorLayout,getResources().getString(R.string.error_occuried));
        }
    };

    /**
     * Goes on only if the reply's IMEI matches this device (or is absent) and a deviceId is
     * present. A matching reply with no deviceId does nothing further. If the reply had no driver
     * element, model is null, the call below throws, and the success callback turns that into the
     * generic failure message.
     */
    private void checkLoginResponse(LoginDriverDataObject model){
        if(sameDevicePayload(model)){
            boolean authorized = model.getDeviceId() != null;
            if(authorized){
                onLoginSuccess(model);
            }
        }
        else{
            Toast.makeText(LoginActivity.this,getResources().getString(R.string.imei_not_correct),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the driver fields into SessionManager and the two ids into the application object. It
     * then looks up the driver's own company in the parsed map, stores zone-related settings, and
     * finally requests zones.
     */
    private void onLoginSuccess(LoginDriverDataObject model){
        SelvovexApp app = (SelvovexApp) getApplication();
        // Long.parseLong throws NumberFormatException on a non-numeric device id, or on a missing
        // or non-numeric driver id. That exception reaches the success callback's catch.
        app.setDeviceId(Long.parseLong(model.getDeviceId()));
        app.setDriverId(Long.parseLong(model.getDriverId()));
        session.setDeviceID(model.getDeviceId());
        session.setDriverID(model.getDriverId());
        session.setTaxiCompanyID(model.getTaxiCompanyId());
        session.setIMEI(model.getImei());
        session.setSoftwareVersion(model.getSoftwareVersion());
        session.setOSVersion(model.getOSVersion());
        session.setPlateno(model.getPlateno());
        session.setStatus(model.getStatus());
        session.setFirstName(model.getFirstName());
        session.setLastName(model.getLastName());
        session.setCodename(model.getCodename());
        session.setActive(model.getActive());
        // The company map is keyed by each company's own taxiCompanyId. For a driver with
        // taxiCompanyId 7 and companies 3 and 7 in the reply, entry 7 supplies these values. If
        // only company 3 came back, none of the company settings below are written.
        TaxiCompanyObject taxiCompany = model.getTaxiCompanyList().get(model.getTaxiCompanyId());
        if(taxiCompany != null){
            session.setNeLat(taxiCompany.getNeLat());
            session.setNeLng(taxiCompany.getNeLng());
            session.setSwLat(taxiCompany.getSwLat());
            session.setSwLng(taxiCompany.getSwLng());
            session.setCompanyCreditPrice(taxiCompany.getCompanycreditprice());
            session.setNewZoneMechanism(taxiCompany.isNewZoneMechanism());
            session.setShowPenalties(taxiCompany.isShowPenalties());
            session.setShowAppointments(taxiCompany.isShowAppointments());
            session.setShowOptions(taxiCompany.isShowOptions());
            session.setShowInformations(taxiCompany.isShowInformations());
            session.setShowTripBidding(taxiCompany.isShowTripBidding());
            session.setNotificationsToAll(taxiCompany.isNotificationsToAll());
            session.setForceZoneDriverReload(taxiCompany.isForceZoneDriverReload());
            session.setGeoProvider(taxiCompany.getGeoprovider());
            session.setMapProvider(taxiCompany.getMapprovider());
            session.setNotifyDriverChangeZone(taxiCompany.getNotifyDriverChangeZone());
            session.setMerchantAccount(taxiCompany.getMerchantAccount());
            session.setMerchantCurrency(taxiCompany.getMerchantCurrency());
            session.setUsefulInfo(taxiCompany.getUsefulInfo());
        }
        getZonesData();
    }

    /**
     * Requests zones using the driver and company ids just saved in the session. Only a non-empty
     * reply is parsed; it fills the application's zone list, stamps the cache time in epoch
     * milliseconds and moves on. An empty reply does nothing and an exception is only logged, so
     * navigation happens solely on a usable zone reply.
     */
    private void getZonesData(){
        final String messageBody = "driverid=" + session.getDriverID() + "&companyids=" + session.getTaxiCompanyID();
        comm.sendMessageSync(comm.generateImeiMessageId(), messageBody, "listzones.", activityHandler, new Runnable() {
            @Override
            public void run() {
                try {
                    String responseBody = comm.getResponseBody("listzones.");
                    if(responseBody != null && responseBody.trim().length() > 0){
                        ArrayList<ZoneObject> zoneList = parsing.parseListZoneResponse(responseBody);
                        application.setZonesList(zoneList);
                        Date lastZoneUpdate = new Date();
                        application.setLastZoneCache(lastZoneUpdate.getTime());
                        canContinue();
                    }
                } catch (Exception e) {
                    DebugLogger.error("Error while loading zone message ",e);
                }
            }
        }, null);
    }

    private void canContinue(){
        // Finishing after startActivity removes this screen from the back stack, so Back from
        // MainActivity does not return to the login list.
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * A reply without an IMEI counts as a match. Otherwise both sides are upper-cased before
     * comparing, so "abc1" matches "ABC1".
     */
    private boolean sameDevicePayload(LoginDriverDataObject model) {
        return model.getImei() != null ? model.getImei().toUpperCase().equals(comm.getImei().toUpperCase()) : true;
    }

    /**
     * Checks the row at currentClickedItem: the index must be in range, the row non-null, and both
     * codename and password non-empty after trimming. A password of "  " fails. Only a passing row
     * overwrites the selected fields, which keep their untrimmed values.
     */
    private boolean checkCredentials(){
        DebugLogger.debug("Position of last clicked item is: "+currentClickedItem);
        boolean valid = false;
        // parseXMLresponse can replace mData with a shorter list after a tap, and this bounds
        // check keeps the stale position from indexing past the end.
        if(mData.size()>currentClickedItem) {
            LoginDriverObject driver = mData.get(currentClickedItem);
            if (driver != null) {
                if (driver.getCodename() != null && driver.getPassword() != null && driver.getCodename().trim().length() > 0 && driver.getPassword().trim().length() > 0){
                    this.selectedDriver = driver.getCodename();
                    this.selectedPassword = driver.getPassword();
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * Builds the adapter over mData, which is still empty at this point, and attaches the tap
     * listener that picks a driver.
     */
    private void setRecyclerData(){
        mAdapter = new LoginDriverAdapter(this,mData);
        mRecycler.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecycler.setLayoutManager(mLayoutManager);
        mRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setAdapter(mAdapter);
        mRecycler.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(),mRecycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Tapping a row that is not already open clears every row's password and its show
                // flag, then opens only the tapped row. A PIN typed for one driver is therefore
                // never sent for another. Tapping the open row again leaves everything as it is.
                currentClickedItem = position;
                LoginDriverObject clickedDriver = mData.get(position);
                if(!clickedDriver.isShowPassword() ){
                    for(LoginDriverObject driver : mData){
                        driver.setPassword("");
                        driver.setShowPassword(false);
                    }
                    clickedDriver.setShowPassword(true);
                    mAdapter.setAdapterData(mData);
                    mAdapter.notifyDataSetChanged();
                }
                // Re-points mData at the list returned by the adapter, which checkCredentials and
                // the login button then read.
                mData = mAdapter.getAdapterObjects();
            }

            @Override
            public void onLongClick(View view, int position) {

            }

        }));
    }

    @Override
    public void onResume(){
        super.onResume();
        SelvovexApp.activityResumed();
        initializeConnection();
    }

    private void initializeConnection(){
        proceedAfterPermission();
    }

    @Override
    public void quitApplication() {

    }

    @Override
    public void postConnectionSuccessful() {
        DebugLogger.debug("It did connection successfully");
        application.setComm(comm);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        });
        comm.sendMessageSync(comm.generateImeiMessageId(), "act=list&imei=" + comm.getImei().toUpperCase(), "login.", activityHandler, new Runnable() {
            @Override
            public void run() {
                try {
                    String response = comm.getResponseBody("login.");
                    DebugLogger.debug("Response for users: "+response);
                    if(response != null && response.trim().length() > 0){
                        // A reply naming the registerdriver backend means no driver list is
                        // offered, so the registration panel replaces the list.
                        if(response.contains("<backend>registerdriver</backend>")){
                            showRegistration();
                        }
                        else {
                            // parseXMLresponse replaces mData on the callback's thread;
                            // updateRecyclerView then hands that new list to the adapter on the UI
                            // thread. An empty reply does nothing, and an exception is only
                            // logged.
                            parseXMLresponse(response);
                            updateRecyclerView();
                        }
                    }
                } catch (Exception e) {
                    DebugLogger.error("Error with login message, "+e);
                }

            }
        }, null);

    }

    /**
     * Hides the list, the login button and the progress view, and shows the panel whose buttons
     * open InterestActivity and RegistrationActivity.
     */
    private void showRegistration(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.GONE);
                loginButton.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                registrationView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the last parsed plate and gives the adapter the new mData before notifying it.
     */
    private void updateRecyclerView(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platenoView.setText(plateno);
                mAdapter.setAdapterData(mData);
                progressView.setVisibility(View.GONE);
                mRecycler.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void preConnectionReset() {
        DebugLogger.debug("Trying to connect");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds one LoginDriverDataObject from the login reply. Each driver element is parsed, but
     * each pass overwrites the result, so the last driver element decides the return value. With
     * no driver element it returns null.
     */
    private LoginDriverDataObject parseLoginXML(String responseXML){
        LoginDriverDataObject loginDriver =  null;
        Document doc;
        doc = xml.getDomElement(responseXML);
        NodeList loginDriverData = doc.getElementsByTagName("driver");
        NodeList loginDriverTaxiCompanyData = doc.getElementsByTagName("taxiCompany");

        for(int i=0;i<loginDriverData.getLength();i++){
            // Each driver pass builds a new company map.
            HashMap<Integer,TaxiCompanyObject> taxiCompaniesData = new HashMap<>();
            Element e = (Element) loginDriverData.item(i);
            String driverId = xml.getValue(e, "driverId");
            String deviceId = xml.getValue(e, "deviceId");
            String taxiCompanyId = xml.getValue(e, "taxiCompanyId");
            String imei = xml.getValue(e, "imei");
            String softwareVersion = xml.getValue(e, "softwareVersion");
            String OSVersion = xml.getValue(e, "OSVersion");
            String plateno = xml.getValue(e, "plateno");
            String status = xml.getValue(e, "status");
            String firstName = xml.getValue(e, "firstName");
            String lastName = xml.getValue(e, "lastName");
            String codename = xml.getValue(e, "codename");
            String taxiCompanyIds = xml.getValue(e, "taxiCompanyIds");
            String active = xml.getValue(e, "active");
            // Company elements are taken from the whole document, not from inside the driver
            // element, so every driver pass builds the same map. If two elements share a company
            // id, the later one stays.
            for(int j=0;j<loginDriverTaxiCompanyData.getLength();j++) {
                Element t = (Element) loginDriverTaxiCompanyData.item(j);
                String neLat = xml.getValue(t, "neLat");
                String neLng = xml.getValue(t, "neLng");
                String swLat = xml.getValue(t, "swLat");
                String swLng = xml.getValue(t, "swLng");
                String companycreditprice = xml.getValue(t, "companycreditprice");
                String newZoneMechanism = xml.getValue(t, "newZoneMechanism");
                String showPenalties = xml.getValue(t, "showPenalties");
                String showAppointments = xml.getValue(t, "showAppointments");
                String showOptions = xml.getValue(t, "showOptions");
                String showInformations = xml.getValue(t, "showInformations");
                String showTripBidding = xml.getValue(t, "showTripBidding");
                String notificationsToAll = xml.getValue(t, "notificationsToAll");
                String forceZoneDriverReload = xml.getValue(t, "forceZoneDriverReload");
                String taxiCompanyIdCompany = xml.getValue(t, "taxiCompanyId");
                String geoprovider = xml.getValue(t, "geoprovider");
                String mapprovider = xml.getValue(t, "mapprovider");
                String notifyDriverChangeZone = xml.getValue(t,"notifyDriverChangeZone");
                String merchantAccount = xml.getValue(t,"merchantAccount");
                String merchantCurrency = xml.getValue(t,"merchantCurrency");
                String usefulInfo = xml.getValue(t,"usefulInfo");

                // A non-numeric value in a numeric field throws NumberFormatException and aborts
                // the whole parse. The flags use Boolean.parseBoolean, which gives true only for
                // "true" in any letter case, so "1" or "yes" reads as false.
                TaxiCompanyObject taxiCompany = new TaxiCompanyObject(
                        Double.parseDouble(neLat),
                        Double.parseDouble(neLng),
                        Double.parseDouble(swLat),
                        Double.parseDouble(swLng),
                        Double.parseDouble(companycreditprice),
                        Boolean.parseBoolean(newZoneMechanism),
                        Boolean.parseBoolean(showPenalties),
                        Boolean.parseBoolean(showAppointments),
                        Boolean.parseBoolean(showOptions),
                        Boolean.parseBoolean(showInformations),
                        Boolean.parseBoolean(showTripBidding),
                        Boolean.parseBoolean(notificationsToAll),
                        Boolean.parseBoolean(forceZoneDriverReload),
                        Integer.parseInt(taxiCompanyIdCompany),
                        Integer.parseInt(geoprovider),
                        Integer.parseInt(mapprovider),
                        Integer.parseInt(notifyDriverChangeZone),
                        merchantAccount,
                        merchantCurrency,
                        usefulInfo
                );
                // The key is parsed a second time from the same text, so it always equals the id
                // passed to the constructor.
                taxiCompaniesData.put(Integer.parseInt(taxiCompanyIdCompany),taxiCompany);
            }
            loginDriver = new LoginDriverDataObject(
                    driverId,
                    deviceId,
                    Integer.parseInt(taxiCompanyId),
                    imei,
                    softwareVersion,
                    OSVersion,
                    plateno,
                    status,
                    firstName,
                    lastName,
                    codename,
                    taxiCompanyIds,
                    active,
                    taxiCompaniesData
            );
        }
        return loginDriver;
    }

    /**
     * Rebuilds mData as a new list, with one LoginDriverObject per driver element in document
     * order. An empty reply body yields an empty list, and the login button then reports that
     * drivers are still loading.
     */
    private void parseXMLresponse(String responseXML){
        mData = new ArrayList<>();
        Document doc;
        String status;
        String firstName;
        String lastName;
        String codeName;
        boolean active;

        doc = xml.getDomElement(responseXML);
        NodeList nl = doc.getElementsByTagName("driver");
        for(int i=0;i<nl.getLength();i++){
            Element e = (Element) nl.item(i);
            // plateno is overwritten on each element, so the header shows the last driver's plate.
            plateno = xml.getValue(e,"plateno");
            status = xml.getValue(e,"status");
            firstName = xml.getValue(e,"firstName");
            lastName = xml.getValue(e,"lastName");
            codeName = xml.getValue(e,"codename");
            // Anything but "true" in any letter case, including a missing value, makes the driver
            // inactive.
            active = Boolean.parseBoolean(xml.getValue(e, "active"));

            LoginDriverObject model = new LoginDriverObject(
                    plateno,
                    codeName,
                    firstName,
                    lastName,
                    status,
                    active,
                    false
            );
            mData.add(model);
        }

    }


    @Override
    protected void updateMap() {

    }

    @Override
    protected void updateStatusOnline() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login_menu, menu);
        // The menu is inflated before the superclass call, and the superclass result decides
        // whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // These menu entries open the same two screens as the registration panel's buttons. Every
        // item still passes on to the superclass.
        if (id == R.id.login_interest) {
            Intent intent = new Intent(LoginActivity.this, InterestActivity.class);
            startActivity(intent);
        }
        else if(id == R.id.login_register){
            Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause(){
        super.onPause();
        // Pairs with the activityResumed call in onResume.
        SelvovexApp.activityPaused();
    }


}
