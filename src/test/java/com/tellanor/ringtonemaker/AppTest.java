/*
 * Robolectric tests that drive the app's screens through what a user sees. They cover the guide
 * opened from the launcher, how it handles denied permissions, the rate prompt, the native ad that
 * replaces the banner, the app wall, and the two list screens that set ringtones. DeviceProvider
 * gives each list two rows and keeps the last update, so a test can read back what a screen wrote.
 * The helpers share the application and ShadowDialog's latest dialog. For that reason, tests reset
 * ShadowDialog between launches wherever an older dialog could hide a missing one.
 */
package com.tellanor.ringtonemaker;

import static android.Manifest.permission.*;
import static android.app.AlertDialog.*;
import static android.app.AppOpsManager.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.*;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import com.yanzhenjie.permission.PermissionActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Granted by launch(true), marked one by one in deny, and passed back as the requested list in
	 * the permission result.
	 */
	private static final String[] ASKED = {READ_CONTACTS, WRITE_CONTACTS, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO};
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each test instance gets a new provider for the contacts authority. The contacts screen lists
	 * its two rows, and tests read its updatedUri afterwards.
	 */
	private final DeviceProvider contacts = DeviceProvider.install("com.android.contacts");
	/**
	 * Media row 2. This is the URI the ringtone screen builds for the second row, and the pick
	 * handed back to the contacts screen.
	 */
	private final Uri tone = Uri.parse("content://media/external/audio/media/2");

	/**
	 * With granted false nothing is granted, so the guide must ask for the permissions itself.
	 * setup takes the guide through create, start and resume.
	 */
	private ActivityController<GuideActivity> launch(boolean granted) {
		if (granted) {
			shadowOf(app).grantPermissions(ASKED);
		}
		return Robolectric.buildActivity(GuideActivity.class).setup();
	}

	/**
	 * Runs main looper work that falls due within a second, such as the ad load that NativeAd
	 * posts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Clicks BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL on the newest dialog, then idles
	 * so the work the click posts has run.
	 */
	private static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	// Denied for good where the system will not ask again.
	private AlertDialog deny(Activity guide, boolean askAgain) {
		// The rationale flag picks the guide's branch. With true the guide finishes at once; with
		// false it shows a dialog that offers settings, as the denial test checks.
		for (String permission : ASKED) {
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
		}
		// AndPermission reads the outcome from the package manager.
		Robolectric.buildActivity(PermissionActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get()
				.onRequestPermissionsResult(1, ASKED, new int[0]);
		// Idling lets the denial reach the guide. The returned dialog is simply the newest one,
		// which can predate this call if no dialog was shown.
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void launcherOpensTheGuideWhoseEntriesOpenTheirScreens() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launcher).create().get();
		assertEquals(GuideActivity.class.getName(), launcher.getComponent().getClassName());
		// The loading image must already be animating after create alone, before start or resume.
		assertNotNull(guide.findViewById(R.id.loading_img).getAnimation());
		assertEquals(VISIBLE, visibility(guide, R.id.admob_new_adView));
		int[] entries = {R.id.ringtone_layout, R.id.contact_layout, R.id.more_layout};
		Class<?>[] screens = {RingtoneSelectActivity.class, ManageContactRingtoneActivity.class, MoreActivity.class};
		// Each entry in turn must start its own screen: the ringtone list, then the contacts list,
		// then more.
		for (int i = 0; i < 3; i++) {
			guide.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void onlyGrantedPermissionsLetPauseReachTheBanner() {
		for (boolean granted : new boolean[] {false, true}) {
			ActivityController<GuideActivity> guide = launch(granted);
			ColorDrawable banner = (ColorDrawable) guide.get().findViewById(R.id.admob_new_adView).getBackground();
			int running = banner.getColor();
			guide.pause();
			// Pause turns the banner grey. With permissions granted the colour must change;
			// without them it must stay the same.
			assertEquals(granted, running != banner.getColor());
		}
	}

	@Test
	public void denialClosesTheGuideOrOffersSettingsAndAsksAgainOnComingBackUntilDestroyed() {
		GuideActivity guide = launch(false).get();
		// While the rationale may still be shown, the denial alone finishes the guide.
		deny(guide, true);
		assertTrue(guide.isFinishing());
		guide = launch(false).get();
		// When permission is denied for good, the dialog's cancel button finishes the guide.
		deny(guide, false).findViewById(R.id.btn_permission_cancel).performClick();
		assertTrue(guide.isFinishing());

		ActivityController<GuideActivity> controller = launch(false);
		guide = controller.get();
		deny(guide, false).findViewById(R.id.btn_permission_ok).performClick();
		PermissionActivity setting = Robolectric.buildActivity(PermissionActivity.class,
				shadowOf(guide).getNextStartedActivity()).setup().get();
		// The ok button goes through PermissionActivity to the app's details page in system
		// settings.
		Intent page = shadowOf(setting).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
		// Coming back from settings with nothing granted makes the guide ask again, so the next
		// deny gets a fresh dialog.
		shadowOf(setting).receiveResult(page, Activity.RESULT_CANCELED, null);
		idle();
		AlertDialog dialog = deny(guide, false);
		ColorDrawable banner = (ColorDrawable) guide.findViewById(R.id.admob_new_adView).getBackground();
		// Destroy must dismiss that dialog and clear the static mNativeAdFull. It must also
		// destroy the banner, whose dropped background leaves the drawable's callback null.
		controller.destroy();
		assertFalse(dialog.isShowing());
		assertNull(GuideActivity.mNativeAdFull);
		assertNull(banner.getCallback());
	}

	@Test
	public void ratePromptOnTheEighthEntryUntilNever() {
		PreferenceUtil.setEnterCount(app, 6);
		launch(true);
		// From a stored count of 6, the first launch shows no prompt and the second, the eighth
		// entry, does.
		assertNull(ShadowDialog.getLatestDialog());
		GuideActivity guide = launch(true).get();
		press(BUTTON_NEUTRAL);
		// Neutral opens the app's market page but leaves prompting on, because a launch from 17
		// prompts again.
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(guide).getNextStartedActivity().getDataString());
		ShadowDialog.reset();
		PreferenceUtil.setEnterCount(app, 17);
		launch(true);
		// Negative turns prompting off, so a launch from 27 shows no dialog.
		press(BUTTON_NEGATIVE);
		ShadowDialog.reset();
		PreferenceUtil.setEnterCount(app, 27);
		launch(true);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void nativeAdReplacesTheBannerWithMediaScaledAndCappedOrErrsAndKeepsIt() {
		// Capped at a third of the default 320x470 screen, then 400 / 1200 * 628.
		for (int height : new int[] {470 / 3, 209}) {
			GuideActivity guide = launch(true).get();
			idle();
			assertEquals(GONE, visibility(guide, R.id.admob_new_adView));
			assertEquals(VISIBLE, visibility(guide, R.id.guide_nativeAdContainer));
			// On the default screen the 1200x628 cover at width 320 would be 320 * 628 / 1200 =
			// 167. That is over the cap of 470 / 3 = 156, so the height is 156. At w400dp-h1000dp
			// it is 400 * 628 / 1200 = 209, under that screen's cap of 333.
			assertEquals(height, guide.findViewById(R.id.nativeAdMedia).getLayoutParams().height);
			// New qualifiers take effect from the next launch, so the loop's second pass runs on
			// the larger screen.
			RuntimeEnvironment.setQualifiers("w400dp-h1000dp");
		}
		// With no active network, NativeAd.loadAd reports an error instead of loading.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		GuideActivity guide = launch(true).get();
		idle();
		assertEquals(VISIBLE, visibility(guide, R.id.admob_new_adView));
		// On error the banner stays and the loading image is hidden.
		assertEquals(GONE, visibility(guide, R.id.loading_img));
	}

	@Test
	public void appWallButtonClosesTheGuideAndMore() {
		GuideActivity guide = launch(true).get();
		// Back only shows the app wall; it is the wall's button that finishes the guide.
		guide.onBackPressed();
		assertFalse(guide.isFinishing());
		press(BUTTON_POSITIVE);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// Now the newest dialog is MoreActivity's own wall, and its button finishes that screen
		// too.
		press(BUTTON_POSITIVE);
		assertTrue(guide.isFinishing() && more.isFinishing());
	}

	@Test
	public void tappedAudioBecomesTheRingtoneOnceSettingsMayBeWritten() {
		DeviceProvider.install("media");
		RingtoneSelectActivity screen = Robolectric.buildActivity(RingtoneSelectActivity.class).setup().get();
		// DeviceProvider gives two rows, with ids 1 and 2.
		assertEquals(2, screen.getListView().getCount());
		// The first tap, with writing settings refused, opens the permission page and sets
		// nothing. The second tap, now allowed, sets position 1, which is id 2 and equals tone.
		for (int mode : new int[] {MODE_ERRORED, MODE_ALLOWED}) {
			shadowOf(app.getSystemService(AppOpsManager.class)).setMode(OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
			shadowOf(screen.getListView()).performItemClick(1);
		}
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
		assertEquals(tone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void pickedRingtoneIsWrittenToTheContact() {
		ManageContactRingtoneActivity screen = Robolectric.buildActivity(ManageContactRingtoneActivity.class).setup().get();
		assertEquals(2, screen.getListView().getCount());
		// Position 0 is contact id 1.
		shadowOf(screen.getListView()).performItemClick(0);
		Intent picker = shadowOf(screen).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		// A cancelled pick must leave the contacts untouched.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertNull(contacts.updatedUri);
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals("content://com.android.contacts/contacts/1", contacts.updatedUri.toString());
		assertEquals(tone.toString(), contacts.updatedValues.getAsString("custom_ringtone"));
	}

	/** The device's media store or contacts: two rows, none with a selection; keeps the last update. */
	public static class DeviceProvider extends ContentProvider {
		Uri updatedUri;
		ContentValues updatedValues;

		static DeviceProvider install(String authority) {
			return Robolectric.setupContentProvider(DeviceProvider.class, authority);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Any selection yields no rows. Otherwise rows 1 and 2 repeat the projection's column
			// names as values, with the first column replaced by the id. For {_id, title, artist},
			// row 2 is {2, title, artist}.
			for (int id = 1; selection == null && id <= 2; id++) {
				String[] row = projection.clone();
				row[0] = String.valueOf(id);
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "audio/mpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Nothing is stored; every insert answers with row 3.
			return ContentUris.withAppendedId(uri, 3);
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 1;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			// Only the last update is kept, because each call overwrites both fields.
			updatedUri = uri;
			updatedValues = values;
			return 1;
		}
	}
}
