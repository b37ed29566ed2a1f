package com.selvovex.taxi.driver.lit.Activities;

import android.view.View;

import com.selvovex.taxi.driver.lit.R;
import com.selvovex.taxi.driver.lit.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void opensWithToolbarDriverListLoginButtonAndTerms() {
		// The device's IMEI too: the Communicator made here stays connected for the JVM's later tests.
		TestBackend.device(TestBackend.IMEI);
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity activity = controller.get();
		assertNotNull(activity.getSupportActionBar());
		assertNotNull(activity.findViewById(R.id.recyclerView));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginButton).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.terms).getVisibility());
	}
}
