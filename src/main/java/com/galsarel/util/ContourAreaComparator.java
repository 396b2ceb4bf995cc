/*
 * Orders contour records by area from largest to smallest, so sorting a list with it puts the
 * biggest contour at index 0.
 */
package com.galsarel.util;

import com.galsarel.bean.ContourInfo;

import java.util.Comparator;

public class ContourAreaComparator implements Comparator {
    
    public int compareByArea(ContourInfo contourInfo1, ContourInfo contourInfo2) {
         double area1 = contourInfo1.getArea();
         double area2 = contourInfo2.getArea();            
          
         //sort in descending order
         if (area1 > area2) {
              return -1;
         } else if (area1 < area2) {
              return 1;
         } else {
              return 0;
         }
    }
    
    @Override
    public int compare(Object arg0, Object arg1) {
         // The untyped compare casts both arguments, so anything other than a ContourInfo throws
         // ClassCastException; equal areas compare as 0.
         return compareByArea((ContourInfo)arg0, (ContourInfo)arg1);
    }
}
