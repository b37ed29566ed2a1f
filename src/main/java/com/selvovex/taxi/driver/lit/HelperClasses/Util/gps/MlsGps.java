/*
 * Starts from the launch intent of the package Navigation.getGps detected. For some call statuses
 * it turns that intent into a request to navigate to the call's coordinates.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.Util.gps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.selvovex.taxi.driver.lit.Models.PlaceCallObject;

public class MlsGps implements AploonGps {
    private PlaceCallObject callXML;
    private String existingpackage = null;

    public void setExistingPackage(String existingpackage) {
	this.existingpackage = existingpackage;
    }
    
    @Override
    public void setCallXml(PlaceCallObject callXML) {
	this.callXML = callXML;
    }

    @Override
    public Intent navigationIntent(Context context) {
	PackageManager pm = context.getPackageManager();
	// The result is used without a null check, so existingpackage must name an installed app with
	// a launcher activity. CLEAR_TOP brings an existing instance of that activity forward.
	Intent i = pm.getLaunchIntentForPackage(existingpackage);
	i.addCategory(Intent.CATEGORY_LAUNCHER);
	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	if (callXML != null) {
	    if ((callXML.getStatus().equals("wai"))
		    || callXML.getStatus().equals("req")) {
		// Only statuses "wai" and "req" replace the action and add the coordinates as string
		// extras under the keys shown. Other statuses only launch the app.
		i.setAction("com.mls.sparrowgui.navitatetocoordinates");
		i.putExtra("Longtitute", String.valueOf(callXML.getLng()));
		i.putExtra("Latitude", String.valueOf(callXML.getLat()));
	    }
	}
	return i;
    }

}
