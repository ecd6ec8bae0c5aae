/*
 * Exercises AppBilling end to end under Robolectric. SubActivity is started, and billing is
 * initialised with the public half of an RSA key pair. Each call's outcome is read back from the
 * log lines tagged "Unity", which carry the messages sent to the game. Purchases open a store
 * screen that SubActivity starts for a result. Tests answer it with storeAnswers, and paidPurchase
 * signs purchase data with the matching private key. The main looper must be idled before messages
 * are read, because results are posted to it.
 */
package jp.co.melsario

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.android.vending.billing.IabHelper
import jp.co.melsario.payment.AppBilling
import jp.co.melsario.subactivity.SubActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64

/** Billing jobs, started as the app starts: SubActivity from the manifest, AppBilling registered by its meta-data. */
@RunWith(RobolectricTestRunner::class)
class AppBillingTest {
    private val gold = "jp.co.gdash.nobunaga.gold100"
    private val monthly = "jp.co.gdash.nobunaga.monthly"
    /**
     * A new 1024-bit RSA pair is made per test instance: the public key goes to InitBilling and
     * the private key signs purchases in paidPurchase.
     */
    private val keys: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
    private val billing = AppBilling.GetInstance()
    private lateinit var activity: SubActivity

    @Before
    fun start() {
        activity = Robolectric.buildActivity(SubActivity::class.java).setup().get()
        // The key is passed as Base64 of the public key's X.509 encoding. The setup messages are
        // then flushed and cleared, so each test starts with an empty message list.
        billing.InitBilling(Base64.getEncoder().encodeToString(keys.public.encoded))
        idle()
        ShadowLog.clear()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** What the game received: "method message" of each UnitySendMessage to System/Manager. */
    private fun unityMessages(): List<String> {
        idle()
        // Removing the "UnitySendMessage System/Manager " prefix leaves "method argument", for
        // example "onReturnInitialize 0".
        return ShadowLog.getLogsForTag("Unity").map { it.msg.removePrefix("UnitySendMessage System/Manager ") }
    }

    /** Answers the store screen that the last purchase opened, through SubActivity.onActivityResult. */
    private fun storeAnswers(resultCode: Int, data: Intent?) {
        val request = shadowOf(activity).nextStartedActivityForResult
        // This fails unless the last request is a purchase action, so a purchase that opened no
        // store screen shows up here.
        assertEquals(IabHelper.ACTION_PURCHASE, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, resultCode, data)
    }

    /** A purchase paid in the store: purchase data signed with the app's key pair. */
    private fun paidPurchase(sku: String, payload: String): Intent {
        // The record uses purchaseState 0 and the payload taken from the request. A different
        // payload makes the purchase fail, as the purchase test shows.
        val data = JSONObject().put("orderId", "GPA.1").put("packageName", activity.packageName).put("productId", sku)
            .put("purchaseTime", 1L).put("purchaseState", 0).put("developerPayload", payload).put("purchaseToken", "token-$sku").toString()
        // SHA1withRSA signs the exact bytes of the JSON string, so the data extra must reach the
        // verifier unchanged for the signature to hold.
        val signature = Signature.getInstance("SHA1withRSA").apply { initSign(keys.private); update(data.toByteArray()) }.sign()
        return Intent().putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, data)
            .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, Base64.getEncoder().encodeToString(signature))
    }

    private fun buy(sku: String) {
        billing.PurchaseProduct(sku)
        // The payload is peeked, not taken, so storeAnswers can still take the request, and
        // echoing the payload back makes the purchase match.
        val payload = shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("DEVELOPER_PAYLOAD")!!
        storeAnswers(Activity.RESULT_OK, paidPurchase(sku, payload))
    }

    @Test
    fun initBillingReportsSetup() {
        // An empty key reports -1 and any non-empty string reported here gives 0, even one that is
        // not a valid key.
        billing.InitBilling("")
        assertEquals(listOf("onReturnInitialize -1"), unityMessages())
        billing.InitBilling("key")
        assertEquals("onReturnInitialize 0", unityMessages().last())
    }

    @Test
    fun productListHoldsTheListedProductsTheStoreKnows() {
        billing.GetSkuDetailsJson("$gold,unknown.item,$monthly")
        // single() requires exactly one message. The unknown id is left out, and the order follows
        // the request.
        val json = JSONObject(unityMessages().single().removePrefix("onReturnProductList "))
        val products = json.getJSONArray("products")
        assertEquals(listOf(gold, monthly), (0 until products.length()).map { products.getJSONObject(it).getString("productId") })
    }

    @Test
    fun checkHaveItemsListsOwnedProducts() {
        billing.CheckHaveItems()
        // With nothing owned, the list is empty but still sent, and each owned id is followed by a
        // comma, so one item gives "gold100,".
        assertEquals(listOf("onReturnCheckItems "), unityMessages())
        buy(gold)
        ShadowLog.clear()
        billing.CheckHaveItems()
        assertEquals(listOf("onReturnCheckItems $gold,"), unityMessages())
    }

    @Test
    fun purchaseIsCancelledFailedOrPaidByTheStoreScreen() {
        // Four answers come in turn: a cancel, OK with empty data, OK with no data, and a signed
        // purchase with the wrong payload. Only the first is a cancel and the other three fail,
        // each message carrying JSON with the productId.
        billing.PurchaseProduct(gold)
        storeAnswers(Activity.RESULT_CANCELED, null)
        billing.PurchaseProduct(gold)
        storeAnswers(Activity.RESULT_OK, Intent())
        billing.PurchaseProduct(gold)
        storeAnswers(Activity.RESULT_OK, null)
        billing.PurchaseProduct(gold)
        storeAnswers(Activity.RESULT_OK, paidPurchase(gold, "another payload"))
        assertEquals(listOf("onReturnPurchaseCancel $gold", "onReturnPurchaseFail $gold", "onReturnPurchaseFail $gold", "onReturnPurchaseFail $gold"),
            unityMessages().map { it.substringBefore(" ") + " " + JSONObject(it.substringAfter(" ")).getString("productId") })

        ShadowLog.clear()
        // A buy that echoes the payload with a valid signature is the one case here that gives
        // onReturnPurchaseSuccess.
        buy(gold)
        val success = unityMessages().single()
        assertEquals("onReturnPurchaseSuccess", success.substringBefore(" "))
        assertEquals(gold, JSONObject(success.substringAfter(" ")).getString("productId"))
    }

    @Test
    fun subscriptionReportsItsOwnProduct() {
        // A cancelled in-app purchase comes first, so the subscription's message must name monthly
        // and not an earlier product.
        billing.PurchaseProduct(gold)
        storeAnswers(Activity.RESULT_CANCELED, null)
        ShadowLog.clear()
        billing.PurchaseProductSubscription(monthly)
        // The subscription request carries item type "subs".
        assertEquals("subs", shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("ITEM_TYPE"))
        storeAnswers(Activity.RESULT_CANCELED, null)
        assertEquals(listOf("onReturnPurchaseCancel {\"productId\":\"$monthly\"}"), unityMessages())
    }

    @Test
    fun consumeSucceedsOnlyForOwnedPurchases() {
        // Consuming a product that is not owned fails, with its id in JSON.
        billing.ConsumeProduct(monthly)
        assertEquals(listOf("onReturnConsumeFail {\"productId\":\"$monthly\"}"), unityMessages())

        buy(gold)
        ShadowLog.clear()
        billing.ConsumeProduct(gold)
        assertEquals("onReturnConsumeSuccess", unityMessages().single().substringBefore(" "))

        // consumed: neither the cache nor a fresh inventory query finds it again
        ShadowLog.clear()
        billing.ConsumeProduct(gold)
        assertEquals(listOf("onReturnConsumeFail {\"productId\":\"$gold\"}"), unityMessages())
    }
}
