/*
 * Tests of the login screen and the helpers it uses. They cover the device's driver list, the
 * freshness check on reply ids, the TwoFish round trip, restarting the network clock, the
 * public-address lookup, not re-asking a denied permission, login outcomes and the terms link.
 * Most go through TestBackend. Tests that depend on backend data first call control("reset"), so
 * state left by an earlier test cannot change their result.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.HelperClasses.Communication.Communicator;
import com.selvovex.taxi.driver.lit.HelperClasses.Crypto.TwoFishEncryprion;
import com.selvovex.taxi.driver.lit.HelperClasses.Net.ExternalIpResolver;
import com.selvovex.taxi.driver.lit.HelperClasses.NtpTime.NTPClock;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.HelperClasses.SessionManager;
import com.selvovex.taxi.driver.lit.R;
import com.selvovex.taxi.driver.lit.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	@Test
	public void connectsAndListsTheDevicesDrivers() {
		ActivityController<LoginActivity> controller = TestBackend.openLogin();
		LoginActivity activity = controller.get();
		// openLogin returns only after the device's answer is shown. So the plate and the four
		// driver rows are already filled when they are read.
		assertEquals("TAX-1234", ((TextView) activity.findViewById(R.id.plateno)).getText().toString());
		assertEquals(4, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginButton).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.terms).getVisibility());

		// Reply ids carry epoch milliseconds: one of now is valid, one two minutes old is not.
		Communicator comm = ((SelvovexApp) activity.getApplication()).getComm();
		// Both ids are built from this one instant, so the valid one is current and the other is
		// exactly 120000 ms (two minutes) older.
		long now = System.currentTimeMillis();
		assertTrue(comm.validMessage("||" + now + "|" + TestBackend.IMEI, "login.localhost"));
		assertFalse(comm.validMessage("||" + (now - 120000) + "|" + TestBackend.IMEI, "login.localhost"));
	}

	@Test
	public void messageIdCipherGivesBackTheWholeText() {
		// A 16-byte key, which is 128 bits.
		byte[] key = "0123456789abcdef".getBytes();
		// The text mixes ASCII with non-Latin letters, so the check also covers multi-byte
		// characters surviving encrypt then decrypt.
		String text = "11|5|1734451234567 Καλημέρα";
		assertEquals(text, new TwoFishEncryprion(key).decrypt(new TwoFishEncryprion(key).encrypt(text)));
	}

	@Test
	public void theNetworkClockRestartsAndKeepsTicking() throws Exception {
		NTPClock clock = new NTPClock(600000, 1000);
		Thread.sleep(300);
		long before = clock.getCachedDate().getTime();
		clock.reInitialize();
		Thread.sleep(3500);
		// The thread slept 3500 ms after reInitialize, so the cached time must be at least 2000 ms
		// past the earlier reading. That leaves 1500 ms of slack for the restart itself.
		assertTrue(clock.getCachedDate().getTime() >= before + 2000);
		// The clock is stopped so it does not keep running into later tests.
		clock.stopClock();
	}

	@Test
	public void thePublicAddressSkipsPrivateWifiAddressesOnly() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Wi-Fi is marked connected so the resolver takes its address from the Wi-Fi connection
		// info set below.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		shadowOf(wifi).setInetAddress(InetAddress.getByName("101.2.3.4"));
		// A public address is returned as it is.
		assertEquals("101.2.3.4", new ExternalIpResolver(app).getExternalIp());
		shadowOf(wifi).setInetAddress(InetAddress.getByName("172.20.0.5"));
		assertNotEquals("172.20.0.5", new ExternalIpResolver(app).getExternalIp());
	}

	@Test
	public void aPermanentlyDeniedPermissionIsNotAskedForAgain() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// setup() makes the screen ask for READ_PHONE_STATE, and the shadow records that request.
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
		// "Don't ask again": the system shows no rationale and denies at once
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		// The recorded request is still the same object, which proves the denial triggered no new
		// request.
		assertSame(asked, shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void logsInWithThePinAndOpensTheMainScreen() {
		TestBackend.control("reset");
		Activity login = TestBackend.login(0, "1111");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		SessionManager session = new SessionManager(login);
		SelvovexApp app = (SelvovexApp) login.getApplication();
		// The session keeps the ids as strings, while the application object keeps them as Long
		// values. Both copies are checked.
		assertEquals("11", session.getDriverID());
		assertEquals("5", session.getDeviceID());
		assertEquals(1, session.getTaxiCompanyID());
		assertEquals(Long.valueOf(11), app.getDriverId());
		assertEquals(Long.valueOf(5), app.getDeviceId_2());
		assertEquals(3, app.getZonesList().size());
	}

	@Test
	public void aDriverOfAnotherCompanyGetsItsSettingsAndZones() {
		TestBackend.control("reset");
		// Row 3 with PIN 4444 belongs to company 2. Its merchant account and first zone differ
		// from company 1's.
		Activity login = TestBackend.login(3, "4444");
		SessionManager session = new SessionManager(login);
		assertEquals(2, session.getTaxiCompanyID());
		assertEquals("DTP-0002", session.getMerchantAccount());
		assertEquals("Piraeus Metro", ((SelvovexApp) login.getApplication()).getZonesList().get(0).getZoneName());
	}

	@Test
	public void loginButtonWantsTheListAndAPin() {
		TestBackend.device(TestBackend.IMEI);
		// Unlike setup(), this chain stops before visible(). That lets the click happen while the
		// list's answer is still pending.
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).create().start().resume();
		LoginActivity activity = controller.get();
		activity.findViewById(R.id.loginButton).performClick(); // as the screen resumes, before the list's answer
		// Pressing login with no list loaded shows the driver_load message.
		TestBackend.shows(controller.visible().get(), R.string.driver_load);
		RecyclerView list = activity.findViewById(R.id.recyclerView);
		TestBackend.waitFor("the driver list", 30000, () -> list.getAdapter().getItemCount() > 0);
		// An empty PIN for row 0 is refused locally with wrong_pin.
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
		// Row 2 with PIN 3333 makes the backend answer with a block, shown as login_blocked.
		TestBackend.shows(activity, R.string.login_blocked);
		// The minversion query makes the backend require a newer app version. The finally block
		// resets it so later tests are not refused even if this check fails.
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
		// Tapping the terms starts an ACTION_VIEW intent, which the shadow captures instead of
		// launching.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://company.example/oroi-xrisis/", view.getDataString());
	}
}
