/*
 * Represents an app on the panel by its package, launch class and flattened component name string,
 * which serves as the t_app key. It is built from database rows through the setters, or parsed
 * from a '#'-separated string. fillValues adds the three app columns to the shared DataItem ones.
 */
package com.selrador.edgepanel.s9.edgeslide.model;

import android.content.ComponentName;
import android.content.ContentValues;
import android.util.Log;

public class AppInfo extends DataItem {
	public String packageName;
	private String componentName;
	public String startClassName;

	public AppInfo() {

	}

	/**
	 * Create AppInfo from String with format packageName#startClassName#appName
	 *
	 * @param info  string format packageName#startClassName#appName
	 * @param index index in list apps
	 */
	public AppInfo(String info, int index) {
		// Needs at least three '#'-separated parts; fewer makes the array indexing throw.
		String[] infoArr = info.split("#");
		Log.d("XXXX", "AppInfo: " + infoArr.length + infoArr);
		packageName = infoArr[0];
		startClassName = infoArr[1];
		position = index;
		name = infoArr[2];
		// The short form abbreviates the class when it starts with the package: "pkg" with
		// "pkg.Main" becomes "pkg/.Main".
		componentName = new ComponentName(packageName, startClassName).flattenToShortString();
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getStartClassName() {
		return startClassName;
	}

	public void setStartClassName(String startClassName) {
		this.startClassName = startClassName;
	}

	@Override
	public void fillValues(ContentValues values) {
		super.fillValues(values);
		// This is the t_app primary key used by replace, update and delete.
		values.put("componentName", componentName);
		values.put("packageName", packageName);
		values.put("startClassName", startClassName);
	}

	/**
	 * Parse the stored component name string.
	 *
	 * @return component name, or null if it cannot be parsed
	 */
	public ComponentName parseComponentName() {
		ComponentName componentName = null;
		try {
			// Returns null when the string has no '/' separator. A null field makes the call
			// throw, which the catch turns into a null result.
			componentName = ComponentName.unflattenFromString(this.componentName);
		} catch (Exception e) {

		} catch (Throwable throwable) {

		}
		return componentName;
	}

	@Override
	public String toString() {
		return "position= " + position + ", name= " + name + ", package: " + packageName;

	}
}
