/*
 * Lists the driver's appointments with status acc and handles the adapter's yes and no buttons.
 * Every server exchange goes through the application's comm object: a request is sent with a topic
 * prefix, and a Runnable later reads the reply with getResponseBody for that same prefix. The list
 * comes from listappoints. and a refusal goes to pickcall. with acc=false. An acceptance is first
 * checked against the device status and a time window, then sent as AppointTrip to farecontrol.,
 * and a non-blank reply closes the hosting activity.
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
import java.util.Calendar;

public class AcceptedAppointmentsFragment extends Fragment implements PendingAppointmentAdapter.OnNoButtonClickListener,
        PendingAppointmentAdapter.OnYesButtonClickListener{


    private View view;
    private RecyclerView mRecycler;
    private PendingAppointmentAdapter mAdapter;
    /**
     * Starts empty so the adapter built in setRecyclerData has a list before the first reply
     * arrives; the callback later replaces it wholesale.
     */
    private ArrayList<AppointmentObject> mData = new ArrayList<>();
    private AppointmentsActivity activity;
    private TextView noData;
    private LinearLayout progressBar;
    private SelvovexApp application;
    private SessionManager session;
    private ParsingFunctions parse;
    /**
     * Created when the fragment is constructed and passed to every comm request as the handler for
     * its callback Runnable.
     */
    private Handler activityHandler = new Handler();


    public AcceptedAppointmentsFragment() {
        // Required empty public constructor
    }

    public static AcceptedAppointmentsFragment newInstance() {
        return new AcceptedAppointmentsFragment();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pending_appointments_fragment, container, false);
        activity = (AppointmentsActivity) getActivity();

        // Any exception during setup closes the hosting activity instead of leaving a half-built
        // screen. This includes the application cast and the synchronous send in
        // getPendingAppointments, which has no try of its own.
        try {
            application = (SelvovexApp) activity.getApplication();
            this.session = new SessionManager(activity);
            this.parse = new ParsingFunctions(activity);
            setLayout();
            // The status filter acc is the same value both button handlers check before acting.
            getPendingAppointments("acc");
        } catch (Exception e) {
            activity.finish();
        }

        return view;
    }

    private void setLayout() {
        this.noData = (TextView)view.findViewById(R.id.noData);
        this.progressBar = (LinearLayout)view.findViewById(R.id.progressView);
        this.mRecycler = (RecyclerView)view.findViewById(R.id.recyclerView);
        setRecyclerData();
    }

    private void setRecyclerData() {
        // The fragment itself serves as both the no listener and the yes listener.
        mAdapter = new PendingAppointmentAdapter(this,this,activity,mData);
        mRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity.getApplicationContext());
        mRecycler.setLayoutManager(mLayoutManager);
        mRecycler.addItemDecoration(new DividerItemDecoration(activity,LinearLayoutManager.VERTICAL));
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setAdapter(mAdapter);
        mRecycler.addOnItemTouchListener(new RecyclerTouchListener(activity.getApplicationContext(),
                mRecycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }


    @Override public void onNoButtonClicked(int position, AppointmentObject appointment) {
        DebugLogger.debug("Appointment was denied by driver");
        // Appointments whose status is not acc are ignored without any feedback.
        if (appointment.getStatus().equals("acc")){
            // The position is kept so the row can be announced as removed once the server answers
            // OK. The false value becomes acc=false in the request.
            managePendingAppointment(appointment,position,false);
        }
    }

    @Override public void onYesButtonClicked(int position, AppointmentObject appointment) {
        DebugLogger.debug("Appointment was accepted by driver");
        if (appointment.getStatus().equals("acc")){
         manageAcceptedAppointment(appointment,true);
        }
    }

    private void managePendingAppointment(final AppointmentObject appointment, final int position, boolean accept) {
        try{
            // The body is a form-style query string. The boolean is concatenated directly, giving
            // acc=true or acc=false.
            application.getComm().sendMessageSync(application.getComm().generateMessageId(),
                    "appid=" + appointment.getAppointmentid() +
                    "&driverid=" + session.getDriverID() +
                    "&acc=" + accept, "pickcall.", activityHandler, new Runnable() {
                @Override public void run() {
                    try{
                        String body = application.getComm().getResponseBody("pickcall.");
                        DebugLogger.debug("Response for appointment is: " + body);
                        PickCallObject pickCall = parse.parsePickCallResponse(body);
                        // A null parse result, or any response other than OK, leaves the list and
                        // both adapters untouched.
                        if (pickCall != null && pickCall.getResponse().equals("OK")){
                            // Both adapter calls are posted through runOnUiThread so they run on
                            // the UI thread whatever thread runs this callback.
                            activity.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    mAdapter.notifyItemRemoved(position);
                                    activity.adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            },null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void manageAcceptedAppointment(final AppointmentObject appointment, final boolean poke){
        // The device must report status ava. Otherwise a toast is shown and nothing is sent.
        if (!application.getStatusObject().getDeviceStatus().equals("ava")) {
            Toast.makeText(application, getResources().getString(R.string.appointment_status_limit), Toast.LENGTH_SHORT).show();
        }else{
            // The window is centered on now plus 30 minutes with a tolerance of 30 minutes, so
            // requests between now and now plus 60 minutes pass. For example, a request 45 minutes
            // out gives a difference of 15 minutes and is sent. One 70 minutes out gives 40
            // minutes, and one 5 minutes in the past gives 35 minutes; both show the limit toast.
            // getRequestDateTime must be a numeric millisecond value, because it is parsed here
            // outside any try block.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE,30);
            DebugLogger.debug("Time now plus 30 min: " + cal.getTimeInMillis() + " - " + appointment.getRequestDateTime() +
                    " - difference: " + Math.abs(cal.getTimeInMillis() - Long.parseLong(appointment.getRequestDateTime())));
            // Warn the user when the request time is more than 30 minutes away from now plus 30 minutes
            if (Math.abs(cal.getTimeInMillis() - Long.parseLong(appointment.getRequestDateTime())) > (30 * 60000)){
                Toast.makeText(application, getResources().getString(R.string.appointment_minutes_limit), Toast.LENGTH_SHORT).show();
            }else{
                try{
                    application.getComm().sendMessageSync(application.getComm().generateMessageId(),
                            "op=AppointTrip&id=" + appointment.getAppointmentid(), "farecontrol.", activityHandler, new Runnable() {
                        @Override public void run() {
                            String responsebody = application.getComm().getResponseBody("farecontrol.");
                            DebugLogger.debug("Response body from fare control is: " + responsebody);
                            // Any non-blank reply counts as success; its content is not inspected
                            // before the activity closes.
                            if (responsebody != null && responsebody.trim().length() != 0){
                                activity.finish();
                            }else{
                                DebugLogger.error("Response body was null");
                            }
                        }
                    },null);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    private void getPendingAppointments(String appStatus){
        String body = "driverid=" + session.getDriverID() + "&status=" +appStatus;
        application.getComm().sendMessageSync(application.getComm().generateMessageId(),body,"listappoints.",activityHandler,
                new Runnable() {
                    @Override public void run() {
                        try{
                            String appointments = application.getComm().getResponseBody("listappoints.");
                            DebugLogger.debug("Value from response appointments pending: " + appointments);
                            if (appointments != null){
                                // mData is replaced by the parsed list, and updateUi hands that
                                // new reference to the adapter. A null reply leaves the progress
                                // view showing.
                                mData = parse.parseAppointmentsList(appointments);
                                updateUi();
                            }
                        }catch (Exception e){
                            // A parse failure hides the progress view and shows the empty-state
                            // text instead of the list.
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            noData.setVisibility(View.VISIBLE);
                        }
                    }
                },null);
    }

    private void updateUi() {
        // The progress view is hidden in both branches. An empty list shows noData in place of the
        // recycler.
        if (mData.size() > 0){
            mRecycler.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            noData.setVisibility(View.GONE);
        }else{
            mRecycler.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }

        // setAdapterData only swaps the reference, so the notifyDataSetChanged that follows is
        // needed for the rows to redraw.
        mAdapter.setAdapterData(mData);
        mAdapter.notifyDataSetChanged();
    }
}
