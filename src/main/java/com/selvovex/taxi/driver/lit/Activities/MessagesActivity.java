package com.selvovex.taxi.driver.lit.Activities;

import android.support.v4.app.Fragment;

import com.selvovex.taxi.driver.lit.Fragments.PredefinedMessagesFragment;
import com.selvovex.taxi.driver.lit.Fragments.ReceivedMessagesFragment;
import com.selvovex.taxi.driver.lit.R;

/**
 * The driver's messages: the page of received messages, and the predefined messages to send.
 */
public class MessagesActivity extends PagesActivity {

    public MessagesActivity() {
        super(R.string.messages_screen, R.string.tab_received, R.string.tab_predefined);
    }

    @Override
    protected Fragment getPage(int position) {
        return position == 0 ? ReceivedMessagesFragment.newInstance() : PredefinedMessagesFragment.newInstance();
    }
}
