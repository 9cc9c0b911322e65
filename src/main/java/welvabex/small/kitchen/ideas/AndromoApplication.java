package welvabex.small.kitchen.ideas;

import android.app.Application;

/**
 * The app's Application; gives static helpers the app context.
 */
public class AndromoApplication extends Application {
	private static AndromoApplication instance;

	public static AndromoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
