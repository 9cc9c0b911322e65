/*
 * Starts the launcher under Robolectric and checks its rows and where gallery taps lead.
 */
package welvabex.small.kitchen.ideas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	private static ListView entries(Dashboard dashboard) {
		// Dashboard sets the ListView itself as its content, so the list is the content frame's
		// first child.
		return (ListView) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void showsTheEightGalleryTitlesAndTheStoreLink() {
		ListView list = entries(Robolectric.setupActivity(Dashboard.class));

		// Same order as Dashboard.TITLES, with the store link last.
		String[] expected = {"Compact Kitchens", "Clever Storage", "Small Islands", "Galley Kitchens",
				"Open Shelving", "Colour Ideas", "Lighting Ideas", "Dining Corners", "Rate this app"};
		assertEquals(expected.length, list.getCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], list.getItemAtPosition(i));
		}
	}

	@Test
	public void tappingAGalleryOpensItsThumbnailScreen() {
		Dashboard dashboard = Robolectric.setupActivity(Dashboard.class);
		ListView list = entries(dashboard);

		for (int i = 0; i < Dashboard.GALLERIES.length; i++) {
			// Each click is expected to start the gallery at once, with no ad in between, so the
			// next started activity is that gallery.
			list.performItemClick(list.getChildAt(i), i, i);
			assertEquals(Dashboard.GALLERIES[i].getName(),
					shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
