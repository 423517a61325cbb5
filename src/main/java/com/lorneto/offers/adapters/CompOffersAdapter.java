/*
 * Shows one company's offers in a RecyclerView, optionally with a single ad row. getItemViewType
 * returns the position itself, so every row has its own view type; onCreateViewHolder picks the ad
 * layout for row adRowIndex, and onBindViewHolder reads that type back from the holder to map a
 * row to an offer index. Offer rows load their thumbnails through the shared MainTab image loader,
 * and a click opens CatalogActivity with the chosen offer and page index 0. The ad row shows the
 * MainTab instance's secondAdView.
 */
package com.lorneto.offers.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lorneto.offers.CatalogActivity;
import com.lorneto.offers.CompOffersActivity;
import com.lorneto.offers.MainTab;
import com.lorneto.offers.R;
import com.lorneto.offers.network.AppSettings;
import com.lorneto.offers.text.Offer;

import java.util.Vector;

/**
 * Offer list for one company, with an ad row at index adRowIndex while AppSettings.storeAdRowEnabled
 * is on.
 */
public class CompOffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private CompOffersActivity activity;
    /**
     * Offers bound to rows; the index used is the row position, minus one for rows after the ad
     * slot.
     */
    Vector<Offer> offers;
    
    
    private DisplayImageOptions options;

    public CompOffersAdapter(CompOffersActivity mainTab, Vector<Offer> offersList, DisplayImageOptions opts) {
        this.activity = mainTab;
        options = opts ;
        this.offers = offersList;
    }

    @Override
    public int getItemViewType(int position) {
    	
        // The holder's view type equals the position it was created for, and onBindViewHolder and
        // the click handler use it as the row index.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only the row at index adRowIndex becomes the ad slot, and only while storeAdRowEnabled is
        // on.
        if(viewType == AppSettings.adRowIndex && AppSettings.storeAdRowEnabled){
            View view = inflater.inflate(R.layout.ad_admob_list, parent, false);
            viewHolder = new AdViewHolder(view);
           
              
        }
        else {
            
            View view = inflater.inflate(R.layout.img_text_list_rimg, parent, false);
            Log.d("Admob", "inflating native list");
            viewHolder = new OfferViewHolder(view);
        }
        

        return viewHolder;
    }
    
    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        boolean proceed = true ;
        // rows after the ad slot are shifted by one
        int shiftedPosition = position ;
        // The shift is computed whenever the ad is enabled but applied by the branches below only
        // to rows at or after adRowIndex.
        if (AppSettings.storeAdRowEnabled)
     	shiftedPosition = position - 1 ;
        // Example with adRowIndex 2 and storeAdRowEnabled on: rows 0 and 1 show offers 0 and 1, row 2
        // is the ad, and row 3 shows offer 2.
        if(holder.getItemViewType() < AppSettings.adRowIndex){
	    proceed = true ;
	}else if(holder.getItemViewType() == AppSettings.adRowIndex  && AppSettings.storeAdRowEnabled){
		position = shiftedPosition ;
		proceed = false ;
	}else {
		position = shiftedPosition ;
	    proceed = true ;
	}
	if ( proceed){
			// Only offer rows reach here; the ad row leaves proceed false.
			OfferViewHolder modelViewHolder = (OfferViewHolder) holder;
			
			// pageCount 1 uses the singular string, giving "1 " + src_page; any other count, such
			// as 5, gives "5 " + src_pages.
			if (offers.get(position).pageCount == 1)
			{
			modelViewHolder.pagesView.setText(offers.get(position).pageCount + " " +   activity.getResources().getString(R.string.src_page) );
			}
			else{
				modelViewHolder.pagesView.setText(offers.get(position).pageCount + " " +    activity.getResources().getString(R.string.src_pages) );
			}
			modelViewHolder.titleView.setText(offers.get(position).title);
			// thumbs_url is prefixed to the offer's relative imageUrl.
			String imageUrl = activity.getResources().getString(R.string.thumbs_url) + offers.get(position).imageUrl;
			
			  
		
			try {
	    	    
				// The holder is the load listener, so it hides its own progress bar when loading
				// starts, completes or fails; an exception is only printed.
				MainTab.imageLoader.displayImage(imageUrl, modelViewHolder.imageView, options, modelViewHolder);}
			catch (Exception e){   e.printStackTrace();}
			// Installed on every bind, replacing the previous listener; OfferViewHolder.onClick
			// calls it with the current adapter position.
			modelViewHolder.setOnItemClickListener(new OnItemClickListener() {

			    @Override
			    public void onItemClick(View itemView, int position, boolean isLongClick) {
				
				Intent i = new Intent(MainTab.instance, CatalogActivity.class);
				
				    
				// The click position is a row position, so after the ad row it is one past the
				// offer index in activity.offers.
				if (AppSettings.storeAdRowEnabled && holder.getItemViewType() > AppSettings.adRowIndex) {
				    i.putExtra("selected_offer", activity.offers.get(position - 1  ));
				}else{
				   
				    i.putExtra("selected_offer", activity.offers.get(position  ));
				}
				// The catalog opens at its first page.
				i.putExtra("curPageIndex", 0);
				activity.startActivity(i);
				
			    }
			});
	
			
	
    	}
    	
    }

    @Override
    public int getItemCount() {
    	 // The ad row between the offers adds one row.
    	 if (AppSettings.storeAdRowEnabled && offers.size() > AppSettings.adRowIndex)
    	     return offers.size() + 1;
    	 // Without the ad, or when the list does not reach past adRowIndex, the row count is the
    	 // offer count; e.g. adRowIndex 2 with 5 offers gives 6 rows, with 2 offers just 2.
    	 return offers.size();
    }

   
    
    
    public static final class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ImageLoadingListener {

	TextView titleView ;
	TextView pagesView ;
	ImageView imageView ;
	ProgressBar progressBar ;
	
    	
    	private OnItemClickListener itemClickListener;

    	public OfferViewHolder(View itemView) {
    	    super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textView_title);
	    titleView.setTypeface(MainTab.arabicFont);
	    pagesView = (TextView)  itemView.findViewById(R.id.offlist_txt_pages);
	    pagesView.setTypeface(MainTab.arabicFont);
	
	    imageView = (ImageView)  itemView.findViewById(R.id.grid_item_image);
    	    progressBar = (ProgressBar) itemView.findViewById(R.id.progress_offers_list);
    		itemView.setOnClickListener(this);
        }
    	

    	public void setOnItemClickListener(OnItemClickListener listener) {
    	        itemClickListener = listener;
    	}

    	@Override
    	public void onLoadingStarted(String imageUri, View view) {
    	    progressBar.setVisibility(ProgressBar.GONE);
    	}

    	@Override
    	public void onLoadingCancelled(String imageUri, View view) {

    	}

    	@Override
    	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    	    progressBar.setVisibility(ProgressBar.GONE);
    	}

    	@Override
    	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    	    progressBar.setVisibility(ProgressBar.GONE);
    	}

    	@Override
    	    public void onClick(View v) {
    	        // Reports the position at click time rather than at bind time.
    	        itemClickListener.onItemClick(v, getAdapterPosition(), false);
    	    }

    }
    

    public static class AdViewHolder extends RecyclerView.ViewHolder {
	RelativeLayout adContainer;
   
	    public AdViewHolder(View itemView) {
	        super(itemView);
	        try {
	        adContainer = (RelativeLayout) itemView.findViewById(R.id.adListparent);
	        // Any exception while attaching the shared ad view is swallowed, leaving the container
	        // without the ad.
	        adContainer.addView(MainTab.instance.secondAdView);}
	        catch (Exception e){
	    }
    }
}
}
