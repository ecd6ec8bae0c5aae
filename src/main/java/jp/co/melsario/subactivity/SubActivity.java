/*
 * Lets helper classes named in the app manifest's meta-data hook into the lifecycle of this Unity
 * player activity. On creation, f_GetSubActivity collects each meta-data key whose string value
 * equals SubActivityKey, loads it as a class and stores it in listSubClass. Each forwarded
 * callback then looks for a public method with the same name and parameter types on every listed
 * class and invokes it without a receiver. Missing classes or methods are skipped silently.
 */
package jp.co.melsario.subactivity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SubActivity extends UnityPlayerActivity {

	static final String TAG = "melsario.SubActivity";
	static final String SubActivityKey = "jp.co.melsario.SubActivity";

	/**
	 * Empty until f_GetSubActivity runs. Its order follows the meta-data key iteration, which is
	 * not sorted.
	 */
	List<Class> listSubClass = new ArrayList<Class>();

	////////////////////////////////////////////////////////////
	//  android activity life cycle
	////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Discovery runs after super.onCreate and before the forward, so helpers get onCreate once
		// the Unity activity has done its own setup.
		f_GetSubActivity();
		f_InvokeMethod("onCreate", new Class[] { Bundle.class }, new Object[] { savedInstanceState });
	}

	@Override
	protected void onDestroy()
	{
		// Helpers receive this callback, and the ones below, before the Unity player handles it.
		f_InvokeMethod("onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		f_InvokeMethod("onPause");
		super.onPause();
	}


	@Override
	protected void onRestart()
	{
		f_InvokeMethod("onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		f_InvokeMethod("onResume");
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		f_InvokeMethod("onStart");
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		f_InvokeMethod("onStop");
		super.onStop();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		f_InvokeMethod("onActivityResult", new Class[] { int.class, int.class, Intent.class }, new Object[] { requestCode, resultCode, data });
		super.onActivityResult(requestCode, resultCode, data);
	}


	////////////////////////////////////////////////////////////
	//  sub activity function
	////////////////////////////////////////////////////////////

	public void f_onMessage(Intent i)
	{
		f_InvokeMethod("f_onMessage", new Class[] { Intent.class }, new Object[] { i });
	}


	////////////////////////////////////////////////////////////
	//  protected function
	////////////////////////////////////////////////////////////

	protected void f_GetSubActivity()
	{
		List<String> listClassName = new ArrayList<String>();

		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// If the application has no meta-data, metaData is null and the swallowed exception
			// leaves the list empty.
			for (String key : appInfo.metaData.keySet()) {
				if (!appInfo.metaData.containsKey(key)) { continue; }
				// Values that are not strings yield the default and fail the equality check.
				String value = appInfo.metaData.getString(key, "");
				if ((value == null) || (!value.equals(SubActivityKey))) { continue; }
				listClassName.add(key);
			}
		} catch (Exception e) { 
		}

		// Clearing the list lets a repeated call replace the entries rather than duplicate them.
		listSubClass.clear();
		Class classSub;
		for (String className : listClassName) {
			classSub = f_GetClass(className);
			if (classSub != null) {
				listSubClass.add(classSub);
			}
		}
	}


	protected Class f_GetClass(String className)
	{
		Class classMain = null;
		try {
			classMain = Class.forName(className);
		} catch (ClassNotFoundException e) {
		}
		return classMain;
	}

	protected Method f_GetMethod(Class classMain, String name, Class<?>... parameterTypes)
	{
		Method method = null;
		try {
			// getMethod matches only public methods, inherited ones included. If nothing matches,
			// the method returns null.
			method = classMain.getMethod(name, parameterTypes);
		} catch (Exception e) {
		}
		return method;
	}

	protected void f_MethodInvoke(Method method, Object... args)
	{
		try {
			// A null target works only for static methods. An instance method throws, and the
			// exception is logged here rather than propagated.
			method.invoke(null, args);
		} catch (Exception e) {
			Log.e(TAG, "invoke failed: " + method, e);
		}
	}

	protected void f_InvokeMethod(String name)
	{
		Method method;
		for (Class classSub : listSubClass) {
			method = f_GetMethod(classSub, name);
			if (method != null) {
				f_MethodInvoke(method);
			}
		}
	}

	protected void f_InvokeMethod(String name, Class[] paramType, Object[] args)
	{
		Method method;
		for (Class classSub : listSubClass) {
			method = f_GetMethod(classSub, name, paramType);
			if (method != null) {
				f_MethodInvoke(method, args);
			}
		}
	}


}
