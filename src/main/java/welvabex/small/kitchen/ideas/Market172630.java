package welvabex.small.kitchen.ideas;

import android.content.Context;
import android.widget.Toast;

/**
 * Opens the configured market link in the store available on the device.
 */
public class Market172630 {
	public void runIntent(Context context) {
		String link = context.getApplicationContext().getResources()
				.getString(R.string.Market172630_sublink);

		if (DeviceCapabilities.isAmazonMarket()) {
			String id = DeviceCapabilities.extractPackageId(link);

			if (id.length() > 0) {
				DeviceCapabilities.openMarketLink(context, "amzn://apps/" + id,
						"http://www.amazon.com/gp/mas/dl/" + id);
			} else {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT)
				.show();
			}
		} else if (DeviceCapabilities.isAlternativeMarket()) {
			String id = DeviceCapabilities.getAlternativeMarketLink(context, link);

			if (id != null && !id.equals("")) {
				DeviceCapabilities.openMarketLink(context, id, id);
			}
		} else {
			String scheme = "market://";
			String fallbackUrl = "http://play.google.com/store/";

			if (link.startsWith("details?") || link.startsWith("developer?")) {
				// details?id= and developer?id= links live under "apps/" on the web store.

				fallbackUrl += "apps/";
			} else if (link.startsWith("dev?")) {
				// dev?id= links use the HTTPS web store under "apps/".

				fallbackUrl = "https://play.google.com/store/apps/";
			}

			DeviceCapabilities.openMarketLink(context, scheme + link, fallbackUrl + link);
		}
	}
}
