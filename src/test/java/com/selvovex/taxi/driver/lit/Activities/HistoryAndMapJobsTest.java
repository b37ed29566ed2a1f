/*
 * Opens HistoryActivity, ClaimedTripsActivity and MapActivity against TestBackend and checks what
 * they show. The helpers find a pager fragment's view by type, count a list's rows (-1 while the
 * view does not exist), lay out a list and tap a row, and read the GoogleMap given to getMapAsync
 * once the main looper idles. The first test walks the pager over all three pages to show that
 * lists are kept when views are remade, then opens a claimed trip on the map. The others check the
 * dialog of drivers who picked a trip, and the map for a zone, an SOS and the last known location.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.selvovex.taxi.driver.lit.Fragments.ClaimedHistoryFragment;
import com.selvovex.taxi.driver.lit.Fragments.MonthlyReportFragment;
import com.selvovex.taxi.driver.lit.Fragments.TravelHistoryFragment;
import com.selvovex.taxi.driver.lit.HelperClasses.ParsingFunctions;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.Models.ZoneObject;
import com.selvovex.taxi.driver.lit.R;
import com.selvovex.taxi.driver.lit.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndMapJobsTest {

	private static View page(HistoryActivity history, Class<?> type) {
		for (Fragment fragment : history.getSupportFragmentManager().getFragments()) {
			// Fragments without a view are skipped, since the pager can keep a fragment whose view
			// it has dropped.
			if (type.isInstance(fragment) && fragment.getView() != null) return fragment.getView();
		}
		return null;
	}

	private static int rows(View view) {
		// -1 never equals an expected count, so a wait keeps polling while the page is not
		// created.
		return view == null ? -1 : ((RecyclerView) view.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
	}

	private static void assertCached(View page, int rows) {
		assertEquals(rows, rows(page));
		// A hidden progress view shows that the list came from memory and was not loaded again.
		assertEquals(View.GONE, page.findViewById(R.id.progressView).getVisibility());
	}

	private static void tapRow(RecyclerView list, int row) {
		// Layout first, so getChildAt(row) returns a view to tap.
		TestBackend.layout(list);
		TestBackend.tap(list, list.getChildAt(row));
	}

	private static MapActivity openMap(Intent intent) {
		return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
	}

	/** What the stand-in map holds. */
	private static GoogleMap map(MapActivity activity) {
		// The one-element array lets the callback store the map, and the idle makes the callback
		// run before it is read.
		final GoogleMap[] map = {null};
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		TestBackend.idle();
		return map[0];
	}

	private static String text(MapActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean showCardVisible(MapActivity activity) {
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_show_card).isVisible();
	}

	/** Taps the show-card control and returns where the app bar with the card then stands. */
	private static int toggleCard(MapActivity activity) {
		((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_show_card, 0);
		// The idle lets the app bar's move finish before its top is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return activity.findViewById(R.id.appBar).getTop();
	}

	@Test
	public void showsTheThreePagesKeepsTheirListsAndOpensAClaimedTripOnTheMap() {
		TestBackend.control("reset");
		TestBackend.login(0, "1111");
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ViewPager pager = history.findViewById(R.id.pager);
		assertEquals("Monthly", pager.getAdapter().getPageTitle(2));
		TestBackend.waitFor("the assigned trips", 30000, () -> rows(page(history, TravelHistoryFragment.class)) == 2);
		// Idling lets delayed main-thread work run before the claimed list is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		TestBackend.waitFor("the claimed trips", 30000, () -> rows(page(history, ClaimedHistoryFragment.class)) == 5);
		// Making page 1 current also creates page 2's fragment, since a ViewPager by default keeps
		// one neighbouring page on each side.
		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		TestBackend.waitFor("the monthly report", 30000, () -> rows(page(history, MonthlyReportFragment.class)) > 0);

		// The pager drops the first page's view two pages away; made again, it shows the kept list at once.
		pager.setCurrentItem(2, false);
		TestBackend.idle();
		pager.setCurrentItem(0, false);
		assertCached(page(history, TravelHistoryFragment.class), 2);

		tapRow((RecyclerView) page(history, ClaimedHistoryFragment.class).findViewById(R.id.recyclerView), 0);
		// Tapping a claimed row starts MapActivity, and its intent is then used to build that
		// activity here.
		TestBackend.waitFor("the map of the claimed trip", 30000, () -> shadowOf(history).peekNextStartedActivity() != null);
		MapActivity trip = openMap(shadowOf(history).getNextStartedActivity());
		GoogleMap map = map(trip);
		// Three markers: the trip's taxi in red at 37.98, a second marker at 37.9838, and driver
		// omega 1.8km away with its info window open.
		assertEquals(3, map.getMarkers().size());
		assertEquals(R.drawable.ic_taxi_red_36dp, map.getMarkers().get(0).getOptions().getIcon().getResourceId());
		assertEquals(37.98, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(37.9838, map.getMarkers().get(1).getPosition().latitude, 1e-9);
		Marker other = map.getMarkers().get(2);
		assertEquals("omega", other.getTitle());
		assertEquals("1.8km", other.getSnippet());
		assertTrue(other.isInfoWindowShown());
		assertEquals("omega", ((TextView) ((android.view.ViewGroup) map.getInfoWindowView()).getChildAt(0)).getText().toString());
		// The card shows the trip id 90, distance 0.5 and a driver line of the form
		// id-name(username).
		assertEquals(trip.getString(R.string.trip_id, "90"), text(trip, R.id.tripId));
		assertEquals(trip.getString(R.string.distance, "0.5"), text(trip, R.id.distance));
		assertEquals("11-Nikos Papadopoulos(alpha)", text(trip, R.id.driverData));
		assertEquals(View.VISIBLE, trip.findViewById(R.id.tripPickedView).getVisibility());
		assertTrue(showCardVisible(trip));
		// The show-card control folds the card away and brings it back.
		assertTrue(toggleCard(trip) < 0);
		// A negative top means the card moved up out of view; the second tap brings it back to 0.
		assertEquals(0, toggleCard(trip));
	}

	@Test
	public void claimedTripsListAndTheDriversWhoPickedOne() {
		TestBackend.control("reset");
		TestBackend.login(0, "1111");
		ClaimedTripsActivity claimed = Robolectric.setupActivity(ClaimedTripsActivity.class);
		RecyclerView list = claimed.findViewById(R.id.recyclerView);
		TestBackend.waitFor("the claimed trips", 30000, () -> list.getAdapter().getItemCount() == 5);
		assertEquals(View.GONE, claimed.findViewById(R.id.progressView).getVisibility());
		tapRow(list, 0);
		// mRecycler is waited for as well, so an earlier dialog without the drivers' list does not
		// pass the wait.
		TestBackend.waitFor("the drivers' dialog", 30000, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.mRecycler) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Two drivers picked the first claimed trip.
		assertEquals(2, ((RecyclerView) dialog.findViewById(R.id.mRecycler)).getAdapter().getItemCount());
	}

	@Test
	public void mapShowsAZoneAnSosAndTheLastKnownLocation() {
		TestBackend.control("reset");
		SelvovexApp app = (SelvovexApp) TestBackend.login(0, "1111").getApplication();
		// The fix set here becomes the last known location that the plain map uses at the end.
		TestBackend.fix(37.9901, 23.7402);
		ZoneObject syntagma = app.getZonesList().get(0), airport = app.getZonesList().get(1);

		MapActivity zone = openMap(new Intent(app, MapActivity.class).putExtra("zone", syntagma));
		assertEquals("Syntagma", text(zone, R.id.title));
		// The first zone has points, so it is drawn as its 4-point polygon at zoom 11, and a zone
		// map hides the show-card control.
		assertEquals(4, map(zone).getPolygons().get(0).getPoints().size());
		assertEquals(11f, map(zone).getCameraPosition().zoom, 0);
		assertFalse(showCardVisible(zone));
		zone = openMap(new Intent(app, MapActivity.class).putExtra("zone", airport));
		assertEquals("Athens Airport", text(zone, R.id.title));
		// The second zone has no points, so it is a circle; its 800 m radius is the zone's range
		// in km times 1000, the same shape ZoneLocationHelper tests against.
		assertEquals(800.0, map(zone).getCircles().get(0).getRadius(), 1e-6);

		String sos = TestBackend.control("push?type=sos");
		// The SOS body returned by the control call is parsed the way a pushed one is.
		MapActivity sosMap = openMap(new Intent(app, MapActivity.class).putExtra("sosObject", new ParsingFunctions(app).parseIncomingSos(sos)));
		Marker taxi = map(sosMap).getMarkers().get(0);
		assertEquals("Giorgos Dimitriou", taxi.getTitle());
		assertEquals(37.937, taxi.getPosition().latitude, 1e-9);
		// The SOS map puts the sender's marker first and turns my-location off.
		assertFalse(map(sosMap).isMyLocationEnabled());

		// Without an extra, the map centres on the last fix at zoom 15 and turns my-location on.
		GoogleMap here = map(openMap(new Intent(app, MapActivity.class)));
		assertEquals(37.9901, here.getCameraPosition().target.latitude, 1e-9);
		assertEquals(15f, here.getCameraPosition().zoom, 0);
		assertTrue(here.isMyLocationEnabled());
	}
}
