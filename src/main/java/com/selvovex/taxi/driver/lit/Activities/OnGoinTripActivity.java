/*
 * Shows the trip that onCreate reads once from the application: pickup address, destination,
 * special needs, payment and mobile. Two buttons act on that same trip. Navigate hands it to the
 * GPS helper from Navigation and starts that helper's intent, or shows a notice when neither
 * works. Poke puts the trip id into a server message and sends it to the fare-control bot through
 * the application's Communicator. It then shows a toast for the parsed reply or for the failure
 * callback.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovex.taxi.driver.lit.Adapters.CallsListAdapter;
import com.selvovex.taxi.driver.lit.HelperClasses.Communication.Communicator;
import com.selvovex.taxi.driver.lit.HelperClasses.Communication.ServerConst;
import com.selvovex.taxi.driver.lit.HelperClasses.ParsingFunctions;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.HelperClasses.Util.Navigation;
import com.selvovex.taxi.driver.lit.HelperClasses.Util.gps.AploonGps;
import com.selvovex.taxi.driver.lit.Models.PlaceCallObject;
import com.selvovex.taxi.driver.lit.Models.ResponseObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.Locale;

/**
 * The trip assigned to the driver (SelvovexApp.getAssignedCall): its details, a control that
 * starts the installed navigation app towards it, and one that pokes the passenger through
 * farecontrol. Without an assigned trip the screen closes at once.
 */
public class OnGoinTripActivity extends AppCompatActivity {

    private SelvovexApp application;
    private ParsingFunctions parsing;
    private PlaceCallObject call;
    /**
     * Made during construction, so it is bound to the main thread's looper; poke hands it to
     * sendMessageSync along with its two callbacks.
     */
    private Handler activityHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (SelvovexApp) getApplication();
        parsing = new ParsingFunctions(this);
        call = application.getAssignedCall();
        // With no assigned trip, the activity finishes and returns before setContentView, so no
        // view or listener below is touched with a null call.
        if (call == null) {
            finish();
            return;
        }

        setContentView(R.layout.on_goin_trip_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Prefers the typed address; when it is null, empty or only spaces, getGaddress is shown
        // instead, e.g. "  " falls back to getGaddress.
        String address = call.getAddress() != null && call.getAddress().trim().length() > 0 ? call.getAddress() : call.getGaddress();
        ((TextView) findViewById(R.id.address)).setText(address);
        ((TextView) findViewById(R.id.destination)).setText(call.getDestination());
        ((TextView) findViewById(R.id.specialNeed)).setText(call.getSpecial());
        ((TextView) findViewById(R.id.payment)).setText(getPayment());
        ((TextView) findViewById(R.id.mobile)).setText(call.getMobile());

        findViewById(R.id.navigateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigate();
            }
        });
        findViewById(R.id.pokeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                poke();
            }
        });
    }

    /** The payment type's label, as the call list shows it, and the fare. */
    private String getPayment() {
        // The fare is formatted with Locale.US and two decimals, so a fare of 12.5 shows as
        // "label, 12.50" with a dot whatever the device locale.
        return CallsListAdapter.getPaymentByName(this, call.getPaymentType()) + ", " + String.format(Locale.US, "%.2f", call.getFare());
    }

    private void navigate() {
        // getGps may return null; then, just as when no activity handles the intent, only the
        // toast at the end runs.
        AploonGps gps = Navigation.getGps(this);
        if (gps != null) {
            // The trip is set on this helper before navigationIntent is asked of the same helper.
            gps.setCallXml(call);
            try {
                startActivity(gps.navigationIntent(this));
                // Returning here skips the notice, so only a missing helper or a failed intent
                // lookup reaches the toast.
                return;
            } catch (ActivityNotFoundException e) {
                // Falls through to the notice below.
            }
        }
        Toast.makeText(this, R.string.no_navigation_app, Toast.LENGTH_LONG).show();
    }

    private void poke() {
        final Communicator comm = application.getComm();
        // Long.parseLong throws NumberFormatException for a non-numeric id before anything is
        // sent; the id goes into POKE_TRIP_MES as a long.
        String message = String.format(Locale.US, ServerConst.POKE_TRIP_MES, Long.parseLong(call.getId()));
        // The first runnable handles a reply and the second the failure path; both end in a long
        // toast.
        comm.sendMessageSync(comm.generateMessageId(), message, SelvovexActivity.FARE_CONTROL_BOT, activityHandler, new Runnable() {
            @Override
            public void run() {
                String body = comm.getResponseBody(SelvovexActivity.FARE_CONTROL_BOT);
                // A missing body, or one that parses to null, shows the generic error; otherwise
                // the reply's success flag picks between poke_sent and poke_failed, which carries
                // the server's message.
                ResponseObject response = body == null ? null : parsing.parseResponse(body);
                String text = response == null ? getString(R.string.error_occuried)
                        : response.isSuccess() ? getString(R.string.poke_sent) : getString(R.string.poke_failed, response.getMessage());
                Toast.makeText(OnGoinTripActivity.this, text, Toast.LENGTH_LONG).show();
            }
        }, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(OnGoinTripActivity.this, R.string.error_occuried, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow returns to the main screen, which opened this one.
        if (item.getItemId() == android.R.id.home) {
            // Finishes, then still passes the item on to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
