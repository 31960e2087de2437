package com.rentevo.punchhero.glo;

import android.app.Activity;
import android.content.Intent;

import com.cyterex.iabv3.util.IabHelper;
import com.cyterex.iabv3.util.IabResult;
import com.cyterex.iabv3.util.Inventory;
import com.cyterex.iabv3.util.Purchase;
import com.rentevo.lib.utils.GvUtils;

/**
 * Wraps IabHelper. It sets up billing on construction, launches purchases, and consumes any of the
 * given ids found owned when the inventory is queried. Results go to PurchaseListener.
 */
public class PurchaseManager {
	private final String publickey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCJj/DV+7t23GQesWEZNc7wqKYCcibr5hgVfUipJqxJD+woy0Kco2Zy9ADiOydUODqrKRu36ajCtN1NmVRTGBdC4ZXi71JSs69T2hiLFhKRInrh3mfuhQ76IBq6T/39jfaW5M096AAYZIck7mqs3KvTaRYG7aYlz7pjrWGkqCs6cQIDAQAB";
    private IabHelper               mHelper      = null;
    private Activity                targetActivity;
    private PurchaseListener        _listener;
    private String[] mPurchaseIds = null;
    /**
     * Set only by the setup callback. Every entry point checks it, so calls made before setup
     * succeeds are refused or ignored.
     */
    public boolean iapAvailable = false; //아이템 구입 가능 여부
    /**
     * Request code given to the purchase flow and matched again when the activity result comes
     * back.
     */
    static final int RC_REQUEST = 10001;

    //IAB 결과 리스너
    IabHelper.OnIabPurchaseFinishedListener OnPurchaseFinish = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished (IabResult result, Purchase purchase) {
        	// Purchase results are dropped when billing is not available.
        	if(iapAvailable == true) {
        		_listener.OnPurchaseResult(purchase, result);
        	}
        }
    };

    //Query Inventory Listener
    IabHelper.QueryInventoryFinishedListener InventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished (IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null || iapAvailable != true)
                return;

            if (result.isFailure()) {
                GvUtils.log("Failed to query Inventory" + result);
                _listener.OnPurchaseResult(null, result);
                return;
            }

            // Do we have a usable item
            for (String purchased : mPurchaseIds) {
                Purchase purchaseItem = inventory.getPurchase(purchased);
                if (purchaseItem != null && verifyDeveloperPayload(purchaseItem)) {
                    mHelper.consumeAsync(purchaseItem, OnConsumeFinish);
                }
            }
        }
    };

    //IAB 소비
    IabHelper.OnConsumeFinishedListener OnConsumeFinish = new IabHelper.OnConsumeFinishedListener() {
    	public void onConsumeFinished(Purchase purchase, IabResult result) {
    		_listener.OnConsumeResult(purchase, result);
    	}
    };
    
    public PurchaseManager(Activity activity, String[] ids, PurchaseListener listener) {
    	
        _listener = listener;
        targetActivity = activity;
        mPurchaseIds = ids;
        mHelper = new IabHelper(activity, publickey);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished (IabResult result) {
            	// Assigned before the failure check, so a failed setup leaves it false.
            	iapAvailable = result.isSuccess();
                if (!result.isSuccess()) {
                    GvUtils.log("Problem Setting up in-app billing : " + result);
                    return;
                }

                if (mHelper == null) return;
            }
        });
    }

    public void Dispose() {
        mHelper.dispose();
    }
    
    public void Purchase(String pid) {

    	if(iapAvailable != true) {
    		// Reported straight to the listener and no purchase flow is started.
    		_listener.OnPurchaseResult(null, new IabResult(3, "IAP is Not Available"));	
    	}
    	else {
	        String payload = ""; //개발자 데이터 문자열 저장
	        mHelper.launchPurchaseFlow(targetActivity, pid, RC_REQUEST, OnPurchaseFinish, payload);
    	}
    }
    
    public void QueryInventory() {
        if (mHelper == null) return;
        if(iapAvailable == true){
    		GvUtils.log("Setup Successful, Querying inventory");
    		mHelper.queryInventoryAsync(InventoryListener);
        }
        else return;
    }
	
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    	if( mHelper == null )
    		return false;
    	if( iapAvailable == true) {
    		// The result is the inverse of handleActivityResult, so true means the request was not
    		// a billing result.
    		return !mHelper.handleActivityResult(requestCode, resultCode, data);
    	}
    	else return false;
	}
		
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		return true;
	}

    public interface PurchaseListener {
        void OnPurchaseResult (Purchase purchase, IabResult result);
        void OnConsumeResult (Purchase purchase, IabResult result);
    }
}
