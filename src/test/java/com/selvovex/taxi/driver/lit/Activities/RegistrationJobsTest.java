/*
 * Registration tests for a device unknown to the backend. Each test opens the login screen with
 * this class's IMEI and waits for the registration view. It then follows either the
 * express-interest form or the online form. The online path checks that the form is validated and
 * that camera and gallery choices are offered. Every photo row must get a 50-pixel-wide thumbnail.
 * The five uploads must arrive as 800-pixel JPEGs while the 1600-pixel originals stay unchanged.
 * type, choose, photo and endsAJpeg are the shared steps the tests repeat.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.selvovex.taxi.driver.lit.R;
import com.selvovex.taxi.driver.lit.TestBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A device the backend does not know: its registration view, express interest, online registration with photos.
 * Native graphics decode, resize and compress the photos as a device does; they also give this class a sandbox of
 * its own, so a Communicator of its own, as this second device's own process would have (another class with native
 * graphics would share both).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistrationJobsTest {
	/**
	 * The device id of this class's device. It also names the upload folder checked below.
	 */
	private static final String IMEI = "490154203237518";

	/**
	 * The rule makes a fresh folder for each test and deletes it afterwards, so photo files never
	 * carry over.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void unknownDeviceGetsTheRegistrationViewAndExpressesInterest() {
		TestBackend.control("reset");
		LoginActivity login = openRegistrationView();
		assertEquals(View.GONE, login.findViewById(R.id.listView).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.registerOnline).getVisibility());
		login.findViewById(R.id.showInterestButton).performClick();
		InterestActivity interest = Robolectric.buildActivity(InterestActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		interest.findViewById(R.id.sendBtn).performClick();
		// Sending an empty form sets a required-field error on the first name.
		assertEquals(interest.getString(R.string.field_required), ((EditText) interest.findViewById(R.id.first_name)).getError().toString());
		// The first name carries "&compid=7". The checks below show it is stored escaped as one
		// name value and that the company id stays 1.
		type(interest, R.id.first_name, "Eleni&compid=7");
		type(interest, R.id.last_name, "Markou");
		type(interest, R.id.mobile, "6900000001");
		interest.findViewById(R.id.sendBtn).performClick();
		TestBackend.waitFor("the screen to close", 30000, interest::isFinishing);
		// Finds the stored registration element by its surname, then inspects its attributes.
		Matcher registration = Pattern.compile("<registration [^>]*surname=\"Markou\"[^>]*>").matcher(TestBackend.control("state"));
		assertTrue(registration.find());
		assertTrue(registration.group().contains(" name=\"Eleni&amp;compid=7\""));
		assertTrue(registration.group().contains(" compid=\"1\""));
	}

	@Test
	public void registersOnlineAndUploadsThePhotosResized() throws Exception {
		LoginActivity login = openRegistrationView();
		shadowOf(login).clickMenuItem(R.id.login_register);
		RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		registration.findViewById(R.id.sendBtn).performClick();
		assertEquals(registration.getString(R.string.field_required), ((EditText) registration.findViewById(R.id.first_name)).getError().toString());
		type(registration, R.id.first_name, "Petros");
		type(registration, R.id.last_name, "Lazarou");
		type(registration, R.id.address, "Ermou 1");
		type(registration, R.id.mobile, "6900000002");
		registration.findViewById(R.id.sendBtn).performClick();
		assertTrue(ShadowToast.showedToast(registration.getString(R.string.no_id_image)));

		// External storage is marked mounted before the camera choice, which then starts an
		// image-capture intent.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		choose(registration, R.id.idView, DialogInterface.BUTTON_POSITIVE);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(registration).getNextStartedActivity().getAction());
		int[] rows = {R.id.photoView, R.id.idView, R.id.driverLicense, R.id.vehicleLicence, R.id.taxiLicence};
		int[] thumbnails = {R.id.photoImageView, R.id.idCardImageView, R.id.driverLicenseImageView, R.id.vehicleLicenseImageView, R.id.taxiLicenseImageView};
		// a picture that cannot be read gives no thumbnail
		choose(registration, rows[0], DialogInterface.BUTTON_NEGATIVE);
		// The file is never created, so this OK result points at nothing readable.
		shadowOf(registration).receiveResult(shadowOf(registration).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(folder.getRoot(), "missing.png"))));
		File[] photos = new File[rows.length];
		for (int i = 0; i < rows.length; i++) {
			choose(registration, rows[i], DialogInterface.BUTTON_NEGATIVE);
			Intent chooser = shadowOf(registration).getNextStartedActivity();
			// The gallery choice wraps a GET_CONTENT intent inside a chooser's EXTRA_INTENT.
			assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
			photos[i] = photo("photo" + i);
			Uri picked = Uri.fromFile(photos[i]);
			if (i == 1) { // a gallery app's content Uri
				picked = Uri.parse("content://media/external/images/media/71");
				// The content resolver shadow serves that Uri from the photo file.
				shadowOf(registration.getContentResolver()).registerInputStream(picked, new FileInputStream(photos[i]));
			}
			shadowOf(registration).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
			// Each 1600-pixel photo gives a 50-pixel-wide thumbnail.
			assertEquals(50, ((BitmapDrawable) ((ImageView) registration.findViewById(thumbnails[i])).getDrawable()).getBitmap().getWidth());
		}

		File uploads = new File("target/ftp/GR/" + IMEI);
		// Files left by an earlier run are deleted, so the waits below only pass for this run's
		// uploads.
		for (File old : uploads.exists() ? uploads.listFiles() : new File[0]) {
			old.delete();
		}
		registration.findViewById(R.id.sendBtn).performClick();
		TestBackend.waitFor("the screen to close", 30000, registration::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you"));
		assertTrue(TestBackend.control("state").contains("Lazarou"));
		for (String name : new String[] {"id", "driver", "driverlic", "carlic", "speccarlic"}) {
			File jpeg = new File(uploads, name + ".jpg");
			// A file counts as done once it is over 4 bytes and both starts and ends as a JPEG.
			// The length check also keeps endsAJpeg from indexing past a short file.
			TestBackend.waitFor(jpeg.getPath(), 30000, () -> jpeg.length() > 4 && endsAJpeg(Files.readAllBytes(jpeg.toPath())));
			// Uploads are scaled to 800 pixels wide, half of the 1600-pixel source.
			assertEquals(800, ImageIO.read(jpeg).getWidth());
		}
		for (File original : photos) {
			assertEquals("the driver's own picture is kept", 1600, ImageIO.read(original).getWidth());
		}
	}

	/** Opens the login screen on this device and waits for the registration view the backend's answer shows. */
	private static LoginActivity openRegistrationView() {
		TestBackend.device(IMEI);
		// setup() runs the full lifecycle. The backend's answer then arrives asynchronously, hence
		// the wait below.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View view = login.findViewById(R.id.registrationView);
		TestBackend.waitFor("the registration view", 30000, () -> view.getVisibility() == View.VISIBLE);
		return login;
	}

	private static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	/** Taps a photo row and, in the dialog that offers camera and gallery, the given button. */
	private static void choose(Activity activity, int row, int button) {
		activity.findViewById(row).performClick();
		// The latest dialog is the one the row tap opened, so its buttons can be checked and
		// pressed.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.camera), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(activity.getString(R.string.gallery), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(button).performClick();
		// Idling runs the work the button posted, such as starting the camera or gallery intent.
		TestBackend.idle();
	}

	/** A 1600 x 1200 picture in the gallery, as a PNG file. */
	private File photo(String name) throws Exception {
		// A 1600 x 1200 bitmap filled with one color, so it encodes as a readable picture.
		Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		File file = folder.newFile(name + ".png");
		// try-with-resources closes the stream, so the file is complete before it is read.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static boolean endsAJpeg(byte[] data) {
		// Checks for the JPEG start-of-image marker (FF D8) in the first two bytes and the
		// end-of-image marker (FF D9) in the last two. Arrays shorter than two bytes would throw,
		// which the caller's length check prevents.
		return (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 && (data[data.length - 2] & 0xff) == 0xff && (data[data.length - 1] & 0xff) == 0xd9;
	}
}
