// Stand-in for the maker's ad library around Tencent's ad service, which can't be had here:
// it puts one plain banner into the given layout and reports success.
package com.zallalin.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdUtils {
	
	public interface OnAdLoadListener {
		void onLoadSucess();
	}
	
	public static void makeTecentAds(Activity activity, RelativeLayout layout, String appId, String placeId, OnAdLoadListener listener){
		TextView banner = new TextView(activity);
		banner.setText("广告");
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.WHITE);
		layout.addView(banner);
		listener.onLoadSucess();
	}
}
