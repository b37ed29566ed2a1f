/*
 * One test walks the main menu. It pairs each item id by index with the activity class the item
 * should start, then checks quit. Quitting finishes the screen and closes the chat connection in
 * the background.
 */
package com.selvovex.taxi.driver.lit.Activities;

import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.R;
import com.selvovex.taxi.driver.lit.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 menu and quit: each entry opens its screen; quit closes the connection and the screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void opensEachScreenAndQuits() {
		MainActivity main = TestBackend.openMain("reset");
		TestBackend.fix(37.9755, 23.7348);
		ShadowActivity shadow = shadowOf(main);
		// The two arrays are matched by index, so an entry added to one must go in the same place
		// in the other.
		int[] items = {R.id.main_zones, R.id.main_map, R.id.main_claimed, R.id.main_penalties, R.id.main_profile,
				R.id.main_history, R.id.main_messages, R.id.main_appointments, R.id.main_places, R.id.main_settings};
		Class<?>[] screens = {ZonesActivity.class, MapActivity.class, ClaimedTripsActivity.class, PenaltiesActivity.class,
				ProfileActivity.class, HistoryActivity.class, MessagesActivity.class, AppointmentsActivity.class,
				ImportantPlacesActivity.class, SettingsActivity.class};
		for (int i = 0; i < items.length; i++) {
			assertTrue(shadow.clickMenuItem(items[i]));
			// getNextStartedActivity consumes the intent it returns. So each pass checks only the
			// activity its own click started.
			assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		}

		final SelvovexApp app = (SelvovexApp) main.getApplication();
		shadow.clickMenuItem(R.id.main_quit);
		assertTrue(main.isFinishing());
		// The connection is closed off the calling thread, so the test polls for up to 10 seconds
		// instead of checking once.
		TestBackend.waitFor("the connection closed", 10000, () -> !app.getComm().getConn().isConnected());
	}
}
