/*
 * Tests the notification sound setting under Robolectric. mediaStore gives the device a content
 * provider under the "media" authority that lists two sounds. The test then opens
 * SettingsActivity, clicks the sound preference, reads the dialog's list, plays one row and picks
 * it. played must run before the play button is tapped, because it registers the sound as playable
 * and installs the listener that records players created afterwards.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.R;
import com.selvovex.taxi.driver.lit.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J20: the notification sound setting. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/** Gives the device a media store (a system app, not here) holding two notification sounds. */
	static void mediaStore() {
		// Only INTERNAL_CONTENT_URI gets rows. Any other URI gets an empty cursor with the same
		// four columns, so a query of external storage finds no sounds.
		ContentProvider media = new ContentProvider() {
			@Override public boolean onCreate() { return true; }
			@Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor sounds = new MatrixCursor(new String[] {"_id", "title", "uri", "title_key"});
				if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
					sounds.addRow(new Object[] {1, "Chime", uri, "chime"});
					sounds.addRow(new Object[] {2, "Horn", uri, "horn"});
				}
				return sounds;
			}
			@Override public String getType(Uri uri) { return null; }
			@Override public Uri insert(Uri uri, ContentValues values) { return null; }
			@Override public int delete(Uri uri, String where, String[] args) { return 0; }
			@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		// attachInfo comes before registration so the provider is bound to the application context
		// and the "media" authority.
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal("media", media);
	}

	@Test
	public void theSoundDialogListsTheRingtonesAndATapStoresOne() {
		mediaStore();
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settingsContainer);
		settings.findPreference(activity.getString(R.string.pref_notification_sound)).performClick();
		// Runs the main looper's posted work, so the dialog the click opens exists before
		// getLatestDialog reads it.
		TestBackend.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		RecyclerView list = dialog.findViewById(R.id.mRecycler);
		// Without a measure and layout the RecyclerView binds no rows, and getChildAt(1) would
		// give null.
		TestBackend.layout(list);
		assertEquals(2, list.getAdapter().getItemCount());
		assertEquals("Horn", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
		Uri horn = Uri.parse("content://media/internal/audio/media/2");
		List<ShadowMediaPlayer> played = played(horn);
		// The listener from played records the player this tap creates, so played.get(0) is that
		// player.
		list.getChildAt(1).findViewById(R.id.playBtn).performClick();
		assertEquals(DataSource.toDataSource(activity, horn), played.get(0).getDataSource());
		list.getChildAt(1).findViewById(R.id.mainBody).performClick();
		// Lets the choice's posted work run before the preference and the dialog's state are read.
		TestBackend.idle();
		assertEquals(horn.toString(), PreferenceManager.getDefaultSharedPreferences(activity).getString("notification_sound", null));
		assertFalse(dialog.isShowing());
	}

	/** The players made from now on, with the sound at uri playable. */
	static List<ShadowMediaPlayer> played(Uri uri) {
		// MediaInfo(100, 0) registers a 100 ms sound that prepares with no delay, so the shadow
		// player can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new ShadowMediaPlayer.MediaInfo(100, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// The create listener is static in ShadowMediaPlayer, so a later call replaces this one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return players;
	}
}
