/*
 * Shared base for the app's screens: subclasses answer the abstract questions, and onCreate uses
 * the answers to add an optional detail style to the theme, build the content view and set up the
 * action bar's up arrow and visibility. The home button then walks getParentClassNamesArray in
 * order and opens the first class that loads. ThemeHelper finds the theme resource behind an
 * activity and tests its name for a word.
 */
package welvabex.small.kitchen.ideas;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every gallery screen: detail style, content view, action bar and up navigation.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	public static class ThemeHelper {
		/**
		 * Whether the activity's theme resource name contains the word, ignoring case.
		 */
		public boolean hasTheme(Activity activity, String word) {
			int themeId = getThemeId(activity);
			// A zero id has no entry name to look up, so it counts as no match.
			if (themeId == 0) {
				return false;
			}
			try {
				String name = activity.getResources().getResourceEntryName(themeId);
				return name.toLowerCase().contains(word.toLowerCase());
			} catch (Resources.NotFoundException e) {
				return false;
			}
		}

		/**
		 * The activity's theme resource id (the application's when the activity sets none), or 0.
		 */
		public static int getThemeId(Activity activity) {
			try {
				return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
			} catch (PackageManager.NameNotFoundException e) {
				return 0;
			}
		}
	}

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	protected abstract void setContentView();

	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The overrides go into the theme before super.onCreate and setContentView, so the window
		// and the views built from the theme see them.
		if (isDetailActivity()) {
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}

		super.onCreate(savedInstanceState);
		setContentView();

		ActionBar actionBar = getSupportActionBar();
		// A theme that provides no action bar gives null here, and then both steps are skipped.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
			if (!isToolbarEnabled()) {
				actionBar.hide();
			}
		}
	}

	protected void setToolbarTitle(int titleResId) {
		setTitle(titleResId);
	}

	/**
	 * Home goes up to the first parent class that exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// An empty array, or one in which no class loads, falls through to super.
			for (String className : getParentClassNamesArray()) {
				try {
					Intent intent = new Intent(this, Class.forName(className));
					// CLEAR_TOP finishes the screens above an existing parent instead of stacking
					// another copy of it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					return true;
				} catch (ClassNotFoundException e) {
					// try the next parent
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
