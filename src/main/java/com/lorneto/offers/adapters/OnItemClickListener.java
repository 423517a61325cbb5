/*
 * Callback through which view holders report a clicked row's adapter position.
 */
package com.lorneto.offers.adapters;

import android.view.View;

public interface OnItemClickListener {

	void onItemClick(View itemView, int position, boolean isLongClick);
	
}
