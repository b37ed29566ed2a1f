/*
 * Opens the driver profile screen and, on creation, requests the driver's options record by driver
 * id, reading the reply under the options. key. The reply is only logged; nothing on screen is
 * filled from it, and setLayout makes no changes.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.SessionManager;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.R;

public class ProfileActivity extends AppCompatActivity {
    private SelvovexApp application;
    private Toolbar toolbar;
    private SessionManager session;
    private Handler activityHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (SelvovexApp)getApplication();
        session = new SessionManager(this);

        setContentView(R.layout.profile_activity);
        setToolbar();
        setLayout();
        getDriverProfile();
    }

    private void getDriverProfile() {
        // Uses generateMessageId, whereas the penalty requests use generateImeiMessageId.
        String messageId = application.getComm().generateMessageId();
        String message = "agent=driver&act=get&driverid="+session.getDriverID();

        // The callback only logs the reply, null included, so no view depends on its content or
        // its arrival.
        application.getComm().sendMessageSync(messageId, message, "options.", activityHandler, new Runnable() {
            @Override
            public void run() {
                String responseBody = application.getComm().getResponseBody("options.");
                DebugLogger.debug("Response from options driver: " + responseBody);
            }
        }, null);
    }

    private void setLayout() {

    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume and pause to the application class, as the map and penalty screens do.
        SelvovexApp.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SelvovexApp.activityPaused();
    }
}
