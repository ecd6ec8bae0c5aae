/*
 * Wraps an object of unknown type and reaches all of its members through reflection, looking up
 * each method by name on the delegate's runtime class at the moment of the call. Each getter falls
 * back to a default of empty string, 0, null, false or NOT_LOADED in four cases: the delegate is
 * null, the method is absent, the call throws, or the result has another type. Image loading
 * builds a dynamic proxy for the library's LoadImageCallback interface, whose handler forwards
 * onImageLoad to a LoadImageListener. Apart from the delegate reference, no state is kept between
 * calls.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.graphics.Bitmap
import android.view.View
import com.five_corp.ad.CreativeType
import com.five_corp.ad.FiveAdListener
import com.five_corp.ad.FiveAdState
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * A null delegate turns every method into a no-op that returns its fallback value.
 */
class FiveAdNative (private val delegate: Any?) {

    fun getVideoView(): View? {
        try {
            // getMethod finds only public methods, inherited ones included, and as? View turns a
            // result of any other type into null.
            return delegate?.javaClass?.getMethod("getVideoView")
                    ?.invoke(delegate) as? View
        } catch (e: Exception) {
        }
        return null
    }

    fun getAdTitle(): String {
        try {
            // The elvis operator applies after the cast, so both a null return and a non-String
            // return give "".
            return delegate?.javaClass?.getMethod("getAdTitle")
                    ?.invoke(delegate) as? String ?: ""
        } catch (e: Exception) {
        }
        return ""
    }

    fun getAdvertiserName(): String {
        try {
            return delegate?.javaClass?.getMethod("getAdvertiserName")
                    ?.invoke(delegate) as? String ?: ""
        } catch (e: Exception) {
        }
        return ""
    }

    fun getDescriptionText(): String {
        try {
            return delegate?.javaClass?.getMethod("getDescriptionText")
                    ?.invoke(delegate) as? String ?: ""
        } catch (e: Exception) {
        }
        return ""
    }

    fun getButtonText(): String {
        try {
            return delegate?.javaClass?.getMethod("getButtonText")
                    ?.invoke(delegate) as? String ?: ""
        } catch (e: Exception) {
        }
        return ""
    }

    fun getContentViewLogicalWidth() : Int {
        try {
            // invoke returns a boxed Integer, which the cast unboxes; a null or non-Integer result
            // gives 0.
            return delegate?.javaClass?.getMethod("getContentViewLogicalWidth")
                    ?.invoke(delegate) as? Int ?: 0
        } catch (e: Exception) {
        }
        return 0
    }

    fun getContentViewLogicalHeight() : Int {
        try {
            return delegate?.javaClass?.getMethod("getContentViewLogicalHeight")
                    ?.invoke(delegate) as? Int ?: 0
        } catch (e: Exception) {
        }
        return 0
    }

    fun getListener(): FiveAdListener? {
        try {
            return delegate?.javaClass?.getMethod("getListener")
                    ?.invoke(delegate) as? FiveAdListener
        } catch (e: Exception) {
        }
        return null
    }

    fun getSlotId(): String {
        try {
            return delegate?.javaClass?.getMethod("getSlotId")
                    ?.invoke(delegate) as? String ?: ""
        } catch (e: Exception) {
        }
        return ""
    }

    fun getFiveAdTag(): String {
        try {
            return delegate?.javaClass?.getMethod("getFiveAdTag")
                    ?.invoke(delegate) as? String ?: ""
        } catch (e: Exception) {
        }
        return ""
    }

    fun setFiveAdTag(value: String) {
        try {
            // The lookup needs a parameter of exactly type String, so a target declaring any other
            // parameter type raises NoSuchMethodException, which is caught below.
            delegate?.javaClass?.getMethod("setFiveAdTag", String::class.java)
                    ?.invoke(delegate, value)
        } catch (e: Exception) {
            // Among the methods here, only this one prints the failure instead of dropping it
            // silently.
            e.printStackTrace()
        }
    }

    fun getState(): FiveAdState {
        try {
            // The parentheses make the NOT_LOADED fallback cover both a null result and a result
            // of the wrong type.
            return (delegate?.javaClass?.getMethod("getState")
                    ?.invoke(delegate) as? FiveAdState) ?: FiveAdState.NOT_LOADED
        } catch (e: Exception) {
        }
        return FiveAdState.NOT_LOADED
    }

    fun getCreativeType(): CreativeType {
        try {
            return (delegate?.javaClass?.getMethod("getCreativeType")
                    ?.invoke(delegate) as? CreativeType) ?: CreativeType.NOT_LOADED
        } catch (e: Exception) {
        }
        return CreativeType.NOT_LOADED
    }

    /**
     * @return 広告パラメータ
     */
    fun getAdParameter(): String {
        try {
            return delegate?.javaClass?.getMethod("getAdParameter")
                    ?.invoke(delegate) as? String ?: ""
        } catch (e: Exception) {
        }
        return ""
    }

    fun registerViews(parent: View?, clickableView: View?, clickableViews: List<View>) {
        try {
            // The target must declare exactly (View, View, java.util.List) parameters, and null
            // views are passed through unchanged.
            delegate?.javaClass?.getMethod("registerViews", View::class.java, View::class.java, List::class.java)
                    ?.invoke(delegate, parent, clickableView, clickableViews)
        } catch (e: Exception) {
        }
    }

    interface LoadImageListener {
        fun onImageLoad(image: Bitmap?)
    }

    inner class LoadImageHandler(var listener: LoadImageListener?) : InvocationHandler {
        /**
         * Receives every call made on the proxy; any method not named onImageLoad, including
         * Object methods, returns null without touching the listener.
         */
        override fun invoke(proxy: Any?, method: Method?, arguments: Array<out Any>?): Any? {
            try {
                if (method?.name != "onImageLoad") {
                    return null
                }
                // A first argument that is not a Bitmap reaches the listener as null, while an
                // empty argument array throws inside the try, so the listener is not called.
                listener?.onImageLoad(arguments?.get(0) as? Bitmap)
            } catch (ignored: Exception) {
            }
            return null
        }
    }

    fun loadIconImageAsync(listener: LoadImageListener) {
        // The two loaders differ only in the delegate method name passed to invokeLoadImageAsync.
        invokeLoadImageAsync("loadIconImageAsync", listener)
    }

    fun loadInformationIconImageAsync(listener: LoadImageListener) {
        invokeLoadImageAsync("loadInformationIconImageAsync", listener)
    }

    private fun invokeLoadImageAsync(key: String, listener: LoadImageListener) {
        try {
            // The escaped $ names the nested interface by its binary name, and if the class cannot
            // be found the whole call is skipped without notice.
            val clsCallback = Class.forName("com.five_corp.ad.FiveAdNative\$LoadImageCallback")
            // Defining the proxy in the interface's own class loader ensures the proxy type
            // implements the interface instance the delegate method expects.
            val callback = Proxy.newProxyInstance(clsCallback.classLoader,
                    arrayOf<Class<*>>(clsCallback),
                    LoadImageHandler(listener)
            )
            // The callback interface serves as the parameter type, so the lookup matches the
            // delegate's signature exactly.
            delegate?.javaClass?.getMethod(key, clsCallback)
                    ?.invoke(delegate, callback)
        } catch (e: Exception) {
        }
    }

    fun replay() {
        try {
            delegate?.javaClass?.getMethod("replay")
                    ?.invoke(delegate)
        } catch (e: Exception) {
        }
    }

    fun isSoundEnabled(): Boolean {
        try {
            return delegate?.javaClass?.getMethod("isSoundEnabled")
                    ?.invoke(delegate) as? Boolean ?: false
        } catch (e: Exception) {
        }
        return false
    }

    fun enableSound(sound: Boolean) {
        try {
            // Boolean::class.java resolves to the primitive boolean class, so this matches a
            // method declared with a primitive boolean parameter.
            delegate?.javaClass?.getMethod("enableSound", Boolean::class.java)
                    ?.invoke(delegate, sound)
        } catch (e: Exception) {
        }
    }

}
