/*
 * Binds the navigation drawer rows to a list of TextItem, each row showing the item's title in its
 * own colour and the MainTab font, a subtitle and an icon. Rows are recycled through convertView,
 * so drawer_item is inflated only when no view is passed in.
 */
package com.lorneto.offers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneto.offers.MainTab;
import com.lorneto.offers.R;
import com.lorneto.offers.text.TextItem;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter{
	
	Context context ; 
	ArrayList<TextItem> items ;
	
	
	public DrawerAdapter(Context context, ArrayList<TextItem> items ){
		this.context = context ;
		this.items = items ;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; getItem is the way to reach the item.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		// Reused views keep their old content until the setters below overwrite all four fields.
		if (convertView == null){
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.drawer_item, null);
		}
		
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView subTitle = (TextView) convertView.findViewById(R.id.subTitle);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
		title.setTypeface(MainTab.arabicFont);
		title.setTextColor(items.get(position).color);
		title.setText(items.get(position).title);
		subTitle.setText(items.get(position).text);
		// The item's iconId must be a drawable resource id.
		imageView.setImageResource(items.get(position).iconId);
		return convertView;
	}

}
