// Stand-in for the Baidu location SDK's BDLocation: one location fix (type codes as in the SDK).
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61, TypeOffLineLocation = 66, TypeNetWorkLocation = 161;
    private final int locType;
    private final double latitude, longitude;
    private final float radius;
    private final String city, addrStr;

    /**
     * Package-private, with no setters here; the SDK has a public constructor and setters like
     * setLatitude.
     */
    BDLocation(int locType, double latitude, double longitude, float radius, String city, String addrStr) {
        this.locType = locType; this.latitude = latitude; this.longitude = longitude;
        this.radius = radius; this.city = city; this.addrStr = addrStr;
    }

    public int getLocType() { return locType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getRadius() { return radius; }
    public String getCity() { return city; }
    public String getAddrStr() { return addrStr; }
}
