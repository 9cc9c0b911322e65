/*
 * Drives each gallery's photo viewer through Robolectric and checks the page shown at a position:
 * its photo, title, caption and whether the caption panel is visible. A Photos is created before
 * each test so that image loading waits in its queue. assertPage runs that queue before reading a
 * page, so the ImageView holds the decoded asset when centre pixels are compared. The tests cover
 * the starting position taken from the intent, swiping, the captions menu item across live pages
 * and recreation, and the long-press menu.
 */
package welvabex.small.kitchen.ideas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	private Photos photos;

	@Before
	public void holdBackgroundTasks() {
		// Must run before any viewer is built so its image tasks are queued.
		photos = new Photos();
	}

	static PhotoViewPager pager(AndromoActivity viewer) {
		return (PhotoViewPager) viewer.findViewById(R.id.pager);
	}

	static View page(AndromoActivity viewer, int position) {
		PhotoViewPager pager = pager(viewer);
		// getView() is used directly, so the fragment for that position must already have its
		// view, or the later findViewById calls fail.
		return ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}

	private void assertPage(AndromoActivity viewer, int position, boolean captionsShown) throws Exception {
		// Queued image loads only reach the ImageView once run here.
		photos.finishTasks();
		View page = page(viewer, position);
		Class<?> gallery = viewer.getClass();
		// Prefixes failure messages, such as "Gallery12_Content page 2".
		String name = gallery.getSimpleName() + " page " + position;

		// The asset is found by the gallery's folder plus the file name at the same index in its
		// _photo_files array.
		assertEquals(name, Photos.assetPixel(Photos.folder(gallery) + Photos.array(gallery, "_photo_files")[position]),
				Photos.shownPixel((ImageView) page.findViewById(R.id.photo)));
		assertEquals(name, Photos.array(gallery, "_photo_titles")[position], ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertEquals(name, Photos.array(gallery, "_photo_captions")[position], ((TextView) page.findViewById(R.id.caption)).getText().toString());
		// The caption panel is GONE, not INVISIBLE, when captions are off.
		assertEquals(name, captionsShown ? View.VISIBLE : View.GONE, page.findViewById(R.id.caption_panel).getVisibility());
	}

	@Test
	public void opensOnTheIntentsPhotoOrTheFirst() throws Exception {
		for (Class<?> gallery : Dashboard.GALLERIES) {
			// The index_position extra picks page 2.
			Intent fromThumbnail = new Intent().putExtra("index_position", 2).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			AndromoActivity viewer = Robolectric.buildActivity(Photos.viewer(gallery), fromThumbnail).setup().visible().get();
			assertEquals(2, pager(viewer).getCurrentItem());
			assertPage(viewer, 2, true);

			// Without the extra the viewer opens on page 0.
			AndromoActivity plain = Robolectric.buildActivity(Photos.viewer(gallery)).setup().visible().get();
			assertEquals(0, pager(plain).getCurrentItem());
			assertPage(plain, 0, true);
		}
	}

	@Test
	public void swipingShowsThatPageWithCaptionsInTheCurrentState() throws Exception {
		for (Class<?> gallery : Dashboard.GALLERIES) {
			AndromoActivity viewer = Robolectric.buildActivity(Photos.viewer(gallery)).setup().visible().get();
			// setCurrentItem(1) is animated, so the looper is idled before the page is read.
			pager(viewer).setCurrentItem(1);
			shadowOf(Looper.getMainLooper()).idle();
			assertPage(viewer, 1, true);

			// Turns captions off, and page 2 reached afterwards must follow that state.
			viewer.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
			pager(viewer).setCurrentItem(2, false);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(2, pager(viewer).getCurrentItem());
			assertPage(viewer, 2, false);
		}
	}

	@Test
	public void theCaptionsItemTogglesEveryLivePageAndSurvivesRecreation() throws Exception {
		for (Class<?> gallery : Dashboard.GALLERIES) {
			ActivityController<? extends AndromoActivity> controller =
					Robolectric.buildActivity(Photos.viewer(gallery), new Intent().putExtra("index_position", 1)).setup().visible();

			// Opening on page 1 keeps pages 0 to 2 live. A toggle must change all three, not only
			// the current page.
			controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.captions));
			for (int position = 0; position < 3; position++) {
				assertPage(controller.get(), position, false);
			}
			controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.captions));
			for (int position = 0; position < 3; position++) {
				assertPage(controller.get(), position, true);
			}

			// Captions are left off before recreate. Both the off state and position 1 must
			// survive it.
			controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.captions));
			controller.recreate();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, pager(controller.get()).getCurrentItem());
			assertPage(controller.get(), 1, false);
		}
	}

	@Test
	public void aLongPressOnThePhotoOffersWallpaperAndShare() throws Exception {
		for (Class<?> gallery : Dashboard.GALLERIES) {
			AndromoActivity viewer = Robolectric.buildActivity(Photos.viewer(gallery)).setup().visible().get();

			page(viewer, 0).performLongClick();
			ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
			// Exactly two items, in this order.
			assertEquals(2, items.getCount());
			assertEquals("Set as wallpaper", items.getItem(0).toString());
			assertEquals("Share", items.getItem(1).toString());
		}
	}
}
