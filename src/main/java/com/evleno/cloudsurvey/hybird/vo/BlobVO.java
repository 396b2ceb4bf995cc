/*
 * Carries four single-letter strings, a value of any type and three integer counters (length,
 * progress, ratio), each with a plain getter and setter. The serialVersionUID is fixed, so
 * serialized copies stay readable as long as the fields stay compatible.
 */
package com.evleno.cloudsurvey.hybird.vo;

import java.io.Serializable;

public class BlobVO implements Serializable {
	private static final long serialVersionUID = 4955489202969761281L;
	/**
	 * This field and the others are package-private, so classes in this package can read and
	 * change them without the accessors.
	 */
	String c;
	String d;
	String n;
	String l;
	int length;
	int progress;
	int ratio;
	/**
	 * The declared type is Object, but serializing the bean throws NotSerializableException unless
	 * the value held at run time is itself serializable.
	 */
	Object v;

	public BlobVO() {
	}

	/**
	 * The argument order is n, c, d, l, v, which differs from the field order. The four strings
	 * share one type, so a swapped call still compiles. length, progress and ratio start at 0.
	 */
	public BlobVO(String n, String c, String d, String l, Object v) {
		this.n = n;
		this.c = c;
		this.d = d;
		this.l = l;
		this.v = v;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getC() {
		return c;
	}

	public String getD() {
		return d;
	}

	public String getL() {
		return l;
	}

	public int getLength() {
		return length;
	}

	public String getN() {
		return n;
	}

	public int getProgress() {
		return progress;
	}

	public int getRatio() {
		return ratio;
	}

	public Object getV() {
		return v;
	}

	public void setC(String c) {
		this.c = c;
	}

	public void setD(String d) {
		this.d = d;
	}

	public void setL(String l) {
		this.l = l;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setN(String n) {
		this.n = n;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public void setV(Object v) {
		this.v = v;
	}

}
