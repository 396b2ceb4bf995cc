/*
 * Treats a survey's two company IDs as one company when they match or when either is 0, so 5 and 0
 * count as the same.
 */
package com.evleno.cloudsurvey.hybird.utils;

import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;

/**
 * @Description 调查公司工具类
 */
public class SurveyCompanyChecker {
    // 是否视为同一家公司（任一公司ID为0时也视为同一家）
    public static boolean isSameCompany(ToSurveyVO toSurveyVO) {
        return toSurveyVO.getFxtCompanyId() == 0 || toSurveyVO.getForCompanyId() == 0 || toSurveyVO.getFxtCompanyId() == toSurveyVO.getForCompanyId();
    }
}
