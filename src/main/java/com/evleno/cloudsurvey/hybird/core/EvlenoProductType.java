/*
 * Ties each product type code to a display label. labelOf searches the values in order and returns
 * an empty string for an unknown code.
 */
package com.evleno.cloudsurvey.hybird.core;

/**
 * 产品版本（按用户的产品类型编码）
 */
public enum EvlenoProductType {
	PERSON(1003007, "个人版"), ENTERPRISE(1003008, "企业版"), FINANCE(1003022, "金融版"), GJB(1003101, "估价宝版"),
	INDEPENDENT(1003102, "独立版"), OPEN(1003103, "开放版");

	private final int code;
	private final String label;

	EvlenoProductType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	static String labelOf(int code) {
		for (EvlenoProductType type : values()) {
			if (type.code == code) {
				return type.label;
			}
		}
		return "";
	}
}
