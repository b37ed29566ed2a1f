package com.selvovex.taxi.driver.lit;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.Activities.LoginActivity;
import com.selvovex.taxi.driver.lit.HelperClasses.LocationHelperClass;
import com.selvovex.taxi.driver.lit.Activities.MainActivity;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.HelperClasses.ParsingFunctions;
import com.selvovex.taxi.driver.lit.HelperClasses.SessionManager;
import com.selvovex.taxi.driver.lit.Models.StatusManagerObject;
import com.selvovex.taxi.driver.lit.Models.StatusObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the jobs' tests: the device a user holds, the stand-in backend, waiting, logging in. */
public final class TestBackend {
	/** The device of the stand-in's data (stubs/backend/data.xml) and its drivers. */
	public static final String IMEI = "356938035643809";
	private static final String CONTROL = "http://localhost:8099/";

	private TestBackend() {
	}

	/** Grants what a user grants at the app's permission prompts and gives the device its IMEI. */
	public static Application device(String imei) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CAMERA);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		// Robolectric makes a new application for each test, while the Communicator lives as long as the
		// JVM, as it lives as long as the app's process: give the new application the resource it set.
		((SelvovexApp) app).setResource(imei);
		return app;
	}

	/** Feeds one GPS fix, as the device's location provider would. */
	public static void fix(double lat, double lng) {
		fix(lat, lng, 0);
	}

	/** Feeds one GPS fix of a taxi heading the given way (degrees east of north). */
	public static void fix(double lat, double lng, float bearing) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setBearing(bearing);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		idle();
	}

	/** Starts the app's location client, as its screens do, and feeds it one fix: the driver's last known location. */
	public static void locate(double lat, double lng) {
		SelvovexApp app = (SelvovexApp) RuntimeEnvironment.getApplication();
		new LocationHelperClass(app, location -> { }, app).clientConnect();
		idle();
		fix(lat, lng);
	}

	/** The view of a screen's page (its fragments in page order). */
	public static View page(android.support.v4.app.FragmentActivity activity, int position) {
		return activity.getSupportFragmentManager().getFragments().get(position).getView();
	}

	/** Reports the device's availability through the app's StatusManagerObject and waits for the receipt. */
	public static void report(String availability) {
		SelvovexApp app = (SelvovexApp) RuntimeEnvironment.getApplication();
		final boolean[] receipt = {false};
		StatusManagerObject manager = new StatusManagerObject(app, app, "ava", availability);
		manager.setRunnable(new Runnable() {
			@Override
			public void run() {
				receipt[0] = true;
			}
		});
		manager.updateStatusOnline(false);
		waitFor("the availability receipt", 30000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return receipt[0];
			}
		});
	}

	/** Asks statuscheck. for the driver's status and keeps it, as the main screen does once connected. */
	public static StatusObject status() throws Exception {
		SelvovexApp app = (SelvovexApp) RuntimeEnvironment.getApplication();
		String body = app.getComm().sendMessageSync("statuscheck.", "driverid=" + new SessionManager(app).getDriverID() + "&backend=statuscheck").getBody();
		StatusObject status = new ParsingFunctions(app).parseStatusCheckTripInfoResponse(body);
		app.setStatusObject(status);
		app.setZonePosition(status.getZonePosition());
		return status;
	}

	/** Asks the stand-in's control endpoint (reset, push, state) and returns its answer. */
	public static String control(String pathAndQuery) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(CONTROL + pathAndQuery).openConnection();
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			throw new AssertionError("stand-in backend not reachable: " + e, e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most the given time. */
	public static void waitFor(String what, long millis, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + millis;
		try {
			while (true) {
				idle();
				if (condition.call()) {
					return;
				}
				assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
				Thread.sleep(50);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the main looper, its clock passing as the wall clock does, until the window shows the text (a snackbar
	 * shows only when the one before it has gone).
	 */
	public static void shows(final Activity activity, int text) {
		final String wanted = activity.getString(text);
		waitFor(wanted, 30000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
				java.util.ArrayList<View> found = new java.util.ArrayList<>();
				activity.getWindow().getDecorView().findViewsWithText(found, wanted, View.FIND_VIEWS_WITH_TEXT);
				return !found.isEmpty();
			}
		});
	}

	/**
	 * Opens the login screen and waits until the device's driver list is shown. A test that opens the screen waits
	 * so: the Communicator it starts must not be left connecting when the test's application is torn down.
	 */
	public static ActivityController<LoginActivity> openLogin() {
		device(IMEI);
		final ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		final View list = controller.get().findViewById(R.id.recyclerView);
		waitFor("the driver list", 30000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((android.support.v7.widget.RecyclerView) list).getAdapter().getItemCount() > 0 && list.getVisibility() == View.VISIBLE;
			}
		});
		return controller;
	}

	/** Taps the driver at the given row, types the PIN and taps the login button. */
	public static void typePin(LoginActivity activity, int row, String pin) {
		android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.recyclerView);
		layout(list);
		View child = list.getChildAt(row);
		tap(list, child);
		idle();
		layout(list);
		EditText field = list.getChildAt(row).findViewById(R.id.passwordEditText);
		field.setText(pin);
		activity.findViewById(R.id.loginButton).performClick();
	}

	/** Lays a view out on a 480x800 screen, as a device draws it (a list then binds its rows). */
	public static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	private static ActivityController<MainActivity> main;

	/** Logs alpha in after resetting the stand-in (control path reset, e.g. "reset?receipts=off") and opens the main screen once it shows the status. */
	public static MainActivity openMain(String reset) {
		control(reset);
		Intent next = shadowOf(login(0, "1111")).getNextStartedActivity();
		main = Robolectric.buildActivity(MainActivity.class, next).setup();
		final MainActivity screen = main.get();
		waitFor("the driver's status", 30000, () -> ((TextView) screen.findViewById(R.id.deviceStatus)).length() > 0);
		return screen;
	}

	/** Closes the main screen, so its listeners on the connection (which outlives the test) are gone. */
	public static void closeMain() {
		if (main != null) {
			main.pause().stop().destroy();
			main = null;
		}
	}

	/** A tap as a finger gives it: down and up on the view's centre, through the list's touch listeners. */
	public static void tap(View parent, View child) {
		float x = child.getLeft() + child.getWidth() / 2f;
		float y = child.getTop() + child.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		parent.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		parent.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Logs a driver in from the login screen and returns the screen that opens after it. */
	public static Activity login(int row, String pin) {
		final ActivityController<LoginActivity> controller = openLogin();
		typePin(controller.get(), row, pin);
		waitFor("the main screen", 30000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(controller.get()).peekNextStartedActivity() != null;
			}
		});
		return controller.get();
	}
}
