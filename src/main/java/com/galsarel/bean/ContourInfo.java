/*
 * Pairs an OpenCV contour with an area value held alongside it, exposed through public fields and
 * matching getters.
 */
package com.galsarel.bean;

import org.opencv.core.MatOfPoint;

public class ContourInfo {
    public MatOfPoint contour;
    public double area;

    public ContourInfo(MatOfPoint contour, double area) {
        this.contour = contour;
        this.area = area;
    }
    public MatOfPoint getContour() {
        return contour;
    }

    public double getArea() {
        return area;
    }
}
