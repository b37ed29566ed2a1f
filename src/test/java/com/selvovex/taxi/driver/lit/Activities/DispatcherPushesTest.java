/*
 * Checks what the main screen does with dispatcher pushes sent through the backend control
 * endpoint: an SOS starts MapActivity, a message is stored, counted and shown in a dialog, and
 * appointment notices show dialogs and change the app's pending appointments. notice reads the
 * latest dialog's message text, and push polls it until it starts with the expected text. One test
 * runs a blocking request on its own thread to check that a push arriving meanwhile is not
 * returned as that request's reply.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.HelperClasses.Communication.Communicator;
import com.selvovex.taxi.driver.lit.HelperClasses.Database;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.HelperClasses.SessionManager;
import com.selvovex.taxi.driver.lit.Models.AppointmentObject;
import com.selvovex.taxi.driver.lit.Models.IncomingSosObject;
import com.selvovex.taxi.driver.lit.R;
import com.selvovex.taxi.driver.lit.TestBackend;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** J9 SOS, J10 messages and J18 appointment notices, pushed by the dispatcher to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DispatcherPushesTest {

	@After
	public void close() {
		TestBackend.closeMain();
	}

	static String notice() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Giving "" when no dialog exists lets push's startsWith check run before the first dialog
		// appears.
		return dialog == null ? "" : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	static void push(String query, String shown) {
		TestBackend.control("push?type=" + query);
		// Only the start of the text is compared, so notices that go on past the given text still
		// match.
		TestBackend.waitFor(shown, 10000, () -> notice().startsWith(shown));
	}

	@Test
	public void anSosOpensTheMapAtTheTaxi() {
		MainActivity main = TestBackend.openMain("reset");
		TestBackend.control("push?type=sos");
		Intent map = CallOffersTest.started(main, "the map");
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("Giorgos Dimitriou", ((IncomingSosObject) map.getSerializableExtra("sosObject")).getName());
	}

	@Test
	public void aMessageIsStoredCountedAndShown() {
		MainActivity main = TestBackend.openMain("reset");
		push("message&text=Come%20to%20the%20office", "Come to the office");
		// The message is stored under driver alpha, and the database is opened and closed around
		// the read.
		Database database = new Database(main).open();
		assertEquals("Come to the office", database.getMessagesForDriver("alpha").get(0).getMessageText());
		database.close();
		// The unread count is 1, and the toolbar's messages item shows it in its title.
		assertEquals(1, new SessionManager(main).getUnreadMessages());
		Toolbar toolbar = main.findViewById(R.id.toolbar);
		assertEquals("Messages (1)", toolbar.getMenu().findItem(R.id.main_messages).getTitle().toString());
	}

	@Test
	public void aPushDuringARequestIsNotTakenAsItsReply() throws Exception {
		MainActivity main = TestBackend.openMain("reset");
		Communicator comm = ((SelvovexApp) main.getApplication()).getComm();
		// locationupdater. answers an update that asks for no receipt with nothing
		FutureTask<Message> request = new FutureTask<>(() -> comm.sendMessageSync("locationupdater.",
				"deviceid=5&driverid=11&status=ava&curlat=37.98&curlng=23.74&backend=locationupdater"));
		Thread waiting = new Thread(request);
		// A daemon thread, so a request still blocked when the test ends does not keep the JVM
		// running.
		waiting.setDaemon(true);
		waiting.start();
		// The pause lets the request be sent before the push comes in.
		Thread.sleep(500);
		push("message&text=Hello", "Hello");
		try {
			// The request must still be waiting two seconds after the push is shown; a result here
			// means the push was handed back as the reply.
			fail("taken as the reply: " + request.get(2, TimeUnit.SECONDS));
		} catch (TimeoutException expected) {
			// still waiting for locationupdater.
		}
	}

	@Test
	public void appointmentNoticesAreKeptAndShown() {
		MainActivity main = TestBackend.openMain("reset");
		List<String> pending = new ArrayList<>();
		push("appointmentdispatch", "New appointment on");
		push("appointmentremind", "Reminder: your appointment on");
		push("appointmentinform&appointment=203&status=can", "Appointment 203 on");
		// After the three notices, including the inform for 203 with status "can", the app's
		// pending list holds only 202.
		for (AppointmentObject appointment : ((SelvovexApp) main.getApplication()).getPendingAppointments()) pending.add(appointment.getAppointmentid());
		assertEquals("[202]", pending.toString());
	}
}
