/*
 * Lists the push message types, each tied to the lowercase string that
 * PushBroadCast.handlePushMessage compares against the incoming "pushtype" or "msgType" value.
 */
package com.evleno.cloudsurvey.hybird.receiver;

/**
 * 推送消息类型枚举
 */
public enum PushType {
    // 刷新调查
    REFEASH_SURVEY("refreshsurvey"),
    // 讨论组消息
    TALK("chat"),
    // 退出登录
    EXIT("exit"),
    DISCUSSNEWS("discussnews");

    String value;

    PushType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
