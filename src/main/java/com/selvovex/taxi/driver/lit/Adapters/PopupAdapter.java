package com.selvovex.taxi.driver.lit.Adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window contents for a map marker: its title in bold, with its snippet below.
 */
public class PopupAdapter implements GoogleMap.InfoWindowAdapter {

    private final LayoutInflater inflater;

    public PopupAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /** Null keeps the map's own window frame around getInfoContents. */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        LinearLayout popup = new LinearLayout(inflater.getContext());
        popup.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(inflater.getContext());
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setText(marker.getTitle());
        popup.addView(title);

        TextView snippet = new TextView(inflater.getContext());
        snippet.setText(marker.getSnippet());
        popup.addView(snippet);
        return popup;
    }
}
