/*
 * Robolectric tests of the important-places screen backed by TestBackend. Each test logs driver 0
 * in, gives the driver a position and builds the activity. It then reads a pager page's expandable
 * list once the reply has filled it. Page 0 groups airports with their flights as children, and
 * page 1 groups ports with their boats. A position far from both makes each page show its no-data
 * view instead.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.R;
import com.selvovex.taxi.driver.lit.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.selvovex.taxi.driver.lit.TestBackend.page;
import static com.selvovex.taxi.driver.lit.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImportantPlacesActivityTest {

	/** Logs in, gives the driver a position and opens the screen. */
	private static ImportantPlacesActivity open(double lat, double lng) {
		// Login and position are set before setup() runs the lifecycle, so the screen starts with
		// a logged-in driver and a known location.
		TestBackend.login(0, "1111");
		TestBackend.locate(lat, lng);
		return Robolectric.buildActivity(ImportantPlacesActivity.class).setup().get();
	}

	/** The page's list, once the bot's answer is shown. */
	private static ExpandableListAdapter places(ImportantPlacesActivity activity, int page) {
		ExpandableListView list = page(activity, page).findViewById(R.id.expandableListView);
		// The adapter is set only when the reply arrives, so reading it at once would give null.
		// The wait gives up after 30 seconds.
		waitFor("the places", 30000, () -> list.getExpandableListAdapter() != null);
		return list.getExpandableListAdapter();
	}

	private static String text(View row) {
		// Group and child rows are both read through the platform's android.R.id.text1 text view.
		return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void flightsPageListsTheAirportNearTheDriverWithItsFlights() {
		ExpandableListAdapter airports = places(open(37.9755, 23.7348), 0);
		assertEquals(1, airports.getGroupCount());
		assertEquals("Athens International", text(airports.getGroupView(0, true, null, null)));
		assertEquals(3, airports.getChildrenCount(0));
		assertTrue(text(airports.getChildView(0, 0, false, null, null)).startsWith("A3 601 London "));
	}

	@Test
	public void boatsPageListsThePortsNearTheDriverWithTheirBoats() {
		ExpandableListAdapter ports = places(open(37.9755, 23.7348), 1);
		assertEquals(2, ports.getGroupCount());
		String first = text(ports.getGroupView(0, true, null, null));
		// The test accepts either port first, so it does not rely on their order. The child count
		// then follows from which port came first: 2 boats for Piraeus, 1 for Rafina.
		assertTrue(first.equals("Piraeus") || first.equals("Rafina"));
		assertEquals(first.equals("Piraeus") ? 2 : 1, ports.getChildrenCount(0));
	}

	@Test
	public void farFromEveryAirportAndPortBothPagesShowNoData() {
		// This point lies away from every airport and port the backend returns a match for, so
		// both pages must end with no data.
		ImportantPlacesActivity activity = open(39.0, 21.0);
		for (int page = 0; page < 2; page++) {
			View noData = page(activity, page).findViewById(R.id.noData);
			// Each page is waited for separately, and each wait has its own 30-second limit.
			waitFor("the no-data text", 30000, () -> noData.getVisibility() == View.VISIBLE);
		}
	}
}
