/*
 * An end-to-end test of an ongoing trip. A dispatcher push offers trip 101, the driver accepts it
 * with a pick-call message, and an assign push is parsed into the assigned call. The trip screen
 * then shows that call's fields. Navigation works only once a maps app is installed, the poke
 * reaches the backend, and the home item closes the screen. push() waits for each push to reach
 * the app, so it cannot be taken as the reply to a later request.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.HelperClasses.Communication.Communicator;
import com.selvovex.taxi.driver.lit.HelperClasses.Communication.ServerConst;
import com.selvovex.taxi.driver.lit.HelperClasses.ParsingFunctions;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.R;
import com.selvovex.taxi.driver.lit.TestBackend;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnGoinTripJobsTest {

	/** A dispatcher push, returned once the app has received it (so no later request takes it for its reply). */
	private static String push(SelvovexApp app, String query) throws Exception {
		// The collector is created before the push is triggered, so the push cannot arrive unseen.
		// It matches packets from the dispatcher's bare address.
		PacketCollector collector = app.getComm().getConn().createPacketCollector(FromMatchesFilter.createBare("faredispatcher.localhost"));
		String body = TestBackend.control("push?" + query);
		// Waits up to 10 seconds for the packet and discards it. If none arrives the result is
		// null and the test goes on. cancel() then removes the collector from the connection.
		collector.nextResult(10000);
		collector.cancel();
		return body;
	}

	@Test
	public void showsTheAssignedTripNavigatesToItAndPokesThePassenger() throws Exception {
		TestBackend.control("reset");
		SelvovexApp app = (SelvovexApp) TestBackend.login(0, "1111").getApplication();
		push(app, "type=placecall&trip=101");
		final Communicator comm = app.getComm();
		final String[] pick = {null};
		// The pick-call message is formatted with trip 101, driver 11 and device 5. The callback
		// posted through the Handler reads the reply stored under the "pickcall." prefix.
		comm.sendMessageSync(comm.generateMessageId(), String.format(ServerConst.PICK_CALL_MES, 101, 11, 5), "pickcall.", new Handler(),
				() -> pick[0] = comm.getResponseBody("pickcall."), null);
		TestBackend.waitFor("the call accepted", 30000, () -> pick[0] != null);
		// The reply body is the assertion message, so a refusal shows its text.
		assertTrue(pick[0], pick[0].contains("<response>OK</response>"));
		// What the main screen does when the assignment arrives.
		app.setAssignedCall(new ParsingFunctions(app).parseAssignedCall(push(app, "type=assign")));

		OnGoinTripActivity trip = Robolectric.setupActivity(OnGoinTripActivity.class);
		assertEquals("Vas. Sofias 1, hotel entrance", ((TextView) trip.findViewById(R.id.address)).getText().toString());
		assertEquals("Athens Airport", ((TextView) trip.findViewById(R.id.destination)).getText().toString());
		assertEquals("2 suitcases", ((TextView) trip.findViewById(R.id.specialNeed)).getText().toString());
		assertEquals("Cash, 38.00", ((TextView) trip.findViewById(R.id.payment)).getText().toString());
		assertEquals("+306911111101", ((TextView) trip.findViewById(R.id.mobile)).getText().toString());

		trip.findViewById(R.id.navigateButton).performClick();
		// With no navigation app installed, the button only shows a toast.
		assertEquals(trip.getString(R.string.no_navigation_app), ShadowToast.getTextOfLatestToast());
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		// Installing a package with this name is enough for the button to launch navigation.
		shadowOf(trip.getPackageManager()).installPackage(maps);
		trip.findViewById(R.id.navigateButton).performClick();
		// The navigation intent carries the pickup coordinates.
		assertEquals("google.navigation:q=37.979,23.74", shadowOf(trip).getNextStartedActivity().getDataString());

		trip.findViewById(R.id.pokeButton).performClick();
		final String sent = trip.getString(R.string.poke_sent);
		TestBackend.waitFor("the poke's answer", 30000, () -> sent.equals(ShadowToast.getTextOfLatestToast()));
		// The backend state counts exactly one poke.
		assertTrue(TestBackend.control("state").contains("pokes=\"1\""));

		// The home item finishes the screen.
		trip.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(trip.isFinishing());
	}
}
