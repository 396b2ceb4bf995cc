// Stand-in for the Baidu map SDK's Stroke: outline width and colour of a shape overlay.
package com.baidu.mapapi.map;

public class Stroke {
    final int strokeWidth, color;

    public Stroke(int strokeWidth, int color) {
        this.strokeWidth = strokeWidth;
        this.color = color;
    }
}
