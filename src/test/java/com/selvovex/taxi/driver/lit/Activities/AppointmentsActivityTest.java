/*
 * Drives AppointmentsActivity against TestBackend through its two list pages: page 0 lists pending
 * appointments and page 1 accepted ones, since accepting a pending row moves it from the first to
 * the second. Tests tap a row's button, confirm the dialog, then wait on row counts, the empty
 * view, toasts or the activity finishing. The rows helper polls, because lists load asynchronously
 * and a reloaded page may hold a new view.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selvovex.taxi.driver.lit.HelperClasses.ParsingFunctions;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.R;
import com.selvovex.taxi.driver.lit.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selvovex.taxi.driver.lit.TestBackend.page;
import static com.selvovex.taxi.driver.lit.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Driver alpha has appointment 201 pending (in two hours) and 202 accepted (in 40 minutes). */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsActivityTest {

	private AppointmentsActivity activity;

	@Before
	public void open() {
		// Reset, login and location come before the activity is built, so its first load sees the
		// two known appointments for driver alpha at this position.
		TestBackend.control("reset");
		TestBackend.login(0, "1111");
		TestBackend.locate(37.9755, 23.7348);
		activity = Robolectric.buildActivity(AppointmentsActivity.class).setup().get();
	}

	/** The page's list once it shows this many rows (a page that reloads gets a new view). */
	private RecyclerView rows(int position, int count) {
		// Visibility is checked along with the count, so a list that is still hidden does not pass
		// the wait early.
		waitFor(count + " rows on page " + position, 30000, () -> {
			View list = page(activity, position).findViewById(R.id.recyclerView);
			return list.getVisibility() == View.VISIBLE && ((RecyclerView) list).getAdapter().getItemCount() == count;
		});
		// The list is looked up again after the wait rather than reused from the lambda, since a
		// reloaded page may hold a new RecyclerView.
		return page(activity, position).findViewById(R.id.recyclerView);
	}

	/** Taps the row's button and confirms in the dialog. */
	private static void answer(RecyclerView list, int row, int button) {
		list.getChildAt(row).findViewById(button).performClick();
		// The latest dialog is the confirmation the button just opened, and okBtn confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
	}

	@Test
	public void acceptingReloadsBothPagesAndAnAppointmentOutsideTheHourCannotStart() throws Exception {
		// Status is reported as "ava" first, because whether an accepted appointment can start
		// depends on it, as the "una" test shows.
		TestBackend.report("ava");
		TestBackend.status();
		// Accepting the one pending row leaves page 1 with 2 rows and page 0 with only its no-data
		// view.
		answer(rows(0, 1), 0, R.id.yesButton);
		RecyclerView accepted = rows(1, 2);
		waitFor("no pending appointment", 30000, () -> page(activity, 0).findViewById(R.id.noData).getVisibility() == View.VISIBLE);
		// Row 0 of the reloaded accepted list is the one outside the hour, so starting it gives
		// the minutes-limit toast and the screen stays open.
		answer(accepted, 0, R.id.yesButton);
		assertEquals(activity.getString(R.string.appointment_minutes_limit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void startsTheAppointmentDueWithinTheHourWhenAvailable() throws Exception {
		TestBackend.report("ava");
		TestBackend.status();
		// The only accepted appointment is due within the hour, and the driver is "ava", so
		// starting it closes the screen.
		answer(rows(1, 1), 0, R.id.yesButton);
		waitFor("the screen to close", 30000, activity::isFinishing);
	}

	@Test
	public void aListParsedAgainHoldsEachAppointmentOnce() throws Exception {
		SelvovexApp app = (SelvovexApp) activity.getApplication();
		String body = app.getComm().sendMessageSync("listappoints.", "driverid=11&status=pen&backend=listappoints").getBody();
		ParsingFunctions parse = new ParsingFunctions(app);
		parse.parseAppointmentsList(body);
		// The same body parsed a second time must still give one appointment, so a repeated parse
		// does not add to the rows of the first.
		assertEquals(1, parse.parseAppointmentsList(body).size());
	}

	@Test
	public void cannotStartWhenNotAvailableAndDeniesAPendingOne() throws Exception {
		TestBackend.report("una");
		TestBackend.status();
		answer(rows(1, 1), 0, R.id.yesButton);
		// With status "una", starting gives the status-limit toast instead of closing.
		assertEquals(activity.getString(R.string.appointment_status_limit), ShadowToast.getTextOfLatestToast());
		answer(rows(0, 1), 0, R.id.noButton);
		waitFor("no pending appointment", 30000, () -> page(activity, 0).findViewById(R.id.noData).getVisibility() == View.VISIBLE);
		// After the denial empties page 0, page 1 must still hold just one row, so the denied
		// appointment was not moved to accepted.
		rows(1, 1);
	}
}
