/*
 * Fills a grid with count thumbnails for one category, inflating a new cell for each position and
 * handing its image URL to the shared MainTab image loader. The adapter is itself the loader's
 * listener: start, completion or failure of any cell's load hides the activity-wide
 * progress_cats_grid spinner, while a cancelled load leaves it as is. The context given to the
 * constructor must be an Activity, since those callbacks cast it to find the spinner.
 */
package com.lorneto.offers.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lorneto.offers.MainTab;
import com.lorneto.offers.R;

public class CategoriesGridAdapter extends BaseAdapter  implements
ImageLoadingListener{
	private Context context;
	private DisplayImageOptions options ;
	private String categoryId ;
	private int count ;
 
	public CategoriesGridAdapter (Context activity, String catId, int count2, DisplayImageOptions opts){
		this.context = activity;
		this.count = count2 ;
		this.categoryId = catId ;
		this.options = opts ;
	}
 
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		((Activity) context).findViewById(R.id.progress_cats_grid).setVisibility(ProgressBar.GONE);
		
		
	}
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
		
	}
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		((Activity) context).findViewById(R.id.progress_cats_grid).setVisibility(ProgressBar.GONE);
		
	}
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		((Activity) context).findViewById(R.id.progress_cats_grid).setVisibility(ProgressBar.GONE);
		
	}
	
	 
	
	@Override
	public int getCount() {
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		// No item objects are kept; cells are built from the position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View imgView = new View(context);
		// convertView is ignored, so every call inflates a fresh cell.
		imgView = mInflater.inflate(R.layout.img_list_catgrid, null);        
		ImageView keyImg = (ImageView) imgView.findViewById(R.id.grid_image_allphotos);
		 // Example: position 0 loads allthumb_url + categoryId + "/1.jpg".
		 String url = context.getResources().getString(R.string.allthumb_url) + categoryId + "/" + (position + 1) + ".jpg";
	    	try{
	    		 // A thrown exception is printed and the cell is returned without an image
	    		 // request.
	    		 MainTab.imageLoader.displayImage(url, keyImg, options , this);}catch (Exception e){e.printStackTrace();}
	            
		
		
		return imgView ;
	}

}
