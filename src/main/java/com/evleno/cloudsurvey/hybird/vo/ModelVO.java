/*
 * Holds a type, a version string and an integer mandatory value. It does not implement
 * Serializable.
 */
package com.evleno.cloudsurvey.hybird.vo;

public class ModelVO {
String type;
String version;
int mandatory;
public ModelVO() {

}
/**
 * The version is kept as text, so comparing versions needs parsing. For example, "10" sorts before
 * "9" as a string.
 */
public ModelVO(String type, String version, int mandatory) {
	this.type = type;
	this.version = version;
	this.mandatory = mandatory;
}
public int getMandatory() {
	return mandatory;
}
public String getType() {
	return type;
}
public String getVersion() {
	return version;
}
public void setMandatory(int mandatory) {
	this.mandatory = mandatory;
}
public void setType(String type) {
	this.type = type;
}
public void setVersion(String version) {
	this.version = version;
}
}
