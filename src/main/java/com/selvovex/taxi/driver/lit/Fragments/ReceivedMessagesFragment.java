/*
 * Fetches the driver's received messages as an HTML page over a secure request, cuts out the page
 * body and parses it into message rows for a list. Tapping a row opens a dialog with the full
 * text. onCreateView sets up the recycler with an empty adapter and then calls
 * getMessagesFromServer, whose AsyncTask fetches the page off the main thread and passes it to
 * parseResult. parseResult clears the unread count and puts the parsed list into both mData and
 * the adapter. The row click handler reads mData by position, so the two must stay the same list.
 */
package com.selvovex.taxi.driver.lit.Fragments;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.Activities.MessagesActivity;
import com.selvovex.taxi.driver.lit.Adapters.MessagesAdapter;
import com.selvovex.taxi.driver.lit.HelperClasses.Database;
import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.DividerItemDecoration;
import com.selvovex.taxi.driver.lit.HelperClasses.MathHelperClass;
import com.selvovex.taxi.driver.lit.HelperClasses.Net.AploonNetException;
import com.selvovex.taxi.driver.lit.HelperClasses.Net.AploonSecureRequest;
import com.selvovex.taxi.driver.lit.HelperClasses.ParsingFunctions;
import com.selvovex.taxi.driver.lit.HelperClasses.RecyclerTouchListener;
import com.selvovex.taxi.driver.lit.HelperClasses.SecureWebView;
import com.selvovex.taxi.driver.lit.HelperClasses.SessionManager;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.Models.OnlineMessagesObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

public class ReceivedMessagesFragment extends Fragment
{
    private TextView noData;
    private LinearLayout progressBar;
    private RecyclerView mRecycler;
    private View view;
    private MessagesAdapter mAdapter;
    private Database DbHelper;
    private MathHelperClass math;
    private MessagesActivity activity;
    private SelvovexApp application;
    private SessionManager session;
    private ParsingFunctions parse;
    private ArrayList<OnlineMessagesObject> mData = new ArrayList<>();

    public static ReceivedMessagesFragment newInstance()
    {
        return new ReceivedMessagesFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.received_messages_fragment, container, false);

        activity = (MessagesActivity) getActivity();
        application = (SelvovexApp) activity.getApplication();
        DbHelper = new Database(activity);
        session = new SessionManager(activity);
        math = new MathHelperClass(activity);
        parse = new ParsingFunctions(activity);

        setLayout();

        getMessagesFromServer();

        return view;
    }

    private void getMessagesFromServer()
    {
        // Built with the same "bkscacerts" name that the request in doInBackground uses, and
        // handed to the task together with the URL.
        SecureWebView mWebView = new SecureWebView(activity, "bkscacerts");
        // The http_url resource plus the stats page in message mode for this driver; driver id 42
        // gives ...reg/driverStats.jsp?hl=en&mode=msg&drv=42.
        String aurl = getResources().getString(R.string.http_url) + "reg/driverStats.jsp?hl=en&mode=msg&drv=" +
                                         session.getDriverID();
        new WebViewCustomRequest(mWebView, aurl).execute();
    }

    /**
     * doInBackground runs on a worker thread and returns the page text; onPostExecute runs on the
     * main thread, where parseResult updates the views.
     */
    private class WebViewCustomRequest extends AsyncTask<Void,Void,String>
    {
        private String requestUrl;
        private WebView webView;

        public WebViewCustomRequest(WebView webView, String requestUrl)
        {
            this.webView = webView;
            this.requestUrl = requestUrl;
        }

        @Override
        protected String doInBackground(Void... params)
        {
            // Stays null when the request throws AploonNetException, and parseResult treats null
            // as a failed load.
            String page = null;
            try
            {
                AploonSecureRequest aploonSecureRequest = new AploonSecureRequest(activity,
                        "bkscacerts");
                page = aploonSecureRequest.secureGetRequest(requestUrl);
            }
            catch (AploonNetException e)
            {
                DebugLogger.error("Problem issuing secure request",e);
            }
            return page;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            DebugLogger.debug("Result is "+result);
            parseResult(result);
        }
    }

    private void parseResult(String result)
    {
        // The unread counter is cleared whenever a result comes back, whether or not the load
        // succeeded.
        session.setUnreadMessages(0);

        // failed request or page without a body: nothing to show
        if(result == null || result.indexOf("<body>") < 0 || result.indexOf("</body>") < 0)
        {
            progressBar.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
            return;
        }

        // For "<html><body><p>x</p></body></html>", startPos is the index of "<body>" plus 6 and
        // endPos is the index of "</body>", so the substring is "<p>x</p>".
        int startPos = result.indexOf("<body>") + "<body>".length();
        int endPos = result.indexOf("</body>");

        String messageData = result.substring(startPos, endPos);
        // Rewrapped so the parser receives a single body element, "<body><p>x</p></body>" in the
        // example above.
        messageData = "<body>"+messageData+"</body>";
        DebugLogger.debug("Message data: "+ messageData);

        // mData now points to the new list, and the same list goes to the adapter below, so click
        // positions match the displayed rows.
        mData = parse.parseMessagesDataFromOnline(messageData);

        if(mData.size() >0)
        {
            progressBar.setVisibility(View.GONE);
            noData.setVisibility(View.GONE);
            mAdapter.setAdapterData(mData);
            mAdapter.notifyDataSetChanged();
        }
        else
        {
            // The adapter gets the empty list too, so no earlier row is left to tap.
            progressBar.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
            mAdapter.setAdapterData(mData);
            mAdapter.notifyDataSetChanged();
        }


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
        // The adapter starts with the empty initial mData until parseResult replaces its data.
        mAdapter = new MessagesAdapter(activity, mData);

        mRecycler.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity
                .getApplicationContext());
        mRecycler.setLayoutManager(mLayoutManager);

        mRecycler.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager
                .VERTICAL));
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setAdapter(mAdapter);

        mRecycler.addOnItemTouchListener(new RecyclerTouchListener(activity.getApplicationContext
                (), mRecycler, new RecyclerTouchListener.ClickListener()
        {
            @Override
            public void onClick(View view, int position)
            {
                // Reads the fragment's mData, not the adapter, so this relies on parseResult
                // having given the same list to both.
                OnlineMessagesObject message = mData.get(position);
                showMessageDialog(message);
            }

            @Override
            public void onLongClick(View view, int position)
            {

            }
        }));
    }

    /**
     * Builds a cancelable dialog from the message_dialog layout with the message's date line and
     * body; its OK button only dismisses it.
     */
    private void showMessageDialog(OnlineMessagesObject message)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout
                .message_dialog, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);

        TextView messageDate = (TextView)dialogView.findViewById(R.id.dateSend);
        TextView messageBody = (TextView)dialogView.findViewById(R.id.messageBody);

        // The message header is inserted as the format argument of the message_sent_on string.
        messageDate.setText(activity.getResources().getString(R.string.message_sent_on, message.getMessageHeader
                ()));
        messageBody.setText(message.getMessageBody());

        dialogBuilder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface
                .OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }
}
