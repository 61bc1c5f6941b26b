/*
 * Stand-in for the billing helper's product details (see IabHelper). The stand-in store knows no
 * price, so the price it gives is empty.
 */
package google.play.iap.util;

public class SkuDetails {
	private final String title;
	private final String price;
	private final String description;

	SkuDetails(String title, String price, String description) {
		this.title = title;
		this.price = price;
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getDescription() {
		return description;
	}
}
