/*
 * Drives the zone, penalty and profile screens against the test backend after a login through the
 * login screen. Each test resets the backend with control("reset") and logs a driver in by list
 * row and PIN: row 0 with 1111, or row 1 with 2222. The zone tests also feed one GPS fix. Screens
 * are built with Robolectric and polled with TestBackend.waitFor, because the backend's answers
 * arrive asynchronously. List rows exist only after layout, so every row lookup follows a layout
 * call.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.HelperClasses.ParsingFunctions;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.HelperClasses.SessionManager;
import com.selvovex.taxi.driver.lit.Models.StatusObject;
import com.selvovex.taxi.driver.lit.Models.ZoneObject;
import com.selvovex.taxi.driver.lit.R;
import com.selvovex.taxi.driver.lit.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 zones, J14 penalties and J15 profile, opened as the main screen's menu opens them after a login. */
@RunWith(RobolectricTestRunner.class)
public class ZonesPenaltiesProfileTest {

	private SelvovexApp app() {
		return (SelvovexApp) RuntimeEnvironment.getApplication();
	}

	/** Logs the driver in and gives the device a fix at Syntagma (zone 1, a polygon). */
	private void loginAtSyntagma(int row, String pin) {
		TestBackend.control("reset");
		TestBackend.login(row, pin);
		// The fix must fall inside the first listed zone. The first test expects only row 0's
		// enter button to be visible.
		TestBackend.fix(37.9755, 23.7348);
	}

	/** Opens the zone list and waits for its three zones. */
	private RecyclerView zones() {
		final RecyclerView list = Robolectric.buildActivity(ZonesActivity.class).setup().get().findViewById(R.id.recyclerView);
		// The list is filled by a backend answer, so the test polls for up to 30 s until all three
		// zones are there. It lays the list out only afterwards, so the rows are bound.
		TestBackend.waitFor("the zones", 30000, () -> list.getAdapter().getItemCount() == 3);
		return layout(list);
	}

	/** Lays the list out on a phone-sized screen so its rows exist. */
	private static RecyclerView layout(RecyclerView list) {
		TestBackend.layout(list);
		return list;
	}

	private static View view(RecyclerView list, int row, int id) {
		// getChildAt gives null for a row that has not been laid out, so this throws a
		// NullPointerException for such a row.
		return list.getChildAt(row).findViewById(id);
	}

	/** Taps a row's enter/leave button and OK in the confirmation dialog that asks the given question. */
	private static void confirm(RecyclerView list, int row, int question) {
		view(list, row, R.id.enterZone).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checks the dialog's question before pressing OK, so a wrong dialog fails here rather
		// than at a later assertion.
		assertEquals(list.getContext().getString(question), ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
		dialog.findViewById(R.id.okBtn).performClick();
	}

	private static void toast(final RecyclerView list, final int text) {
		// Polls the latest toast for up to 10 s until its text equals the given string resource.
		TestBackend.waitFor("a toast", 10000, () -> list.getContext().getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void listsZonesEntersTheZoneTheDriverIsInAndLeavesIt() throws Exception {
		loginAtSyntagma(0, "1111");
		assertEquals("ava", TestBackend.status().getDeviceStatus());
		final RecyclerView list = zones();
		assertEquals("Syntagma", ((TextView) view(list, 0, R.id.zoneName)).getText().toString());
		assertEquals("Drivers: 1", ((TextView) view(list, 0, R.id.zoneDrivers)).getText().toString());
		assertEquals(View.VISIBLE, view(list, 0, R.id.enterZone).getVisibility());
		assertEquals(View.INVISIBLE, view(list, 1, R.id.enterZone).getVisibility());
		assertEquals(View.INVISIBLE, view(list, 2, R.id.enterZone).getVisibility());

		confirm(list, 0, R.string.zone_enter);
		// A successful entry closes the screen, so isFinishing is the signal that the backend
		// accepted it.
		TestBackend.waitFor("the zone entered", 30000, () -> ((ZonesActivity) list.getContext()).isFinishing());
		assertEquals("1", app().getZonePosition().getZoneId());
		assertEquals(2, app().getZonePosition().getZoneOrder());

		// Listed again by the backend: the held zone shows its join time, and its row, recycled for a
		// zone the driver is not in, hides it.
		app().setLastZoneCache(0);
		RecyclerView listed = zones();
		assertEquals(View.VISIBLE, view(listed, 0, R.id.zoneJoinTime).getVisibility());
		// Rebinding row 0's holder with position 2 imitates a recycled row. This checks that
		// binding hides the join time again, rather than only ever showing it.
		listed.getAdapter().bindViewHolder(listed.getChildViewHolder(listed.getChildAt(0)), 2);
		assertEquals(View.GONE, view(listed, 0, R.id.zoneJoinTime).getVisibility());
		((ZonesActivity) listed.getContext()).finish();

		// Reopened within three minutes: the cached list, the held zone's leave button, the others refused.
		final RecyclerView again = zones();
		// For the zone the driver holds, the enterZone view acts as the leave button.
		assertEquals(View.VISIBLE, view(again, 0, R.id.enterZone).getVisibility());
		view(again, 1, R.id.enterZone).performClick();
		// Row 1 is another zone while the driver already holds zone 1, so the tap is refused with
		// the zone_exit_enter toast.
		toast(again, R.string.zone_exit_enter);
		view(again, 1, R.id.showInMap).performClick();
		Intent map = shadowOf((ZonesActivity) again.getContext()).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// Row 1 is Athens Airport. The zone reaches MapActivity as the serializable "zone" extra.
		assertEquals("Athens Airport", ((ZoneObject) map.getSerializableExtra("zone")).getZoneName());

		confirm(again, 0, R.string.zone_leave);
		TestBackend.waitFor("the zone left", 30000, () -> ((ZonesActivity) again.getContext()).isFinishing());
		assertNull(app().getZonePosition());
		// Leaving clears both the app's held position and the position in the backend's status.
		assertNull(TestBackend.status().getZonePosition());
	}

	@Test
	public void refusesATimeBlockedDriver() throws Exception {
		loginAtSyntagma(1, "2222");
		// Stores the driver's status and zone position in the app before the list opens, as the
		// main screen would.
		TestBackend.status();
		RecyclerView list = zones();
		confirm(list, 0, R.string.zone_enter);
		toast(list, R.string.zone_time_block);
		// A refused entry leaves the screen open, unlike a successful one.
		assertFalse(((ZonesActivity) list.getContext()).isFinishing());
		assertNull(app().getZonePosition());
	}

	@Test
	public void refusesAnUnavailableDevice() throws Exception {
		loginAtSyntagma(0, "1111");
		// Reports "una" and waits for the receipt, so the backend holds the device as unavailable
		// before the list opens.
		TestBackend.report("una");
		assertEquals("una", TestBackend.status().getDeviceStatus());
		RecyclerView list = zones();
		Dialog before = ShadowDialog.getLatestDialog();
		view(list, 0, R.id.enterZone).performClick();
		assertEquals("Driver is unavailable. Cannot enter zone", ShadowToast.getTextOfLatestToast());
		// The same latest dialog proves the tap opened no confirmation dialog; the refusal is only
		// a toast.
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void listsTheDriversLastPenaltiesNamedFromTheCompanyList() {
		TestBackend.control("reset");
		TestBackend.login(0, "1111");
		PenaltiesActivity penalties = Robolectric.buildActivity(PenaltiesActivity.class).setup().get();
		final RecyclerView list = penalties.findViewById(R.id.recyclerView);
		TestBackend.waitFor("the penalties", 30000, () -> list.getAdapter().getItemCount() == 2);
		layout(list);
		assertEquals("Refused an assigned call", ((TextView) view(list, 0, R.id.penalty_name)).getText().toString());
		assertEquals("Late at the pick-up", ((TextView) view(list, 1, R.id.penalty_name)).getText().toString());
		assertTrue(((TextView) view(list, 0, R.id.penalty_start)).getText().toString().startsWith("From: "));
		assertTrue(((TextView) view(list, 0, R.id.penalty_end)).getText().toString().startsWith("To: "));
		assertEquals(View.GONE, penalties.findViewById(R.id.noData).getVisibility());
		// The app's cached company list holds three penalties, while this driver has two.
		assertEquals(3, app().getTaxiPenalties().size());
	}

	@Test
	public void showsNoDataForADriverWithoutPenalties() {
		TestBackend.control("reset");
		TestBackend.login(1, "2222");
		final PenaltiesActivity penalties = Robolectric.buildActivity(PenaltiesActivity.class).setup().get();
		// Visibility of noData is the only signal that the empty answer arrived.
		TestBackend.waitFor("no data", 30000, () -> penalties.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, penalties.findViewById(R.id.progressView).getVisibility());
	}

	@Test
	public void asksForTheDriversProfile() {
		TestBackend.control("reset");
		TestBackend.login(0, "1111");
		Robolectric.buildActivity(ProfileActivity.class).setup();
		TestBackend.waitFor("the profile", 30000, () -> {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TaxiDriver")) {
				// The profile screen shows nothing testable here, so the test polls the
				// "TaxiDriver" log for the options answer with driver 11. It passes on the first
				// matching line and times out after 30 s.
				if (item.msg.startsWith("Response from options driver: <Options>") && item.msg.contains("<driverId>11</driverId>")) {
					return true;
				}
			}
			return false;
		});
	}
}
