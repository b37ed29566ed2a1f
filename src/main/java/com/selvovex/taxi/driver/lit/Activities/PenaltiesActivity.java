/*
 * Lists the driver's recent penalties, each labelled with the name taken from the company's
 * penalty catalogue. onCreate builds the layout and attaches an adapter to an initially empty
 * list. getPenalties then loads the catalogue, either from the application cache when it holds
 * entries or by a request whose reply is parsed and cached. Only once the catalogue is in hand
 * does getDriverPenalties request the driver's penalties, fill in their names and hand the list to
 * the adapter. The progress view stays until a reply with content arrives, then gives way to the
 * list or to the no-data text.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.Adapters.PenaltiesAdapter;
import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.DividerItemDecoration;
import com.selvovex.taxi.driver.lit.HelperClasses.ParsingFunctions;
import com.selvovex.taxi.driver.lit.HelperClasses.RecyclerTouchListener;
import com.selvovex.taxi.driver.lit.HelperClasses.SessionManager;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.Models.DriverPenaltyObject;
import com.selvovex.taxi.driver.lit.Models.TaxiCompanyPenaltiesObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

public class PenaltiesActivity extends AppCompatActivity{

    private SelvovexApp application;
    private SessionManager session;
    private Toolbar toolbar;

    private RecyclerView mRecycler;
    private PenaltiesAdapter mAdapter;

    /**
     * The company catalogue of penalties, used only as a lookup for names; it is replaced by the
     * cached or parsed list.
     */
    private ArrayList<TaxiCompanyPenaltiesObject> taxiPenalties = new ArrayList<>();
    /**
     * Replaced, not mutated, on each reply, so the new list must be pushed to the adapter with
     * setAdapterData.
     */
    private ArrayList<DriverPenaltyObject> driverPenalties = new ArrayList<>();

    private ParsingFunctions parse;
    private TextView noData;
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper; it is
     * passed to every request sent here.
     */
    private Handler activityHandler = new Handler();
    private LinearLayout progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (SelvovexApp)getApplication();
        session = new SessionManager(this);
        parse = new ParsingFunctions(this);

        setContentView(R.layout.penalties_activity);
        setToolbar();
        setLayout();

    }

    private void setLayout() {
        noData = (TextView) findViewById(R.id.noData);
        progressBar = (LinearLayout) findViewById(R.id.progressView);
        mRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        // The adapter must exist before getPenalties, because a cached catalogue leads straight
        // into the driver request whose callback updates the adapter.
        setRecyclerData();
        getPenalties();
    }

    /**
     * Gets all the penalties for the company, first. Then it fetches the driver penalties and join the two array lists
     */
    private void getPenalties() {
        // A non-empty cache skips the company request. An empty one triggers it, and an empty or
        // failed reply caches nothing, so the next visit asks again.
        if(application.getTaxiPenalties().size() > 0){
            taxiPenalties = application.getTaxiPenalties();
            getDriverPenalties();
        }
        else{
            String messageBody = "action=companypenaltieslist&compid="+session.getTaxiCompanyID();
            // Both requests here read their reply under the same listpenalties. key. The driver
            // request is sent only after this reply is handled, so this screen never has the two
            // outstanding together.
            application.getComm().sendMessageSync(application.getComm().generateImeiMessageId(), messageBody,
                    "listpenalties.", activityHandler, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String responseBody = application.getComm().getResponseBody("listpenalties.");
                                DebugLogger.longInfo("Response body from penalty bot for all penalties is: ", responseBody);
                                // A null or blank reply is ignored, which leaves the progress view
                                // showing.
                                if(responseBody != null && responseBody.trim().length() > 0){
                                    taxiPenalties = parse.parseTaxiCompanyPenalties(responseBody);
                                    if(taxiPenalties.size() > 0){
                                        application.setTaxiPenalties(taxiPenalties);
                                        getDriverPenalties();
                                    }
                                    else{
                                        // showNoData only swaps the progress view for the "no data"
                                        // text; the adapter is untouched.
                                        showNoData();
                                    }
                                }
                            } catch (Exception e) {
                                DebugLogger.error("Error while loading zone message ", e);
                            }
                        }
                    }, null);
        }

    }

    /**
     * Sends a message to fetch all driver penalties.
     */
    private void getDriverPenalties() {
        // Sends last=10 with the logged-in driver's id; the reply goes through the same
        // listpenalties. key as the catalogue request.
        String messageBody = "action=driverpenalties&driverid="+session.getDriverID() + "&last=10";
        application.getComm().sendMessageSync(application.getComm().generateImeiMessageId(),
                messageBody,
                "listpenalties.",
                activityHandler,
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String responseBody = application.getComm().getResponseBody("listpenalties.");
                            DebugLogger.longInfo("Response body from penalty bot for driver penalties is : ", responseBody);
                            if(responseBody != null && responseBody.trim().length() > 0){
                                driverPenalties = parse.parseDriverPenalties(responseBody);
                                // Names are filled in only when there is something to match.
                                // updateUI runs in both cases, so an empty result shows the
                                // no-data text.
                                if(driverPenalties.size() > 0){
                                    updateDriverPenalties();
                                }

                                updateUI();
                            }
                        } catch (Exception e) {
                            DebugLogger.error("Error while loading zone message ", e);
                        }
                    }
                },
                null);
    }

    /**
     * Handles the first run's update of the RecyclerView Adapter
     */
    private void updateUI() {
        // Both branches hide the progress view; the no-data text appears only for an empty list.
        if(driverPenalties.size() > 0){
            progressBar.setVisibility(View.GONE);
            noData.setVisibility(View.GONE);
        }
        else{
            progressBar.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }

        // Needed because driverPenalties now refers to the parsed list, not the one the adapter
        // was created with.
        mAdapter.setAdapterData(driverPenalties);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Updates the adapter data on the UI thread.
     */
    private void updateAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.setAdapterData(driverPenalties);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Set the corresponding penalty Name for the driver objects
     * @return false if an error occurred, true otherwise
     */
    private boolean updateDriverPenalties() {
        try{
            // A nested scan compares each driver penalty with each catalogue entry by id. With
            // several matches the last one wins; with none, the name is left as parsed.
            for(DriverPenaltyObject driverPenalty : driverPenalties){
                DebugLogger.debug("Driver penalty: " + driverPenalty.getDriverPenaltyId() + " - " + driverPenalty.getPenaltyName());
                for(TaxiCompanyPenaltiesObject taxiPenalty : taxiPenalties){
                    if(driverPenalty.getPenaltyId().equals(taxiPenalty.getPenaltyId())){
                        driverPenalty.setPenaltyName(taxiPenalty.getPenaltyName());
                    }
                }
            }
            return true;
        }
        catch(Exception e){
            DebugLogger.error("Error while fetching both arrays ",e);
            return false;
        }
    }

    private void showNoData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setRecyclerData() {
        // Starts with the empty list; the real data arrives later through setAdapterData.
        mAdapter = new PenaltiesAdapter(PenaltiesActivity.this, driverPenalties);
        mRecycler.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecycler.setLayoutManager(mLayoutManager);
        mRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setAdapter(mAdapter);
        // The click and long-click handlers are empty, so tapping a row has no effect.
        mRecycler.addOnItemTouchListener(
                new RecyclerTouchListener(getApplicationContext(), mRecycler, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {

                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                })
        );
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
            // Up finishes the activity, and the item is then still passed on to the superclass.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SelvovexApp.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SelvovexApp.activityPaused();
    }
}
