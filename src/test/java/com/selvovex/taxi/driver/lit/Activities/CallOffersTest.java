/*
 * Exercises call offers on MainActivity: the backend control endpoint pushes placecall, cancel and
 * assign messages, and the tests check CallsListAdapter's rows, the sound played, the countdown
 * and the activities started. offer waits for the row count to grow and then lays the list out, so
 * getChildAt finds the new row; calls reads ids from the adapter's objects; started waits for an
 * intent and takes it. These helpers are static so other tests can use them. Each test opens the
 * main screen from a reset backend, and closeMain runs after every test.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.Adapters.CallsListAdapter;
import com.selvovex.taxi.driver.lit.Models.PlaceCallObject;
import com.selvovex.taxi.driver.lit.Models.TripPickedObject;
import com.selvovex.taxi.driver.lit.R;
import com.selvovex.taxi.driver.lit.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 call offers from the dispatcher's pushes, and J8's entry: the assigned call opens the ongoing trip. */
@RunWith(RobolectricTestRunner.class)
public class CallOffersTest {

	@After
	public void close() {
		TestBackend.closeMain();
	}

	/** Pushes the offer of a trip and waits until the list shows it. */
	static RecyclerView offer(MainActivity main, int trip) {
		RecyclerView list = main.findViewById(R.id.recyclerView);
		// The count is taken before the push, so the wait sees the new row even when earlier
		// offers are already listed.
		int before = list.getAdapter().getItemCount();
		TestBackend.control("push?type=placecall&trip=" + trip);
		TestBackend.waitFor("the offer of " + trip, 10000, () -> list.getAdapter().getItemCount() > before);
		// Laying out makes the row views that getChildAt and performClick need.
		TestBackend.layout(list);
		return list;
	}

	static List<String> calls(RecyclerView list) {
		List<String> ids = new ArrayList<>();
		// Ids come from the adapter's objects, not the views, so the result holds even before the
		// list is laid out again.
		for (PlaceCallObject call : ((CallsListAdapter) list.getAdapter()).getAdapterObjects()) ids.add(call.getId());
		return ids;
	}

	static Intent started(MainActivity main, String what) {
		// peekNextStartedActivity leaves the intent in place; getNextStartedActivity then takes
		// it, so a later call waits for a newer start.
		TestBackend.waitFor(what, 10000, () -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void anOfferRingsCountsDownIsTakenShowsItsClaimersAndIsAssigned() {
		Uri horn = Uri.parse("content://media/internal/audio/media/2");
		// The sound preference is written before the main screen opens, so the offer's ring uses
		// this Uri, and the first player reported for it must have it as its data source.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("notification_sound", horn.toString()).commit();
		List<ShadowMediaPlayer> played = SettingsActivityTest.played(horn);
		MainActivity main = TestBackend.openMain("reset");
		RecyclerView list = offer(main, 101);
		assertEquals(DataSource.toDataSource(main, horn), played.get(0).getDataSource());
		assertEquals("Standard - Vas. Sofias 1, hotel entrance", ((TextView) list.getChildAt(0).findViewById(R.id.address)).getText().toString());
		PlaceCallObject call = ((CallsListAdapter) list.getAdapter()).getAdapterObjects().get(0);
		MainActivityTest.later(5);
		// After later(5) the offer's countdown must read 35000 ms, give or take 1000.
		assertEquals(35000, call.getRemainingMillis(), 1000);

		list.getChildAt(0).findViewById(R.id.firstButton).performClick();
		// The answer arrives asynchronously, so the test waits for isAnswered and lays the list
		// out again before tapping the claimers button.
		TestBackend.waitFor("the answer", 10000, call::isAnswered);
		TestBackend.layout(list);
		list.getChildAt(0).findViewById(R.id.showClaimed).performClick();
		Intent map = started(main, "the claimers' map");
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		TripPickedObject claimed = (TripPickedObject) map.getSerializableExtra("trip_picked");
		// The three fields are compared as one string, so a mismatch shows all of them at once.
		assertEquals("101 11 pick-up in 5 min", claimed.getTripId() + " " + claimed.getDriverId() + " " + claimed.getComments());

		TestBackend.control("push?type=assign&trip=101");
		// Assigning trip 101 starts OnGoinTripActivity and empties the offer list.
		assertEquals(OnGoinTripActivity.class.getName(), started(main, "the ongoing trip").getComponent().getClassName());
		assertEquals(0, list.getAdapter().getItemCount());
	}

	@Test
	public void anOfferTheDispatcherNoLongerHoldsIsNotTaken() {
		MainActivity main = TestBackend.openMain("reset");
		RecyclerView list = offer(main, 102);
		TestBackend.control("reset"); // the dispatcher lost its offers
		list.getChildAt(0).findViewById(R.id.firstButton).performClick();
		// Taking an offer the backend no longer holds removes the row, and the snackbar carries
		// the backend's reason code.
		TestBackend.waitFor("the refusal", 10000, () -> list.getAdapter().getItemCount() == 0);
		TestBackend.idle();
		assertEquals("The call could not be taken (NOT_OFFERED)", MainActivityTest.text(main, R.id.snackbar_text));
	}

	@Test
	public void offersAreDeniedWithdrawnOrExpire() {
		MainActivity main = TestBackend.openMain("reset");
		offer(main, 101);
		offer(main, 102);
		RecyclerView list = offer(main, 103);
		list.getChildAt(0).findViewById(R.id.noButton2).performClick();
		list.getChildAt(1).findViewById(R.id.noButton2).performClick(); // the rows have no position until laid out again
		// Only 101 has been removed; the list keeps the order in which the offers were pushed.
		assertEquals("[102, 103]", calls(list).toString());
		// The denial reaches the backend asynchronously, and its state then records driver 11 as
		// denying.
		TestBackend.waitFor("the denial", 10000, () -> TestBackend.control("state").contains("denied=\"11\""));
		TestBackend.control("push?type=cancel&trip=102");
		TestBackend.waitFor("the withdrawal", 10000, () -> calls(list).toString().equals("[103]"));
		TestBackend.layout(list);
		// Past the offer's time limit, 103 leaves the list without any push.
		MainActivityTest.later(61);
		assertEquals(0, list.getAdapter().getItemCount());
	}
}
