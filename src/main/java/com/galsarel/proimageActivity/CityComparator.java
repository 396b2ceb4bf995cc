/*
 * Orders FxtCityBean values by the first character of getCode alone, so codes sharing that
 * character compare equal and Collections.sort, being stable, keeps their input order; for example
 * "B12" against "A99" gives "B".compareTo("A") = 1, putting "A99" first, and an empty code makes
 * substring throw.
 */
package com.galsarel.proimageActivity;

import com.galsarel.bean.FxtCityBean;

import java.util.Comparator;

class CityComparator implements Comparator<FxtCityBean> {
    final FxtCityActivity activity;

    CityComparator(FxtCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(FxtCityBean lhs, FxtCityBean rhs) {
        String a = lhs.getCode().substring(0, 1);
        String b = rhs.getCode().substring(0, 1);

        int flag = a.compareTo(b);
        if (flag == 0) {
            return a.compareTo(b);
        } else {
            return flag;
        }
    }
}
