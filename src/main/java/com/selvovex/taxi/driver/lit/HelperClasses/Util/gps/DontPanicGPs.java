/*
 * Builds an intent that opens a navigation app through a dp: link to the call's coordinates, or
 * only launches the set package when no call was given.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.Util.gps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.selvovex.taxi.driver.lit.Models.PlaceCallObject;

public class DontPanicGPs implements AploonGps {

    private String callurlString = null;
    private String existingpackage = null;
    
    public void setExistingPackage(String existingpackage) {
	this.existingpackage = existingpackage;
    }


    @Override
    public void setCallXml(PlaceCallObject callXML) {
	if (callXML != null) {
	    this.callurlString = "dp://?p=" + callXML.getLat() + "%20"
		    + callXML.getLng();
	}
    }


    @Override
    public Intent navigationIntent(Context context) {
	Intent intent = null;
	PackageManager pm = context.getPackageManager();
	if (callurlString != null) {
	    intent = new Intent(android.content.Intent.ACTION_VIEW,
		    Uri.parse(callurlString));
	} else {
	    intent = pm.getLaunchIntentForPackage(existingpackage);
	}
	return intent;
    }

}
