package com.mileno.maintop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.config.MileNoConfig;
import com.config.PxUtil;

import google.play.iap.pack.GoogleIAP;
import google.play.iap.util.Purchase;

/**
 * Static bridge to GoogleIAP for the pro pack: the purchase check at start and the purchase itself.
 * The pro state in MileNoConfig is YES only for a pro pack that the store reports owned or bought.
 */
public class RefIAP {

	/** The product ID that PurchaseDlg shows and buys. */
	private static final int PRO_PACK_ID = 2004;
	/**
	 * Must match the product ID in the store.
	 */
	private static final String PRO_PACK_SKU = "pro_pack1";
	/**
	 * Passed to tryPurchase; ActivityResult hands results with this code on to GoogleIAP.
	 */
	private static final int REQ_CODE_PURCHASE = 10001;

	// Several screens busy-wait on this from worker threads, so it must be volatile, and it must be
	// cleared on every path of the check.
	private static volatile boolean _processing = false;

	/**
	 * Sets up billing and checks whether the pro pack is owned. The helper is rebuilt each time,
	 * so each check runs on the context that it is given.
	 */
	public static void InitIAP(Context in_context) {
		// Set before setup starts, so waiting threads block from the first moment.
		_processing = true;

		// The product is registered only once per process.
		if (GoogleIAP.searchProductInfoByID(PRO_PACK_ID) == null) {
			GoogleIAP.insertProduct(PRO_PACK_SKU, PRO_PACK_ID);
		}

		// Any earlier helper is dropped before the new setup.
		GoogleIAP.destroyIAPHelper();
		GoogleIAP.setupGoogleIAP(in_context, new GoogleIAP.CALLBACK_IAP_SETUP() {
			@Override
			public void success() {
				GoogleIAP.tryOwnedProduct(new GoogleIAP.CALLBACK_QUERY_INVENTORY() {
					@Override
					public void success() {
						endCheck(GoogleIAP.CheckOwnedFromInventory(PRO_PACK_ID)
								? MileNoConfig.PRO_STATE.YES : MileNoConfig.PRO_STATE.NO);
						// The price that PurchaseDlg shows; it has no bearing on the pro state.
						GoogleIAP.tryToQueryInventoryDetailsAsync(null);
					}

					@Override
					public void fail(int error) {
						PxUtil.logError("[failed] RefIAP: owned products query <" + error + ">");
						// A failed query gives Unknown, not NO, so an owner is not marked free.
						endCheck(MileNoConfig.PRO_STATE.Unknown);
					}
				});
			}

			@Override
			public void fail(int error) {
				PxUtil.logError("[failed] RefIAP: billing setup <" + error + ">");
				endCheck(MileNoConfig.PRO_STATE.Unknown);
			}
		});
	}

	/** The state is set before the flag is cleared, so a waiting thread reads the new state. */
	private static void endCheck(MileNoConfig.PRO_STATE state) {
		MileNoConfig.setProState(state);
		_processing = false;
	}

	public static boolean IsProcessing() {
		return _processing;
	}

	/**
	 * The activity that started the purchase forwards its result here.
	 */
	public static void ActivityResult(int requestCode, int resultCode, Intent data) {
		GoogleIAP.purchaseHandleActivityResult(requestCode, resultCode, data);
	}

	public static void TryPurchase(Activity in_activity, int product_id) {
		GoogleIAP.tryPurchase(in_activity, product_id, REQ_CODE_PURCHASE, "", new GoogleIAP.CALLBACK_TRY_PURCHASE() {
			@Override
			public void success(Purchase purchaseData) {
				PxUtil.log("RefIAP: purchase of " + product_id + " succeeded");
				// The flag is left alone; a purchase is not part of the check.
				MileNoConfig.setProState(MileNoConfig.PRO_STATE.YES);
			}

			@Override
			public void fail(int error, int response) {
				// On failure the pro state keeps its value.
				PxUtil.log("[failed] RefIAP: purchase of " + product_id + " <" + error + ", " + response + ">");
			}
		});
	}
}
