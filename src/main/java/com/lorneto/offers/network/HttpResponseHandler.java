/*
 * Receives HttpRequest messages on the Looper it was built with and routes them by a type string
 * set at construction. Message what 0 updates the splash status, 1 goes to dispatchError, and 2
 * goes to dispatchResult, which casts the payload and the stored screen to the class the type
 * implies and calls its loader.
 */
package com.lorneto.offers.network;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorneto.offers.CatalogActivity;
import com.lorneto.offers.CompOffersActivity;
import com.lorneto.offers.R;
import com.lorneto.offers.SplashActivity;
import com.lorneto.offers.CompaniesFragment;
import com.lorneto.offers.MainFragment;

public class HttpResponseHandler extends Handler {

    Activity activity;
    Fragment fragment;
    /**
     * Selects the target in dispatchResult; the Looper-only constructor leaves it empty, so no
     * result is delivered.
     */
    String type = "";

    // For normal activities
    public HttpResponseHandler(Activity activity, String type, Looper looper){
        super(looper);
        this.activity = activity;
        this.type = type;
    }

    // For fragments
    public HttpResponseHandler(Fragment fragment, String type, Looper looper){
       super(looper);
        this.fragment = fragment;
        this.type = type;
    }

    public HttpResponseHandler(Looper looper){
        super(looper);
    }

    /**
     * Types are matched exactly, except that any type starting with "share" is passed on whole,
     * together with the Bitmap, to CatalogActivity.
     */
    public void dispatchResult(Message msg) {

        if (type.equals("Settings")) {
            // parseConfig only writes static fields, so a fresh instance is enough.
            AppSettings as = new AppSettings();
            as.parseConfig((String)msg.obj, (SplashActivity)activity);
        }else if (type.equals("MainTab")) {
            ((MainFragment) fragment).loadOffers((String)msg.obj);
        } else if(type.equals("companies")) {// For Companies
            ((CompaniesFragment)fragment).loadCompanies((String)msg.obj);
        }else if(type.equals("comp_offers")){ // For offers in company view
            ((CompOffersActivity)activity).onOffersLoaded((String)msg.obj);
        }else if(type != null && type.startsWith("share")){
            ((CatalogActivity)activity).onImageDownloaded((Bitmap)msg.obj, type);
        }

    }

    public void dispatchError(Message msg) {
        // The payload is the exception HttpRequest caught; only the Settings screen shows an error
        // text, and every type prints the trace.
        Exception e = (Exception)msg.obj;

        if (type.equals("Settings")) {
            ((SplashActivity)activity).setStatusText(activity.getString(R.string.con_error));
        }

        e.printStackTrace();
    }

    @Override
    public void handleMessage(Message msg) {
        // 0 => starting, 1 => error, 2 => complete
        switch(msg.what) {
            case 0:
                if (type.equals("Settings")) ((SplashActivity)activity).setStatusText(activity.getString(R.string.con_connecting));
                break;
            case 1:
                dispatchError(msg);
                break;
            case 2:
                dispatchResult(msg);
                break;
        }
    }
}
