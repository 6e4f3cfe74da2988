/*
 * Keeps a history row's title and checkbox views so HistoryAdapter reaches them through the view
 * tag without another lookup.
 */
package com.branozo.safety.view;

import android.widget.CheckBox;
import android.widget.TextView;

public class ViewHolder {
		
		 public TextView tv = null;
		 public CheckBox cb = null;
		
		 public ViewHolder(){
		 }
}
