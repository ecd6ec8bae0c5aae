/*
 * Names the Unity GameObject and the methods that AppBilling sends results to; every callback
 * targets CALLBACK_UNITY_OBJECT with one of these method names, so renaming anything on the Unity
 * side must be matched here.
 */
package jp.co.melsario.payment;

public class PaymentSettings {

	// Context
	public static final String APP_NAME = "jp.co.gdash.nobunaga";


	// Callback Unity Object
	public final static String CALLBACK_UNITY_OBJECT = "System/Manager";

	public final static String CALLBACK_INITIALIZE_UNITY_METHOD = "onReturnInitialize";

	public final static String CALLBACK_PRODUCTS_UNITY_METHOD = "onReturnProductList";
	/**
	 * Receives the comma-joined owned SKUs, or an empty string on failure.
	 */
	public final static String CALLBACK_CHECKITEMS_UNITY_METHOD = "onReturnCheckItems";

	public final static String CALLBACK_PURCHASE_CANCEL_UNITY_METHOD = "onReturnPurchaseCancel";
	public final static String CALLBACK_PURCHASE_FAIL_UNITY_METHOD = "onReturnPurchaseFail";
	public final static String CALLBACK_PURCHASE_SUCCESS_UNITY_METHOD = "onReturnPurchaseSuccess";

	public final static String CALLBACK_CONSUME_FAIL_UNITY_METHOD = "onReturnConsumeFail";
	public final static String CALLBACK_CONSUME_SUCCESS_UNITY_METHOD = "onReturnConsumeSuccess";

	/**
	 * Holds constants only and is never instantiated.
	 */
	private PaymentSettings() {}

}
