package com.selvovex.taxi.driver.lit.Activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.HelperClasses.SessionManager;
import com.selvovex.taxi.driver.lit.R;
import com.selvovex.taxi.driver.lit.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	@Test
	public void connectsAndListsTheDevicesDrivers() {
		ActivityController<LoginActivity> controller = TestBackend.openLogin();
		LoginActivity activity = controller.get();
		assertEquals("TAX-1234", ((TextView) activity.findViewById(R.id.plateno)).getText().toString());
		assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginButton).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.terms).getVisibility());
	}

	@Test
	public void logsInWithThePinAndOpensTheMainScreen() {
		TestBackend.control("reset");
		Activity login = TestBackend.login(0, "1111");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		SessionManager session = new SessionManager(login);
		SelvovexApp app = (SelvovexApp) login.getApplication();
		assertEquals("11", session.getDriverID());
		assertEquals("5", session.getDeviceID());
		assertEquals(1, session.getTaxiCompanyID());
		assertEquals(Long.valueOf(11), app.getDriverId());
		assertEquals(Long.valueOf(5), app.getDeviceId_2());
		assertEquals(3, app.getZonesList().size());
	}

	@Test
	public void loginButtonWantsTheListAndAPin() {
		TestBackend.device(TestBackend.IMEI);
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).create().start().resume();
		LoginActivity activity = controller.get();
		activity.findViewById(R.id.loginButton).performClick(); // as the screen resumes, before the list's answer
		TestBackend.shows(controller.visible().get(), R.string.driver_load);
		RecyclerView list = activity.findViewById(R.id.recyclerView);
		TestBackend.waitFor("the driver list", 30000, () -> list.getAdapter().getItemCount() > 0);
		TestBackend.typePin(activity, 0, "");
		TestBackend.shows(activity, R.string.wrong_pin);
	}

	@Test
	public void backendRefusalsShowTheirReason() {
		TestBackend.control("reset");
		LoginActivity activity = TestBackend.openLogin().get();
		TestBackend.typePin(activity, 0, "9999");
		TestBackend.shows(activity, R.string.wrong_pin);
		TestBackend.typePin(activity, 2, "3333");
		TestBackend.shows(activity, R.string.login_blocked);
		TestBackend.control("reset?minversion=a2.0");
		try {
			TestBackend.typePin(activity, 1, "2222");
			TestBackend.shows(activity, R.string.app_update);
		} finally {
			TestBackend.control("reset");
		}
	}

	@Test
	public void termsOpenTheirAddress() {
		LoginActivity activity = TestBackend.openLogin().get();
		activity.findViewById(R.id.terms).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://company.example/oroi-xrisis/", view.getDataString());
	}
}
