/*
 * Chooses which installed navigation app receives trips by asking the PackageManager about a fixed
 * list of package names in priority order. The first package found decides which AploonGps
 * implementation getGps returns. Callers then give that object the current call and ask it for the
 * Intent to start.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.Util;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.selvovex.taxi.driver.lit.Activities.OnGoinTripActivity;
import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.Util.gps.AploonGps;
import com.selvovex.taxi.driver.lit.HelperClasses.Util.gps.DontPanicLatestGPS;
import com.selvovex.taxi.driver.lit.HelperClasses.Util.gps.GoogleGps;
import com.selvovex.taxi.driver.lit.HelperClasses.Util.gps.MlsGps;
import com.selvovex.taxi.driver.lit.HelperClasses.Util.gps.SygicGps;

public class Navigation {

    private Activity parent;
    public Navigation(OnGoinTripActivity parent){
	this.parent=parent;
    }
    
    
    /**
     * Each lookup throws NameNotFoundException when its package is absent, so each catch block
     * logs and tries the next candidate, and the nesting sets the priority. For example, if the
     * first two packages are missing and the third is installed, the result is a
     * DontPanicLatestGPS bound to that third package.
     */
    public static AploonGps getGps(Activity parent) {
	AploonGps aploonGps = null;
	
	PackageManager pm = parent.getPackageManager();
	try {
	    pm.getPackageInfo("hr.mireo.ngi.txapi", PackageManager.GET_ACTIVITIES);
	    // Records which package matched so DontPanicLatestGPS can fall back to launching it when
	    // no call coordinates are set.
	    aploonGps = new DontPanicLatestGPS();
	    ((DontPanicLatestGPS) aploonGps).setExistingPackage("hr.mireo.ngi.txapi");
	} catch (PackageManager.NameNotFoundException e) {
	    DebugLogger.debug("NOT FOUND Mireo txapi");
	    try {
	        pm.getPackageInfo("hr.mireo.ngi.plaisio", PackageManager.GET_ACTIVITIES);
	        aploonGps = new DontPanicLatestGPS();
	        ((DontPanicLatestGPS) aploonGps).setExistingPackage("hr.mireo.ngi.plaisio");
	    } catch (PackageManager.NameNotFoundException ee) {
	        DebugLogger.debug("NOT FOUND hr.mireo.ngi.plaisio");
	        try {
	            pm.getPackageInfo("hr.mireo.ngi.retail", PackageManager.GET_ACTIVITIES);
	            aploonGps = new DontPanicLatestGPS();
	            ((DontPanicLatestGPS) aploonGps).setExistingPackage("hr.mireo.ngi.retail");
	        } catch (PackageManager.NameNotFoundException eee) {
	            DebugLogger.debug("NOT FOUND hr.mireo.ngi.retail");
	            try {
	                pm.getPackageInfo("hr.mireo.dp", PackageManager.GET_ACTIVITIES);
	                aploonGps = new DontPanicLatestGPS();
	                ((DontPanicLatestGPS) aploonGps).setExistingPackage("hr.mireo.dp");
	            } catch (PackageManager.NameNotFoundException eeee) {
	                DebugLogger.debug("NOT FOUND hr.mireo.dp");
	                try {
	                    pm.getPackageInfo("com.mls.sparrowgui", PackageManager.GET_ACTIVITIES);
	                    aploonGps = new MlsGps();
	                    ((MlsGps) aploonGps).setExistingPackage("com.mls.sparrowgui");
	                } catch (PackageManager.NameNotFoundException eeeee) {
	                    DebugLogger.debug("NOT FOUND com.mls.sparrowgui");
	                    try {
	                        pm.getPackageInfo("com.mls.mlsdestinator", PackageManager.GET_ACTIVITIES);
	                        aploonGps = new MlsGps();
	                        ((MlsGps) aploonGps).setExistingPackage("com.mls.mlsdestinator");
	                    } catch (PackageManager.NameNotFoundException eeeeee) {
	                        DebugLogger.debug("NOT FOUND com.mls.mlsdestinator");
	                        try {
	                	    // SygicGps gets no package name because it falls back to its own fixed
	                	    // package.
	                	    pm.getPackageInfo("com.sygic.aura", PackageManager.GET_ACTIVITIES);
	                	    aploonGps = new SygicGps();
	                        } catch (PackageManager.NameNotFoundException eeeeeee) {
	                	    DebugLogger.debug("NOT FOUND com.sygic.aura");
	                	    try {
	                		// The last candidate is checked with getApplicationInfo rather than
	                		// getPackageInfo, and it too throws NameNotFoundException when
	                		// missing.
	                		pm.getApplicationInfo("com.google.android.apps.maps", 0);
	                		aploonGps = new GoogleGps();
	                	    } catch (PackageManager.NameNotFoundException googleInstallException) {
	                		DebugLogger.debug("NOT FOUND com.google.android.apps.maps");
	                	    }
	                        }
	                    }
	                }
	            }
	        }
	    }
	}
	// Stays null when none of the candidates is installed, so callers must check it before use.
	return aploonGps;
    }
}
