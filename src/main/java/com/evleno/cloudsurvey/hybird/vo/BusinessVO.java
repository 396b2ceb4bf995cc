/*
 * Holds a summary keyed by sid: names, the last message, its sender id, its send time as text and
 * an unread count. The serialVersionUID is fixed, so serialized copies stay compatible while the
 * fields do.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class BusinessVO implements Serializable{
	private static final long serialVersionUID = 6300612924452340411L;

  private String sid;
  private String names;
  private String lastMsg;
  private String lastSenderId;
  /**
   * This is a plain int, so a count that is never set reads as 0, and nothing here stops it from
   * going negative.
   */
  private int unread;
  private String lastSendTime;
public String getLastMsg() {
	return lastMsg;
}
public String getLastSendTime() {
	return lastSendTime;
}
public String getLastSenderId() {
	return lastSenderId;
}
public String getNames() {
	return names;
}
public String getSid() {
	return sid;
}
public int getUnread() {
	return unread;
}
public void setLastMsg(String lastMsg) {
	this.lastMsg = lastMsg;
}
public void setLastSendTime(String lastSendTime) {
	this.lastSendTime = lastSendTime;
}
public void setLastSenderId(String lastSenderId) {
	this.lastSenderId = lastSenderId;
}
public void setNames(String names) {
	this.names = names;
}
public void setSid(String sid) {
	this.sid = sid;
}
public void setUnread(int unread) {
	this.unread = unread;
}

}
