/*
 * A property-use option whose code and name are fixed at construction. select starts false and
 * changes only through setSelect.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

/**
 * 物业用途（type_code_arr 的一项）：代码、名称和列表中的选中状态。
 */
public class UseBean implements Serializable {
	private int code;
	private String name;
	private boolean select;

	public UseBean(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public int getCode() { return code; }
	public String getName() { return name; }
	public boolean isSelect() { return select; }
	public void setSelect(boolean select) { this.select = select; }
}
