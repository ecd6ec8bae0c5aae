/*
 * Process-wide SDK state: the current activity, the application whose activity lifecycle is
 * observed, a test-mode flag and a list of observers. init records an activity and registers one
 * lifecycle callback with that activity's application. The callback forwards start, resume, pause,
 * stop and destroy events to each observer whose mHolderActivity is the activity concerned. Most
 * accessors synchronize on the class, and dispatch copies the observer list under that lock before
 * calling out.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * SDKの共通状態: 現在のアクティビティと、そのライフサイクルを受け取るオブザーバ
 */
public class AdfurikunSdk {
    private static Activity sCurrentActivity;
    private static Application sApplication;
    private static boolean sAdNetworkTestMode;
    /**
     * Registration order is dispatch order; registerLifeCycleObserver refuses duplicates.
     */
    private static final List<AdfurikunLifeCycleObserver> sObservers = new ArrayList<>();

    private interface LifeCycleEvent {
        void dispatch(AdfurikunLifeCycleObserver observer);
    }

    /**
     * Created and saved-state events are ignored; the other five map one-to-one onto observer
     * methods.
     */
    private static final Application.ActivityLifecycleCallbacks sCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            dispatch(activity, AdfurikunLifeCycleObserver::onStart);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            dispatch(activity, AdfurikunLifeCycleObserver::onResume);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            dispatch(activity, AdfurikunLifeCycleObserver::onPause);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            dispatch(activity, AdfurikunLifeCycleObserver::onStop);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            dispatch(activity, AdfurikunLifeCycleObserver::onDestroy);
        }
    };

    public static synchronized void init(Activity activity) {
        if (activity == null) {
            return;
        }
        sCurrentActivity = activity;
        Application application = activity.getApplication();
        // Registers again only when the application differs. For example, a second init from
        // another activity of the same app just updates sCurrentActivity, and no second callback
        // is added that would double every event.
        if (application != null && application != sApplication) {
            if (sApplication != null) {
                // Unhooks the old application first so events are not received from two
                // applications.
                sApplication.unregisterActivityLifecycleCallbacks(sCallbacks);
            }
            sApplication = application;
            application.registerActivityLifecycleCallbacks(sCallbacks);
        }
    }

    public static synchronized Activity getCurrentActivity() {
        return sCurrentActivity;
    }

    public static synchronized void registerLifeCycleObserver(AdfurikunLifeCycleObserver observer) {
        // Null observers and ones already present (compared by equals) are ignored.
        if (observer != null && !sObservers.contains(observer)) {
            sObservers.add(observer);
        }
    }

    public static synchronized void unregisterLifeCycleObserver(AdfurikunLifeCycleObserver observer) {
        sObservers.remove(observer);
    }

    public static boolean isAdNetworkTestMode() {
        return sAdNetworkTestMode;
    }

    public static void setAdNetworkTestMode(boolean testMode) {
        sAdNetworkTestMode = testMode;
    }

    private static void dispatch(Activity activity, LifeCycleEvent event) {
        List<AdfurikunLifeCycleObserver> observers;
        synchronized (AdfurikunSdk.class) {
            // Copied under the lock and iterated outside it, so an observer may register or
            // unregister during its callback without a ConcurrentModificationException.
            observers = new ArrayList<>(sObservers);
        }
        for (AdfurikunLifeCycleObserver observer : observers) {
            // Matching is by reference, so an observer receives the events of its own activity
            // only.
            if (observer.mHolderActivity == activity) {
                event.dispatch(observer);
            }
        }
    }
}
