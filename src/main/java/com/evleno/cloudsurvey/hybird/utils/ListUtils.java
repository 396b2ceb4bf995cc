/*
 * Finds the index of a survey by sid in a list of PlanSurveyVO or SurveyVO items, comparing by
 * exact string equality.
 */
package com.evleno.cloudsurvey.hybird.utils;

import com.evleno.cloudsurvey.hybird.vo.PlanSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;

import java.util.List;

/** 按查勘 sid 在列表中找位置, 找不到为 -1 */
public class ListUtils {

	/** list 为 PlanSurveyVO(按 sid) 或 SurveyVO(按 key, 即 sid) 的列表 */
	public static int indexOfSid(String sid, List<?> list) {
		for (int i = 0; list != null && i < list.size(); i++) {
			Object o = list.get(i);
			// Any element that is not a PlanSurveyVO is cast to SurveyVO, so a list holding other
			// types throws ClassCastException. sid must be non-null once the list has items.
			String key = o instanceof PlanSurveyVO ? ((PlanSurveyVO) o).getSid() : ((SurveyVO) o).getKey();
			if (sid.equals(key)) return i;
		}
		return -1;
	}
}
