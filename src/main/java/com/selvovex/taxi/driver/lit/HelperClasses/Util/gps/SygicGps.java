/*
 * Creates a coordinate-link intent for a fixed navigation package. When no call was set, it
 * creates a plain launch intent for that package instead.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.Util.gps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.selvovex.taxi.driver.lit.Models.PlaceCallObject;

import java.util.Locale;

public class SygicGps implements AploonGps {

    private String callurlString = null;

    @Override
    public void setCallXml(PlaceCallObject callXML) {
	if (callXML != null) {
	    /*
	     * Sygic coordinate link: longitude first, then latitude, then the action.
	     */
	    callurlString = String.format(Locale.US, "http://com.sygic.aura/coordinate|%f|%f|drive",
		    callXML.getLng(), callXML.getLat());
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
	    // Used only when setCallXml never received a non-null call.
	    intent = pm.getLaunchIntentForPackage("com.sygic.aura");
	}
	return intent;
    }
}
