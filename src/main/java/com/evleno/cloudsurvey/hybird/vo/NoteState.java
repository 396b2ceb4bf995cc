/*
 * An enum with a single constant, so values() always returns a one-element array.
 */
package com.evleno.cloudsurvey.hybird.vo;

/**
 * 记事本页面状态
 */
public enum NoteState {
	NOTE_STATE_CREATE
}
