/*
 * Stand-in for the billing helper's purchase record (see IabHelper): it carries the developer
 * payload that the purchase flow was given.
 */
package google.play.iap.util;

public class Purchase {
	private final String developerPayload;

	Purchase(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
