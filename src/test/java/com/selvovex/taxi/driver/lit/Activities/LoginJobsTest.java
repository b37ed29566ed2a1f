package com.selvovex.taxi.driver.lit.Activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.R;
import com.selvovex.taxi.driver.lit.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	@Test
	public void connectsAndListsTheDevicesDrivers() {
		ActivityController<LoginActivity> controller = TestBackend.openLogin();
		LoginActivity activity = controller.get();
		assertEquals("TAX-1234", ((TextView) activity.findViewById(R.id.plateno)).getText().toString());
		assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
		assertNotNull(activity.getSupportActionBar());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginButton).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.terms).getVisibility());
	}

	@Test
	public void logsInWithThePinAndOpensTheMainScreen() {
		android.app.Activity login = TestBackend.login(0, "1111");
		android.content.Intent next = org.robolectric.Shadows.shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
