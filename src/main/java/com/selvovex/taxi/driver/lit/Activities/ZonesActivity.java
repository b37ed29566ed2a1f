/*
 * Shows the zones a driver can join in a list and lets the driver enter or leave one. onCreate
 * builds the toolbar and the list, then checkZoneCache either reuses the zone list kept on the
 * application object or requests a fresh one through getZonesData. That reply is parsed, flagged
 * with the driver's current zone, cached with a timestamp and handed to ZonesAdapter. The adapter
 * calls back into onEnterZoneButtonClicked, which picks enter or leave and asks for confirmation;
 * attemptEnteringZone then sends the request and closes the screen once the reply names this
 * driver. The driver's current zone position lives on the application object and is shared by all
 * these steps.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovex.taxi.driver.lit.Adapters.ZonesAdapter;
import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.ParsingFunctions;
import com.selvovex.taxi.driver.lit.HelperClasses.RecyclerTouchListener;
import com.selvovex.taxi.driver.lit.HelperClasses.SessionManager;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.Models.ZoneObject;
import com.selvovex.taxi.driver.lit.Models.ZonePositionObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;
import java.util.Date;

public class ZonesActivity extends AppCompatActivity implements ZonesAdapter.OnEnterZoneButtonClickListener, ZonesAdapter.OnViewZoneButtonClickListener{

    private RecyclerView mRecycler;
    private ZonesAdapter mAdapter;
    private ArrayList<ZoneObject> mData;

    private SessionManager session;
    private SelvovexApp application;
    private ParsingFunctions parse;

    private Toolbar toolbar;
    private LinearLayout progressView;
    private Handler activityHandler;

    /**
     * Creates the handler passed to every send call and starts mData as an empty list, so the
     * adapter built in onCreate has a list to show before any zones arrive.
     */
    public ZonesActivity(){
        activityHandler = new Handler();
        mData = new ArrayList<>();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters here: application, session and parse must exist before setLayout hands
        // application to the adapter, and setLayout must run before checkZoneCache, which uses
        // progressView and mAdapter. Any exception during setup closes the screen.
        try{

            application = ((SelvovexApp) getApplication());
            session = new SessionManager(this);
            parse = new ParsingFunctions(this);

            setContentView(R.layout.zones_activity);

            setToolbar();
            setLayout();
            checkZoneCache();

        }catch (Exception e){
            finish();
        }

    }

    private void checkZoneCache(){

        // A cache time of 0 means no zone list has been stored yet, so a request is made.
        if(application.getLastZoneCache() == 0) {
            getZonesData();
        }
        else{
            // Example: a list stored at time T and reopened at T+120000 ms gives diff 120000,
            // which keeps the cached list; reopening at T+200000 ms exceeds 180000 and triggers a
            // fresh request.
            long diff = System.currentTimeMillis() - application.getLastZoneCache();
            DebugLogger.debug("Difference of two times is: "+diff);
            // cached zone list is reused for up to three minutes
            if(diff > 180000L) {
                getZonesData();
            }
            else {
                // Reuse path: shows the stored list at once and hides the progress view without
                // any network call.
                mData = application.getZonesList();
                progressView.setVisibility(View.GONE);
                mAdapter.setAdapterData(mData);
                mAdapter.notifyDataSetChanged();


            }
        }

    }

    /**
     * Requests zones for the session's driver and company ids. Only a non-blank reply changes
     * anything. A blank reply leaves the progress view showing and the list unchanged. An exception
     * while handling the reply hides the progress view and tells the driver.
     */
    private void getZonesData(){

        // Request body such as driverid=12&companyids=3, sent under the listzones. tag; the same
        // tag is used to read the reply body back.
        String message = "driverid="+session.getDriverID()+
                "&companyids="+session.getTaxiCompanyID();

        application.getComm().sendMessageSync(application.getComm().generateImeiMessageId(), message,
                "listzones.", activityHandler, new Runnable(){
                    @Override
                    public void run() {
                        try {
                            String body = application.getComm().getResponseBody("listzones.");

                            DebugLogger.longInfo("Response body from zones bot is: ", body);

                            if(body != null && body.trim().length() > 0){
                                ArrayList<ZoneObject> data = parse.parseListZoneResponse(body);


                                // The inside flag is set before caching, so both the cached list
                                // and the shown list mark the driver's current zone.
                                checkIfAssignedZone(data);

                                application.setZonesList(data);
                                // Timestamp that checkZoneCache later compares with the current
                                // time to decide whether this list is still fresh.
                                application.setLastZoneCache(new Date().getTime());

                                mData = data;
                                progressView.setVisibility(View.GONE);
                                mAdapter.setAdapterData(mData);
                                mAdapter.notifyDataSetChanged();
                            }
                        }catch (Exception e){
                            DebugLogger.error("Error while loading zone message ", e);
                            progressView.setVisibility(View.GONE);
                            Toast.makeText(ZonesActivity.this, getResources().getString(R.string.error_occuried), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, null);
    }

    /**
     * Marks only the first zone whose id equals the stored zone position's id as the one the
     * driver is inside; with no stored position nothing is marked. Other zones keep whatever flag
     * the parser gave them.
     */
    private void checkIfAssignedZone(ArrayList<ZoneObject> zonesList){

        ZonePositionObject zonePositionObject = application.getZonePosition();
        if(zonePositionObject != null){
            for(ZoneObject zone : zonesList){

                if(zone.getZoneId().equals(zonePositionObject.getZoneId())){
                    zone.setIsInside(true);
                    break;
                }
            }
        }

    }

    private void setLayout(){

        mRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        progressView = (LinearLayout) findViewById(R.id.progressView);

        setRecyclerData();
    }

    private void setRecyclerData(){
        // The activity serves as the context and as both button listeners; this must run after
        // application is set, since the adapter receives it.
        mAdapter = new ZonesAdapter(this, this, this, mData, application);

        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip
        // re-measuring.
        mRecycler.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecycler.setLayoutManager(mLayoutManager);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setAdapter(mAdapter);

        mRecycler.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), mRecycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }


    private void setToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the screen; the event is still passed on to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEnterZoneButtonClicked(int pos, ZoneObject object) {
        DebugLogger.debug("Drivers wants to enter zone");

        // The stored zone position decides the branch: same zone asks to leave, another zone shows
        // a toast, and no position lets the device status decide.
        ZonePositionObject zonePositionObject = application.getZonePosition();

        if(zonePositionObject != null) {
            // the driver is assigned to a zone

            if(zonePositionObject.getZoneId().equals(object.getZoneId())){

                // this is the zone the driver should exit
                showConfirmationDialog("leave", pos, object);

            }
            else{

                // driver should first exit current zone
                Toast.makeText(this, getResources().getString(R.string.zone_exit_enter), Toast.LENGTH_SHORT).show();
            }
        }else {
            // the driver is still not assigned to any zone

            DebugLogger.debug("Driver status is: "+application.getStatusObject().getDriverStatus()
                    +" - device status: "+application.getStatusObject().getDeviceStatus());

            // Only the device status is checked; the driver status above is just logged. A device
            // status of "una" blocks entering, any other value opens the enter dialog.
            if(application.getStatusObject().getDeviceStatus().equals("una")){

                Toast.makeText(this, "Driver is unavailable. Cannot enter zone", Toast.LENGTH_SHORT).show();
            }
            else {
                showConfirmationDialog("enter", pos, object);
            }
        }

    }

    /**
     * Builds the dialog from custom_confirmation_dialog; action "leave" shows the leave text and
     * any other value the enter text. OK forwards the action to attemptEnteringZone and dismisses,
     * Cancel only dismisses.
     */
    private void showConfirmationDialog(String action, final int position, final ZoneObject object){

        String message;
        if(action.equals("leave")){
            message = getResources().getString(R.string.zone_leave);
        }
        else{
            message = getResources().getString(R.string.zone_enter);
        }

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.custom_confirmation_dialog, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog dialogCustom = dialogBuilder.create();

        TextView messageText = (TextView) dialogView.findViewById(R.id.dialogMessage);
        messageText.setText(message);

        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only "leave" and "enter" send a request; any other action just closes the
                // dialog.
                if(action.equals("leave")){
                    attemptEnteringZone("leave", position, object);
                }
                else if(action.equals("enter")){
                    attemptEnteringZone("enter", position, object);
                }

                dialogCustom.dismiss();

            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCustom.dismiss();
            }
        });


        dialogCustom.show();
    }

    /**
     * Sends the enter or leave request under the zones. tag. Enter carries the zone id and driver
     * id; leave sends only the driver id, so it does not name the selected row's zone. Any
     * zoneAction other than "enter" builds the leave message.
     */
    private void attemptEnteringZone(String zoneAction, final int position,  final ZoneObject selectedZone){

        String id = application.getComm().generateMessageId();

        String message;
        if(zoneAction.equals("enter")) {
            message = "zoneid=" + selectedZone.getZoneId() +
                    "&driverid=" + session.getDriverID() +
                    "&action=enter";
        }
        else{
            message = "driverid=" + session.getDriverID() +
                    "&action=leave";
        }

        application.getComm().sendMessageSync(id, message, "zones.", activityHandler, new Runnable() {
            @Override
            public void run() {

                String body = application.getComm().getResponseBody("zones.");
                DebugLogger.debug("Response body from entering zone: "+body);

                // A blank reply, or one the parser returns as null, changes nothing and leaves the
                // screen open.
                if(body != null && body.trim().length() > 0){
                    ZonePositionObject data = parse.parseZonePositionResponse(body);

                    if(data != null) {

                        // Only a reply naming this driver changes state, and both of its branches
                        // close the activity.
                        if(data.getDriverId().equals(session.getDriverID())) {
                            // A zone order of -1 on a leave request clears the stored position.
                            // Every other matching reply, including a leave reply with another
                            // order, stores the returned position and marks the row as inside.
                            if(data.getZoneOrder() == -1 &&
                                    zoneAction.equals("leave")){

                                application.setZonePosition(null);

                                // Row flags are changed through mData at the tapped position, so
                                // the position must still index the same zone as when the button
                                // was pressed.
                                mData.get(position).setIsInside(false);
                                mAdapter.setAdapterData(mData);

                                finish();
                            }
                            else{

                                mData.get(position).setIsInside(true);
                                mAdapter.setAdapterData(mData);

                                application.setZonePosition(data);

                                finish();
                            }
                        }
                        else if(body.contains("zone_block_time_enabled")){
                            Toast.makeText(ZonesActivity.this,
                                    getResources().getString(R.string.zone_time_block),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }, null);
    }

    @Override
    public void onViewZoneButtonClicked(int pos, ZoneObject object) {
        DebugLogger.debug("Drivers wants to view zone");

        // The tapped ZoneObject is passed whole as the "zone" extra, so it has to be Serializable
        // or Parcelable for putExtra to accept it.
        Intent i = new Intent(this, MapActivity.class);
        i.putExtra("zone", object);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume and pause to SelvovexApp's static hooks, bracketing the time this screen
        // is in the foreground.
        SelvovexApp.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SelvovexApp.activityPaused();
    }
}
