/*
 * Holds one pushed business message: the sender's id and name, the receiver's avatar, the text and
 * the message time. All fields are strings stored as given, and each setter simply overwrites its
 * field.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class PushBusinessMessageVO implements Serializable {
    private static final long serialVersionUID = 6300612924452340411L;
    private String senderId;
    private String senderName;
    private String receiverAvatar;
    private String content;
    /**
     * msgTime is kept as text, so no time parsing or format check happens here.
     */
    private String msgTime;

    public String getContent() {
        return content;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public String getReceiverAvatar() {
        return receiverAvatar;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public void setReceiverAvatar(String receiverAvatar) {
        this.receiverAvatar = receiverAvatar;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

}
