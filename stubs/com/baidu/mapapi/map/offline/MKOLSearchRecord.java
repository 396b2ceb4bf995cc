// Stand-in for the Baidu map SDK's MKOLSearchRecord: one city (or province with its cities) of the offline list.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
    public int cityID;
    public String cityName;
    public int size;
    public ArrayList<MKOLSearchRecord> childCities;
}
