/*
 * Describes one photo or video item attached to a survey task, with its paths, title, remark,
 * rotation, size, capture time and the state of the owning survey. Every getter returns its field
 * and every setter overwrites it. Most strings start empty rather than null, and the watermark
 * flag is seeded from application config when the object is created.
 */
package com.evleno.cloudsurvey.hybird.vo;

import com.evleno.cloudsurvey.hybird.config.AppConfig;

import java.io.Serializable;
import java.util.Date;

public class PicVideoVO implements Serializable {
    /**
     * The fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = 2151117332002121765L;
    /**
     * _id (int) and id (String) are two distinct identifiers; set_id and setId write different
     * fields.
     */
    private int _id = 0;
    /**
     * These string fields start as "", so their getters return an empty string rather than null
     * until set; size and createTime have no initialiser and start null.
     */
    private String id = "";
    private String path = "";
    private String title = "";
    private String type = "";//photo、video
    private String detailType="";//标准;自拍;环境;其它
    private boolean status = false;//默认显示隐藏信息
    private String remark = "";
    private String oldPath = "";
    /**
     * rotate and phototime default to 0 when not set.
     */
    private int rotate;
    private Date createTime;
    private String size;
    /**
     * isPress takes the value of AppConfig.loggedIn when each instance is created; changing that
     * flag later does not alter objects already built, and setPress overrides it per item.
     */
    private boolean isPress = AppConfig.loggedIn;//是否打印水印，true为打印 false 为取消
    private long phototime;
    private int surveyType;// 调查状态：0 待调查；1 编辑中；2 待提交；3 提交失败；4 提交成功
    private int surveyId;// 调查任务ID

	public Date getCreateTime() {
        return createTime;
    }

	public String getDetailType() {
		return detailType;
	}

	public String getId() {
        return id;
    }

    public String getOldPath() {
        return oldPath;
    }

	public String getPath() {
        return path;
    }

    public long getPhototime() {
        return phototime;
    }

    public String getRemark() {
        return remark;
    }

    public int getRotate() {
        return rotate;
    }

    public String getSize() {
        return size;
    }
	public int getSurveyId() {
		return surveyId;
	}
	public int getSurveyType() {
		return surveyType;
	}
	public String getTitle() {
        return title;
    }
	public String getType() {
        return type;
    }

    public int get_id() {
        return _id;
    }

    public boolean isPress() {
        return isPress;
    }

	public boolean isStatus() {
        return status;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDetailType(String detailType) {
		this.detailType = detailType;
	}

    public void setId(String id) {
        this.id = id;
    }

    public void setOldPath(String oldPath) {
        this.oldPath = oldPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPhototime(long phototime) {
        this.phototime = phototime;
    }

    public void setPress(boolean isPress) {
        this.isPress = isPress;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setSize(String size) {
        this.size = size;
    }

	public void setStatus(boolean status) {
        this.status = status;
    }

    public void setSurveyId(int surveyId) {
		this.surveyId = surveyId;
	}

	public void setSurveyType(int surveyType) {
		this.surveyType = surveyType;
	}

	public void setTitle(String title) {
        this.title = title;
    }

	public void setType(String type) {
        this.type = type;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
