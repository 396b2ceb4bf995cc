/*
 * Callback that receives loaded items as a JSON array with a PropertyObject, and can be told to
 * reset.
 */
package com.evleno.cloudsurvey.hybird.callback;

import com.evleno.cloudsurvey.hybird.vo.PropertyObject;

import org.json.JSONArray;

public interface ItemCallback {
	/**
	 * 加载
	 * 
	 * @param items
	 * @param propertyObject
	 *            其它参数
	 */
	public void onItemsLoaded(JSONArray items, PropertyObject propertyObject);

	public void reset();
}
