/*
 * Callback receiving a tapped suggestion's list position and text.
 */
package io.valteto.ui.search;

public interface OnItemClickListener {

    void onItemClick(int position, String suggestion);
}
