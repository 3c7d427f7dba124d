/*
 * Creates an anchored adaptive banner sized to the screen width, adds it to the given layout and
 * requests an ad. The context must be an Activity, since sizing casts it to read the window
 * manager.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.ads;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import whatsdeleted.pro.recover.view.deleted.messages.R;

public class AdBannerLoader {

    private Context context;

    public AdBannerLoader(Context context){
        this.context = context;
    }


    private AdRequest createAdRequest(){
        return new AdRequest.Builder().build();
    }


    private AdSize createAdSize(){
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Converts pixels to density-independent units, e.g. 1080 px at density 3.0 gives 360.
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context,adWidth);
    }

    public void loadBanner(RelativeLayout layout ){
        // A new AdView is created and added to the layout on every call.
        AdView adView = new AdView(context);
        adView.setAdUnitId(context.getString(R.string.banner_adds_key));
        layout.addView(adView);
        adView.setAdSize(createAdSize());
        adView.loadAd(createAdRequest());
    }

}
