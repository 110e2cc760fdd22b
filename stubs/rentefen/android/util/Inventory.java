// Stand-in for the in-app billing inventory (rentefen.android.util.Inventory): the purchases
// owned, by sku. The billing stand-in hands out an empty one.
package rentefen.android.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}
}
