/*
 * Checks the share and set-as-wallpaper actions from three routes per gallery: a long press on the
 * grid, a long press on a viewer page, and the viewer's options menu. Each test opens a fresh
 * screen per route, picks an item for one photo through choose, and inspects what followed. That
 * covers the started chooser intent, the asset provider's stream and metadata, MediaStore inserts,
 * the storage permission request, dialogs, the WallpaperManager shadow and toasts. Permission,
 * resolvable activities and wallpaper support are set through Robolectric shadows before or inside
 * the route loop. read and assetBytes let a shared or copied photo be compared byte for byte with
 * its asset.
 */
package welvabex.small.kitchen.ideas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperShareTest {
	private static final String WALLPAPER = "Set as wallpaper";
	private static final String SHARE = "Share";
	/**
	 * The permission the wallpaper copy is gated on in these tests.
	 */
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	/** A screen and the menu a photo is chosen from: a long press, or the viewer's options menu. */
	private static final class Route {
		/**
		 * A gallery grid or a viewer class.
		 */
		final Class<? extends AndromoActivity> screen;
		/**
		 * True picks the item from the options menu. False uses the long-press dialog.
		 */
		final boolean options;

		Route(Class<? extends AndromoActivity> screen, boolean options) {
			this.screen = screen;
			this.options = options;
		}
	}

	private Application app;
	private Photos photos;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		photos = new Photos();
	}

	private static List<Route> routes() throws Exception {
		List<Route> routes = new ArrayList<Route>();
		for (Class<?> gallery : Dashboard.GALLERIES) {
			// Grid long press, then viewer long press, then viewer options menu, in this order for
			// each gallery.
			routes.add(new Route(gallery.asSubclass(AndromoActivity.class), false));
			routes.add(new Route(Photos.viewer(gallery), false));
			routes.add(new Route(Photos.viewer(gallery), true));
		}
		return routes;
	}

	private static AndromoActivity open(Route route) {
		// A fresh activity per route, so no dialog or pager state leaks between routes.
		return Robolectric.buildActivity(route.screen).setup().visible().get();
	}

	private static List<String> longPressMenu(AndromoActivity screen, int k) {
		// Viewers long-press the pager page. Grids long-press the recycler item, whose holder must
		// already be laid out or the lookup returns null.
		if (screen.isDetailActivity()) {
			ViewerTest.page(screen, k).performLongClick();
		} else {
			((RecyclerView) screen.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(k).itemView.performLongClick();
		}
		// The long press shows an alert dialog whose list adapter holds the offered items.
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++) {
			titles.add(items.getItem(i).toString());
		}
		return titles;
	}

	/** Chooses the item for photo k, as a person would on that route. */
	private static void choose(AndromoActivity screen, Route route, int k, String item) {
		// The pager moves first, so the options menu and the long press both act on photo k.
		if (screen.isDetailActivity()) {
			ViewerTest.pager(screen).setCurrentItem(k, false);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (route.options) {
			// Any item other than SHARE maps to set_as_wallpaper.
			screen.onOptionsItemSelected(new RoboMenuItem(item.equals(SHARE) ? R.id.share : R.id.set_as_wallpaper));
		} else {
			// indexOf gives -1 if the item is not offered, so the click targets no listed item.
			int index = longPressMenu(screen, k).indexOf(item);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		}
		// Lets work posted by the item's handler finish before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void addActivity(String name, IntentFilter filter) throws Exception {
		// Every test activity lives in the package com.example.wallpapers.
		ComponentName activity = new ComponentName("com.example.wallpapers", "com.example.wallpapers." + name);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	private static String asset(Route route, int k) {
		return Photos.folder(route.screen) + Photos.array(route.screen, "_photo_files")[k];
	}

	private static byte[] read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream. Only the n bytes filled this pass are kept.
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The stream is closed even when a read fails, so callers pass ownership of it here.
			in.close();
		}
	}

	private byte[] assetBytes(String path) throws Exception {
		return read(app.getAssets().open(path));
	}

	/** Checks that the screen started the set-as chooser for a copy of the asset named as expected. */
	private void assertSetAsChooserFor(AndromoActivity screen, String asset, String copyName) throws Exception {
		// Expects a chooser wrapping ATTACH_DATA whose data is a MediaStore ("media") URI.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals("media", attach.getData().getAuthority());

		// The newest insert is the copy just made. Its DATA column holds the file path.
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
		File copy = new File(inserts.get(inserts.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DATA));
		assertEquals(copyName, copy.getName());
		// Copies are kept in a directory named "Small Kitchen Ideas".
		assertEquals("Small Kitchen Ideas", copy.getParentFile().getName());
		// The copy must match the asset byte for byte.
		assertArrayEquals(assetBytes(asset), read(new FileInputStream(copy)));
	}

	@Test
	public void shareSendsThePhotoThroughTheProvider() throws Exception {
		ContentResolver resolver = app.getContentResolver();
		for (Route route : routes()) {
			AndromoActivity screen = open(route);
			// Photo index 1 on every route.
			choose(screen, route, 1, SHARE);

			Intent chooser = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("image/jpeg", send.getType());
			Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
			// The stream URI is the provider authority followed by the asset path.
			assertEquals("content://welvabex.small.kitchen.ideas.provider.FileAssetProvider/" + asset(route, 1), stream.toString());

			byte[] photo = assetBytes(asset(route, 1));
			// The bytes served through the resolver must equal the asset.
			assertArrayEquals(photo, read(resolver.openInputStream(stream)));
			Cursor row = resolver.query(stream, null, null, null, null);
			assertTrue(row.moveToFirst());
			// Index 1 is expected to be named "photo2.jpg" in every gallery, and the SIZE column
			// must equal the byte count.
			assertEquals("photo2.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(photo.length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
		}
	}

	@Test
	public void setAsWallpaperWithPermissionCopiesThePhotoAndOffersTheSetAsChooser() throws Exception {
		shadowOf(app).grantPermissions(STORAGE);
		IntentFilter setAs = new IntentFilter(Intent.ACTION_ATTACH_DATA);
		setAs.addCategory(Intent.CATEGORY_DEFAULT);
		setAs.addDataType("image/*");
		addActivity("SetAs", setAs);
		// A precondition: forceChooser must report true for the chooser to be expected here.
		assertTrue(FallbackHelper.forceChooser());

		// Copies pile up across routes in this test. The first is wallpaper.jpg, the second
		// wallpaper1.jpg, the third wallpaper2.jpg, and so on.
		int copies = 0;
		for (Route route : routes()) {
			AndromoActivity screen = open(route);
			choose(screen, route, 2, WALLPAPER);
			assertSetAsChooserFor(screen, asset(route, 2), "wallpaper" + (copies == 0 ? "" : copies) + ".jpg");
			copies++;
		}
	}

	@Test
	public void withoutPermissionItIsRequestedAndAGrantFinishesOnTheChosenPhoto() throws Exception {
		int copies = 0;
		for (Route route : routes()) {
			// Denied again on each pass, because the grant at the end of the previous pass would
			// otherwise carry over.
			shadowOf(app).denyPermissions(STORAGE);
			AndromoActivity screen = open(route);
			choose(screen, route, 1, WALLPAPER);
			assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
			assertArrayEquals(new String[] {STORAGE}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
			// The permission request is recorded as a started ACTION_REQUEST_PERMISSIONS intent.
			// Consuming it here leaves the chooser as the next start.
			assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());

			shadowOf(app).grantPermissions(STORAGE);
			// The result is delivered by hand with code 2. The copy is of photo 1, so the chosen
			// photo is kept across the request.
			screen.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
			assertSetAsChooserFor(screen, asset(route, 1), "wallpaper" + (copies == 0 ? "" : copies) + ".jpg");
			copies++;
		}
	}

	@Test
	public void theRationaleDialogsPositiveButtonRequestsAndItsNegativeDoesNothing() throws Exception {
		for (Route route : routes()) {
			AndromoActivity screen = open(route);
			// Set after open, so the rationale applies to the choice made next.
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);

			choose(screen, route, 0, WALLPAPER);
			android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(rationale.isShowing());
			// The negative button is labelled with the platform's cancel string.
			assertEquals(app.getString(android.R.string.cancel), rationale.getButton(android.support.v7.app.AlertDialog.BUTTON_NEGATIVE).getText().toString());
			rationale.getButton(android.support.v7.app.AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Cancel must not request the permission.
			assertNull(route.screen.getSimpleName(), shadowOf(screen).getLastRequestedPermission());

			// A second choice shows the rationale again. Its positive button then requests with
			// code 2.
			choose(screen, route, 0, WALLPAPER);
			rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
			rationale.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(route.screen.getSimpleName(), 2, shadowOf(screen).getLastRequestedPermission().requestCode);
		}
	}

	@Test
	public void whenNoAppTakesTheChooserTheSystemPickerOpens() throws Exception {
		shadowOf(app).grantPermissions(STORAGE);
		// Only a SET_WALLPAPER picker is registered, with no ATTACH_DATA handler, and the screen
		// is expected to start the picker.
		shadowOf(app).checkActivities(true);
		IntentFilter picker = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
		picker.addCategory(Intent.CATEGORY_DEFAULT);
		addActivity("Picker", picker);

		for (Route route : routes()) {
			AndromoActivity screen = open(route);
			choose(screen, route, 0, WALLPAPER);
			assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(screen).getNextStartedActivity().getAction());
		}
	}

	@Test
	public void withoutAPickerTheWallpaperIsSetDirectlyAndOneToastFollows() throws Exception {
		shadowOf(app).grantPermissions(STORAGE);
		// No picker is registered either, so the wallpaper is set directly through
		// WallpaperManager.
		shadowOf(app).checkActivities(true);
		WallpaperManager wallpapers = WallpaperManager.getInstance(app);

		for (Route route : routes()) {
			AndromoActivity screen = open(route);
			// The toast count is taken per route as the baseline.
			int toasts = ShadowToast.shownToastCount();
			// A wallpaper change before any choice must not toast.
			app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("a change made elsewhere", toasts, ShadowToast.shownToastCount());

			choose(screen, route, 2, WALLPAPER);
			// The system wallpaper's centre pixel must match the chosen asset's.
			assertEquals(Photos.assetPixel(asset(route, 2)), Photos.centrePixel(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM)));

			// Two change broadcasts after the choice yield exactly one toast.
			app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
			app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(route.screen.getSimpleName(), toasts + 1, ShadowToast.shownToastCount());
			assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void noWallpaperItemWhereWallpapersAreUnsupportedOrNotAllowed() throws Exception {
		WallpaperManager wallpapers = WallpaperManager.getInstance(app);
		// Both flags move together: first unsupported and disallowed, then supported and allowed.
		for (boolean supported : new boolean[] {false, true}) {
			shadowOf(wallpapers).setIsWallpaperSupported(supported);
			shadowOf(wallpapers).setIsSetWallpaperAllowed(supported);
			for (Route route : routes()) {
				AndromoActivity screen = open(route);
				List<String> offered;
				// The options route builds a RoboMenu through onCreateOptionsMenu and collects its
				// titles.
				if (route.options) {
					RoboMenu menu = new RoboMenu(screen);
					screen.onCreateOptionsMenu(menu);
					offered = new ArrayList<String>();
					for (int i = 0; i < menu.size(); i++) {
						offered.add(menu.getItem(i).getTitle().toString());
					}
				} else {
					offered = longPressMenu(screen, 0);
				}
				// The wallpaper item appears exactly when supported. Share is offered in both
				// cases.
				assertEquals(route.screen.getSimpleName(), supported, offered.contains(WALLPAPER));
				assertTrue(offered.contains(SHARE));
			}
		}
	}

	@Test
	public void theProviderServesJpegAndRefusesAMissingAsset() throws Exception {
		Uri missing = Uri.parse("content://welvabex.small.kitchen.ideas.provider.FileAssetProvider/Gallery115399/none.jpg");
		// The type comes from the .jpg name and needs no file.
		assertEquals("image/jpeg", app.getContentResolver().getType(missing));
		try {
			app.getContentResolver().openInputStream(missing);
			fail();
		} catch (FileNotFoundException e) {
			// The error message is unable_to_open_file formatted with the URI.
			assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
		}
	}
}
