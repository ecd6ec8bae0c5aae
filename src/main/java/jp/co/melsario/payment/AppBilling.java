/*
 * Bridges a Unity game to in-app billing through IabHelper. It is a singleton: Unity calls its
 * public methods, and its listeners send the results back as strings through UnitySendMessage.
 * InitBilling must run first, because every other method uses iabHelper, and the host activity
 * must forward onActivityResult so a purchase flow can finish. Inventory queries, purchases and
 * consumes fill or trim mapPurchase, a cache of owned purchases keyed by SKU, which ConsumeProduct
 * reads to skip a store query. purchaseProductID, purchaseExtra and consumeProductID hold the
 * latest request of each kind, and the listeners read them later.
 */
package jp.co.melsario.payment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.Base64;
import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppBilling {

	static final String TAG = "ealo.Billing";

	/**
	 * Built eagerly; the private constructor leaves GetInstance as the only way in, so the static
	 * onActivityResult and the Unity calls share one state.
	 */
	private static final AppBilling instance = new AppBilling();


	/**
	 * Null until InitBilling runs; every listener returns early while it is null.
	 */
	private IabHelper iabHelper;

	/**
	 * SKUs from the last GetSkuDetailsJson call; inventoryListener reads them to pick which
	 * details to report and in what order.
	 */
	private ArrayList<String> productIds;

	/**
	 * Cleared and refilled on each inventory answer, added to on a verified purchase, and trimmed
	 * on a successful consume.
	 */
	private Map<String, Purchase> mapPurchase = new HashMap<String, Purchase>();

	/**
	 * GetPurchasejson reports this SKU when the helper hands back no Purchase.
	 */
	private String purchaseProductID = "";
	/**
	 * Sent as the developer payload with each purchase; purchaseFinishedListener rejects any
	 * purchase whose payload differs.
	 */
	private String purchaseExtra  = "";
	/**
	 * Read after a delay, first by the UI-thread runnable and then by inventoryListenerConsume.
	 */
	private String consumeProductID = "";

	public static void onCreate(Bundle savedInstanceState) {
	}

	/**
	 * Without this forwarding, a flow started by PurchaseProduct never reaches
	 * purchaseFinishedListener; calls made before InitBilling are ignored.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (GetInstance().iabHelper == null) return;
		GetInstance().iabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	private AppBilling() {
		Log.i(TAG, "!!!!!!!!!! AppBilling(1) !!!!!!!!!!");
	}

	public static AppBilling GetInstance() {
		return AppBilling.instance;
	}

	// ----------------------------------------------------------
	// IabHelper 初期化
	// ----------------------------------------------------------
	public void InitBilling(String licenseKey) {
		// A new helper is built on each call; setup runs asynchronously and its outcome reaches
		// Unity through setupListener.
		this.iabHelper = new IabHelper(UnityPlayer.currentActivity.getBaseContext(), licenseKey);
		this.iabHelper.enableDebugLogging(true);

		// Start Setup.
		this.iabHelper.startSetup(this.setupListener);
	}

	// ----------------------------------------------------------
	// アイテムの所持チェック
	// ----------------------------------------------------------
	public void CheckHaveItems() {
		// UIThread
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// inventoryListenerHaveItems handles the answer and rebuilds the purchase cache
				// from it.
				iabHelper.queryInventoryAsync(inventoryListenerHaveItems);
			}
		});
	}

	// ----------------------------------------------------------
	// 課金アイテム情報の取得
	// ----------------------------------------------------------
	public void GetSkuDetailsJson(String concat_str) {
		// Splits on commas without trimming: "a,b," gives [a, b], while "a, b" gives "a" and " b".
		this.productIds = new ArrayList<String>(Arrays.asList(concat_str.split(",")));

		// UIThread
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The true argument asks for SKU details as well as purchases; inventoryListener
				// handles the answer.
				iabHelper.queryInventoryAsync(true, productIds, inventoryListener);
			}
		});
	}

	// ----------------------------------------------------------
	// アイテムの購入
	// ----------------------------------------------------------
	public void PurchaseProduct(String productId) {
		this.purchaseProductID = productId;
		// A fresh payload per purchase means an answer carrying an older payload fails the check
		// in purchaseFinishedListener.
		this.purchaseExtra = UUID.randomUUID().toString();

		// 10001 is the request code that handleActivityResult matches; "inapp" marks a one-time
		// product that ConsumeProduct can later consume.
		this.iabHelper.launchPurchaseFlow(UnityPlayer.currentActivity, this.purchaseProductID, "inapp",
				10001, this.purchaseFinishedListener, this.purchaseExtra);
	}

	// ----------------------------------------------------------
	// サブスクリプションの購入
	// ----------------------------------------------------------
	public void PurchaseProductSubscription(String productId){
		this.purchaseProductID = productId;
		this.purchaseExtra = UUID.randomUUID().toString();

		// Same flow as PurchaseProduct with type "subs"; it shares the listener and the payload
		// check.
		this.iabHelper.launchPurchaseFlow(UnityPlayer.currentActivity, productId, "subs",
				10001, this.purchaseFinishedListener, this.purchaseExtra);
	}

	// ----------------------------------------------------------
	// アイテムの消費
	// ----------------------------------------------------------
	public void ConsumeProduct(String productId) {
		this.consumeProductID = productId;

		// UIThread
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The cache is filled by CheckHaveItems, GetSkuDetailsJson or a successful
				// purchase; a hit avoids a store round trip.
				if (mapPurchase.containsKey(consumeProductID)) {
					Purchase purchase = mapPurchase.get(consumeProductID);
					iabHelper.consumeAsync(purchase, consumeListner);
				}
				else {
					// キャッシュにない場合は在庫を問い合わせてから消費
					List<String> skuList = new ArrayList<String>();
					skuList.add(consumeProductID);

					// The false argument skips SKU details, because only the purchase is needed.
					iabHelper.queryInventoryAsync(false, skuList, inventoryListenerConsume);
				}
			}
		});
	}

	//
	// Unity へのコールバック
	//
	void CallbackPurchaseSuccess(Purchase purchase) {
		UnityPlayer.UnitySendMessage(
				PaymentSettings.CALLBACK_UNITY_OBJECT,
				PaymentSettings.CALLBACK_PURCHASE_SUCCESS_UNITY_METHOD,
				GetPurchasejson(purchase));
	}

	void CallbackPurchaseFail(Purchase purchase) {
		UnityPlayer.UnitySendMessage(
				PaymentSettings.CALLBACK_UNITY_OBJECT,
				PaymentSettings.CALLBACK_PURCHASE_FAIL_UNITY_METHOD,
				GetPurchasejson(purchase));
	}

	void CallbackPurchaseCancel(Purchase purchase) {
		UnityPlayer.UnitySendMessage(
				PaymentSettings.CALLBACK_UNITY_OBJECT,
				PaymentSettings.CALLBACK_PURCHASE_CANCEL_UNITY_METHOD,
				GetPurchasejson(purchase));
	}

	void CallbackConsumeSuccess(Purchase purchase) {
		UnityPlayer.UnitySendMessage(
				PaymentSettings.CALLBACK_UNITY_OBJECT,
				PaymentSettings.CALLBACK_CONSUME_SUCCESS_UNITY_METHOD,
				GetPurchasejson(purchase));
	}

	void CallbackConsumeFail(Purchase purchase) {
		UnityPlayer.UnitySendMessage(
				PaymentSettings.CALLBACK_UNITY_OBJECT,
				PaymentSettings.CALLBACK_CONSUME_FAIL_UNITY_METHOD,
				GetPurchasejson(purchase));
	}

	/**
	 * Used when there is no Purchase object (the query failed or the item is not owned), so Unity
	 * gets only {"productId": ...}.
	 */
	void CallbackConsumeFail(String productId) {
		JSONObject purchase = new JSONObject();
		try {
			purchase.put("productId", productId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage(
				PaymentSettings.CALLBACK_UNITY_OBJECT,
				PaymentSettings.CALLBACK_CONSUME_FAIL_UNITY_METHOD,
				purchase.toString());
	}

	//
	// 購入情報から JSON を作成
	//
	String GetPurchasejson(Purchase purchase) {
		// A null purchase yields only {"productId": purchaseProductID}, for example when a
		// cancelled flow hands back no Purchase.
		JSONObject jsonPurchase = new JSONObject();
		try {
			if (purchase != null) {
				// JSON
				jsonPurchase.put("productId", purchase.getSku());
				jsonPurchase.put("state", purchase.getPurchaseState());
				jsonPurchase.put("time", purchase.getPurchaseTime());
				jsonPurchase.put("type", purchase.getItemType());

				jsonPurchase.put("orderId", purchase.getOrderId());
				jsonPurchase.put("payload", purchase.getDeveloperPayload());
				jsonPurchase.put("token", purchase.getToken());

				jsonPurchase.put("signature", purchase.getSignature());
				jsonPurchase.put("package", purchase.getPackageName());
				// The raw receipt text is Base64-encoded, so it travels as one plain string field
				// next to its signature.
				jsonPurchase.put("original", Base64.encode(purchase.getOriginalJson().getBytes()));
			}
			else {
				jsonPurchase.put("productId", purchaseProductID);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonPurchase.toString();
	}

	//
	// 初期化
	//
	IabHelper.OnIabSetupFinishedListener setupListener = new IabHelper.OnIabSetupFinishedListener() {
		@Override
		public void onIabSetupFinished(IabResult result) {
			// Unity receives "0" on success and "-1" otherwise.
			String value = result.isSuccess() ? "0" : "-1";
			// Not Null
			if (iabHelper == null) return;

			UnityPlayer.UnitySendMessage(
					PaymentSettings.CALLBACK_UNITY_OBJECT,
					PaymentSettings.CALLBACK_INITIALIZE_UNITY_METHOD,
					value);
		}
	};

	//
	// アイテムの所持チェック
	//
	IabHelper.QueryInventoryFinishedListener inventoryListenerHaveItems = new  IabHelper.QueryInventoryFinishedListener(){
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (iabHelper == null) return;

			// 取得失敗
			if (result.isFailure()) {
				Log.d(TAG, "inventoryListenerHaveItems[have items](fail)");
				// 失敗時は空文字を返す
				UnityPlayer.UnitySendMessage(
						PaymentSettings.CALLBACK_UNITY_OBJECT,
						PaymentSettings.CALLBACK_CHECKITEMS_UNITY_METHOD,
						"");
				return;
			}

			// オーナーの購入情報をキャッシュ
			mapPurchase.clear();
			List<Purchase> ownedPurchase = inventory.getAllPurchases();
			String ownedConcatStr = "";
			for(Purchase purchase : ownedPurchase){
				mapPurchase.put(purchase.getSku(), purchase);
				// 連結文字列
				ownedConcatStr += purchase.getSku() + ",";
			}

			// unity に返す
			UnityPlayer.UnitySendMessage(
					PaymentSettings.CALLBACK_UNITY_OBJECT,
					PaymentSettings.CALLBACK_CHECKITEMS_UNITY_METHOD,
					ownedConcatStr);
		}
	};

	//
	// アイテム情報の取得
	//
	IabHelper.QueryInventoryFinishedListener inventoryListener = new  IabHelper.QueryInventoryFinishedListener(){
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (iabHelper == null) return;

			// 取得失敗
			if (result.isFailure()) {
				// 失敗時は空文字を返す
				Log.d(TAG, "inventoryListener(fail)");
				UnityPlayer.UnitySendMessage(
						PaymentSettings.CALLBACK_UNITY_OBJECT,
						PaymentSettings.CALLBACK_PRODUCTS_UNITY_METHOD,
						"");
				return;
			}

			// オーナーの購入情報をキャッシュ
			mapPurchase.clear();

			// productList
			JSONObject jsonProductList = new JSONObject();
			try {
				JSONArray  jsonProducts = new JSONArray();
				if(productIds != null){
					// Walks productIds in request order, so the products array keeps that order;
					// for example, a request for "x,y" where only y has details gives [y].
					for(int index = 0; index < productIds.size(); ++index){
						// 商品IDから商品情報を取得
						String productId = productIds.get(index);
						SkuDetails productDetails = inventory.getSkuDetails(productId);

						// SkuDetails 取得済みのものだけ入れる
						if (productDetails != null) {
							// Re-parsed so each product nests as a JSON object rather than as an
							// escaped string.
							JSONObject jsonProduct = new JSONObject(productDetails.toJson());
							jsonProducts.put(jsonProduct);
						}

						// オーナーの購入情報
						Purchase purchase = inventory.getPurchase(productId);
						if (purchase != null) {
							mapPurchase.put(purchase.getSku(), purchase);
						}
					}
				}
				jsonProductList.put("products", jsonProducts);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// unity に返す
			UnityPlayer.UnitySendMessage(
					PaymentSettings.CALLBACK_UNITY_OBJECT,
					PaymentSettings.CALLBACK_PRODUCTS_UNITY_METHOD,
					jsonProductList.toString());
		}
	};

	//
	// 購入フロー
	//
	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (iabHelper == null) {
				Log.d(TAG, "onIabPurchaseFinished null ");
				return;
			}

			if (result.isSuccess()) {
				// 購入時の payload と比較
				if (purchase == null || !purchaseExtra.equals(purchase.getDeveloperPayload())) {
					Log.d(TAG, "onIabPurchaseFinished (payload mismatch)");
					CallbackPurchaseFail(purchase);
					return;
				}
				// オーナーの購入情報をキャッシュ
				mapPurchase.put(purchase.getSku(), purchase);
				CallbackPurchaseSuccess(purchase);
			}
			else {
				Log.d(TAG, "onIabPurchaseFinished (fail)");
				// -1005 はユーザーによるキャンセル
				if(result.getResponse() == -1005){
					CallbackPurchaseCancel(purchase);
				}else{
					CallbackPurchaseFail(purchase);
				}
			}
		}
	};

	//
	// アイテム消費
	//
	IabHelper.QueryInventoryFinishedListener inventoryListenerConsume = new  IabHelper.QueryInventoryFinishedListener(){
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// ヌルの場合
			if(iabHelper == null){
				Log.d(TAG, "onQueryInventoryFinished nullpo ");
				return;
			}

			// 取得失敗
			if(result.isFailure()) {
				Log.d(TAG, "onQueryInventoryFinished[Consume](fail1)");
				CallbackConsumeFail(consumeProductID);
				return;
			}

			Purchase purchase = inventory.getPurchase(consumeProductID);

			// ないアイテムを消費
			if (purchase == null) {
				Log.d(TAG, "onQueryInventoryFinished[Consume](fail2)");
				CallbackConsumeFail(consumeProductID);
				return;
			}

			// This path ends in consumeListner, the same as the cached path.
			iabHelper.consumeAsync(purchase, consumeListner);
		}
	};

	//
	// アイテム消費完了
	//
	IabHelper.OnConsumeFinishedListener consumeListner = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (iabHelper == null) return;

			if (result.isSuccess()) {
				// オーナーの購入情報をキャッシュから削除
				mapPurchase.remove(purchase.getSku());
				CallbackConsumeSuccess(purchase);
			}
			else {
				// Unlike CallbackConsumeFail(String), this sends the full purchase JSON.
				CallbackConsumeFail(purchase);
			}
		}
	};

}
