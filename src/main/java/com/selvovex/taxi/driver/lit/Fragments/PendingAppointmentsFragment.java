/*
 * Lists the driver's pending appointments inside AppointmentsActivity and sends the driver's yes
 * or no for each one. onCreateView builds the RecyclerView and adapter, then requests appointments
 * with status "pen" from "listappoints.". The parsed list replaces mData, and updateUi toggles the
 * views and refreshes the adapter. The fragment is the adapter's yes and no listener. A pending
 * appointment is answered through "pickcall." with acc=true or acc=false, while an accepted one
 * answered with yes goes to "farecontrol." with op=AppointTrip. An OK pick-call reply refreshes
 * the activity's own adapter on the UI thread.
 */
package com.selvovex.taxi.driver.lit.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovex.taxi.driver.lit.Activities.AppointmentsActivity;
import com.selvovex.taxi.driver.lit.Adapters.PendingAppointmentAdapter;
import com.selvovex.taxi.driver.lit.Adapters.PickCallObject;
import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.DividerItemDecoration;
import com.selvovex.taxi.driver.lit.HelperClasses.ParsingFunctions;
import com.selvovex.taxi.driver.lit.HelperClasses.RecyclerTouchListener;
import com.selvovex.taxi.driver.lit.HelperClasses.SessionManager;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.Models.AppointmentObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

/**
 * Implements both button callbacks, so the adapter reports each click here with the row position
 * and that row's appointment.
 */
public class PendingAppointmentsFragment extends Fragment implements PendingAppointmentAdapter.OnNoButtonClickListener, PendingAppointmentAdapter.OnYesButtonClickListener {
    private AppointmentsActivity activity;
    private SelvovexApp application;
    private View view;
    private TextView noData;
    private LinearLayout progressBar;
    private SessionManager session;
    private ParsingFunctions parse;
    private RecyclerView mRecycler;
    /**
     * Current rows; each parsed list replaces this list, and updateUi passes it to the adapter.
     */
    private ArrayList<AppointmentObject> mData = new ArrayList<>();
    private Handler activityHandler = new Handler();
    private PendingAppointmentAdapter mAdapter;

    public PendingAppointmentsFragment() {
    }

    public static PendingAppointmentsFragment newInstance() {
        return new PendingAppointmentsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pending_appointments_fragment, container, false);
        activity = (AppointmentsActivity) getActivity();
        application = (SelvovexApp) activity.getApplication();
        session = new SessionManager(activity);
        parse = new ParsingFunctions(activity);
        setLayout();

        // Only status "pen" is requested here, and the status text is put into the query as is.
        getPendingAppointments("pen");

        return view;
    }

    private void setLayout() {
        noData = (TextView) view.findViewById(R.id.noData);
        progressBar = (LinearLayout) view.findViewById(R.id.progressView);
        mRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);

        setRecyclerData();
    }

    private void setRecyclerData() {
        // The fragment is passed twice, once as the no listener and once as the yes listener,
        // followed by the context and the initial empty list.
        mAdapter = new PendingAppointmentAdapter(this, this, activity, mData);
        mRecycler.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity.getApplicationContext());
        mRecycler.setLayoutManager(mLayoutManager);

        mRecycler.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setAdapter(mAdapter);

        // Row taps and long presses do nothing; all actions come from the adapter's yes and no
        // buttons.
        mRecycler.addOnItemTouchListener(new RecyclerTouchListener(activity.getApplicationContext(), mRecycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Notifies the removal first, then sends a reply only for status "pen", declining it with
     * acc=false.
     */
    @Override
    public void onNoButtonClicked(int position, AppointmentObject appointment) {
        DebugLogger.debug("Appointment was denied by driver");

        mAdapter.notifyItemRemoved(position);

        if (appointment.getStatus().equals("pen")) {
            managePendingAppointment(appointment, false);
        } else if (appointment.getStatus().equals("acc")) {
        }
    }

    /**
     * A "pen" appointment is accepted through pickcall with acc=true, and an "acc" one is sent to
     * fare control. Any other status only triggers the removal notification.
     */
    @Override
    public void onYesButtonClicked(int position, AppointmentObject appointment) {
        DebugLogger.debug("Appointment was accepted by driver");

        mAdapter.notifyItemRemoved(position);

        if (appointment.getStatus().equals("pen")) {
            managePendingAppointment(appointment, true);
        } else if (appointment.getStatus().equals("acc")) {
            manageAcceptedAppointment(appointment, true);
        }
    }

    /**
     * Sends op=AppointTrip with the appointment id, for example op=AppointTrip&id=42, to
     * "farecontrol.".
     */
    private void manageAcceptedAppointment(AppointmentObject appointment, boolean poke) {
        try {

            String message = "op=AppointTrip&id=" + appointment.getAppointmentid();
            String messageId = application.getComm().generateMessageId();

            application.getComm().sendMessageSync(messageId, message, "farecontrol.", activityHandler, new Runnable() {
                @Override
                public void run() {
                    String responseBody = application.getComm().getResponseBody("farecontrol.");
                    DebugLogger.debug("Response body from fare control is: " + responseBody);

                    // A null or blank body is the only case that gets a reaction, a short error
                    // toast. Any other reply is only logged.
                    if (responseBody == null || responseBody.trim().length() == 0) {
                        DebugLogger.error("Response body was null");
                        Toast.makeText(application, activity.getResources().getString(R.string.error_occuried), Toast.LENGTH_SHORT).show();
                    }
                }
            }, null);
        } catch (Exception e) {
            // Failures while building or sending the request are printed and not rethrown, so the
            // click handler returns normally.
            e.printStackTrace();
        }
    }

    private void managePendingAppointment(AppointmentObject appointment, boolean accept) {
        try {

            // With appointment id 42, driver id 7 and accept true, the body is
            // appid=42&driverid=7&acc=true; the boolean is written as true or false.
            String message = "appid=" + appointment.getAppointmentid() + "&driverid=" + session.getDriverID() + "&acc=" + accept;

            application.getComm().sendMessageSync(application.getComm().generateMessageId(), message, "pickcall.", activityHandler, new Runnable() {
                @Override
                public void run() {
                    try {
                        String responseBody = application.getComm().getResponseBody("pickcall.");
                        DebugLogger.debug("Response for appointment is: " + responseBody);

                        // If the parsed object is null, or its response is anything other than
                        // exactly "OK", the activity's list is not refreshed.
                        PickCallObject pickCall = parse.parsePickCallResponse(responseBody);

                        if (pickCall != null) {
                            if (pickCall.getResponse().equals("OK")) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This refreshes the activity's adapter, not this
                                        // fragment's mAdapter.
                                        activity.adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // Parsing or callback errors are printed and swallowed, so a bad reply
                        // leaves the list unchanged.
                        e.printStackTrace();
                    }
                }
            }, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getPendingAppointments(String status) {
        String message = "driverid=" + session.getDriverID() + "&status=" + status;

        application.getComm().sendMessageSync(application.getComm().generateMessageId(), message, "listappoints.", activityHandler, new Runnable() {
            @Override
            public void run() {
                try {
                    // The reply is read back under the same "listappoints." key it was sent with.
                    String body = application.getComm().getResponseBody("listappoints.");
                    DebugLogger.debug("Value from response appointments pending: " + body);

                    // Only a null body is skipped; an empty string is still passed to the parser.
                    if (body != null) {
                        mData = parse.parseAppointmentsList(body);
                        updateUi();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Hides the recycler and shows the no-data text when the list is empty. In both cases the
     * progress view is hidden and the adapter gets the current list.
     */
    private void updateUi() {
        if (mData.size() > 0) {
            mRecycler.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            noData.setVisibility(View.GONE);
        } else {
            mRecycler.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }

        mAdapter.setAdapterData(mData);
        mAdapter.notifyDataSetChanged();
    }
}
