// Stand-in for the Baidu map SDK's Marker (an Overlay made from MarkerOptions).
package com.baidu.mapapi.map;

public class Marker extends Overlay {
    Marker(MarkerOptions options) { super(options); }
}
