/*
 * Common contract for navigation apps: store the current call, then build an Intent that opens the
 * app for it.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.Util.gps;

import android.content.Context;
import android.content.Intent;

import com.selvovex.taxi.driver.lit.Models.PlaceCallObject;

public interface AploonGps {

    public void setCallXml(PlaceCallObject callXML);
    public Intent navigationIntent(Context context);
}
