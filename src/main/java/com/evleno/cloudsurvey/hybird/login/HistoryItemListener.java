/*
 * Callback by which a history row reports an action code plus named arguments.
 */
package com.evleno.cloudsurvey.hybird.login;

import java.util.HashMap;

public interface HistoryItemListener {
	public void onItemAction(HashMap<String, Object> arg, int action);
}
