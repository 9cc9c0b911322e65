package welvabex.small.kitchen.ideas;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (not a test): runs the launcher and prints what its screen
 * shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowLauncher {
	@Test
	public void show() {
		Dashboard dashboard = Robolectric.setupActivity(Dashboard.class);
		System.out.println("== " + dashboard.getSupportActionBar().getTitle() + " ==");
		ListView entries = (ListView) ((android.view.ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < entries.getCount(); i++) {
			System.out.println("  " + entries.getItemAtPosition(i));
		}
	}
}
