/*
 * A template entry whose identity is its n key alone. equals and hashCode use only n, so two
 * entries with the same n match in sets, maps and list lookups even when their other values
 * differ. All other fields are plain mutable values.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

/**
 * 查勘模板二级菜单的一项（JSON 键 c/d/f/g/i/m/n/r/s/t/u/v）：c 名称、n 唯一键、s 填写值、t 类型、v 选项、
 * g 分组、i 楼层、r 是否必填、u 单位、m 长度或小数位、d 为 1 时是日期。两项 n 相同即视为同一项。
 */
public class BlobSecondVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String c, f, g, i, m, n, r, s, t, u, v;
	/**
	 * d defaults to 0 and has no setter in this class.
	 */
	private int d;
	private boolean show;

	public String getC() { return c; }
	public void setC(String c) { this.c = c; }
	public int getD() { return d; }
	public String getF() { return f; }
	public void setF(String f) { this.f = f; }
	public String getG() { return g; }
	public void setG(String g) { this.g = g; }
	public String getI() { return i; }
	public void setI(String i) { this.i = i; }
	public String getM() { return m; }
	public void setM(String m) { this.m = m; }
	public String getN() { return n; }
	public void setN(String n) { this.n = n; }
	public String getR() { return r; }
	public void setR(String r) { this.r = r; }
	public String getS() { return s; }
	public void setS(String s) { this.s = s; }
	public String getT() { return t; }
	public void setT(String t) { this.t = t; }
	public String getU() { return u; }
	public void setU(String u) { this.u = u; }
	public String getV() { return v; }
	public void setV(String v) { this.v = v; }
	public boolean getShow() { return show; }
	public void setShow(boolean show) { this.show = show; }

	@Override
	public boolean equals(Object o) {
		// An entry whose n is null never counts as equal in this method, and its hash is 0.
		return o instanceof BlobSecondVO && n != null && n.equals(((BlobSecondVO) o).n);
	}

	@Override
	public int hashCode() {
		return n == null ? 0 : n.hashCode();
	}
}
