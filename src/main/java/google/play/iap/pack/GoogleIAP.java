/*
 * Wraps IabHelper in static methods for billing setup, owned-purchase and product-detail queries,
 * and purchases. setupGoogleIAP builds the helper and records an asynchronous success in
 * setup_success. The query and purchase methods first check that the helper exists and that setup
 * succeeded, then start one async helper call each. Each request kind keeps a single static
 * callback that every new request replaces, and its listener reports through it using the int
 * codes below. Products are registered with insertProduct, which maps numeric IDs to SKUs. The app
 * must pass activity results to purchaseHandleActivityResult so a purchase flow can finish.
 */
package google.play.iap.pack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import google.play.iap.util.IabHelper;
import google.play.iap.util.IabResult;
import google.play.iap.util.Inventory;
import google.play.iap.util.Purchase;
import google.play.iap.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class GoogleIAP {
    /**
     * Used as the tag for drawLog and for the helper's own debug logging.
     */
    public static String log_tag = "TLM";

    /**
     * Gates drawLog and is passed to the helper only when setupGoogleIAP creates one, so a later
     * change affects the helper only after a new setup.
     */
    private static boolean m_debug_flag = false;
    // The helper object
    private static IabHelper mHelper;
    /**
     * Read only when setupGoogleIAP builds a new helper, so setPublicKey must be called before
     * setup, or after destroyIAPHelper.
     */
    private static String m_base64_encoded_public_key = "the whole public license key from Google Play Console";

    /**
     * Set true only by the setup listener and reset by destroyIAPHelper; queries and purchases
     * refuse to start while it is false.
     */
    private static boolean setup_success = false;

    /**
     * The fail argument is one of the int codes declared below.
     */
    static public interface CALLBACK_IAP_SETUP {
        public void success();
        public void fail(int error);
    }

    public interface CALLBACK_QUERY_INVENTORY {
        public void success();
        public void fail(int error);
    }

    /**
     * Filled by a successful owned-inventory query and set back to null by a failed one;
     * CheckOwnedFromInventory reads it.
     */
    private static Inventory m_owned_inventory;

    /**
     * In fail, response is the billing response code from IabResult only for FAIL and -1 for every
     * other code.
     */
    public interface CALLBACK_TRY_PURCHASE {
        public void success(Purchase purchaseData);
        public void fail(int error, int response);
    }


    /**
     * Codes passed to the fail methods of the callback interfaces.
     */
    public static final int SUCCESS = 0;
    public static final int FAIL = 1;
    public static final int FAIL_PAYLOAD = 2;
    public static final int HELPER_DISPOSED = 3;
    public static final int SETUP_FAILED = 4;
    public static final int ANOTHER_ASYNC = 5;
    public static final int FAIL_SEARCHING_INFO = 6;

    public static void setDebugFlag(boolean insert_boolean) {
        m_debug_flag = insert_boolean;
    }

    public static void drawLog(String info)
    {
        if(m_debug_flag == false)
        {
            return;
        }
        Log.d(log_tag, info);
    }


    public static void setPublicKey(String insert) {
        m_base64_encoded_public_key = insert;
    }

    /**
     * Nulling mHelper makes any listener still pending report HELPER_DISPOSED. Clearing
     * setup_success forces a full setup next time. _done_details and m_owned_inventory keep their
     * values.
     */
    public static void destroyIAPHelper() {
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
            setup_success = false;
        }
    }

    /**
     * A single stored setup callback, replaced on each public setup call; the overload below
     * reuses whatever is stored here.
     */
    public static CALLBACK_IAP_SETUP callback_iap_setup = null;
    public static void setupGoogleIAP(Context cur_context, CALLBACK_IAP_SETUP i_callback)
    {
        callback_iap_setup = i_callback;
        setupGoogleIAP(cur_context);
    }

    static void setupGoogleIAP(Context cur_context)
    {
        Context ctx = cur_context;

        // A second call after success reports success to the callback without setting up again.
        if(setup_success == true)
        {
            drawLog("[INFO] setupGoogleIAP : already setup success!");
            if(callback_iap_setup != null) {
                callback_iap_setup.success();
            }
            return;
        }

        // A new helper is built on every call made before setup has succeeded, so a call made
        // while an earlier setup is still pending replaces mHelper.
        mHelper = new IabHelper(ctx, m_base64_encoded_public_key);
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(m_debug_flag, log_tag);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        drawLog("setupGoogleIAP: Starting setup.");
        // The listener runs later, so the callback sees the result only after startSetup returns.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    drawLog("[FATAL ERROR] setupGoogleIAP: Problem setting up in-app billing: " + result);
                    setup_success = false;
                    if(callback_iap_setup != null) {
                        callback_iap_setup.fail(FAIL);
                    }
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                    drawLog("[FATAL ERROR] setupGoogleIAP: Have we been disposed of in the meantime? If so, quit.");
                    setup_success = false;
                    if(callback_iap_setup != null) {
                        callback_iap_setup.fail(HELPER_DISPOSED);
                    }
                    return;
                }

                // IAB is fully set up
                drawLog("[INFO] setupGoogleIAP : IAB is fully set up!");
                setup_success = true;
                if(callback_iap_setup != null) {
                    callback_iap_setup.success();
                }
            }
        });

    }



    public static CALLBACK_TRY_PURCHASE callback_try_purchase = null;

    public static CALLBACK_QUERY_INVENTORY callback_query_owned_inventory;
    /**
     * Runs when an owned-inventory query ends and reports through callback_query_owned_inventory.
     * It checks for disposal before looking at the result, so a disposed helper reports
     * HELPER_DISPOSED even when the query succeeded.
     */
    private static IabHelper.QueryInventoryFinishedListener m_got_owned_inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (mHelper == null) {
                drawLog("[FATAL ERROR] m_got_owned_inventoryListener: Have we been disposed of in the meantime? If so, quit.");
                m_owned_inventory = null;
                if(callback_query_owned_inventory != null) {
                    callback_query_owned_inventory.fail(HELPER_DISPOSED);
                }
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                drawLog("m_got_owned_inventoryListener: Failed to query owned inventory: " + result);
                m_owned_inventory = null;
                if(callback_query_owned_inventory != null) {
                    callback_query_owned_inventory.fail(FAIL);
                }
                return;
            }

            drawLog("m_got_owned_inventoryListener: Query owned inventory was successful.");


            m_owned_inventory = inventory;

            if(callback_query_owned_inventory != null) {
                callback_query_owned_inventory.success();
            }

        }
    };

    /**
     * Stores the callback first, so immediate failures also reach it. Disposal is checked before
     * setup state, so a null helper reports HELPER_DISPOSED rather than SETUP_FAILED.
     */
    public static void tryOwnedProduct(CALLBACK_QUERY_INVENTORY i_callback)
    {
        callback_query_owned_inventory = i_callback;

        if (mHelper == null) {
            drawLog("[FAILED] tryOwnedProduct: already dispose helper.  so, quit");
            if(callback_query_owned_inventory != null) {
                callback_query_owned_inventory.fail(HELPER_DISPOSED);
            }
            return;
        }
        if (setup_success == false) {
            drawLog("[FAILED] tryOwnedProduct: setup state is failed.");
            if(callback_query_owned_inventory != null) {
                callback_query_owned_inventory.fail(SETUP_FAILED);
            }
            return;
        }

        drawLog("tryOwnedProduct: Querying inventory only owned!");
        try{
            // Queries owned purchases without requesting product details; m_owned_inventory
            // changes only when the listener runs.
            mHelper.queryInventoryAsync(m_got_owned_inventoryListener);
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            drawLog("[Error] tryOwnedProduct: Another async operation in progress.");
            if(callback_query_owned_inventory != null) {
                callback_query_owned_inventory.fail(ANOTHER_ASYNC);
            }
        }
    }

    /**
     * Maps the ID to its SKU before checking. An unregistered ID also returns false, so false can
     * mean either "not owned" or "unknown ID".
     */
    public static boolean CheckOwnedFromInventory(int ID)
    {
        GoogleIAPProduct _cur_info = searchProductInfoByID(ID);
        if(_cur_info == null)
        {
            drawLog("[NEED & FATAL ERROR] First, insertProduct! ("+ID);
            return false;
        }

        return CheckOwnedFromInventory(_cur_info.sku);
    }



    /**
     * Returns false until a tryOwnedProduct query has succeeded; after that it is true only if the
     * inventory holds a purchase for this SKU.
     */
    static boolean CheckOwnedFromInventory(String pid)
    {
        if(m_owned_inventory == null)
        {
            drawLog("[NEED & FATAL ERROR] first, call 'tryOwnedProduct'! ");
            return false;
        }

        return m_owned_inventory.getPurchase(pid) != null;
    }

    // get details
    private static boolean _done_details = false;

    private static CALLBACK_QUERY_INVENTORY callback_query_inventory_details;

    /**
     * Runs when a details query ends. It checks disposal before the result, as the owned-inventory
     * listener does.
     */
    private static IabHelper.QueryInventoryFinishedListener mGotInventoryDetailsListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
                drawLog("mGotInventoryDetailsListener: already dispose helper.  so, quit");
                if(callback_query_inventory_details != null) {
                    callback_query_inventory_details.fail(HELPER_DISPOSED);
                }
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                drawLog("mGotInventoryDetailsListener: Failed to query inventory: " + result);
                if(callback_query_inventory_details != null) {
                    callback_query_inventory_details.fail(FAIL);
                }
                return;
            }

            drawLog("mGotInventoryDetailsListener:  Query inventory was successful for details");

            // Products are filled before the done flag and the success call, so the callback sees
            // updated names and prices.
            getAllProductDetails(inventory);
            _done_details = true;

            if(callback_query_inventory_details != null) {
                callback_query_inventory_details.success();
            }

        }
    };

    public static void tryToQueryInventoryDetailsAsync(CALLBACK_QUERY_INVENTORY i_callback)
    {
        callback_query_inventory_details = i_callback;
        tryToQueryInventoryDetailsAsync();
    }

    /**
     * The done check comes first, so once details are loaded this reports success even with no
     * helper or after destroyIAPHelper.
     */
    static void tryToQueryInventoryDetailsAsync() {
        // Once details have been filled by a successful query, later calls report success here
        // without querying again.
        if(_done_details == true)
        {
            drawLog("[INFO] tryToQueryInventoryDetailsAsync:  for details-already done!  so do nothing!");
            if(callback_query_inventory_details != null) {
                callback_query_inventory_details.success();
            }
            return;
        }

        if(mHelper == null)
        {
            drawLog("[FAILED] tryToQueryInventoryDetailsAsync: already dispose helper.  so, quit");
            if(callback_query_inventory_details != null) {
                callback_query_inventory_details.fail(HELPER_DISPOSED);
            }
            return;
        }
        if(setup_success == false)
        {
            drawLog("[FAILED] tryToQueryInventoryDetailsAsync: setup state is failed.");
            if(callback_query_inventory_details != null) {
                callback_query_inventory_details.fail(SETUP_FAILED);
            }
            return;
        }

        // Details are marked done only after a successful query; an empty list reports a failure.

        if(_product_info_list == null || _product_info_list.size()<=0)
        {
            drawLog("[NEED] tryToQueryInventoryDetailsAsync: nothing sku list.. so...");
            if(callback_query_inventory_details != null) {
                callback_query_inventory_details.fail(FAIL_SEARCHING_INFO);
            }
            return;
        }

        drawLog("[INFO] tryToQueryInventoryDetailsAsync: total "+_product_info_list.size()+" sku list exist.");
        // SKUs are sent in registration order, and duplicates are sent as they are.
        List<String> additionalSkuList = new ArrayList<String>();
        for(int i=0;i<_product_info_list.size();i++)
        {
            additionalSkuList.add(_product_info_list.get(i).sku);
        }
        try{
            // true requests SKU details for the listed in-app SKUs; null means no extra
            // subscription SKUs.
            mHelper.queryInventoryAsync(true, additionalSkuList, null, mGotInventoryDetailsListener);
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            drawLog("[FATAL ERROR] tryToQueryInventoryDetailsAsync: ANOTHER_ASYNC");
            if(callback_query_inventory_details != null) {
                callback_query_inventory_details.fail(ANOTHER_ASYNC);
            }
        }

    }


    /**
     * Appends without checking for duplicates. Lookups return the first match, so after
     * insertProduct("a",1) and insertProduct("b",1), searchProductInfoByID(1) gives "a". A product
     * added after details are done gets no details, because later detail requests skip the query.
     */
    public static void insertProduct(String sku, int ID)
    {
        if(_product_info_list == null)
        {
            _product_info_list = new ArrayList<GoogleIAPProduct>();
        }

        GoogleIAPProduct new_info = new GoogleIAPProduct(ID, sku);
        _product_info_list.add(new_info);
    }

    private static List<GoogleIAPProduct> _product_info_list = new ArrayList<GoogleIAPProduct>();


    /**
     * Linear search returning the first product with this ID, or null when the list is empty or
     * has no match.
     */
    public static GoogleIAPProduct searchProductInfoByID(int ID)
    {
        if(_product_info_list == null || _product_info_list.size() <= 0)
        {
            return null;
        }

        for(int i = 0; i<_product_info_list.size(); i++)
        {
            GoogleIAPProduct cur_info = _product_info_list.get(i);
            if(cur_info.nID == ID)
                return cur_info;
        }
        return null;
    }

    /**
     * Same first-match search by SKU; sku must be non-null because equals is called on it.
     */
    public static GoogleIAPProduct searchProductInfo(String sku) {
        if(_product_info_list == null || _product_info_list.size() <= 0)
        {
            return null;
        }
        for(int i = 0; i<_product_info_list.size(); i++)
        {
            GoogleIAPProduct cur_info = _product_info_list.get(i);
            if(sku.equals(cur_info.sku))
                return cur_info;
        }
        return null;
    }


    /**
     * Copies title, price and description from the inventory into each registered product. A SKU
     * the inventory lacks is logged and keeps its earlier values, which are empty strings on a new
     * product.
     */
    private static void getAllProductDetails(Inventory inventory)
    {
        if(_product_info_list == null)
        {
            drawLog("refreshAllProductDetail> nothing");
            return;
        }
        for(int i=0;i< _product_info_list.size(); i++)
        {
            GoogleIAPProduct cur_local_info = _product_info_list.get(i);
            SkuDetails _details = inventory.getSkuDetails(cur_local_info.sku);
            if(_details == null) {
                drawLog("[WARNING] refreshAllProductDetail : "+cur_local_info.sku+", this product searching failed!");
                continue;
            }

            cur_local_info.setProductInfo(_details.getTitle(), _details.getPrice(), _details.getDescription());
        }
    }

    /**
     * Stores the callback first so that every failure below, and the later purchase listener,
     * report to it.
     */
    public static void tryPurchase(Activity cur_activity, int ID, int request_code, String payload,  CALLBACK_TRY_PURCHASE i_callback)
    {
        callback_try_purchase = i_callback;
        tryPurchase(cur_activity, ID, request_code, payload);
    }

    /**
     * The product lookup comes before the helper checks, so an unregistered ID reports
     * FAIL_SEARCHING_INFO even with no helper. Early failures pass -1 as the response.
     */
    static void tryPurchase(Activity cur_activity, int ID, int request_code, String payload)
    {
        final Activity cur_activity_final = cur_activity;
        // search sku info
        GoogleIAPProduct _search_info = searchProductInfoByID(ID);
        if(_search_info == null)
        {
            // 결과값이 없는 경우에 대한 에러 처리!!
            drawLog("[NEED] tryPurchase : First, insertProduct! ("+ID);
            if(callback_try_purchase != null) {
                callback_try_purchase.fail(FAIL_SEARCHING_INFO, -1);
            }
            return;
        }

        if (mHelper == null) {
            drawLog("[FAILED] tryPurchase : already dispose helper.  so, quit");
            if(callback_try_purchase != null) {
                callback_try_purchase.fail(HELPER_DISPOSED, -1);
            }
            return;
        }
        if(setup_success == false)
        {
            drawLog("[FAILED] tryPurchase: setup state is failed.");
            if(callback_try_purchase != null) {
                callback_try_purchase.fail(SETUP_FAILED, -1);
            }
            return;
        }
        final GoogleIAPProduct product_info = _search_info;
        drawLog("[INFO] tryPurchase : "+product_info.sku);
        // Stored in static fields that the UI runnable, isIAPRequestCode and
        // verifyDeveloperPayload read later. A second tryPurchase before the first flow ends
        // overwrites them.
        _cur_request_code = request_code;
        _cur_payload = payload;

        // The purchase flow is launched on the UI thread. The runnable reads mHelper,
        // _cur_request_code and _cur_payload when it runs, not when it is posted.
        cur_activity.runOnUiThread(new Runnable() {

            @Override public void run() {
                try {
                    mHelper.launchPurchaseFlow(cur_activity_final, product_info.sku, _cur_request_code, m_purchase_finished_listener, _cur_payload);
                }
                catch (IabHelper.IabAsyncInProgressException e)
                {
                    drawLog("[ERROR] tryPurchase : Another async operation in progress.");
                    if(callback_try_purchase != null) {
                        callback_try_purchase.fail(ANOTHER_ASYNC, -1);
                    }
                    return;
                }

            }//public void run() {
        });//cur_activity.runOnUiThread(new Runnable() {

    }

    static int _cur_request_code = -1;
    static String _cur_payload = null;

    /**
     * Checks run in this order: disposal, then billing failure, then payload match. Only a
     * purchase that passes all three reaches success.
     */
    static IabHelper.OnIabPurchaseFinishedListener m_purchase_finished_listener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                drawLog("m_purchase_finished_listener: already dispose helper.  so, quit");
                if(callback_try_purchase != null) {
                    callback_try_purchase.fail(HELPER_DISPOSED, -1);
                }
                return;
            }

            if (result.isFailure()) {
                drawLog("[Error] m_purchase_finished_listener: " + result);
                if(callback_try_purchase != null) {
                    // Passes the billing response code through so the caller can tell failure
                    // causes apart.
                    callback_try_purchase.fail(FAIL, result.getResponse());
                }
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                drawLog("[CHECK THIS] m_purchase_finished_listener: Authenticity verification failed.");
                if(callback_try_purchase != null) {
                    callback_try_purchase.fail(FAIL_PAYLOAD, -1);
                }
                return;
            }

            drawLog("m_purchase_finished_listener: Purchase successful.");

            if(callback_try_purchase != null) {
                callback_try_purchase.success(purchase);
            }

        }// onIabPurchaseFinished
    };

    /**
     * The app forwards its onActivityResult here. The helper's return value tells whether it
     * handled the result; false means no helper exists.
     */
    public static boolean purchaseHandleActivityResult(int requestCode, int resultCode, Intent data)
    {
        drawLog("purchaseHandleActivityResult("+ requestCode +"," + resultCode + "," + data);

        if(mHelper == null)
        {
            drawLog("[ERROR] purchaseHandleActivityResult: mHelper == null");
            return false;
        }

        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    // Checks REQUEST CODE.
    public static boolean isIAPRequestCode(int cur_code)
    {
        return (cur_code == _cur_request_code);
    }

    // developer payload 에 대한 검증
    // check result of log " [CHECK THIS] "
    static boolean verifyDeveloperPayload(Purchase p) {
        // 만약 null 이거나 비어있다면 그냥 무시한다!
        if(_cur_payload == null || _cur_payload.isEmpty()) {
            drawLog("verifyDeveloperPayload is empty so..  do nothing!");
            return true;
        }

        String payload = p.getDeveloperPayload();

        // 설정한 값하고 권한을 부여할 때 넘어오는 값을 비교하여 같으면 true
        return _cur_payload.equals(payload);
    }


}
