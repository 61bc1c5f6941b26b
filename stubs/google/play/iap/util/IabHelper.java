/*
 * Stand-in for the Play in-app billing helper, which no registry serves here. It is no store and
 * sells nothing: setup succeeds, the inventory owns nothing and lists the products asked for with
 * no price, and every purchase flow ends unpaid, as cancelled by the user. Only a test may make a
 * product owned, through setOwnedForTest; the inventory then holds its purchase and a purchase
 * flow for it succeeds. Listeners are called before each call returns, on the caller's thread.
 */
package google.play.iap.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private static final Set<String> owned_for_test = new HashSet<String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public static class IabAsyncInProgressException extends Exception {
	}

	/** For tests only: makes sku owned, or with null makes every product unowned again. */
	public static void setOwnedForTest(String sku) {
		if (sku == null) {
			owned_for_test.clear();
		} else {
			owned_for_test.add(sku);
		}
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable, String tag) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void disposeWhenFinished() {
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		queryInventoryAsync(false, null, null, listener);
	}

	/**
	 * Never throws IabAsyncInProgressException, unlike the real helper, which throws while another
	 * async operation runs.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
			QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		Inventory inv = new Inventory();
		for (String sku : owned_for_test) {
			inv.purchases.put(sku, new Purchase(null));
		}
		if (querySkuDetails) {
			// A null list throws here, though the real helper accepts null. Owned products get
			// details only if listed.
			for (String sku : moreItemSkus) {
				inv.details.put(sku, new SkuDetails(sku, "", ""));
			}
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) throws IabAsyncInProgressException {
		if (owned_for_test.contains(sku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(extraData));
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		}
	}

	/** No flow here waits for an activity result, so none is ever handled. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
