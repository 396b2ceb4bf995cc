/*
 * Orders ItemVO objects by ascending getNumber. compare casts both arguments, so any other type
 * throws ClassCastException.
 */
package com.evleno.cloudsurvey.hybird.utils;

import com.evleno.cloudsurvey.hybird.vo.ItemVO;

import java.util.Comparator;

public class ItemNumberComparator implements Comparator {
    public int compareByNumber(ItemVO info1,ItemVO info2){
        return info1.getNumber()-info2.getNumber();
    }

    @Override
    public int compare(Object go1,Object go2){
        return compareByNumber((ItemVO)go1, (ItemVO)go2);
    }

}
