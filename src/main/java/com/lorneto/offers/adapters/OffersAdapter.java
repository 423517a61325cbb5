/*
 * Drives the main offers RecyclerView, where the row at adRowIndex can be an AdMob or Facebook
 * native ad. getItemViewType returns the position, so onCreateViewHolder chooses a row's layout
 * from its index and onBindViewHolder turns the holder's type back into an offer index. Offer rows
 * show title, page count and view count, load their thumbnail through the shared MainTab image
 * loader, and on click open CatalogActivity with the offer taken from AppSettings.offers. The
 * AdMob row reuses MainTab's single adView, while each Facebook holder requests its own native ad.
 */
package com.lorneto.offers.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.lorneto.offers.CatalogActivity;
import com.lorneto.offers.MainTab;
import com.lorneto.offers.R;
import com.lorneto.offers.network.AppSettings;
import com.lorneto.offers.text.Offer;

import java.util.Vector;

/**
 * Main offers list. When adMobAdRowEnabled or facebookAdRowEnabled is set, the row at index adRowIndex is an ad and
 * later rows shift back by one offer.
 */
public class OffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Offers backing the rows; not null, as the constructor checks.
     */
    Vector<Offer> offers;
    
    private DisplayImageOptions options;

    public OffersAdapter(Vector<Offer> offersList) {
        if (offersList == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }

        this.offers = offersList;
        
        // Thumbnails show ic_empty while loading and ic_error for an empty URI, are cached in
        // memory and on disk, follow EXIF orientation, and use a corner radius of 0.
        options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_empty)
		.showImageForEmptyUri(R.drawable.ic_error)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
    }

    @Override
    public int getItemViewType(int position) {
        // With one type per position, a holder's type equals the row it was created for, which is
        // what onBindViewHolder and the click handler compare against adRowIndex.
        return position;
    }

    @Override
    public int getItemCount() {
        // The ad row between the offers adds one row.
        if ((AppSettings.adMobAdRowEnabled || AppSettings.facebookAdRowEnabled) && offers.size() > AppSettings.adRowIndex)
            return offers.size() + 1;
        // Without an ad flag, or when the list does not reach past adRowIndex, the row count is
        // the offer count; e.g. adRowIndex 3 with 10 offers gives 11 rows, with 3 offers just 3.
        return offers.size();
    }
   
  

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // For the slot, adMobAdRowEnabled wins over facebookAdRowEnabled; with neither set, the slot is an ordinary
        // offer row.
        if(viewType == AppSettings.adRowIndex){
            if (!AppSettings.adMobAdRowEnabled && !AppSettings.facebookAdRowEnabled){
            	View view = inflater.inflate(R.layout.main_offer_view, parent, false);
            	viewHolder = new MainOfferViewHolder(view);
            }
            else if (AppSettings.adMobAdRowEnabled){
            	View view = inflater.inflate(R.layout.ad_admob_unit, parent, false);
            	viewHolder = new AdmobViewHolder(view);
            } 
            else if(AppSettings.facebookAdRowEnabled){
            	View view = inflater.inflate(R.layout.ad_fb_native_main, parent, false);
            	viewHolder = new FacebookAdViewHolder(view);

            }
        }
        else {
            
            View view = inflater.inflate(R.layout.main_offer_view, parent, false);
            viewHolder = new MainOfferViewHolder(view);
        }
        

        return viewHolder;
    }
    
    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    	boolean proceed = true ;
    	// rows after the ad slot are shifted by one
    	int shiftedPosition = position ;
    	// Applied below only to rows at or after adRowIndex; rows before it keep their position.
    	if (AppSettings.adMobAdRowEnabled||AppSettings.facebookAdRowEnabled)
    	 shiftedPosition = position - 1 ;
    	// Example with adRowIndex 3 and adMobAdRowEnabled set: rows 0 to 2 show offers 0 to 2, row 3 is the
    	// ad, and row 4 shows offer 3. With neither flag set, row 3 shows offer 3 unshifted.
    	if(holder.getItemViewType() < AppSettings.adRowIndex){
    	    proceed = true ;
    	}else if(holder.getItemViewType() == AppSettings.adRowIndex  && (AppSettings.adMobAdRowEnabled || AppSettings.facebookAdRowEnabled) ){
    		position = shiftedPosition ;
    		proceed = false ;
    	}else {
    		position = shiftedPosition ;
    	    proceed = true ;
    	}
    	if ( proceed){
    		// Reached by offer rows only, including the adRowIndex row when no ad flag is set,
    		// which was created as MainOfferViewHolder.
    		MainOfferViewHolder modelViewHolder = (MainOfferViewHolder) holder;
            Offer offer = offers.get(position);
            
            modelViewHolder.titleView.setText(offer.title);
            // The emp drawable is set before the load request; the loader then shows its own
            // placeholder and the thumbnail.
            modelViewHolder.imageView.setImageResource(R.drawable.emp);
            
            // pageCount 1 gives "1 " + src_page and any other count, such as 12, gives "12 " +
            // src_pages; the view count always uses src_view.
            if (offer.pageCount == 1){
            	modelViewHolder.dateView.setText(offer.pageCount + " " + MainTab.instance.getResources().getString(R.string.src_page));
            } else {
            	modelViewHolder.dateView.setText(offer.pageCount + " " + MainTab.instance.getResources().getString(R.string.src_pages));
           
            }
            modelViewHolder.viewsView.setText(offer.views + " " + MainTab.instance.getResources().getString(R.string.src_view));
            String imageUrl = MainTab.instance.getResources().getString(R.string.thumbs_url) + offers.get(position).imageUrl;
            
            try {
            // This holder is the listener, so its progress bar hides on start, completion or
            // failure and the zoom icon appears on completion; exceptions here are ignored.
            MainTab.imageLoader.displayImage(imageUrl, modelViewHolder.imageView, options, modelViewHolder);
            }
            catch (Exception e){ 
            }
 
            modelViewHolder.setOnItemClickListener(new OnItemClickListener() {

    		    @Override
    		    public void onItemClick(View itemView, int position, boolean isLongClick) {
    			
    			Intent i = new Intent(MainTab.instance, CatalogActivity.class);
    			
    			    
    			// The click reports a row position, so rows after the ad map to AppSettings.offers
    			// index position - 1; e.g. row 4 with adRowIndex 3 opens offer 3.
    			if ((AppSettings.adMobAdRowEnabled || AppSettings.facebookAdRowEnabled) && holder.getItemViewType() > AppSettings.adRowIndex) {
    			    i.putExtra("selected_offer", AppSettings.offers.get(position - 1  ));
    			}else{
    			   
    			    i.putExtra("selected_offer", AppSettings.offers.get(position  ));
    			}
    			// Opens the catalog at its first page.
    			i.putExtra("curPageIndex", 0);
    			MainTab.instance.startActivity(i);
    			
    		    }
    		});
    	
        	
        }
    	
    }
    
    /**
     * Holds one offer row's views and is the image loader's listener for that row.
     */
    public static final class MainOfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ImageLoadingListener {

	TextView titleView ;
	TextView dateView ;
	TextView viewsView ;
	ImageView imageView ;
	ImageView zoomIcon ;
	ProgressBar progressBar ;
	
    	
    	private OnItemClickListener itemClickListener;

    	public MainOfferViewHolder(View itemView) {
    	    super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txt_title1);
	    dateView = (TextView) itemView.findViewById(R.id.txt_mv_date);
	    viewsView = (TextView) itemView.findViewById(R.id.txt_views);
	    imageView = (ImageView) itemView.findViewById(R.id.img_mainoffer);
    	    progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
    	    zoomIcon = (ImageView) itemView.findViewById(R.id.img_mview_zoom);
    	    titleView.setTypeface(MainTab.arabicFont);
    	    dateView.setTypeface(MainTab.arabicFont);
    	    viewsView.setTypeface(MainTab.arabicFont);
    		itemView.setOnClickListener(this);
    		// In portrait the thumbnail gets 3/5 of the screen width and a height of 4/3 that
    		// width, using integer division: a 1080-pixel-wide screen gives 648 by 864. In
    		// landscape the layout's own size is kept.
    		if (!MainTab.instance.landscape){
                DisplayMetrics mMetrics;
                mMetrics = new DisplayMetrics();         
                MainTab.instance.getWindowManager().getDefaultDisplay().getMetrics((mMetrics));
                int imgWidth = 3 * mMetrics.widthPixels / 5 ;
                int imgHeight = 4 * imgWidth / 3;
                // LinearLayout.LayoutParams assumes the image's parent in main_offer_view is a
                // LinearLayout.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(imgWidth , imgHeight ));
    		}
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
    	 // Made visible only here, on a successful load.
    	 zoomIcon.setVisibility(ImageView.VISIBLE);   
    	}

    	@Override
    	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    	    progressBar.setVisibility(ProgressBar.GONE);
    	}

    	@Override
    	    public void onClick(View v) {
    	        // Forwards the position at click time to the listener installed by
    	        // onBindViewHolder.
    	        itemClickListener.onItemClick(v, getAdapterPosition(), false);
    	    }

    }
    
    
    
    /**
     * Shows MainTab's single AdMob view; a view can have only one parent, so it is first detached
     * from wherever it was shown before.
     */
    public static class AdmobViewHolder extends RecyclerView.ViewHolder {
    RelativeLayout adContainer;

	   
	    public AdmobViewHolder(View itemView) {
	        super(itemView);
	      adContainer = (RelativeLayout) itemView.findViewById(R.id.adparent);
	      // removeAllViews clears every child of the old parent, not just the ad; when adView has
	      // no parent yet, the null parent throws and the exception is ignored.
	      try {
	      ((ViewGroup) MainTab.instance.adView.getParent()).removeAllViews();
	      }
	      catch (Exception e) {
	    	  
	      }
	        adContainer.addView(MainTab.instance.adView);
    }
}
    /**
     * Requests its own Facebook native ad when created and fills the row's title, call-to-action
     * button, media view and AdChoices view once it loads.
     */
    public static class FacebookAdViewHolder extends RecyclerView.ViewHolder {
	 
	    private com.facebook.ads.NativeAd nativeAd;
	    private LinearLayout adContainer , choiceContainer;
	    Button callToActionButton ;
	    TextView titleView;
	    MediaView mediaView ;
	   
	    public FacebookAdViewHolder(final View itemView) {
	        super(itemView);
	            adContainer = (LinearLayout) itemView.findViewById(R.id.nativeAdContainer);
	            choiceContainer = (LinearLayout) itemView.findViewById(R.id.layout_fbad_choice);
	            titleView = (TextView) itemView.findViewById(R.id.nativeAdTitle);
	            mediaView = (MediaView) itemView.findViewById(R.id.nativeAdMedia);
	            callToActionButton = (Button) itemView.findViewById(R.id.nativeAdCallToAction);
		   	// Each holder creation starts a new ad request.
		   	nativeAd = new com.facebook.ads.NativeAd(MainTab.instance, "YOUR_FB_PLACEMENT_ID");
		   	nativeAd.setAdListener(new AdListener() {
						
						// A failed request leaves the containers as the layout set them.
						@Override
						public void onError(Ad arg0, AdError arg1) {
							
						}
						
						@Override
						public void onAdLoaded(Ad ad) {
							 // Ignores callbacks for any ad other than this holder's own request.
							 if (nativeAd == null || nativeAd != ad) {
							        return;
							    }
							 if (nativeAd != null && nativeAd.isAdLoaded() ) {
								callToActionButton.setText(nativeAd.getAdCallToAction());
								callToActionButton.setVisibility( View.VISIBLE);
								titleView.setTypeface(MainTab.arabicFont);
								titleView.setText(nativeAd.getAdTitle());
					           	// The media view's size comes from the FBNativeWidth and
					           	// FBNativeHeight integer resources, not the layout.
					           	mediaView.setLayoutParams(new LinearLayout.LayoutParams( MainTab.instance.getResources().getInteger(R.integer.FBNativeWidth), MainTab.instance.getResources().getInteger(R.integer.FBNativeHeight)));
					           	mediaView.setNativeAd(nativeAd);
					           	mediaView.setVisibility(View.VISIBLE);
					          
					           	
					           	final AdChoicesView adChoicesView = new AdChoicesView(itemView.getContext(), nativeAd);
					            // Index 0 puts the AdChoices view before any existing children of
					            // the choice container.
					            choiceContainer.addView(adChoicesView,0);
					            // Makes the ad container respond to clicks as the ad's interaction
					            // area.
					            nativeAd.registerViewForInteraction(adContainer);
					            adContainer.setVisibility(View.VISIBLE);
					            choiceContainer.setVisibility(View.VISIBLE);
					            
					         
							 }
							
						}
						
						@Override
						public void onAdClicked(Ad arg0) {
				
							
						}
					});
		        // MediaCacheFlag.ALL asks the SDK to cache all the ad's media before reporting it
		        // loaded.
		        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
	           
	        
        
    }
}
}
