/*
 * Opens the matched navigation app on the call's coordinates through a standard geo: query intent.
 * When no call was set, it launches the package that Navigation.getGps detected instead.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.Util.gps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.Models.PlaceCallObject;

public class DontPanicLatestGPS implements AploonGps {

    private String callurlString = null;
    private String existingpackage = null;

    public void setExistingPackage(String existingpackage) {
	this.existingpackage = existingpackage;
    }
    
    @Override
    public void setCallXml(PlaceCallObject callXML) {
	if (callXML != null) {
	    
	    // The 0,0 map point is a placeholder and the q parameter carries the target, so lat 45.8
	    // and lng 15.9 give geo:0,0?q=45.8,15.9.
	    this.callurlString = "geo:0,0?q=" + String.valueOf(callXML.getLat())
		    + "," + String.valueOf(callXML.getLng());
	    DebugLogger.info("The call url String is " + this.callurlString);
	}
    }

    @Override
    public Intent navigationIntent(Context context) {
	Intent intent = null;
	PackageManager pm = context.getPackageManager();
	if (callurlString != null) {
	    
	    intent = new Intent(android.content.Intent.ACTION_VIEW,
		    Uri.parse(callurlString));
	    // NEW_TASK lets this intent start from a non-activity context. The launch-intent branch
	    // below does not add it.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    
	} else {
	   
	    intent = pm.getLaunchIntentForPackage(existingpackage);
	   
	}
	
	return intent;
    }
}
