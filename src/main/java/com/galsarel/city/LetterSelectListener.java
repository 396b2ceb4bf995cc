/*
 * Callback that FxtMyLetterView invokes with the label text whenever a touch enters a new label.
 */
package com.galsarel.city;

public interface LetterSelectListener {
    public void onLetterSelected(String letter);
}
