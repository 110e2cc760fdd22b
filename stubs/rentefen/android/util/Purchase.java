// Stand-in for an in-app billing purchase (rentefen.android.util.Purchase): the sku bought.
package rentefen.android.util;

public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
