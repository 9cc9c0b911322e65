/*
 * Drives every screen through Robolectric and checks the action bar title and placement, up
 * navigation to Dashboard, which screens get the detail style, and how ThemeHelper matches theme
 * names. OrphanGallery shows that up navigation skips a parent class that fails to load.
 */
package welvabex.small.kitchen.ideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndromoActivityTest {
	/** A thumbnail screen whose first parent class does not exist. */
	public static class OrphanGallery extends Gallery115399 {
		@Override
		public String[] getParentClassNamesArray() {
			return new String[] {"welvabex.small.kitchen.ideas.NoSuchDashboard", Dashboard.class.getName()};
		}
	}

	/**
	 * Each gallery class has a viewer named by appending _Content, so eight galleries give sixteen
	 * screens; a gallery without a viewer makes Class.forName throw here.
	 */
	static List<AndromoActivity> startAllScreens() throws Exception {
		List<AndromoActivity> screens = new ArrayList<AndromoActivity>();
		for (Class<?> gallery : Dashboard.GALLERIES) {
			screens.add((AndromoActivity) Robolectric.buildActivity(gallery.asSubclass(AndromoActivity.class)).setup().visible().get());
			Class<? extends AndromoActivity> viewer = Class.forName(gallery.getName() + "_Content").asSubclass(AndromoActivity.class);
			screens.add(Robolectric.buildActivity(viewer).setup().visible().get());
		}
		return screens;
	}

	private static int resolve(AndromoActivity activity, int attr) {
		TypedValue value = new TypedValue();
		// Returns the raw data of the resolved value, so callers compare it with a colour, or with
		// 0 for a false boolean.
		activity.getTheme().resolveAttribute(attr, value, true);
		return value.data;
	}

	@Test
	public void eachScreenShowsItsGalleryTitleInTheBarWithContentBelowIt() throws Exception {
		for (AndromoActivity screen : startAllScreens()) {
			ActionBar bar = screen.getSupportActionBar();
			assertTrue(bar.isShowing());
			assertEquals(screen.getActivityTitleForAnalytics(), bar.getTitle().toString());

			int[] location = new int[2];
			screen.findViewById(android.R.id.content).getLocationInWindow(location);
			// The top of the content must sit at or below the bar's height, so the bar does not
			// overlap the content.
			assertTrue(screen.getClass().getSimpleName(), bar.getHeight() > 0 && location[1] >= bar.getHeight());
		}
	}

	@Test
	public void homeGoesUpToTheLauncher() throws Exception {
		for (AndromoActivity screen : startAllScreens()) {
			assertTrue(screen.isParentReachable());
			assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

			// Each screen's parent list must lead to Dashboard, and the click must be consumed
			// rather than passed on to super.
			assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
			Intent up = shadowOf(screen).getNextStartedActivity();
			assertEquals(Dashboard.class.getName(), up.getComponent().getClassName());
			assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		}
	}

	@Test
	public void viewersApplyThePinnedDetailStyleAndThumbnailScreensNone() throws Exception {
		for (AndromoActivity screen : startAllScreens()) {
			int background = resolve(screen, android.R.attr.windowBackground);
			// Detail screens expect a black window background and no action bar overlay; all other
			// screens must not be black.
			if (screen.isDetailActivity()) {
				assertEquals(Color.BLACK, background);
				assertEquals(0, resolve(screen, R.attr.windowActionBarOverlay));
			} else {
				assertNotEquals(Color.BLACK, background);
			}
		}
	}

	@Test
	public void hasThemeIsFalseForAWordTheThemeNameLacks() {
		Gallery115399 gallery = Robolectric.setupActivity(Gallery115399.class);
		AndromoActivity.ThemeHelper helper = new AndromoActivity.ThemeHelper();

		// Upper-case MATERIAL matches because hasTheme lowercases both sides; holo does not appear
		// in the name.
		assertTrue(helper.hasTheme(gallery, "MATERIAL"));
		assertFalse(helper.hasTheme(gallery, "holo"));
	}

	@Test
	public void upSkipsAParentClassThatDoesNotExist() {
		OrphanGallery gallery = Robolectric.setupActivity(OrphanGallery.class);

		// The first entry names no class, so the loop moves on to Dashboard, the second entry.
		gallery.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(Dashboard.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
	}
}
