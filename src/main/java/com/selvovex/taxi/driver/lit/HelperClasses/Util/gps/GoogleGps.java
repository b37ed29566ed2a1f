/*
 * Turns the stored call into a Google Maps turn-by-turn navigation intent and picks the target
 * from the call's status.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.Util.gps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selvovex.taxi.driver.lit.Models.PlaceCallObject;

public class GoogleGps implements AploonGps {
    
    private PlaceCallObject callXML;
    
    @Override
    public void setCallXml(PlaceCallObject callXML) {
	this.callXML=callXML;
    }

    @Override
    public Intent navigationIntent(Context context) {
	Intent intent = null;
	if (callXML!=null){
	    // Statuses "wai" and "req" route to the call's coordinates and "act" routes to its
	    // destination string. Any other status, or a null call, falls through to the empty query
	    // below.
	    if(callXML.getStatus().equals("wai")||callXML.getStatus().equals("req")){
		intent = new Intent(android.content.Intent.ACTION_VIEW,
			Uri.parse("google.navigation:q="+callXML.getLat()+","+callXML.getLng()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
		
	    }else if(callXML.getStatus().equals("act")){
		intent = new Intent(android.content.Intent.ACTION_VIEW,
		Uri.parse("google.navigation:q="+ callXML.getDestination()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	    }
	}
	
	// This fallback leaves out FLAG_ACTIVITY_NEW_TASK, unlike the two branches above.
	intent = new Intent(android.content.Intent.ACTION_VIEW,
		Uri.parse("google.navigation:q="));
	
	return intent;
    }

}
