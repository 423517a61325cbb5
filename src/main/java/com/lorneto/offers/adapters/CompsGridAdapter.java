/*
 * Builds the company grid from AppSettings.companies, one cell per entry showing the entry's value
 * as the title and an image named by its key. Each cell's image is handed to the shared MainTab
 * image loader with this adapter as listener, and any started, completed or failed load hides the
 * fragment's progress_comps_grid spinner.
 */
package com.lorneto.offers.adapters;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lorneto.offers.MainTab;
import com.lorneto.offers.R;
import com.lorneto.offers.network.AppSettings;

public class CompsGridAdapter extends BaseAdapter  implements
ImageLoadingListener{
	DisplayImageOptions options ;
	/**
	 * Supplies the layout inflater, the resources and the root view that the callbacks search for
	 * the spinner.
	 */
	private Fragment fragment;
	public CompsGridAdapter(Fragment activity, DisplayImageOptions options){
		this.fragment = activity;
		this.options = options;
		 
	}
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		try {
		// The fragment's view can be null, for instance once it is destroyed; the exception is
		// printed instead of crashing the callback.
		fragment.getView().findViewById(R.id.progress_comps_grid).setVisibility(ProgressBar.GONE); }
		catch (Exception e){e.printStackTrace();}	
		
	}
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
		
	}
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		try {
		fragment.getView().findViewById(R.id.progress_comps_grid).setVisibility(ProgressBar.GONE); } catch (Exception e) {e.printStackTrace();}		
	}
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		try {
		fragment.getView().findViewById(R.id.progress_comps_grid).setVisibility(ProgressBar.GONE);} catch(Exception e){e.printStackTrace();}
		
	}
	
	 
	
	@Override
	public int getCount() {
		
		// Reads the shared list on every call rather than a copy.
		return AppSettings.companies.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater mInflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View imgView = new View(fragment.getActivity());
		// convertView is ignored; every call inflates a fresh cell.
		imgView = mInflater.inflate(R.layout.categories_grid_item, null);       
		ImageView keyImg = (ImageView) imgView.findViewById(R.id.grid_item_image);
		// A missing title view or company entry only prints a stack trace; the cell is still
		// returned.
		try {
		    TextView txtTitle = (TextView) imgView.findViewById(R.id.txt_category);
		    txtTitle.setTypeface(MainTab.arabicFont);
		    txtTitle.setText(AppSettings.companies.get(position).value);
	    } 
	    catch (Exception e) {
	    		e.printStackTrace();}
	    
		 // Example: a company with key k loads comps_url + "k.jpg".
		 String url = fragment.getResources().getString(R.string.comps_url) + AppSettings.companies.get(position).key + ".jpg";
	    	try{
	    		 MainTab.imageLoader.displayImage(url, keyImg, options , this);}catch (Exception e){e.printStackTrace();}
	            
		
		
		return imgView ;
	}

}
