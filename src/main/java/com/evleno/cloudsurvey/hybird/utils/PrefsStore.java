/*
 * Saves app state in Android SharedPreferences and reads it back. Serializable objects such as
 * templates, a survey, lists and a string map are Java-serialized, Base64-encoded with
 * commons-codec and stored as strings, mostly in the "base64" file. Flags, ints and strings go
 * either to small single-purpose files or to the shared "CloundConfig" file. Each save/load pair
 * must build the same file name and key, and most loads return null or an empty collection when
 * nothing readable is stored. Serialization failures on save are silently dropped, and every write
 * uses commit.
 */
package com.evleno.cloudsurvey.hybird.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evleno.cloudsurvey.hybird.vo.AroundKindsBean;
import com.evleno.cloudsurvey.hybird.vo.AroundKindsBeanSerializable;
import com.evleno.cloudsurvey.hybird.vo.SurveyTemplateVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrefsStore {

	/**
	 * Stores vo under "template"+sid+"-"+tid in the "base64" file, so sid 12 and tid 3 give
	 * "template12-3", the same key loadTemplate builds. A null context or vo, or an sid of 0 or
	 * -1, stores nothing, and tid is not checked. vo and everything it references must be
	 * Serializable, otherwise writeObject throws an IOException that is swallowed here and leaves
	 * any earlier value in place.
	 */
	public static void saveTemplate(Context context, SurveyTemplateVO vo,int sid,int tid) {
		if(context == null||vo==null) {
			return;
		}
		if(sid == 0 || sid == -1) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(vo);
			// Serialized bytes are binary, so they are Base64-encoded to fit in a string
			// preference, and the load methods reverse this with decodeBase64.
			String template = new String(org.apache.commons.codec.binary.Base64.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("template"+sid+"-"+tid, template);
			// commit writes before returning, but its boolean result is ignored, so a failed write
			// goes unnoticed.
			editor.commit();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Returns null for a null context, for an sid of 0 or -1 (the same guard as saveTemplate), for
	 * an absent key, or when the stored bytes cannot be read back.
	 */
	public static SurveyTemplateVO loadTemplate(Context context,int sid,int tid) {
		if(context == null) {
			return null;
		}
		SurveyTemplateVO vo = null;
		if(sid == 0 || sid == -1) {
			return vo;
		}
		SharedPreferences prefs = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
		// An absent key yields the empty default, which carries no serialization stream header, so
		// the ObjectInputStream constructor throws an IOException and vo stays null.
		String mTemplate = prefs.getString("template"+sid+"-"+tid, "");
		byte[] mEncode = org.apache.commons.codec.binary.Base64.decodeBase64(mTemplate.getBytes());
	    ByteArrayInputStream bais = new ByteArrayInputStream(mEncode);
	    try {
			ObjectInputStream ois = new ObjectInputStream(bais);
			try {
				// If the stored object is of another class, this cast throws ClassCastException,
				// which none of the catch blocks handle.
				vo = (SurveyTemplateVO)ois.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		};
	    return vo;
	}
	
	/**
	 * The key is key+sid with no separator, so key "draft" and sid 7 give "draft7". Unlike
	 * saveTemplate, only sid 0 is rejected, so sid -1 is stored as "draft-1". A null context or
	 * vo, or a key that StringUtils.isBlank rejects, stores nothing.
	 */
	public static void saveTemplateByKey(Context context, SurveyTemplateVO vo,String key,int sid) {
		if(context == null||vo==null||StringUtils.isBlank(key)) {
			return;
		}
		if(sid==0) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(vo);
			String template = new String(org.apache.commons.codec.binary.Base64.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key+sid, template);
			editor.commit();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Keeps a single survey under the fixed key "mSurveyVO", and each call replaces the last. A
	 * null context throws NullPointerException, while a null vo is serialized as a null reference
	 * that loadSurveyVO reads back as null.
	 */
	public static void saveSurveyVO(Context context, SurveyVO vo) {
		SharedPreferences prefs = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(vo);
			String template = new String(org.apache.commons.codec.binary.Base64.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("mSurveyVO", template);
			editor.commit();
		} catch (IOException e) {
		}
	}

	/**
	 * Uses the same key+sid rule and the same context, key and sid guards as saveTemplateByKey.
	 * Returns null when those guards reject the input or nothing readable is stored.
	 */
	public static SurveyTemplateVO loadTemplateByKey(Context context,String key,int sid) {
		if(context == null||StringUtils.isBlank(key)) {
			return null;
		}
		SurveyTemplateVO vo = null;
		if(sid==0) {
			return vo;
		}
		SharedPreferences prefs = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
		String mTemplate = prefs.getString(key+sid, "");
		byte[] mEncode = org.apache.commons.codec.binary.Base64.decodeBase64(mTemplate.getBytes());
	    ByteArrayInputStream bais = new ByteArrayInputStream(mEncode);
	    try {
			ObjectInputStream ois = new ObjectInputStream(bais);
			try {
				vo = (SurveyTemplateVO)ois.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		};
	    return vo;
	}
	
	/**
	 * Returns the survey stored by saveSurveyVO, or null when none is stored or it cannot be
	 * deserialized; a null context throws.
	 */
	public static SurveyVO loadSurveyVO(Context context) {
		SurveyVO vo = null;
		SharedPreferences prefs = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
		String mTemplate = prefs.getString("mSurveyVO", "");
		byte[] mEncode = org.apache.commons.codec.binary.Base64.decodeBase64(mTemplate.getBytes());
	    ByteArrayInputStream bais = new ByteArrayInputStream(mEncode);
	    try {
			ObjectInputStream ois = new ObjectInputStream(bais);
			try {
				vo = (SurveyVO)ois.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		};
	    return vo;
	}
	
	/**
	 * The whole list is serialized as one value under "AroundKindsBeanSerializable", so the list
	 * class and every element must be Serializable for anything to be stored.
	 */
	public static void saveAroundKindsBeans(Context context, List<AroundKindsBeanSerializable> list) {
		SharedPreferences prefs = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(list);
			String template = new String(org.apache.commons.codec.binary.Base64.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("AroundKindsBeanSerializable", template);
			editor.commit();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Reads what saveAroundKindsBeans wrote and never returns null, substituting a new empty list
	 * when nothing readable is stored.
	 */
	public static List<AroundKindsBeanSerializable> loadAroundKindsBeanSerializable(Context context) {
		List<AroundKindsBeanSerializable> list = null;
		SharedPreferences prefs = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
		String mTemplate = prefs.getString("AroundKindsBeanSerializable", "");
		byte[] mEncode = org.apache.commons.codec.binary.Base64.decodeBase64(mTemplate.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(mEncode);
		try {
			ObjectInputStream ois = new ObjectInputStream(bais);
			try {
				// The cast is unchecked, so element types are not verified here; a list holding
				// other types fails with ClassCastException only when an element is used.
				list = (List<AroundKindsBeanSerializable>)ois.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		};
	    if (list == null) {
	    	list = new ArrayList<AroundKindsBeanSerializable>();
	    }
	    return list;
	}
	
	/**
	 * Reads its own key "aroundKindsBeans", which is separate from the
	 * "AroundKindsBeanSerializable" key used by saveAroundKindsBeans. Returns an empty list rather
	 * than null when nothing readable is there.
	 */
	public static List<AroundKindsBean> loadAroundKindsBeans(Context context) {
		List<AroundKindsBean> list = null;
		SharedPreferences prefs = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
		String mTemplate = prefs.getString("aroundKindsBeans", "");
		byte[] mEncode = org.apache.commons.codec.binary.Base64.decodeBase64(mTemplate.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(mEncode);
		try {
			ObjectInputStream ois = new ObjectInputStream(bais);
			try {
				list = (List<AroundKindsBean>)ois.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		};
	    if (list == null) {
	    	list = new ArrayList<AroundKindsBean>();
	    }
	    return list;
	}
	
	/**
	 * saveTime, saveHDURL and saveZDURL each use their own preferences file, holding one key of
	 * the same name, and their getters return "" when nothing was saved.
	 */
	public static void saveTime(Context context, String time) {
		SharedPreferences.Editor editor = context.getSharedPreferences("saveTime", Context.MODE_PRIVATE).edit();
		editor.putString("saveTime", time);
		editor.commit();
	}
	public static String getSaveTime(Context context) {
		return context.getSharedPreferences("saveTime", Context.MODE_PRIVATE).getString("saveTime", "");
		
	}
	public static void saveHDURL(Context context, String hDURL) {
		SharedPreferences.Editor editor = context.getSharedPreferences("saveHDURL", Context.MODE_PRIVATE).edit();
		editor.putString("saveHDURL", hDURL);
		editor.commit();
	}

	public static String getSaveHDURL(Context context) {
		return context.getSharedPreferences("saveHDURL", Context.MODE_PRIVATE).getString("saveHDURL", "");
		
	}
	public static void saveZDURL(Context context, String hDURL) {
		SharedPreferences.Editor editor = context.getSharedPreferences("saveZDURL", Context.MODE_PRIVATE).edit();
		editor.putString("saveZDURL", hDURL);
		editor.commit();
	}

	public static String getSaveZDURL(Context context) {
		return context.getSharedPreferences("saveZDURL", Context.MODE_PRIVATE).getString("saveZDURL", "");
		
	}
	/**
	 * Stores ints in the "ars" file under caller-chosen names. getArsInt returns -1 for an absent
	 * name, including after removeArs, so a stored -1 cannot be told apart from no value.
	 */
	public static void saveArsInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("ars", Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static int getArsInt(Context context,String name) {
		return context.getSharedPreferences("ars", Context.MODE_PRIVATE).getInt(name, -1);
	}
	
	public static void removeArs(Context context, String name) {
		SharedPreferences.Editor editor = context.getSharedPreferences("ars", Context.MODE_PRIVATE).edit();
		editor.remove(name);
		editor.commit();
	}
	
	/**
	 * normalMap shares the "CloundConfig" file with the generic config keys, and isNormalMap reads
	 * true until false is saved.
	 */
	public static void saveNormalMap(Context context, boolean flag) {
		SharedPreferences.Editor editor = context.getSharedPreferences("CloundConfig", Context.MODE_PRIVATE).edit();
		editor.putBoolean("normalMap", flag);
		editor.commit();
	}
	
	public static boolean isNormalMap(Context context) {
		return context.getSharedPreferences("CloundConfig", Context.MODE_PRIVATE).getBoolean("normalMap", true);
	}

	/**
	 * Stores false. shouldShowHelp defaults to true, so true means this help type has not yet been
	 * marked. The key is "fxt" followed by type.
	 */
	public static void setHelpShown(Context context,String type) {
		SharedPreferences.Editor editor = context.getSharedPreferences("Help", Context.MODE_PRIVATE).edit();
		editor.putBoolean("fxt"+type, false);
		editor.commit();
	}
	
	public static boolean shouldShowHelp(Context context,String type) {
		return context.getSharedPreferences("Help", Context.MODE_PRIVATE).getBoolean("fxt"+type, true);
	}
	
	/**
	 * Sets a one-way flag that no method here clears; getAnnualAccountShown reports it.
	 */
	public static void setOnclickZD(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("isOnclickZD", Context.MODE_PRIVATE).edit();
		editor.putBoolean("isOnclickZD", true);
		editor.commit();
	}

	public static String getAnnualAccountShown(Context context) {
		// Returns the string "true" once setOnclickZD has run and "" otherwise, not a boolean, so
		// callers must compare strings.
		return context.getSharedPreferences("isOnclickZD", Context.MODE_PRIVATE).getBoolean("isOnclickZD", false) ? "true" : "";
	}
	
	/**
	 * The file name itself varies with suffix: suffix "abc" gives the file "abcRecord", holding
	 * one "recordSids" string. Any exception, including the NullPointerException from a null
	 * context, is swallowed.
	 */
	public static void saveRecordSids(Context context, String suffix, String sids) {
		String key = suffix+"Record";
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
			editor.putString("recordSids", sids);
			editor.commit();
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Reads the same suffix+"Record" file as saveRecordSids and returns "" when nothing was saved;
	 * unlike the save, exceptions here propagate.
	 */
	public static String getRecordSids(Context context, String suffix) {
		String key = suffix+"Record";
		return context.getSharedPreferences(key, Context.MODE_PRIVATE).getString("recordSids", "");
	}
	
	/**
	 * Sets the "click" flag in the "Tj" file to true, and nothing here resets it.
	 */
	public static void markTjClicked(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("Tj", Context.MODE_PRIVATE).edit();
		editor.putBoolean("click", true);
		editor.commit();
	}
	
	/**
	 * getLastWeek and getHintWeek both default to 0, so a stored week of 0 and an unset value look
	 * the same.
	 */
	public static void saveLastWeek(Context context,int week) {
		SharedPreferences.Editor editor = context.getSharedPreferences("lastWeek", Context.MODE_PRIVATE).edit();
		editor.putInt("last", week);
		editor.commit();
	}
	
	public static int getLastWeek(Context context) {
		return context.getSharedPreferences("lastWeek", Context.MODE_PRIVATE).getInt("last", 0);
	}
	
	public static void saveHintWeek(Context context,int week) {
		SharedPreferences.Editor editor = context.getSharedPreferences("hintWeek", Context.MODE_PRIVATE).edit();
		editor.putInt("hintWeek", week);
		editor.commit();
	}
	
	public static int getHintWeek(Context context) {
		return context.getSharedPreferences("hintWeek", Context.MODE_PRIVATE).getInt("hintWeek", 0);
	}
	
	/**
	 * One-way switch: isAroundConfig reads true until this stores false, and no method here sets
	 * it back.
	 */
	public static void setAroundConfigOff(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("AroundConfig", Context.MODE_PRIVATE).edit();
		editor.putBoolean("aroundconfig", false);
		editor.commit();
	}
	
	public static boolean isAroundConfig(Context context) {
		return context.getSharedPreferences("AroundConfig", Context.MODE_PRIVATE).getBoolean("aroundconfig", true);
	}
	
	/**
	 * Same one-way pattern: isWelcome reads true until this has run once.
	 */
	public static void setWelcomeShown(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("Welcome", Context.MODE_PRIVATE).edit();
		editor.putBoolean("welcome", false);
		editor.commit();
	}
	
	public static boolean isWelcome(Context context) {
		return context.getSharedPreferences("Welcome", Context.MODE_PRIVATE).getBoolean("welcome", true);
	}
	
	/**
	 * The generic config methods share "CloundConfig" with normalMap and isAddTimeWaster. A typed
	 * SharedPreferences getter throws ClassCastException when it finds a value of another type, so
	 * each key must keep one type across saves and reads.
	 */
	public static void saveConfigInt(Context context,String key, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("CloundConfig", Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static int getConfigInt(Context context,String key, int defaultValue) {
		return context.getSharedPreferences("CloundConfig", Context.MODE_PRIVATE).getInt(key, defaultValue);
	}
	
	/**
	 * A null context returns "" rather than defaultValue; the other config methods have no null
	 * check.
	 */
	public static String getConfigString(Context context,String key, String defaultValue) {
		if(context == null) {
			return "";
		}else {
			return context.getSharedPreferences("CloundConfig", Context.MODE_PRIVATE).getString(key, defaultValue);
		}
	}
	
	public static void saveConfigString(Context context,String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("CloundConfig", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Stores the list in the "base64" file under the caller's key exactly as given. A key equal to
	 * a fixed name there, such as "mSurveyVO", would overwrite that entry.
	 */
	public static void saveToSurveyList(Context context, List<ToSurveyVO> toSurveyList,String key) {
		SharedPreferences prefs = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(toSurveyList);
			String template = new String(org.apache.commons.codec.binary.Base64.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, template);
			editor.commit();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Returns a new empty list instead of null when nothing readable is stored.
	 */
	public static List<ToSurveyVO> loadToSurveyList(Context context, String key) {
		List<ToSurveyVO> list = null;
		SharedPreferences prefs = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
		String mTemplate = prefs.getString(key, "");
		byte[] mEncode = org.apache.commons.codec.binary.Base64.decodeBase64(mTemplate.getBytes());
	    ByteArrayInputStream bais = new ByteArrayInputStream(mEncode);
	    try {
			ObjectInputStream ois = new ObjectInputStream(bais);
			try {
				list = (List<ToSurveyVO>)ois.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		};
	    return list == null ? new ArrayList<ToSurveyVO>() : list;
	}
	
	/**
	 * Uses the "surveyingTast" file and lower-cases the key before appending "surveying", so
	 * "UserA" and "usera" both map to "userasurveying". A null key throws NullPointerException.
	 */
	public static void saveSurveyingTasks(Context context, ArrayList<SurveyVO> surveyingTasks, String key) {
		SharedPreferences prefs = context.getSharedPreferences("surveyingTast", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(surveyingTasks);
			String template = new String(org.apache.commons.codec.binary.Base64.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key.toLowerCase()+"surveying", template);
			editor.commit();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Builds the same lower-cased key as saveSurveyingTasks and returns an empty list when nothing
	 * readable is stored.
	 */
	public static ArrayList<SurveyVO> loadSurveyingTasks(Context context, String key) {
		ArrayList<SurveyVO> surveyingTasks = null;
		SharedPreferences prefs = context.getSharedPreferences("surveyingTast", Context.MODE_PRIVATE);
		String mTemplate = prefs.getString(key.toLowerCase()+"surveying", "");
		byte[] mEncode = org.apache.commons.codec.binary.Base64.decodeBase64(mTemplate.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(mEncode);
		try {
			ObjectInputStream ois = new ObjectInputStream(bais);
			try {
				surveyingTasks = (ArrayList<SurveyVO>)ois.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		};
		if (surveyingTasks == null) {
	    	surveyingTasks = new ArrayList<SurveyVO>();
	    }
	    return surveyingTasks;
	}
	
	/**
	 * Uses the "over" file and key+"over" without lower-casing, so "UserA" and "usera" are
	 * separate entries here.
	 */
	public static void saveOverList(Context context, List<ToSurveyVO> overList, String key) {
		SharedPreferences prefs = context.getSharedPreferences("over", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(overList);
			String template = new String(org.apache.commons.codec.binary.Base64.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key+"over", template);
			editor.commit();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Unlike loadToSurveyList, this returns null when nothing is stored or the data cannot be
	 * read, so callers must check for null.
	 */
	public static List<ToSurveyVO> loadOverList(Context context, String key) {
		List<ToSurveyVO> list = null;
		SharedPreferences prefs = context.getSharedPreferences("over", Context.MODE_PRIVATE);
		String mTemplate = prefs.getString(key+"over", "");
		byte[] mEncode = org.apache.commons.codec.binary.Base64.decodeBase64(mTemplate.getBytes());
	    ByteArrayInputStream bais = new ByteArrayInputStream(mEncode);
	    try {
			ObjectInputStream ois = new ObjectInputStream(bais);
			try {
				list = (List<ToSurveyVO>)ois.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		};
	    return list;
	}
	
	/**
	 * Stores the map in the "base64" file under the lower-cased key plus "Transmit_map", so "Ab"
	 * becomes "abTransmit_map". The map implementation must be Serializable.
	 */
	public static void saveTransmitMap(Context context, Map<String, String> map, String key) {
		SharedPreferences prefs = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(map);
			String template = new String(org.apache.commons.codec.binary.Base64.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key.toLowerCase()+"Transmit_map", template);
			editor.commit();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Never returns null: a new empty HashMap stands in when nothing readable is stored.
	 */
	public static Map<String, String> loadTransmitMap(Context context, String key) {
		Map<String, String> map = null;
		SharedPreferences prefs = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
		String mTemplate = prefs.getString(key.toLowerCase()+"Transmit_map", "");
		byte[] mEncode = org.apache.commons.codec.binary.Base64.decodeBase64(mTemplate.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(mEncode);
		try {
			ObjectInputStream ois = new ObjectInputStream(bais);
			try {
				map = (Map<String, String>)ois.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		};
	    if (map == null) {
	    	map = new HashMap<String, String>();
	    }
	    return map;
	}
	
	/**
	 * Deserializes the whole map on each call and scans its entries for a key that objectId
	 * equals, so an empty or unreadable map gives false. A null objectId throws
	 * NullPointerException as soon as the map has an entry.
	 */
	public static boolean containsTransmitKey(Context context, String key, String objectId) {
		boolean contains = false;
		Map<String, String> transmitMap = loadTransmitMap(context, key);
		for (Map.Entry<String, String> entry : transmitMap.entrySet()) {
			if (objectId.equals(entry.getKey())) {
				contains = true;
				break;
			}
		}
		return contains;
	}
	
	/**
	 * isAddTimeWaster reads false until true is saved here, in the shared "CloundConfig" file.
	 */
	public static void saveAddTimeWaster(Context context, boolean flag) {
		SharedPreferences.Editor editor = context.getSharedPreferences("CloundConfig", Context.MODE_PRIVATE).edit();
		editor.putBoolean("isAddTimeWaster", flag);
		editor.commit();
	}
	
	public static boolean isAddTimeWaster(Context context) {
		return context.getSharedPreferences("CloundConfig", Context.MODE_PRIVATE).getBoolean("isAddTimeWaster", false);
	}
}
