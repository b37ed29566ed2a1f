package com.selvovex.taxi.driver.lit.Activities;

import android.Manifest;
import android.app.Application;
import android.view.View;

import com.selvovex.taxi.driver.lit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void opensWithToolbarDriverListLoginButtonAndTerms() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CAMERA);
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity activity = controller.get();
		assertNotNull(activity.getSupportActionBar());
		assertNotNull(activity.findViewById(R.id.recyclerView));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginButton).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.terms).getVisibility());
	}
}
