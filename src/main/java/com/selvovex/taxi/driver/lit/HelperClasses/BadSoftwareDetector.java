/*
 * Reports whether any package named in the array given at construction is installed, by asking the
 * package manager about each name in turn.
 */
package com.selvovex.taxi.driver.lit.HelperClasses;

import android.content.Context;
import android.content.pm.PackageManager;

public class BadSoftwareDetector {

	private Context context;
	private final String[] banned_software;

	public BadSoftwareDetector(Context context, String[] banned_software) {
		this.context = context;
		this.banned_software = banned_software;
	}
	
	/**
	 * Stops at the first installed name, and an empty array gives false. Runs the same check as
	 * hasStarTaxiPackages, so the result depends only on the array supplied.
	 */
	public boolean hasFakeGpsPackages() { 
		boolean has_software = false;
		for (String p : banned_software) {
			if (isAppInstalled(p)) {
				has_software = true;
				break;
			}
		}
		return has_software;
	}
	
	public boolean hasStarTaxiPackages() { 
		boolean has_software = false;
		for (String p : banned_software) {
			if (isAppInstalled(p)) {
				has_software = true;
				break;
			}
		}
		return has_software;
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
	 * to false.
	 */
	private boolean isAppInstalled(String packageName){
		PackageManager pm = context.getPackageManager();
	    boolean installed = false;
	    try {
	       pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	       installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	       installed = false;
	    }
	    return installed;
	}
}
