package com.selvovex.taxi.driver.lit.Models;

import android.net.Uri;

/**
 * A notification sound offered in the sound setting: its title and where to play it from.
 */
public class RingtoneObject {

    private final String title;
    private final Uri uri;

    public RingtoneObject(String title, Uri uri) {
        this.title = title;
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }
}
