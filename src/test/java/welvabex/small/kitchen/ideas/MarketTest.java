/*
 * Checks where the dashboard's store entry and Market172630.runIntent send the user, depending on
 * the installer package recorded for the app and on which registered activities can view market,
 * amzn, http and https links. Each test starts from a launched Dashboard with a browser for http
 * and https registered. Activity checking is on, so starting an intent that no registered activity
 * resolves throws ActivityNotFoundException. The helpers register handlers, set the installer,
 * swap the store link read from resources, and consume the next started intent. The last two tests
 * cover DeviceCapabilities.extractPackageId and Glide's decode format.
 */
package welvabex.small.kitchen.ideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
	/**
	 * The app's own package: its id ends every expected store URL, and installedBy sets the
	 * installer recorded for it.
	 */
	private static final String PACKAGE = "welvabex.small.kitchen.ideas";

	private Application app;
	private Dashboard dashboard;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		dashboard = Robolectric.setupActivity(Dashboard.class);
		// With checking on, an unresolved start throws instead of being recorded, so a store link
		// with no handler falls through to what the code does next.
		shadowOf(app).checkActivities(true);
		// Registered so that the http and https web-store fallbacks resolve in every test.
		handles("Browser", null, "http", "https");
	}

	/** Registers an app whose activity views links of the given schemes. */
	private void handles(String name, String storePackage, String... schemes) {
		// For example, handles("Browser", null, ...) gives package "com.example.browser" and
		// activity "com.example.browser.Browser". Passing a store package puts the handler inside
		// the installer's own package.
		String pkg = storePackage != null ? storePackage : "com.example." + name.toLowerCase();
		ComponentName activity = new ComponentName(pkg, pkg + "." + name);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit activity starts are matched as if they carry CATEGORY_DEFAULT, so a filter
		// without it would never resolve.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String scheme : schemes) {
			filter.addDataScheme(scheme);
		}
		// Adding only if absent lets a test register more than one scheme handler without failing
		// on a repeated component.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	private void installedBy(String installer) {
		// Sets what getInstallerPackageName reports for this app.
		app.getPackageManager().setInstallerPackageName(PACKAGE, installer);
	}

	/** The dashboard, with the store link read from resources replaced by the given one. */
	private Context withLink(final String link) {
		Resources base = dashboard.getResources();
		// Only the sublink id is answered with the given link. Every other id falls through to the
		// real resources.
		final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.Market172630_sublink ? link : super.getString(id);
			}
		};
		// Only the application context sees the swapped resources.
		final Context appContext = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return resources;
			}
		};
		// Starts made through this wrapper still reach the dashboard, so its shadow records them
		// for opened().
		return new ContextWrapper(dashboard) {
			@Override
			public Context getApplicationContext() {
				return appContext;
			}
		};
	}

	private String opened() {
		// getNextStartedActivity removes the intent it returns. Each call must therefore match one
		// start, and a missing start fails with a null intent.
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void fromPlayOrUnknownTheStoreEntryOpensTheMarketLinkOrTheWebStore() {
		// The entry list is the first child of the content view. Position 8 is the store entry
		// clicked here.
		ListView entries = (ListView) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
		// With no installer set and no market handler, the web store URL opens.
		entries.performItemClick(null, 8, 8);
		assertEquals("http://play.google.com/store/apps/details?id=" + PACKAGE, opened());

		// The market handler lives in the installer's package, and only then does the market link
		// open.
		handles("Store", "com.android.vending", "market");
		installedBy("com.android.vending");
		entries.performItemClick(null, 8, 8);
		assertEquals("market://details?id=" + PACKAGE, opened());
	}

	@Test
	public void fromAmazonItOpensTheAmazonLinkOrItsWebPageAndNeedsAnId() {
		// The installer is set but nothing handles amzn yet, so the web page opens.
		installedBy("com.amazon.venezia");
		new Market172630().runIntent(dashboard);
		assertEquals("http://www.amazon.com/gp/mas/dl/" + PACKAGE, opened());

		handles("Amazon", "com.amazon.venezia", "amzn");
		new Market172630().runIntent(dashboard);
		assertEquals("amzn://apps/" + PACKAGE, opened());

		// The link has no id parameter, so nothing is started and the unable_to_open_market_link
		// toast shows.
		new Market172630().runIntent(withLink("search?q=kitchen"));
		assertNull(shadowOf(dashboard).getNextStartedActivity());
		assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fromAnotherStoreItOpensThatStoresLinkOrNothing() {
		// With an unfamiliar installer and no handler, nothing opens at all, not even the web
		// store.
		installedBy("com.example.store");
		new Market172630().runIntent(dashboard);
		assertNull(shadowOf(dashboard).getNextStartedActivity());

		handles("Store", "com.example.store", "market");
		new Market172630().runIntent(dashboard);
		assertEquals("market://details?id=" + PACKAGE, opened());
	}

	@Test
	public void theWebStoreUrlFollowsTheLinksForm() {
		// details and developer links map under http .../store/apps/, dev maps to https, and
		// search goes under /store/ without apps.
		String[][] links = {
				{"details?id=a.b", "http://play.google.com/store/apps/details?id=a.b"},
				{"developer?id=Maker", "http://play.google.com/store/apps/developer?id=Maker"},
				{"dev?id=123", "https://play.google.com/store/apps/dev?id=123"},
				{"search?q=kitchen", "http://play.google.com/store/search?q=kitchen"}};
		for (String[] link : links) {
			new Market172630().runIntent(withLink(link[0]));
			assertEquals(link[1], opened());
		}
	}

	@Test
	public void extractPackageIdTakesTheIdValueOnly() {
		// The id value is found in first or later position and is cut at the next &. A link
		// without id yields "".
		assertEquals("a.b", DeviceCapabilities.extractPackageId("details?id=a.b"));
		assertEquals("a.b", DeviceCapabilities.extractPackageId("details?id=a.b&hl=en"));
		assertEquals("a.b", DeviceCapabilities.extractPackageId("details?hl=en&id=a.b"));
		assertEquals("", DeviceCapabilities.extractPackageId("search?q=kitchen"));
	}

	@Test
	public void glideFindsTheConfigurationAndDecodesArgb8888() throws Exception {
		Glide glide = Glide.get(app);
		// getDecodeFormat is not public, hence reflection. Glide.get builds the instance from the
		// app's Glide configuration.
		Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
		decodeFormat.setAccessible(true);
		assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(glide));
	}
}
