/*
 * Lists the driver's predefined messages from the server and lets the driver send one, with a
 * cooldown per message. onCreateView inflates the layout and builds the helpers. It then wires the
 * recycler through setLayout and setRecyclerData before getMessages requests the list. The
 * adapter's send button calls onSendMessageButtonClicked, which checks the last send time kept on
 * the application object before calling sendPredefinedMessage. Both requests send and read their
 * replies under the same "predefinedmessages." key, and a confirmed send closes the hosting
 * activity.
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

import com.selvovex.taxi.driver.lit.Activities.MessagesActivity;
import com.selvovex.taxi.driver.lit.Adapters.PredefinedMessagesAdapter;
import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.DividerItemDecoration;
import com.selvovex.taxi.driver.lit.HelperClasses.ParsingFunctions;
import com.selvovex.taxi.driver.lit.HelperClasses.RecyclerTouchListener;
import com.selvovex.taxi.driver.lit.HelperClasses.SessionManager;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.Models.PredefinedMessageObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

/**
 * Registered with the adapter as its send-button listener, so each row's button reaches
 * onSendMessageButtonClicked with that row's model.
 */
public class PredefinedMessagesFragment extends Fragment implements PredefinedMessagesAdapter
        .OnSendMessageButtonClickListener
{
    private TextView noData;
    private LinearLayout progressBar;
    private RecyclerView mRecycler;
    private View view;
    private PredefinedMessagesAdapter mAdapter;
    /**
     * Passed to every request so the comm layer can post its completion Runnable through it.
     */
    private Handler activityHandler = new Handler();
    private MessagesActivity activity;
    private SelvovexApp application;
    private SessionManager session;
    private ParsingFunctions parse;
    /**
     * Starts as the empty list handed to the adapter and is replaced by the parsed list when the
     * reply arrives.
     */
    private ArrayList<PredefinedMessageObject> mData = new ArrayList<>();

    public static PredefinedMessagesFragment newInstance()
    {
        return new PredefinedMessagesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reuses the received-messages layout, so it relies on the same noData, progressView and
        // recyclerView ids.
        view = inflater.inflate(R.layout.received_messages_fragment, container, false);

        // The cast means this fragment can only be hosted by MessagesActivity; any other host
        // throws ClassCastException here.
        activity = (MessagesActivity) getActivity();
        application = (SelvovexApp) activity.getApplication();
        session = new SessionManager(activity);
        parse = new ParsingFunctions(activity);

        // setLayout must run before getMessages, because the reply callback uses mAdapter,
        // progressBar and noData, which are created there.
        setLayout();

        getMessages();

        return view;
    }

    private void getMessages()
    {
        // The list request carries only the driver id.
        String message = "status=list&driverid=" + session.getDriverID();

        application.getComm().sendMessageSync(application.getComm().generateMessageId(), message,
                "predefinedmessages.", activityHandler, new Runnable()
        {
            @Override
            public void run()
            {
                String responseBody = application.getComm().getResponseBody("predefinedmessages.");
                DebugLogger.debug("Value from response body predefined bot: " + responseBody);

                // A null or blank reply leaves the progress view showing and the adapter
                // untouched.
                if(responseBody != null && responseBody.trim().length() > 0)
                {
                    mData = parse.parsePredefinedMessages(responseBody);
                    // Both branches hand the new list to the adapter; they differ only in whether
                    // noData is shown.
                    if(mData.size() ==0)
                    {
                        progressBar.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                        mAdapter.setAdapterData(mData);
                        mAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        progressBar.setVisibility(View.GONE);
                        noData.setVisibility(View.GONE);
                        mAdapter.setAdapterData(mData);
                        mAdapter.notifyDataSetChanged();
                    }

                }
            }
        }, null);

    }

    private void setLayout()
    {
        noData = (TextView)view.findViewById(R.id.noData);
        progressBar = (LinearLayout)view.findViewById(R.id.progressView);
        mRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);
        setRecyclerData();
    }

    private void setRecyclerData()
    {
        mAdapter = new PredefinedMessagesAdapter(activity, mData, this);

        mRecycler.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity
                .getApplicationContext());
        mRecycler.setLayoutManager(mLayoutManager);

        mRecycler.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager
                .VERTICAL));
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setAdapter(mAdapter);

        // Both click callbacks are empty, so tapping a row does nothing; sending goes through the
        // adapter's button listener instead.
        mRecycler.addOnItemTouchListener(new RecyclerTouchListener(activity.getApplicationContext
                (), mRecycler, new RecyclerTouchListener.ClickListener()
        {
            @Override
            public void onClick(View view, int position)
            {


            }

            @Override
            public void onLongClick(View view, int position)
            {

            }
        }));
    }

    @Override
    public void onSendMessageButtonClicked(int position, PredefinedMessageObject object)
    {
        DebugLogger.debug("Button clicked for message id "+object.getMessageId());

        // Message ids are parsed to integers for the map key, so a non-numeric id throws
        // NumberFormatException before anything is sent. A missing entry means this id has no
        // recorded send, and that case goes to the else branch and sends at once.
        if(application.getPredifinedMessagesTime().get(Integer.parseInt(object.getMessageId()))
                != null)
        {
            long last_send = application.getPredifinedMessagesTime().get(Integer.parseInt(object
                    .getMessageId()));
            // The cooldown is 3*60*1000 = 180000 ms per message id. With a send at time t, a tap
            // at t+120000 fails the strict greater-than check and shows the toast. A tap at
            // exactly t+180000 is still blocked, and t+180001 sends.
            if((System.currentTimeMillis() - last_send) > 3*60*1000)
            {
                // The timestamp is stored before the request goes out, so the cooldown starts even
                // if the send later fails.
                application.getPredifinedMessagesTime().put(Integer.parseInt(object.getMessageId
                        ()), System.currentTimeMillis());
                sendPredefinedMessage(object);
            }
            else
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(activity,activity.getResources().getString(R.string
                                .three_min_message), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        else
        {
            // First send of this id: record the time, then send.
            application.getPredifinedMessagesTime().put(Integer.parseInt(object.getMessageId()),
                    System.currentTimeMillis());
            sendPredefinedMessage(object);
        }
    }

    private void sendPredefinedMessage(PredefinedMessageObject object)
    {
        // Each send gets a fresh message id from the comm object, while the reply key stays the
        // same as for the list request.
        String messageId = application.getComm().generateMessageId();
        // Combines the driver id with the chosen message's company id and message id.
        String message = "status=send"+"&driverid="+session.getDriverID()+"&companyid="+object.getMessageTaxiCompanyId()+"&messageid="+object.getMessageId();

        application.getComm().sendMessageSync(messageId, message, "predefinedmessages.",
                activityHandler, new Runnable()
        {
            @Override
            public void run()
            {
                String responseBody = application.getComm().getResponseBody("predefinedmessages."
                );
                DebugLogger.debug("Presponse body from sending message "+responseBody);

                if(responseBody != null && responseBody.trim().length() >0)
                {
                    PredefinedMessageObject reply = parse.parsePredefinedMessageResponse
                            (responseBody);
                    if(reply != null)
                    {
                        // Only a parsed reply with a true status counts as success; a null reply
                        // or a false status shows nothing and keeps the screen open.
                        if(reply.isMessageStatus())
                        {
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(activity,activity.getResources().getString(R
                                            .string.message_send), Toast.LENGTH_SHORT).show();
                                }
                            });

                            // finish runs right after the success toast is posted to the UI
                            // thread, ending the messages screen.
                            activity.finish();
                        }
                    }
                }
            }
        },null);
    }

}
