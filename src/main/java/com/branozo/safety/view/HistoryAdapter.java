/*
 * Lists history entries, one title per row with a checkbox, and tracks which rows are checked. The
 * constructor copies the from and to arrays and calls init, which marks every row unchecked in the
 * static isSelected and clears the static holders. getView builds each row's view once and caches
 * it by position in map. Checkbox clicks write into isSelected by position. Because isSelected and
 * holders are static, they always reflect the most recently built adapter.
 */
package com.branozo.safety.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branozo.safety.android.R;
import com.branozo.safety.module.center.HistoryActivity;

import java.util.HashMap;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/** 单选框选中状态集合* */
	public static HashMap<Integer,Boolean> isSelected ;
	private List<HashMap<String,String>> list = null;
	/**
	 * Static; the last holder built or fetched for each position of the list on screen, emptied
	 * when an adapter is built for a new list.
	 */
	public static HashMap<Integer, ViewHolder> holders = new HashMap<Integer, ViewHolder>();
	/**
	 * A per-position view cache that is never cleared, so a position always gets back the view
	 * first built for it.
	 */
	HashMap<Integer,View> map = new HashMap<Integer,View>(); 
	private Context context;
	private String[] keyString = null;
	private String itemString = null;
	private int[] idValue = null;
	
	public HistoryAdapter(Context context, List<HashMap<String, String>> list, int resource, String[] from, int[] to) {
		this.list = list;
		this.context = context;
		keyString = new String[from.length];
		idValue = new int[to.length];
		System.arraycopy(from, 0, keyString, 0, from.length);
		System.arraycopy(to, 0, idValue, 0, to.length);
		inflater = LayoutInflater.from(context);
		init();
	}

	public void init(){
		isSelected = new HashMap<Integer, Boolean>();
		holders.clear();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(map.get(position)==null){
			convertView = inflater.inflate(R.layout.simple_list_item2, null);
			holder = new ViewHolder();
			holder.tv = (TextView)convertView.findViewById(R.id.item_title);
			holder.cb = (CheckBox)convertView.findViewById(R.id.item_checkBox);
			// The checkbox is shown only if HistoryActivity.isdel is set when the row is first
			// built. Cached rows keep their visibility after isdel changes.
			if(holder.cb.getVisibility()==View.GONE&&HistoryActivity.isdel){
				holder.cb.setVisibility(View.VISIBLE);
				DisplayMetrics metric = new DisplayMetrics();
				((Activity) context).getWindowManager()
				.getDefaultDisplay().getMetrics(metric);
				// 320 dpi is the xhdpi density. The title is pushed right by 56 or 38 raw pixels
				// to clear the checkbox.
				if (metric.densityDpi >= 320) {
					holder.tv.setPadding(56, 0, 0, 0);
				}else{
					holder.tv.setPadding(38, 0, 0, 0);
				}
			}
			map.put(position, convertView);
			holder.cb.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					// position is captured when the row is built, which matches the cached view
					// that keeps this listener.
					isSelected.put(position, cb.isChecked());
				}});
			convertView.setTag(holder);
		}else{
			convertView = map.get(position);
			holder = (ViewHolder) convertView.getTag();
		}
		// This local map shadows the view-cache field for the rest of the method.
		HashMap<String, String> map = list.get(position);
		if (map != null) {			
			// Only the first key in from is used for the title, so an empty from array throws
			// here.
			itemString=map.get(keyString[0]);	
			holder.tv.setText(itemString);
		}
		holders.put(position, holder);
		// Covers positions added to the list after init ran, so they start unchecked.
		if (!isSelected.containsKey(position)) {
			isSelected.put(position, false);
		}
		return convertView;
	}
}
