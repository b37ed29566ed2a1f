package com.selvovex.taxi.driver.lit.Activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Hosts the received and predefined messages fragments. Its screen is not written yet.
 */
public class MessagesActivity extends AppCompatActivity {
}
