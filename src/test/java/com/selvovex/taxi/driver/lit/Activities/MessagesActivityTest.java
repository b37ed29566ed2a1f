/*
 * Tests of the messages screen. Page 0 lists received messages and page 1 lists predefined
 * messages to send. Each test resets the backend and usually logs driver 0 in before building the
 * activity. Rows are read once the adapter reaches an exact count. Further tests check that
 * opening the screen clears the unread counter, including on a failed request. They also cover
 * that a sent message blocks another for three minutes and that the secure web view takes the
 * charset from the Content-Type.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.HelperClasses.SecureWebView;
import com.selvovex.taxi.driver.lit.HelperClasses.SessionManager;
import com.selvovex.taxi.driver.lit.R;
import com.selvovex.taxi.driver.lit.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selvovex.taxi.driver.lit.TestBackend.page;
import static com.selvovex.taxi.driver.lit.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

	private static RecyclerView rows(MessagesActivity activity, int page, int count) {
		RecyclerView list = page(activity, page).findViewById(R.id.recyclerView);
		// Waits for an exact count, not just any rows, so a later refresh with a different count
		// would keep waiting until 30 seconds pass.
		waitFor(count + " rows", 30000, () -> list.getAdapter().getItemCount() == count);
		return list;
	}

	@Test
	public void receivedPageListsTheMessagesOpensOneAndClearsTheUnreadCount() {
		TestBackend.control("reset");
		TestBackend.login(0, "1111");
		SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
		// Unread is set before the screen opens, so the later 0 shows the screen cleared it.
		session.setUnreadMessages(2);
		MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		RecyclerView list = rows(activity, 0, 2);
		assertEquals(0, session.getUnreadMessages());
		// Tapping the first row opens a dialog with the full message body.
		TestBackend.tap(list, list.getChildAt(0));
		TextView body = ShadowDialog.getLatestDialog().findViewById(R.id.messageBody);
		assertEquals("Your monthly statement is ready at the office.", body.getText().toString());

		// The page's view made again, for a driver without messages: no earlier row is left
		session.setDriverID("14");
		Fragment received = activity.getSupportFragmentManager().getFragments().get(0);
		// Detaching and attaching the fragment rebuilds its view. The page is fetched again for
		// driver 14, who has no messages, and the adapter must come back empty.
		activity.getSupportFragmentManager().beginTransaction().detach(received).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(received).commitNow();
		View noData = received.getView().findViewById(R.id.noData);
		waitFor("the no-data text", 30000, () -> noData.getVisibility() == View.VISIBLE);
		assertEquals(0, ((RecyclerView) received.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
	}

	@Test
	public void thePageViewTakesTheCharsetOfTheContentType() {
		TestBackend.control("reset");
		TestBackend.login(0, "1111");
		MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		String page = activity.getString(R.string.http_url) + "reg/driverStats.jsp?hl=en&mode=msg&drv=11";
		// The second argument names the truststore the view loads.
		SecureWebView view = new SecureWebView(activity, "bkscacerts");
		// The interceptor is called directly, with the page URL built from the http_url resource.
		WebResourceResponse response = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, page);
		assertEquals("text/html", response.getMimeType());
		// The encoding is taken from the charset of the reply's Content-Type.
		assertEquals("utf-8", response.getEncoding());
		// without its truststore the view fetches the page itself
		SecureWebView untrusting = new SecureWebView(activity, "no-such-truststore");
		assertNull(shadowOf(untrusting).getWebViewClient().shouldInterceptRequest(untrusting, page));
	}

	@Test
	public void sendsAPredefinedMessageAndRefusesItAgainWithinThreeMinutes() {
		TestBackend.control("reset");
		TestBackend.login(0, "1111");
		MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		// Page 1 holds four predefined messages. Sending the first one closes the screen on
		// success.
		rows(activity, 1, 4).getChildAt(0).findViewById(R.id.sendBtn).performClick();
		waitFor("the screen to close", 30000, activity::isFinishing);
		assertEquals(activity.getString(R.string.message_send), ShadowToast.getTextOfLatestToast());

		MessagesActivity again = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		// The received page must show three rows before the second send is tried.
		rows(again, 0, 3);
		rows(again, 1, 4).getChildAt(0).findViewById(R.id.sendBtn).performClick();
		// A second send within three minutes is refused with a toast, and the screen stays open.
		assertEquals(again.getString(R.string.three_min_message), ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void aFailedPageRequestShowsNoData() {
		TestBackend.control("reset");
		// connected, but nobody logged in: the stand-in refuses the page of no driver
		TestBackend.openLogin();
		SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
		session.setUnreadMessages(1);
		MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		View noData = page(activity, 0).findViewById(R.id.noData);
		waitFor("the no-data text", 30000, () -> noData.getVisibility() == View.VISIBLE);
		// The unread counter is cleared even when the page request fails.
		assertEquals(0, session.getUnreadMessages());
	}
}
