/*
 * Picks one camera size from a list, first by aspect ratio and then by width. The picture and
 * preview entry points share the same rule through a lazily created single instance.
 */
package com.galsarel.camera;

import android.hardware.Camera;

import java.util.List;

public class SizeSelector {
    private static SizeSelector instance;

    public static SizeSelector getInstance() {
        if (instance == null) instance = new SizeSelector();
        return instance;
    }

    public Camera.Size choosePictureSize(List<Camera.Size> sizes, float ratio, int screenHeight) {
        return choose(sizes, ratio, screenHeight);
    }

    public Camera.Size choosePreviewSize(List<Camera.Size> sizes, float ratio, int screenHeight) {
        return choose(sizes, ratio, screenHeight);
    }

    /**
     * Camera sizes are landscape, so width / height is compared with the screen's height / width;
     * among sizes of about the same ratio, the width nearest the screen height wins.
     */
    private Camera.Size choose(List<Camera.Size> sizes, float ratio, int screenHeight) {
        // The list must not be empty; its first size is the starting choice.
        Camera.Size best = sizes.get(0);
        for (Camera.Size s : sizes) {
            float d = Math.abs((float) s.width / s.height - ratio);
            float bd = Math.abs((float) best.width / best.height - ratio);
            // Ratios within 0.01 count as equal. For ratio 1.78 and screenHeight 1920, 1280x720
            // loses to 1920x1080 on width, and 1600x1200 loses on ratio.
            if (d < bd - 0.01f || (d <= bd + 0.01f && Math.abs(s.width - screenHeight) < Math.abs(best.width - screenHeight))) {
                best = s;
            }
        }
        return best;
    }
}
