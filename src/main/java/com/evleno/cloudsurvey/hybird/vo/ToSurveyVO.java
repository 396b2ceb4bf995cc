/*
 * Holds one survey task as a mutable, serializable record: identifiers, creation, cancellation and
 * assignment details, address and coordinates, map settings, bank and contact data, the people on
 * the task, valuation results and a list of ToSurveyFileVO photo entries. Apart from sid, each
 * property is a plain field behind a getter and setter with no checks, so values arrive exactly as
 * callers set them, null strings included. Several fields start with non-zero defaults: isNew and
 * needDelPic are true, totalPrice is -1, splatype is "android", yuPingTime is empty and photos is
 * an empty list. A fresh instance reports these defaults until they are overwritten.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization walks every non-transient field, so the ToSurveyFileVO elements held in
 * photos must themselves be serializable for an instance to be written out.
 */
public class ToSurveyVO implements Serializable {

    /**
     * Kept fixed so that bytes written by one build can be read by another after compatible field
     * changes; changing this number makes previously serialized instances fail to load with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -2126608680238586692L;

    /**
     * Boxed so it can hold null, yet only setSidToNull stores null; setSid turns null into 0, and
     * getSid reads a stored null back as 0.
     */
    private Long sid;                                     // 接口数据ID
    /**
     * Starts true; its accessors are isNew and setNew, so JavaBeans-style tools see a boolean
     * property named new rather than isNew.
     */
    private boolean isNew = true; 	                      // 是否于服务器上同步
    /**
     * Primitive, so it defaults to 0 and has no null state, unlike sid.
     */
    private long objectId; 	                              // 所有数据所属ID
    private long tempSid; 	                              // 自身任务sid
    private String userId; 	                              // 用户id
    private String createUserId; 	                      // 创建人ID
    private String createUserName; 	                      // 创建人名称
    private int createType; 	                          // 创建类型
    /**
     * This and the other time fields (cancelDate, assignDate, beginTime, completeTime,
     * itineraryTime) are plain strings; nothing in this class parses or checks their format, so
     * whatever text a caller supplies is kept.
     */
    private String createTime; 	                          // 创建时间
    private String customFields; 	                      // 自定义字段
    private String entrust; 	                          // 委托
    private long entrustID; 	                              // 委托ID
    private int sysTypeCode; 	                          // 系统类型code
    private String typeName; 	                          // 委托单类型
    /**
     * typeName and typeCode are independent fields; setting one leaves the other unchanged, so
     * callers must keep them matching themselves.
     */
    private int typeCode; 	                              // 委托单类型code
    private int proTypeCode; 	                          // 项目类型code
    private String cancelUserName; 	                      // 取消人姓名
    private String cancelUserId; 	                      // 取消人ID
    private String cancelDate; 	                          // 取消时间
    private String cancelReason; 	                      // 取消原因
    private String transmitUserId; 	                      // 转交人ID
    /**
     * Starts as an empty string rather than null, so getYuPingTime returns a non-null value until
     * a caller passes null to the setter.
     */
    private String yuPingTime = ""; 	                  // 预评时间
    /**
     * Held as a String, so the codes in the comment are compared as text, for example "1", not as
     * the number 1.
     */
    private String phototype; 	                          // 拍照类型 1-任务范围内；2-任务范围外
    private String estimatePurpose; 	                  // 估价目的
    private String address; 	                          // 地址
    private int areaId; 	                              // 区域ID
    private String areaName; 	                          // 区域名称
    private int cityId; 	                              // 城市ID
    private String cityName; 	                          // 城市名称
    private int provinceId; 	                          // 省份ID
    private String provinceName; 	                      // 省份名称
    private int gps; 	                                  // GPS定位
    /**
     * x/y and loclat/loclng are two separate coordinate pairs with their own setters; no code here
     * converts between them or keeps them in step.
     */
    private double x; 	                                  // x坐标
    private double y; 	                                  // y坐标
    private String contactName; 	                      // 联系人名称
    private String contactPhone; 	                      // 联系人电话
    private String userName; 	                          // 户名
    private String userMobile; 	                          // 户主电话
    private double loclat; 	                              // 纬度
    private double loclng; 	                              // 经度
    private String projectName; 	                      // 小区名称
    /**
     * stateCode and stateName are set independently; nothing here keeps the name consistent with
     * the code.
     */
    private int stateCode; 	                              // 任务状态code
    private String stateName; 	                          // 任务状态
    private String assignUserId; 	                      // 派单人ID
    private String assignUserName; 	                      // 派单人姓名
    private String assignPhone; 	                      // 派单人电话
    private String assignDate; 	                          // 下单时间
    /**
     * Boxed and null until set, whereas photoTemplateId and bankTemplateId are primitive ints that
     * read 0 when unset.
     */
    private Integer templateId; 	                      // 模板ID
    private int bizType; 	                              // 业务类型
    /**
     * As an int field it starts at 0, which by the listed codes is the disabled state until
     * someone sets 1.
     */
    private int valid; 	                                  // 有效状态0禁用，1启用
    private int fxtCompanyId; 	                          // 公司Id
    private int forCompanyId; 	                          // 给谁上班Id
    private String remarks; 	                          // 包含总结
    /**
     * videoCount and imageCount are stored counts; nothing in this class recomputes them from the
     * photos list, so they can differ from its size.
     */
    private int videoCount; 	                          // 视频数量
    private int imageCount; 	                          // 图片数量
    private String beginTime; 	                          // 应完成时间
    private String completeTime; 	                      //  实际完成时间
    private String bankQueryUser; 	                      // 银行查询人
    private String bankCompanyName; 	                  // 委托银行
    private String bankBranchName; 	                      // 委托支行
    private String bankDepartmentName; 	                  // 委托部门
    private String bankPhone; 	                          // 银行电话
    private String itineraryTime;                         // 行程开始时间
    private String delegator;                             // 委托人
    /**
     * Preset to "android" for every new instance; setSplatype overwrites it with any string, null
     * included.
     */
    private String splatype = "android";                  // 操作系统
    private String subCompanyName;                        // 部门名称
    /**
     * Boxed, so it stays null until setSubCompanyId is called; a caller unboxing it to int before
     * then gets a NullPointerException.
     */
    private Integer subCompanyId;
    /**
     * 像素级
     */
    private int mapLevel;

    /**
     * 地图图片
     */
    private String mapPath;

    /**
     * 地图搜索半径
     */
    private int mapSearchRadius;

    /**
     * 具体到楼栋名称
     */
    private String buildingName;

    /**
     * 0-普通,1-脱网
     */
    private int isUGPS;

    /**
     * 楼栋具体到几层
     */
    private String floorNumber;

    /**
     * 楼盘号房间号
     */
    private String houseName;

    /**
     * Created eagerly so getPhotos does not return null on a fresh instance; setPhotos replaces
     * the reference, and null can be stored that way.
     */
    private List<ToSurveyFileVO> photos = new ArrayList<ToSurveyFileVO>();   //拍照对像
    /**
     * A float carries about seven significant digits, so large prices are rounded; for example
     * 16777217 is stored as 16777216.
     */
    private float  totalPrice = -1;  // 估价结果  默认为-1
    /**
     * Explicit 0, the same value a Java int field would get anyway; nothing in this class
     * increments it.
     */
    private int    downCount = 0;    // 下载次数
    private String workers;          // 任务人员
    private String names;            // 任务人姓名
    /**
     * A separate field from names, with its own accessors; setting one does not change the other.
     */
    private String workersName;
    private String workersPhone;     // 任务人电话
    private String auxiliarySurveyUser; // 辅助查勘人
    private String auxiliarySurveyUserName;  // 辅助查勘人姓名
    private double buildingArea;     //     建筑面积
    private int    photoTemplateId;  //  按模板拍照ID
    private int    bankTemplateId;   // 银行模板ID
    private String callbackURL;      // 回调地址
    private int ratio;
    private String surveyRemarks;//询问记录
    /**
     * 重复任务报备
     */
    private boolean isReport = false;

    /**
     * 估价选择另一个模板新增带出模板的照片
     */
    private boolean needDelPic = true;
    /** 1无评估公式，2有评估公式，3估价完成，给普通用户，4估价完成，给测试用户 */
    private int surveyClass;
    /**
     * Set separately from surveyClass, whose unset value 0 is none of the four codes listed above
     * it; nothing here derives one from the other.
     */
    private String surveyClassName;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAssignDate() {
        return assignDate;
    }

    public void setAssignDate(String assignDate) {
        this.assignDate = assignDate;
    }

    public String getAssignPhone() {
        return assignPhone;
    }

    public void setAssignPhone(String assignPhone) {
        this.assignPhone = assignPhone;
    }

    public String getAssignUserId() {
        return assignUserId;
    }

    public void setAssignUserId(String assignUserId) {
        this.assignUserId = assignUserId;
    }

    public String getAssignUserName() {
        return assignUserName;
    }

    public void setAssignUserName(String assignUserName) {
        this.assignUserName = assignUserName;
    }

    public String getAuxiliarySurveyUser() {
        return auxiliarySurveyUser;
    }

    public void setAuxiliarySurveyUser(String auxiliarySurveyUser) {
        this.auxiliarySurveyUser = auxiliarySurveyUser;
    }

    public String getAuxiliarySurveyUserName() {
        return auxiliarySurveyUserName;
    }

    public void setAuxiliarySurveyUserName(String auxiliarySurveyUserName) {
        this.auxiliarySurveyUserName = auxiliarySurveyUserName;
    }

    public String getBankBranchName() {
        return bankBranchName;
    }

    public void setBankBranchName(String bankBranchName) {
        this.bankBranchName = bankBranchName;
    }

    public String getBankCompanyName() {
        return bankCompanyName;
    }

    public void setBankCompanyName(String bankCompanyName) {
        this.bankCompanyName = bankCompanyName;
    }

    public String getBankDepartmentName() {
        return bankDepartmentName;
    }

    public void setBankDepartmentName(String bankDepartmentName) {
        this.bankDepartmentName = bankDepartmentName;
    }

    public String getBankPhone() {
        return bankPhone;
    }

    public void setBankPhone(String bankPhone) {
        this.bankPhone = bankPhone;
    }

    public String getBankQueryUser() {
        return bankQueryUser;
    }

    public void setBankQueryUser(String bankQueryUser) {
        this.bankQueryUser = bankQueryUser;
    }

    public int getBankTemplateId() {
        return bankTemplateId;
    }

    public void setBankTemplateId(int bankTemplateId) {
        this.bankTemplateId = bankTemplateId;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public double getBuildingArea() {
        return buildingArea;
    }

    public void setBuildingArea(double buildingArea) {
        this.buildingArea = buildingArea;
    }

    public String getCallbackURL() {
        return callbackURL;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public String getCancelDate() {
        return cancelDate;
    }

    public void setCancelDate(String cancelDate) {
        this.cancelDate = cancelDate;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public String getCancelUserId() {
        return cancelUserId;
    }

    public void setCancelUserId(String cancelUserId) {
        this.cancelUserId = cancelUserId;
    }

    public String getCancelUserName() {
        return cancelUserName;
    }

    public void setCancelUserName(String cancelUserName) {
        this.cancelUserName = cancelUserName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    /**
     * Reads the same contactPhone field as getContactPhone, so both getters always return the same
     * value.
     */
    public String getContactPhone11() {
        return contactPhone;
    }

    /**
     * Writes the same field as setContactPhone; whichever of the two setters runs last decides the
     * stored number.
     */
    public void setContactPhone11(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getCreateType() {
        return createType;
    }

    public void setCreateType(int createType) {
        this.createType = createType;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getCustomFields() {
        return customFields;
    }

    public void setCustomFields(String customFields) {
        this.customFields = customFields;
    }

    public String getEntrust() {
        return entrust;
    }

    public void setEntrust(String entrust) {
        this.entrust = entrust;
    }

    public long getEntrustID() {
        return entrustID;
    }

    public void setEntrustID(long entrustID) {
        this.entrustID = entrustID;
    }

    public String getEstimatePurpose() {
        return estimatePurpose;
    }

    public void setEstimatePurpose(String estimatePurpose) {
        this.estimatePurpose = estimatePurpose;
    }

    public int getFxtCompanyId() {
        return fxtCompanyId;
    }

    public void setFxtCompanyId(int fxtCompanyId) {
        this.fxtCompanyId = fxtCompanyId;
    }

    public int getForCompanyId() {
        return forCompanyId;
    }

    public void setForCompanyId(int forCompanyId) {
        this.forCompanyId = forCompanyId;
    }

    public int getGps() {
        return gps;
    }

    public void setGps(int gps) {
        this.gps = gps;
    }

    public String getItineraryTime() {
        return itineraryTime;
    }

    public void setItineraryTime(String itineraryTime) {
        this.itineraryTime = itineraryTime;
    }

    public double getLoclat() {
        return loclat;
    }

    public void setLoclat(double loclat) {
        this.loclat = loclat;
    }

    public double getLoclng() {
        return loclng;
    }

    public void setLoclng(double loclng) {
        this.loclng = loclng;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public int getProTypeCode() {
        return proTypeCode;
    }

    public void setProTypeCode(int proTypeCode) {
        this.proTypeCode = proTypeCode;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    /**
     * Returns null when no template was set; assigning the result to an int unboxes it and throws
     * NullPointerException in that case.
     */
    public Integer getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Integer templateId) {
        this.templateId = templateId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public String getPhototype() {
        return phototype;
    }

    public void setPhototype(String phototype) {
        this.phototype = phototype;
    }

    /**
     * Returns the list held by this object itself, so items a caller adds or removes change this
     * object's photos directly.
     */
    public List<ToSurveyFileVO> getPhotos() {
        return photos;
    }

    /**
     * Stores the given reference as is, so later changes to the caller's list show up here too,
     * and passing null replaces the default empty list.
     */
    public void setPhotos(List<ToSurveyFileVO> photos) {
        this.photos = photos;
    }

    public int getPhotoTemplateId() {
        return photoTemplateId;
    }

    public void setPhotoTemplateId(int photoTemplateId) {
        this.photoTemplateId = photoTemplateId;
    }

    /**
     * Reads the isNew field; the bean property name derived from the isNew/setNew pair is new.
     */
    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getTransmitUserId() {
        return transmitUserId;
    }

    public void setTransmitUserId(String transmitUserId) {
        this.transmitUserId = transmitUserId;
    }

    /**
     * Returns -1 until setTotalPrice is called, since the field starts at -1.
     */
    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getDownCount() {
        return downCount;
    }

    public void setDownCount(int downCount) {
        this.downCount = downCount;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    /**
     * Maps a null sid to 0 so the primitive return never fails on unboxing; for example, after
     * setSidToNull(null) this returns 0, and after setSid(42L) it returns 42.
     */
    public long getSid() {
        return sid == null ? 0 : sid;
    }

    /**
     * A null argument is stored as 0, so after this call the field is never null; setSid(null)
     * followed by getSid() yields 0, the same as setSid(0L).
     */
    public void setSid(Long sid) {
        this.sid = sid == null ? 0 : sid;
    }

    /**
     * Stores the argument unchanged, null included; getSid still reports a stored null as 0, so no
     * getter here tells null apart from zero.
     */
    public void setSidToNull(Long sid) {
        this.sid = sid;
    }

    public String getWorkers() {
        return workers;
    }

    public void setWorkers(String workers) {
        this.workers = workers;
    }

    public String getWorkersName() {
        return workersName;
    }

    public void setWorkersName(String workersName) {
        this.workersName = workersName;
    }

    public String getWorkersPhone() {
        return workersPhone;
    }

    public void setWorkersPhone(String workersPhone) {
        this.workersPhone = workersPhone;
    }

    public String getYuPingTime() {
        return yuPingTime;
    }

    public void setYuPingTime(String yuPingTime) {
        this.yuPingTime = yuPingTime;
    }

    public String getDelegator() {
        return delegator;
    }

    public void setDelegator(String delegator) {
        this.delegator = delegator;
    }

    public String getNames() {
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public long getTempSid() {
        return tempSid;
    }

    public void setTempSid(long tempSid) {
        this.tempSid = tempSid;
    }

    /**
     * Static accessor for the serialization constant; it reads no instance state.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getSplatype() {
        return splatype;
    }

    public void setSplatype(String splatype) {
        this.splatype = splatype;
    }

    /**
     * Returns 0 until set, which per the field's javadoc is the ordinary mode.
     */
    public int getIsUGPS() {
        return isUGPS;
    }

    /**
     * The parameter is named UGPS, unlike the field, so the assignment reaches the field without a
     * this prefix.
     */
    public void setIsUGPS(int UGPS) {
        isUGPS = UGPS;
    }

    public int getSurveyClass() {
        return surveyClass;
    }

    public void setSurveyClass(int surveyClass) {
        this.surveyClass = surveyClass;
    }

    public String getSurveyClassName() {
        return surveyClassName;
    }

    public void setSurveyClassName(String surveyClassName) {
        this.surveyClassName = surveyClassName;
    }

    public int getSysTypeCode() {
        return sysTypeCode;
    }

    public void setSysTypeCode(int sysTypeCode) {
        this.sysTypeCode = sysTypeCode;
    }

    /**
     * The bean property derived from the isReport/setReport pair is report; the field starts
     * false.
     */
    public boolean isReport() {
        return isReport;
    }

    public void setReport(boolean isReport) {
        this.isReport = isReport;
    }

    /**
     * The field starts true, so callers that never call setNeedDelPic see true.
     */
    public boolean isNeedDelPic() {
        return needDelPic;
    }

    public void setNeedDelPic(boolean needDelPic) {
        this.needDelPic = needDelPic;
    }

    public String getSubCompanyName() {
        return subCompanyName;
    }

    public void setSubCompanyName(String subCompanyName) {
        this.subCompanyName = subCompanyName;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    /**
     * Returns null until set; unboxing it to int in that state throws NullPointerException, as
     * with getTemplateId.
     */
    public Integer getSubCompanyId() {
        return subCompanyId;
    }

    public void setSubCompanyId(Integer subCompanyId) {
        this.subCompanyId = subCompanyId;
    }

    public int getMapSearchRadius() {
        return mapSearchRadius;
    }

    public void setMapSearchRadius(int mapSearchRadius) {
        this.mapSearchRadius = mapSearchRadius;
    }

    public String getMapPath() {
        return mapPath;
    }

    public void setMapPath(String mapPath) {
        this.mapPath = mapPath;
    }

    public int getMapLevel() {
        return mapLevel;
    }

    public void setMapLevel(int mapLevel) {
        this.mapLevel = mapLevel;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getFloorNumber() {
        return floorNumber;
    }

    /**
     * Held as a String, so the floor is stored as given text, such as "12", with no parsing or
     * range check.
     */
    public void setFloorNumber(String floorNumber) {
        this.floorNumber = floorNumber;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getSurveyRemarks() {
        return surveyRemarks;
    }

    public void setSurveyRemarks(String surveyRemarks) {
        this.surveyRemarks = surveyRemarks;
    }
}
