/*
 * Tests of the main screen, each opened by TestBackend.openMain with a reset query that sets how
 * the backend behaves. Positions are fed with fix, and time is advanced by idling the main looper.
 * The test then checks what the backend state recorded. close() runs after every test, including
 * failed ones, so no main screen stays open into the next test.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.Models.StatusManagerObject;
import com.selvovex.taxi.driver.lit.R;
import com.selvovex.taxi.driver.lit.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: the driver's status, the availability switch, location updates and the offline notice. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void close() {
		TestBackend.closeMain();
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	static void later(int seconds) {
		// Runs every main-looper task due within the given span. That is how the tests let
		// location intervals and receipt timeouts pass without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void showsTheStatusSwitchesAvailabilityAndSendsMovedPositions() {
		MainActivity main = TestBackend.openMain("reset");
		assertEquals("Nikos Papadopoulos (alpha)", text(main, R.id.driverName));
		assertEquals("Plate: TAX-1234", text(main, R.id.plateno));
		assertEquals("Not in a zone", text(main, R.id.zonePosition));
		assertEquals("Available", text(main, R.id.deviceStatus));

		TestBackend.fix(37.9800, 23.7400);
		TestBackend.waitFor("the first position", 10000, () -> TestBackend.control("state").contains("lat=\"37.98\""));
		SelvovexApp app = (SelvovexApp) main.getApplication();
		// A snapshot of the last position sent, compared after the small move below.
		String sent = app.getLastSendLocation().toString();
		later(10); // the location request's interval
		TestBackend.fix(37.9802, 23.7402);
		assertEquals(37.9802, app.getLastKnownLocation().getLatitude(), 1e-9);
		// The move is 0.0002° in both latitude and longitude. The new fix becomes the last known
		// location, but the last sent one stays the same.
		assertEquals("28 m is not sent", sent, app.getLastSendLocation().toString());
		later(10);
		// The third argument gives a course of 90. The check below accepts any sent heading within
		// 5 of 95.
		TestBackend.fix(37.9900, 23.7400, 90);
		TestBackend.waitFor("the moved position", 10000, () -> TestBackend.control("state").contains("lat=\"37.99\""));
		Matcher heading = Pattern.compile("heading=\"(-?\\d+)\"").matcher(TestBackend.control("state"));
		assertTrue(heading.find());
		assertEquals("heading east, the declination added", 95, Integer.parseInt(heading.group(1)), 5);

		main.findViewById(R.id.statusButton).performClick();
		// The label changes only once the backend's receipt for the status change arrives.
		TestBackend.waitFor("the receipt", 10000, () -> text(main, R.id.deviceStatus).equals("Unavailable"));
		assertEquals("Become available", text(main, R.id.statusButton));

		// a provider change whose settings check succeeds does not quit
		main.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		// 11 seconds lets the settings check that follows the broadcast complete.
		later(11);
		assertFalse(main.isFinishing());

		app.getComm().becameOfflineBroadcast();
		// Idling delivers the offline broadcast before the view is checked.
		TestBackend.idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.offlineView).getVisibility());
	}

	@Test
	public void withoutAReceiptTheStatusStaysAndTheDriverIsTold() {
		// With receipts off, the backend records status updates but never confirms them.
		MainActivity main = TestBackend.openMain("reset?receipts=off");
		TestBackend.fix(37.9800, 23.7400);
		main.findViewById(R.id.statusButton).performClick();
		TestBackend.waitFor("the update", 10000, () -> TestBackend.control("state").contains("devicestatus=\"una\""));
		// Nine seconds passes the eight-second receipt wait. So the status must be rolled back and
		// the failure snackbar shown.
		later(9);
		assertEquals("Available", text(main, R.id.deviceStatus));
		assertEquals("The status could not be changed. Please try again", text(main, R.id.snackbar_text));
	}

	@Test
	public void aSecondUpdateWithinTheTimeoutGetsItsOwnReceipt() {
		TestBackend.openMain("reset?receipts=off");
		TestBackend.fix(37.9800, 23.7400);
		SelvovexApp app = (SelvovexApp) RuntimeEnvironment.getApplication();
		boolean[] outcome = new boolean[2];
		// The manager is built directly, so its success and failure runnables can be watched apart
		// from the screen.
		StatusManagerObject manager = new StatusManagerObject(app, app, "ava", "ava");
		manager.setRunnable(() -> outcome[0] = true);
		manager.setFailRunnable(() -> outcome[1] = true);
		manager.updateStatusOnline(true); // no receipt comes for this one
		later(5);
		TestBackend.control("reset");
		manager.updateStatusOnline(true);
		// At 5 + 4 = 9 seconds the first update's wait has ended, while the second one is only 4
		// seconds in. Success must come from the second receipt, with no failure reported.
		later(4); // past the first update's eight seconds
		TestBackend.waitFor("the second receipt", 10000, () -> outcome[0]);
		assertFalse(outcome[1]);
	}
}
