// Stand-in for Google Maps' Circle (Google Play services, which cannot run here): a drawn circle.
package com.google.android.gms.maps.model;

public final class Circle {
    public final CircleOptions options;

    /**
     * Holds options only; the real Circle can also be changed and removed.
     */
    public Circle(CircleOptions options) {
        this.options = options;
    }
}
