/*
 * Mutable integer x, y pair; both coordinates are 0 until set.
 */
package com.galsarel.bean;

public class IntPoint {
    int x;
    int y;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
