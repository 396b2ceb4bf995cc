/*
 * Serializable, cloneable record of one survey entry. It holds content strings, JSON payload
 * strings, map and location coordinates, state and type codes, and a photoType string from which
 * an item list is derived. The constructor stamps a key from the current time and sets most
 * strings to empty, so getters on a fresh object return "" rather than null. getmList rebuilds
 * mList from photoType on every call, so the list reflects photoType at call time rather than
 * anything setmList stored earlier.
 */
package com.evleno.cloudsurvey.hybird.vo;

import com.evleno.cloudsurvey.hybird.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyVO implements Serializable, Cloneable {
    private static final long serialVersionUID = -4032450606359044815L;
    /**
     * _id has no initializer, so it reads 0 until set_id is called.
     */
    private int _id;
    private String backIndexJsonData;
    private String blobContent;
    private String caseId;
    private String childContent;
    private String crossJsonData;
    private int isDelete;
    private String key;
    private String lastContent;
    private double lat;
    private String locAddress;
    private double locLat;
    private double locLng;
    private double lng;
    private int mapLevel;
    private int mapSearchRadius;
    /**
     * Holds the latest result of getmList or the value passed to setmList; the constructor leaves
     * it null.
     */
    private ArrayList<ItemVO> mList;
    private boolean isNetDate;
    private String photoType;
    private String priceJsonData;
    private String py;
    private String remarks;
    private String requiredStr;
    /**
     * signTime, caseId, py and toSurveyVOString are not initialized by the constructor and stay
     * null until they are set.
     */
    private String signTime;
    private int state;
    private int templateId;
    private String toSurveyVOString;
    private int type;
    private String villageStr;

    public SurveyVO() {
        // The key is the millisecond clock as a decimal string, so two instances created in the
        // same millisecond get equal keys.
        this.key = Long.toString(System.currentTimeMillis());
        this.blobContent = "";
        this.childContent = "";
        this.lastContent = "";
        this.crossJsonData = "";
        this.backIndexJsonData = "";
        // Coordinates start at 0, so an unset pair cannot be told apart from a real position at
        // latitude and longitude 0.
        this.lat = 0;
        this.lng = 0;
        this.locLat = 0.0D;
        this.locLng = 0.0D;
        this.locAddress = "";
        this.remarks = "";
        this.villageStr = "";
        this.priceJsonData = "";
        this.photoType = "";
        this.requiredStr = "";
        this.mList = null;
        this.isNetDate = false;
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares the same mList instance; strings
     * are immutable, so shared ones cannot change under either copy.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getBackIndexJsonData() {
        return this.backIndexJsonData;
    }

    public String getBlobContent() {
        return this.blobContent;
    }

    public String getCaseId() {
        return this.caseId;
    }

    public String getChildContent() {
        return this.childContent;
    }

    public String getCrossJsonData() {
        return this.crossJsonData;
    }

    public int getIsDelete() {
        return this.isDelete;
    }

    public String getKey() {
        return this.key;
    }

    public String getLastContent() {
        return this.lastContent;
    }

    public double getLat() {
        return this.lat;
    }

    public double getLng() {
        return this.lng;
    }

    public String getLocAddress() {
        return this.locAddress;
    }

    public double getLocLat() {
        return this.locLat;
    }

    public double getLocLng() {
        return this.locLng;
    }

    public int getMapLevel() {
        return this.mapLevel;
    }

    public int getMapSearchRadius() {
        return mapSearchRadius;
    }

    public String getPhotoType() {
        return this.photoType;
    }

    public String getPriceJsonData() {
        return this.priceJsonData;
    }

    public String getPy() {
        return this.py;
    }

    public String getRemarks() {
        return this.remarks;
    }

    public String getRequiredStr() {
        return this.requiredStr;
    }

    public String getSignTime() {
        return this.signTime;
    }

    public int getState() {
        return this.state;
    }

    public int getTemplateId() {
        return this.templateId;
    }

    public String getToSurveyVOString() {
        return toSurveyVOString;
    }

    public int getType() {
        return this.type;
    }

    public String getVillageStr() {
        return this.villageStr;
    }

    public int get_id() {
        return this._id;
    }

    /**
     * Builds the item list from photoType, which is either a bracketed list of
     * names (each value set to "0") or a JSON object of name/value pairs.
     */
    public ArrayList<ItemVO> getmList() {
        // Allocates a fresh list on each call, replacing any earlier mList, including one stored
        // by setmList.
        this.mList = new ArrayList();
        // An empty photoType, as judged by StringUtils.isEmpty, yields an empty list.
        if (!StringUtils.isEmpty(this.photoType)) {
            try {
                // Bracket form: the check only requires both characters to appear somewhere, and
                // then the first and last characters are dropped whatever they are. For
                // ["wall","roof"], the inner text splits into "wall" and "roof" with their quotes,
                // the quotes are stripped, and each item gets the value "0". Spaces after commas
                // are kept in the names.
                if ((this.photoType.contains("[")) && (this.photoType.contains("]"))) {
                    for (String str :
                            this.photoType.substring(1, this.photoType.length() - 1).split(",")) {
                        ItemVO itemVO = new ItemVO();
                        itemVO.setC(str.replace("\"", ""));
                        itemVO.setcValue("0");
                        this.mList.add(itemVO);
                    }
                    // Returns early so the bracket form is never parsed as JSON.
                    return this.mList;
                }
                Iterator iterator;
                // Object form: each key becomes an item name, and its value, read with getString,
                // becomes the item value; for {"a":"1"} the list holds one item, a, with value 1.
                JSONObject jsonObject = new JSONObject(this.photoType);
                for (iterator = jsonObject.keys();
                     iterator.hasNext(); ) {
                    String str = (String) iterator.next();
                    ItemVO itemVO = new ItemVO();
                    itemVO.setC(str);
                    itemVO.setcValue(jsonObject.getString(str));
                    this.mList.add(itemVO);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this.mList;
    }

    public boolean isNetDate() {
        return this.isNetDate;
    }

    public void setBackIndexJsonData(String backIndexJsonData) {
        this.backIndexJsonData = backIndexJsonData;
    }

    public void setBlobContent(String blobContent) {
        this.blobContent = blobContent;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public void setChildContent(String childContent) {
        this.childContent = childContent;
    }

    public void setCrossJsonData(String crossJsonData) {
        this.crossJsonData = crossJsonData;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLocAddress(String locAddress) {
        this.locAddress = locAddress;
    }

    public void setLocLat(double locLat) {
        this.locLat = locLat;
    }

    public void setLocLng(double locLng) {
        this.locLng = locLng;
    }

    public void setMapLevel(int mapLevel) {
        this.mapLevel = mapLevel;
    }

    public void setMapSearchRadius(int mapSearchRadius) {
        this.mapSearchRadius = mapSearchRadius;
    }

    /**
     * Named setNetDate rather than setIsNetDate; it writes the flag that isNetDate() reads.
     */
    public void setNetDate(boolean isNetDate) {
        this.isNetDate = isNetDate;
    }

    public void setPhotoType(String photoType) {
        this.photoType = photoType;
    }

    public void setPriceJsonData(String priceJsonData) {
        this.priceJsonData = priceJsonData;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setRequiredStr(String requiredStr) {
        this.requiredStr = requiredStr;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setToSurveyVOString(String toSurveyVOString) {
        this.toSurveyVOString = toSurveyVOString;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVillageStr(String villageStr) {
        this.villageStr = villageStr;
    }

    public void set_id(int id) {
        this._id = id;
    }

    /**
     * The stored list is discarded by the next getmList call, which rebuilds it from photoType.
     */
    public void setmList(ArrayList<ItemVO> mList) {
        this.mList = mList;
    }
}
