/*
 * Collects a first name, last name and mobile number and sends them as a driver registration
 * request. setLayout wires the send button and reads the app's package info into pInfo, which
 * sendInfo later uses for the version. A click runs validateEditTexts first. Only when all three
 * fields are non-blank does sendInfo build the query string and send it to the "registerdriver."
 * endpoint. The callback parses the reply and closes the screen only when it reports a true
 * status; otherwise the form stays open.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.ParsingFunctions;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.HelperClasses.UsefullFunctions;
import com.selvovex.taxi.driver.lit.Models.PreRegistrationObject;
import com.selvovex.taxi.driver.lit.R;

public class InterestActivity extends AppCompatActivity {
	private SelvovexApp application;
	private UsefullFunctions functions;
	private ParsingFunctions parse;

	private Handler activityHandler = new Handler();
	private Toolbar toolbar;
	private CoordinatorLayout coordinatorLayout;

	/**
	 * Filled by getVersion during setLayout; sendInfo reads its versionName.
	 */
	private PackageInfo pInfo;

	private EditText firstName, lastName, mobile;
	private FloatingActionButton sendBtn;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.application = (SelvovexApp) getApplication();
		this.functions = new UsefullFunctions(this);
		this.parse = new ParsingFunctions(this);

		setContentView(R.layout.interest_activity);

		setToolbar();

		setLayout();
	}

	private void setLayout() {
		this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

		this.firstName = (EditText) findViewById(R.id.first_name);
		this.lastName = (EditText) findViewById(R.id.last_name);
		this.mobile = (EditText) findViewById(R.id.mobile);

		this.sendBtn = (FloatingActionButton) findViewById(R.id.sendBtn);
		this.sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When a field is blank, nothing is sent. validateEditTexts has already marked the
				// first blank field, and a snackbar asks the user to fill in the texts.
				if (validateEditTexts()) {
					sendInfo();
				} else {
					functions.showSnackbar(coordinatorLayout, getResources().getString(R.string.fill_texts));
				}
			}
		});

		getVersion();
	}

	private void sendInfo() {
		String messageId = this.application.getComm().generateMessageId();
		// Only name, surname and mob come from the form, percent-encoded so that a "&" or "=" in them
		// stays part of the value. Every other registration field is sent empty, country is fixed to
		// GR and compid to 1. softver is the version name prefixed with "a", so 2.3 is sent as a2.3.
		String message = String.format("act=reg&name=%s&surname=%s&fathersname=%s&address=%s&city=%s&state=%s&country=GR&po=%s&tel=%s&email=%s&idno=%s&idoffice=%s&vat=%s&vatoffice=%s&plate=%s&model=%s&speclicexp=%s&licno=%s&speclicno=%s&mob=%s&compid=1&imei=%s&softver=a%s",
				Uri.encode(this.firstName.getText().toString()),
				Uri.encode(this.lastName.getText().toString()),
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				Uri.encode(this.mobile.getText().toString()),
				this.application.getComm().getImei(),
				pInfo.versionName);

		// The reply is not passed to the callback; the callback fetches it from comm by endpoint
		// name.
		this.application.getComm().sendMessageSync(messageId, message, "registerdriver.", this.activityHandler, new Runnable() {
			@Override
			public void run() {
				// Any exception while reading or parsing the reply is logged, and the form stays
				// open.
				try {
					String result = InterestActivity.this.application.getComm().getResponseBody("registerdriver.");

					DebugLogger.debug("Express interest - Response from register body: " + result);

					if (result != null && (result.trim().length() > 0)) {
						PreRegistrationObject reg = InterestActivity.this.parse.parsePreRegistrationResponse(result);
						// A null parse result or a false status leaves the screen open with no
						// message, so the user can edit the fields and send again.
						if (reg != null && reg.isStatus()) {
							finish();
						}
					}
				} catch (Exception e) {
					DebugLogger.error("Error while parsing preRegistration response, ", e);
				}
			}
		}, null);
	}

	/**
	 * If the package lookup fails, the stack trace is printed and pInfo keeps its previous value.
	 */
	private void getVersion(){
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the fields in the order first name, last name, mobile and stops at the first one
	 * whose trimmed text is empty. It sets the required-field error on that field and focuses it,
	 * so with both names blank only the first name is flagged. Whitespace-only input counts as
	 * blank, but sendInfo sends the untrimmed text.
	 */
	private boolean validateEditTexts() {
		boolean isValid = false;

		if (this.firstName.getText().toString().trim().length() == 0) {
			this.firstName.setError(getResources().getString(R.string.field_required));
			this.firstName.requestFocus();
		} else if (this.lastName.getText().toString().trim().length() == 0) {
			this.lastName.setError(getResources().getString(R.string.field_required));
			this.lastName.requestFocus();
		} else if (this.mobile.getText().toString().trim().length() == 0) {
			this.mobile.setError(getResources().getString(R.string.field_required));
			this.mobile.requestFocus();
		} else {
			isValid = true;
		}
		return isValid;
	}

	private void setToolbar() {
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(this.toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow closes the form without sending; the item is still passed to the
		// superclass.
		if (item.getItemId() == android.R.id.home)
			finish();

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause are reported to SelvovexApp's static activity tracking.
		SelvovexApp.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SelvovexApp.activityPaused();
	}
}
