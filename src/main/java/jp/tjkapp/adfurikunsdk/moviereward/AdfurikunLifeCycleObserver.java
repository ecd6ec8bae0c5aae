/*
 * Receiver of start, resume, pause, stop and destroy events; AdfurikunSdk delivers them only when
 * the event's activity is the same instance as mHolderActivity.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

/**
 * mHolderActivityのライフサイクルを受け取る（AdfurikunSdkに登録する）
 */
public abstract class AdfurikunLifeCycleObserver {
    public String mInfo;
    public Activity mHolderActivity;

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();
}
