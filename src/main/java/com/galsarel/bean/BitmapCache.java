/*
 * Holds only static fields, so every reader and writer in the process shares one copy for the life
 * of the process.
 */
package com.galsarel.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared OCR state: the credentials signed into every request, the user set by the survey form,
 * the field images cut from the card and the confirmed results handed back to the form.
 */
public class BitmapCache {
    public static String appId = "ocr-demo-app";
    public static String appSecret = "ocr-demo-secret";
    public static String bundleId = "com.evleno.cloudsurvey.hybird";
    public static String signKey = "ocr-demo-sign";
    public static String productName = "云查勘";
    /**
     * Stays 0 until some caller assigns it.
     */
    public static int companyId;
    public static String companyName, userName, source;
    /**
     * Keyed by string; entries stay until something removes them, keeping their bitmaps in memory.
     */
    public static Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
    public static List<FxtOcrBean> ocrResults = new ArrayList<FxtOcrBean>();
}
