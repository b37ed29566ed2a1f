/*
 * Collects a taxi driver's registration: personal, tax and vehicle details typed into text fields,
 * plus five document pictures, each taken with the camera or picked from the gallery. Tapping a
 * picture area opens a source dialog, which turns the document kind into one of ten request codes.
 * onActivityResult then turns the returned image into a file path, keeps it in one of five path
 * fields and shows a small thumbnail. The send button checks the required fields and all five
 * paths, then sends the form as an encoded query through the app's comm object. When the reply
 * callback runs, a background thread shrinks each picture and uploads it over FTPS into a folder
 * named from the IMEI, and the activity closes.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.HelperClasses.Security.AploonSecurityException;
import com.selvovex.taxi.driver.lit.HelperClasses.Security.SSLContextFactory;
import com.selvovex.taxi.driver.lit.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * Holds the form's views, the five chosen picture paths and the Uri that a camera shot is written
 * to; every path starts empty and stays empty until a picture is chosen for that document.
 */
public class RegistrationActivity extends AppCompatActivity {

	private FloatingActionButton sendBtn;
	private LinearLayout photoView;

	private EditText firstName;
	private EditText lastName;
	private EditText middleName;
	private EditText address;
	private EditText addressArea;
	private EditText zipCode;
	private EditText mobile;
	private EditText phone;
	private EditText email;

	private LinearLayout idView;
	private LinearLayout driverLicense;
	private EditText idNumber;
	private EditText vatNumber;
	private EditText taxOffice;

	private LinearLayout vehicleLicense;
	private LinearLayout taxiLicense;
	private EditText licensePlate;
	private EditText carModel;
	private EditText yearManufactured;
	private EditText vehicleLicenseNumber;
	private EditText taxiLicenseNumber;
	private EditText taxiLicenseExpire;

	private ImageView photoImageView;
	private ImageView idCardImageView;
	private ImageView driverLicenseImageView;
	private ImageView vehicleLicenseImageView;
	private ImageView taxiLicenseImageView;

	private Toolbar toolbar;

	/**
	 * Created together with the activity and handed to sendMessageSync along with the callback
	 * that handles the reply.
	 */
	private Handler activityHandler = new Handler();

	private SelvovexApp application;

	/**
	 * An empty string marks a document without a picture: validateCredentials then refuses to
	 * send, and the upload thread skips that file.
	 */
	private String idImageFilePath = "";
	private String driverImageFilePath = "";
    private String licenceImageFilePath = "";
    private String carLicenceImageFilePath = "";
    private String specialLicenceImageFilePath = "";

    /**
     * Document kinds handed to selectSourceDialog; each kind maps to the camera request code with
     * the same number, and to that number plus five for the gallery.
     */
    protected static final int DRIVER = 1;
    protected static final int ID = 0;
    protected static final int LICENCE = 2;
    protected static final int CAR_LICENCE = 3;
    protected static final int CAR_SPECIAL_LICENCE = 4;

    /**
     * Request codes 0–4 are for camera shots and 5–9 for gallery picks; onActivityResult switches
     * on them, so all ten values must stay distinct.
     */
    protected static final int RES_IMAGE_CAPTURE_ID = 0;
    protected static final int RES_IMAGE_CAPTURE_DRIVER = 1;
    protected static final int RES_IMAGE_CAPTURE_LICENCE = 2;
	protected static final int RES_IMAGE_CAPTURE_CAR_LICENCE = 3;
	protected static final int RES_IMAGE_CAPTURE_CAR_SPECIAL_LICENCE = 4;

	protected static final int RES_IMAGE_GALLERY_ID = 5;
	protected static final int RES_IMAGE_GALLERY_DRIVER = 6;
	protected static final int RES_IMAGE_GALLERY_LICENCE = 7;
	protected static final int RES_IMAGE_GALLERY_CAR_LICENCE = 8;
	protected static final int RES_IMAGE_GALLERY_CAR_SPECIAL_LICENCE = 9;

	/**
	 * Filled in onCreate; its versionName goes into the softver field of the registration message.
	 */
	private PackageInfo pInfo;
    /**
     * The MediaStore row created before the camera starts; onActivityResult turns it into a file
     * path through getPath, and checkImage fills it in with the newest image when it is null.
     */
    private Uri mCapturedImageURI;
    /**
     * Reassigned and closed by each getPath call.
     */
    public static Cursor cursor;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept for getComm(), which supplies the message id and the IMEI and sends the
		// registration.
		application = (SelvovexApp) getApplication();

		// The layout must be inflated first, because setToolbar and setLayout look up views in it.
		setContentView(R.layout.registration_activity);

		setToolbar();

		setLayout();

		// Looks up this app's own package so that sendData can add its version name.
		try {
			pInfo = RegistrationActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

    /**
     * Looks up every view of registration_activity and wires six click handlers: one for the send
     * button and one for each of the five picture areas.
     */
    private void setLayout() {

		sendBtn = (FloatingActionButton) findViewById(R.id.sendBtn);
		photoView = (LinearLayout) findViewById(R.id.photoView);

		firstName = (EditText) findViewById(R.id.first_name);
		lastName = (EditText) findViewById(R.id.last_name);
		middleName = (EditText) findViewById(R.id.middle_name);
		address = (EditText) findViewById(R.id.address);
		addressArea = (EditText) findViewById(R.id.area);
		zipCode = (EditText) findViewById(R.id.zip_code);
		mobile = (EditText) findViewById(R.id.mobile);
		phone = (EditText) findViewById(R.id.phone);
		email = (EditText) findViewById(R.id.email);

		idView = (LinearLayout) findViewById(R.id.idView);
		driverLicense = (LinearLayout) findViewById(R.id.driverLicense);
		idNumber = (EditText) findViewById(R.id.id_number);
		vatNumber = (EditText) findViewById(R.id.vat_number);
		taxOffice = (EditText) findViewById(R.id.tax_office);

		vehicleLicense = (LinearLayout) findViewById(R.id.vehicleLicence);
		taxiLicense = (LinearLayout) findViewById(R.id.taxiLicence);
		licensePlate = (EditText) findViewById(R.id.license_plate);
		carModel = (EditText) findViewById(R.id.car_model);
		yearManufactured = (EditText) findViewById(R.id.year_manufactured);
		vehicleLicenseNumber = (EditText) findViewById(R.id.vehicle_license_number);
		taxiLicenseNumber = (EditText) findViewById(R.id.taxi_license_number);
		taxiLicenseExpire = (EditText) findViewById(R.id.taxi_license_expire);

		photoImageView = (ImageView) findViewById(R.id.photoImageView);
		idCardImageView = (ImageView) findViewById(R.id.idCardImageView);
		driverLicenseImageView = (ImageView) findViewById(R.id.driverLicenseImageView);
		vehicleLicenseImageView = (ImageView) findViewById(R.id.vehicleLicenseImageView);
		taxiLicenseImageView = (ImageView) findViewById(R.id.taxiLicenseImageView);

		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a valid form is sent; validateCredentials has already marked the first
				// missing field or shown a toast for the first missing picture.
				if (validateCredentials()) {
					sendData();
                } else {
                    Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.fill_texts), Toast.LENGTH_SHORT).show();
                }
            }
        });

		photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first argument only names the MediaStore entry of a camera shot (here
				// driver.jpg); the second argument chooses the request codes.
				selectSourceDialog("driver", DRIVER);
            }
        });

		idView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectSourceDialog("id_card", ID);
            }
        });

		driverLicense.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectSourceDialog("licence", LICENCE);
            }
        });

		vehicleLicense.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectSourceDialog("car_licence", CAR_LICENCE);
            }
        });

		taxiLicense.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectSourceDialog("car_special_number", CAR_SPECIAL_LICENCE);
            }
        });
	}

	/**
	 * Builds the registration as key=value pairs joined by "&" and sends it through the comm
	 * object with a fresh message id and the key "registerdriver."; the Runnable passed along
	 * handles the reply.
	 */
	private void sendData() {
		String messageId = application.getComm().generateImeiMessageId();
		// The typed values are percent-encoded, so a "&" or "=" in them stays part of the value
		String message = "act=reg&name=" + Uri.encode(firstName.getText().toString()) +
				"&surname=" + Uri.encode(lastName.getText().toString()) + "&fathersname=" + Uri.encode(middleName.getText().toString()) +
				"&address=" + Uri.encode(address.getText().toString()) + "&city=" + Uri.encode(addressArea.getText().toString()) + "&state=&country=GR&po=" +
				Uri.encode(zipCode.getText().toString()) + "&tel=" + Uri.encode(phone.getText().toString()) + "&email=" + Uri.encode(email.getText().toString()) +
				"&idno=" + Uri.encode(idNumber.getText().toString()) + "&idoffice=&vat=" + Uri.encode(vatNumber.getText().toString()) + "&vatoffice=" +
				Uri.encode(taxOffice.getText().toString()) + "&plate=" + Uri.encode(licensePlate.getText().toString()) + "&model=" + Uri.encode(carModel.getText().toString()) +
				"&speclicexp=" + Uri.encode(taxiLicenseExpire.getText().toString()) + "&licno=" + Uri.encode(vehicleLicenseNumber.getText().toString()) +
				"&speclicno=" + Uri.encode(taxiLicenseNumber.getText().toString()) + "&mob=" + Uri.encode(mobile.getText().toString()) + "&compid=" + "&imei=" + application.getComm().getImei() +
				"&softver=a" + pInfo.versionName + "&mandate=" + Uri.encode(yearManufactured.getText().toString());

		DebugLogger.debug("Message to send: " + message);

		application.getComm().sendMessageSync(messageId, message, "registerdriver.", activityHandler, new Runnable() {

					@Override
					public void run() {
						// Reads the reply under the same key used for sending; the body is only
						// logged and does not change what happens next.
						String responseBody = application.getComm().getResponseBody("registerdriver.");

						DebugLogger.debug("Response message from registration: " + responseBody);

						// The uploads do network work, so they run on their own thread. The five
						// documents go one after another, each in its own FTPS session, and only
						// when its path is non-empty. The fixed first argument is the parent
						// folder, and the IMEI with its colons removed is the per-driver folder.
						Thread thread = new Thread() {
							@Override
							public void run() {

								System.out.println("before = " + idImageFilePath);
								if(idImageFilePath.length() > 0) {
									transferImages("GR", application.getComm().getImei().replaceAll(":", ""),
											idImageFilePath, "id");
									System.out.println("ok idImageFilePath" + idImageFilePath);
								}

								if(driverImageFilePath.length() > 0) {
									transferImages("GR", application.getComm().getImei().replaceAll(":", ""),
											driverImageFilePath, "driver");
									System.out.println("ok driverImageFilePath" + driverImageFilePath);
								}

								if(licenceImageFilePath.length() > 0) {
									transferImages("GR", application.getComm().getImei().replaceAll(":", ""),
											licenceImageFilePath, "driverlic");
									System.out.println("ok licenceImageFilePath" + licenceImageFilePath);
								}

								if(carLicenceImageFilePath.length() > 0) {
									transferImages("GR", application.getComm().getImei().replaceAll(":", ""),
											carLicenceImageFilePath, "carlic");
									System.out.println("ok carLicenceImageFilePath" + carLicenceImageFilePath);
								}

								if(specialLicenceImageFilePath.length() > 0) {
									transferImages("GR", application.getComm().getImei().replaceAll(":", ""),
											specialLicenceImageFilePath, "speccarlic");
									System.out.println("ok specialLicenceImageFilePath" + specialLicenceImageFilePath);
								}
								System.out.println("after = " + idImageFilePath);
							}
						};
						// The thread is started and never joined, so the toast and finish below do
						// not wait for the uploads.
						thread.start();

						// The toast and finish touch the UI, and runOnUiThread puts them on the
						// main thread whichever thread runs this callback.
						RegistrationActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(RegistrationActivity.this, "Thank you for your interest. We will contact with you as soon as possible", Toast.LENGTH_SHORT).show();
								RegistrationActivity.this.finish();
							}
						});
					}
				}, null);

	}

	/**
	 * Uploads one picture as imageName.jpg into parentDirectory/directory on the server named by
	 * the serverurl string. It replaces any earlier file of that name and creates either folder if
	 * it cannot change into it. Each failure is only printed, and the finally block disconnects
	 * whenever a connection is open.
	 */
	private void transferImages(String parentDirectory, String directory, String imagePath, String imageName) {
		// Explicit TLS for the login and the files, trusting the backend's certificates as the
		// messages page does
		FTPSClient ftpClient = null;
		try {
			// Port 21 suits the explicit mode chosen by the false flag below: the session starts
			// in plain text and switches to TLS during connect.
			int FTP_PORT = 21;

			ftpClient = new FTPSClient(false, new SSLContextFactory(this, "bkscacerts").create());
			ftpClient.connect(getString(R.string.serverurl), FTP_PORT);
			ftpClient.login(getString(R.string.ftpusername), getString(R.string.ftppassword));
			// PBSZ 0 and then PROT P extend the protection to the data connections as well as the
			// control channel; PBSZ has to come before PROT.
			ftpClient.execPBSZ(0);
			ftpClient.execPROT("P");

			// In passive mode the phone opens each data connection, so the server never has to
			// connect back to it.
			ftpClient.enterLocalPassiveMode();
			// Binary type sends the JPEG bytes unchanged, with no line-ending translation.
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);


				// A failed change of directory is taken to mean the folder does not exist yet, so
				// the folder is created and then entered.
				if (ftpClient.changeWorkingDirectory(parentDirectory))
				{}
				else
				{
					ftpClient.makeDirectory(parentDirectory);
					ftpClient.changeWorkingDirectory(parentDirectory);
				}

			if (ftpClient.changeWorkingDirectory(directory))
			{}
			else
			{
				ftpClient.makeDirectory(directory);
				ftpClient.changeWorkingDirectory(directory);
			}

			// Removes an earlier upload of the same name; the result is ignored, so it does not
			// matter when no such file exists.
			ftpClient.deleteFile(imageName + ".jpg");

			File file = new File(imagePath);
			// With a 580 target, decodeFile keeps both sides at 580 or more while halving, e.g.
			// 4000×3000 becomes 1000×750.
			Bitmap resized = decodeFile(file, 580);

			// The resized copy goes to the cache, so the driver's own picture stays as it was
			File upload = new File(getCacheDir(), imageName + ".jpg");
			// Quality 50 of 100 makes the upload smaller; the cache file of the same name is
			// overwritten on each send.
			try (FileOutputStream out = new FileOutputStream(upload)) {
				resized.compress(Bitmap.CompressFormat.JPEG, 50, out);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(upload))) {
				ftpClient.storeFile(imageName + ".jpg", bis);
			}


			ftpClient.logout();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AploonSecurityException e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs after success and after every caught failure, so a session that stopped
				// partway still closes its socket.
				if (ftpClient != null && ftpClient.isConnected()) ftpClient.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks in a fixed order and stops at the first problem. First name, last name, address and
	 * mobile need non-blank text, and a missing one gets an error mark and the focus. Then the id,
	 * driver, licence, car licence and special licence paths must be non-empty, and a toast names
	 * the first missing picture. Example: with every text filled in and no driver photo, it shows
	 * no_driver_image and returns false.
	 */
	private boolean validateCredentials() {
		boolean valid = false;

		if (firstName.getText().toString().trim().length() == 0) {
			firstName.setError(getResources().getString(R.string.field_required));
			firstName.requestFocus();
		} else if (lastName.getText().toString().trim().length() == 0) {
			lastName.setError(getResources().getString(R.string.field_required));
			lastName.requestFocus();
		} else if (address.getText().toString().trim().length() == 0) {
			address.setError(getResources().getString(R.string.field_required));
			address.requestFocus();
		} else if (mobile.getText().toString().trim().length() == 0) {
			mobile.setError(getResources().getString(R.string.field_required));
			mobile.requestFocus();
        } else if (idImageFilePath.trim().length() == 0) {
            Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.no_id_image), Toast.LENGTH_SHORT).show();
        } else if (driverImageFilePath.trim().length() == 0) {
            Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.no_driver_image), Toast.LENGTH_SHORT).show();
        } else if (licenceImageFilePath.trim().length() == 0) {
            Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.no_license_image), Toast.LENGTH_SHORT).show();
        } else if (carLicenceImageFilePath.trim().length() == 0) {
            Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.no_car_license_image), Toast.LENGTH_SHORT).show();
        } else if (specialLicenceImageFilePath.trim().length() == 0) {
            Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.no_taxi_license_image), Toast.LENGTH_SHORT).show();
        } else {
			valid = true;
		}

		return valid;
	}

    /**
     * Offers the camera (positive button) or the gallery (negative button) for one document kind,
     * and starts the chosen activity for a result with the request code from selectCaptureSource
     * or selectGallerySource.
     */
    private void selectSourceDialog(String image, int selection) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(getResources().getString(R.string.select_source));

        // set dialog message
        alertDialogBuilder.setCancelable(true).setPositiveButton(getResources().getString(R.string.camera), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The shot goes into a new row on external storage, so without mounted storage a
                // dialog asks for an SD card and the camera does not start.
                if (isSdPresent()) {
                    String capturedImage = image + ".jpg";
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, capturedImage);
                    // insert returns the Uri of a new image row; passed as EXTRA_OUTPUT, it has
                    // the camera save the full picture there. Since this field is shared, only the
                    // Uri of the latest request is kept.
                    mCapturedImageURI = getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, selectCaptureSource(selection));
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RegistrationActivity.this);
                    alertDialogBuilder.setTitle("Please insert a SD Card");
                    alertDialogBuilder.setPositiveButton("OK", null);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        }).setNegativeButton(getResources().getString(R.string.gallery), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(android.content.Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_file)), selectGallerySource(selection));
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    /**
     * Maps a document kind to its camera request code, 0→0 through 4→4; any other value gives -1.
     */
    private int selectCaptureSource(int selection) {
        int res = -1;

        switch(selection) {
            case ID: {
                res = RES_IMAGE_CAPTURE_ID;
                break;
            }
            case DRIVER: {
                res = RES_IMAGE_CAPTURE_DRIVER;
                break;
            }
            case LICENCE: {
                res = RES_IMAGE_CAPTURE_LICENCE;
                break;
            }
            case CAR_LICENCE: {
                res = RES_IMAGE_CAPTURE_CAR_LICENCE;
                break;
            }
            case CAR_SPECIAL_LICENCE: {
                res = RES_IMAGE_CAPTURE_CAR_SPECIAL_LICENCE;
                break;
            }
            default: {
                break;
            }
        }

        return res;
    }

    /**
     * Maps a document kind to its gallery request code, 0→5, 1→6, 2→7, 3→8, 4→9; any other value
     * gives -1.
     */
    private int selectGallerySource(int selection) {
        int res = -1;

        switch(selection) {
            case ID: {
                res = RES_IMAGE_GALLERY_ID;
                break;
            }
            case DRIVER: {
                res = RES_IMAGE_GALLERY_DRIVER;
                break;
            }
            case LICENCE: {
                res = RES_IMAGE_GALLERY_LICENCE;
                break;
            }
            case CAR_LICENCE: {
                res = RES_IMAGE_GALLERY_CAR_LICENCE;
                break;
            }
            case CAR_SPECIAL_LICENCE: {
                res = RES_IMAGE_GALLERY_CAR_SPECIAL_LICENCE;
                break;
            }
            default: {
                break;
            }
        }

        return res;
    }

    /**
     * True only when the external storage state is exactly MEDIA_MOUNTED, so a read-only mount
     * counts as absent.
     */
    public static boolean isSdPresent() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

    }

	/**
	 * Uses the layout's toolbar as the action bar, hides its title and shows the up arrow, which
	 * onOptionsItemSelected turns into finish().
	 */
	private void setToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the form without sending; the call still goes on to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports to the app class that this screen is in the foreground; onPause makes the
		// matching activityPaused call.
		SelvovexApp.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SelvovexApp.activityPaused();
	}

	/**
	 * Queries external images, newest first by DATE_TAKEN, and points mCapturedImageURI at the
	 * first row; when there are no images the Uri stays unchanged.
	 */
	private void checkImage(){
		final String[] imageColumns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN};
		final String imageOrderBy = MediaStore.Images.Media.DATE_TAKEN+" DESC";
		ContentResolver cr = getContentResolver();

		Cursor imageCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null, imageOrderBy);

		if(imageCursor.moveToFirst())
		{
			int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));

			String fullPath = "content://media/external/images/media/" + id;

			mCapturedImageURI = Uri.parse(fullPath);
		}
		imageCursor.close();
	}

    /**
     * Resolves a MediaStore Uri to a file path by reading the DATA column of the first row; it
     * returns null when the query has no rows.
     */
    public String getPath(Uri uri)
    {
        cursor = null;
        String result = null;

        String[] projection = { MediaStore.Images.Media.DATA };

        cursor = getContentResolver().query(uri, projection, null, null, null);

        // Get the position pos:
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            result = cursor.getString(column_index);
        }
        // Clean up
        cursor.close();

		DebugLogger.debug("Real path for captured: " + result);

        return result;
    }

	/**
	 * Queries every column of the Uri and returns the DATA column of its first row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
		cursor.moveToFirst();
		int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
		return cursor.getString(idx);
	}

	/**
	 * A picture from the gallery as a file path: a file Uri's own path, or a copy in the cache of
	 * what a content Uri holds ("" when it cannot be read).
	 */
	private String pickedImagePath(Uri uri, String name) {
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return uri.toString().replace("file://", "");
		}
		// A content Uri need not point to a readable file, so its bytes are copied into the cache.
		// The prefix keeps the copy apart from the upload file of the same kind, e.g. picked_id
		// versus id.jpg, and a later pick of that kind overwrites it.
		File copy = new File(getCacheDir(), "picked_" + name);
		try (InputStream in = getContentResolver().openInputStream(uri); FileOutputStream out = new FileOutputStream(copy)) {
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read reports the end of the stream.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// An unreadable Uri gives an empty path, which validateCredentials treats as a missing
			// picture.
			DebugLogger.error("Could not read the picked picture " + uri, e);
			return "";
		}
		return copy.getPath();
	}

	/**
	 * Decodes a picture reduced by a power of two, and returns null when the file cannot be opened
	 * or decoded.
	 */
	private Bitmap decodeFile(File f, int size) {
		Bitmap b = null;

		try {
			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Only outWidth and outHeight are filled in; no pixels are allocated on this pass.
			o.inJustDecodeBounds = true;

			try (FileInputStream in = new FileInputStream(f)) {
				BitmapFactory.decodeStream(in, null, o);
			}

			//Find the correct scale value. It should be the power of 2.
			int requiredSize = size;

			int width_tmp=o.outWidth, height_tmp=o.outHeight;
			int scale=1;
			// Doubles the scale while both halved sides stay at or above the target. Example,
			// target 580 and 4000×3000: 2000×1500 and 1000×750 pass, 500 fails, so scale is 4. An
			// unreadable picture reports -1 sizes, which stops the loop at scale 1.
			while(true){
				if(width_tmp/2 < requiredSize || height_tmp/2 < requiredSize)
					break;
				width_tmp/=2;
				height_tmp/=2;
				scale*=2;
			}

			//Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize=scale;
			// A second stream is opened because the bounds pass used up the first one.
			try (FileInputStream in = new FileInputStream(f)) {
				b = BitmapFactory.decodeStream(in, null, o2);
			}
		} catch (IOException e) {
			DebugLogger.error("Could not read the picture " + f, e);
		}
		return b;
	}

	/**
	 * Handles the ten request codes. A camera code resolves the shared mCapturedImageURI through
	 * getPath into that document's path field; a gallery code passes the returned Uri through
	 * pickedImagePath. On success, each code decodes the picture with target 70 and shows a 50×50
	 * thumbnail in that document's ImageView.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		File file;
		Bitmap bmp;

		switch (requestCode) {
			case RES_IMAGE_CAPTURE_ID: {

				switch (resultCode) {
					case RESULT_OK:

						DebugLogger.debug("1 - capture uri: " + mCapturedImageURI);

						// If no Uri was kept for the shot, the newest image in the gallery is used
						// in its place.
						if (mCapturedImageURI == null) {
							checkImage();
						}

						idImageFilePath = getPath(mCapturedImageURI);

						file = new File(idImageFilePath);

						// Target 70 halves large photos many times, e.g. 4000×3000 becomes 125×93
						// at scale 32, and createScaledBitmap then squeezes the result to 50×50
						// whatever its aspect ratio.
						bmp = decodeFile(file, 70);
						if (bmp != null) idCardImageView.setImageBitmap(bmp.createScaledBitmap(bmp, 50, 50, true));

						break;

					// A cancelled shot is only logged, and any earlier path for this document
					// stays.
					case RESULT_CANCELED:

						DebugLogger.debug("1 - User Cancelled");

						break;
				}

				break;
			}

			case RES_IMAGE_CAPTURE_DRIVER: {

				switch (resultCode) {
					case RESULT_OK:

						DebugLogger.debug("2 - capture uri: " + mCapturedImageURI);

						if (mCapturedImageURI == null) {
							checkImage();
						}

						driverImageFilePath = getPath(mCapturedImageURI);

						file = new File(driverImageFilePath);

						bmp = decodeFile(file, 70);
						if (bmp != null) photoImageView.setImageBitmap(bmp.createScaledBitmap(bmp, 50, 50, true));

						break;

					case RESULT_CANCELED:

						DebugLogger.debug("2 - User Cancelled");

						break;
				}

				break;
			}

			case RES_IMAGE_CAPTURE_LICENCE: {

				switch (resultCode) {
					case RESULT_OK:

						DebugLogger.debug("3 - capture uri: " + mCapturedImageURI);

						if (mCapturedImageURI == null) {
							checkImage();
						}

						licenceImageFilePath = getPath(mCapturedImageURI);

						file = new File(licenceImageFilePath);

						bmp = decodeFile(file, 70);
						if (bmp != null) driverLicenseImageView.setImageBitmap(bmp.createScaledBitmap(bmp, 50, 50, true));

						break;

					case RESULT_CANCELED:

						DebugLogger.debug("3 - User Cancelled");

						break;
				}

				break;
			}

			case RES_IMAGE_CAPTURE_CAR_LICENCE: {

				switch (resultCode) {
					case RESULT_OK:

						DebugLogger.debug("4 - capture uri: " + mCapturedImageURI);

						if (mCapturedImageURI == null) {
							checkImage();
						}

						carLicenceImageFilePath = getPath(mCapturedImageURI);

						file = new File(carLicenceImageFilePath);

						bmp = decodeFile(file, 70);
						if (bmp != null) vehicleLicenseImageView.setImageBitmap(bmp.createScaledBitmap(bmp, 50, 50, true));

						break;

					case RESULT_CANCELED:

						DebugLogger.debug("4 - User Cancelled");

						break;
				}

				break;
			}

			case RES_IMAGE_CAPTURE_CAR_SPECIAL_LICENCE: {

				switch (resultCode) {
					case RESULT_OK:

						DebugLogger.debug("5 - capture uri: " + mCapturedImageURI);

						if (mCapturedImageURI == null) {
							checkImage();
						}

						specialLicenceImageFilePath = getPath(mCapturedImageURI);

						file = new File(specialLicenceImageFilePath);

						bmp = decodeFile(file, 70);
						if (bmp != null) taxiLicenseImageView.setImageBitmap(bmp.createScaledBitmap(bmp, 50, 50, true));

						break;

					case RESULT_CANCELED:

						DebugLogger.debug("5 - User Cancelled");

						break;
				}

				break;
			}

			case RES_IMAGE_GALLERY_ID: {

				// With null data nothing was returned; checkImage only changes mCapturedImageURI,
				// so no path changes here.
				if (data == null) {
					checkImage();
				}

				if (data != null) {

					DebugLogger.debug("1 - returned uri: " + data.getData());

					// The name becomes part of the cache copy, here picked_id, so each document
					// kind keeps its own copy.
					idImageFilePath = pickedImagePath(data.getData(), "id");

					if(idImageFilePath != null) {
						file = new File(idImageFilePath);

						bmp = decodeFile(file, 70);
						if (bmp != null) idCardImageView.setImageBitmap(bmp.createScaledBitmap(bmp, 50, 50, true));
					}
				}

				break;
			}

			case RES_IMAGE_GALLERY_DRIVER: {

				if (data == null) {
					checkImage();
				}

				if (data != null) {

					DebugLogger.debug("2 - returned uri: " + data.getData());

					driverImageFilePath = pickedImagePath(data.getData(), "driver");

					if(driverImageFilePath != null) {
						file = new File(driverImageFilePath);

						bmp = decodeFile(file, 70);
						if (bmp != null) photoImageView.setImageBitmap(bmp.createScaledBitmap(bmp, 50, 50, true));
					}
				}

				break;
			}

			case RES_IMAGE_GALLERY_LICENCE: {

				if (data == null) {
					checkImage();
				}

				if (data != null) {

					DebugLogger.debug("3 - returned uri: " + data.getData());

					// Stored under picked_licence in the cache; the upload later sends it as
					// driverlic.jpg.
					licenceImageFilePath = pickedImagePath(data.getData(), "licence");

					file = new File(licenceImageFilePath);

					bmp = decodeFile(file, 70);
					if (bmp != null) driverLicenseImageView.setImageBitmap(bmp.createScaledBitmap(bmp, 50, 50, true));
				}

				break;
			}

			case RES_IMAGE_GALLERY_CAR_LICENCE: {

				if (data == null) {
					checkImage();
				}

				if (data != null) {

					DebugLogger.debug("4 - returned uri: " + data.getData());

					// Stored under picked_car_licence; the upload later sends it as carlic.jpg.
					carLicenceImageFilePath = pickedImagePath(data.getData(), "car_licence");

					file = new File(carLicenceImageFilePath);

					bmp = decodeFile(file, 70);
					if (bmp != null) vehicleLicenseImageView.setImageBitmap(bmp.createScaledBitmap(bmp, 50, 50, true));
				}

				break;
			}

			case RES_IMAGE_GALLERY_CAR_SPECIAL_LICENCE: {

				if (data == null) {
					checkImage();
				}

				if (data != null) {

					DebugLogger.debug("5 - returned uri: " + data.getData());

					// Stored under picked_special_licence; the upload later sends it as
					// speccarlic.jpg.
					specialLicenceImageFilePath = pickedImagePath(data.getData(), "special_licence");

					file = new File(specialLicenceImageFilePath);

					bmp = decodeFile(file, 70);
					if (bmp != null) taxiLicenseImageView.setImageBitmap(bmp.createScaledBitmap(bmp, 50, 50, true));
				}

				break;
			}

			// Request codes outside 0–9 are ignored.
			default:
				break;
		}
	}
}
