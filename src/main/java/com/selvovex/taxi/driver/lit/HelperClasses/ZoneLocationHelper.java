package com.selvovex.taxi.driver.lit.HelperClasses;

import android.content.Context;
import android.location.Location;

import com.selvovex.taxi.driver.lit.Models.ZoneObject;
import com.selvovex.taxi.driver.lit.Models.ZonePoints;

import java.util.ArrayList;

/**
 * Tells whether one fixed position lies inside a zone. A zone with points is the polygon through
 * them; a zone without points is the circle of its range (in km) around its centre, the same
 * shapes MapActivity draws.
 */
public class ZoneLocationHelper {

    private final double latitude;
    private final double longitude;

    /**
     * The context is not needed for the geometry; the position is the one every zone is tested
     * against.
     */
    public ZoneLocationHelper(Context context, double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public boolean insideZone(ZoneObject zone) {
        ArrayList<ZonePoints> points = zone.getParsedZonePoints();
        if (points != null && !points.isEmpty()) {
            return insidePolygon(points);
        }
        float[] metres = new float[1];
        Location.distanceBetween(latitude, longitude, zone.getZoneLat(), zone.getZoneLong(), metres);
        return metres[0] <= zone.getZoneRange() * 1000.0;
    }

    /**
     * Ray casting: a ray from the position toward growing longitude crosses the border an odd
     * number of times when the position is inside. Fewer than three points enclose nothing.
     */
    private boolean insidePolygon(ArrayList<ZonePoints> points) {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            ZonePoints a = points.get(i);
            ZonePoints b = points.get(j);
            if ((a.getLatitude() > latitude) != (b.getLatitude() > latitude)) {
                double crossLng = a.getLongitude() + (latitude - a.getLatitude())
                        * (b.getLongitude() - a.getLongitude()) / (b.getLatitude() - a.getLatitude());
                if (longitude < crossLng) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }
}
