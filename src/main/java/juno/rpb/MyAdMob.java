/*
 * Shows a banner ad and a "Close Ad" button in a full-screen layout added on top of an activity's
 * content, centred at the top or bottom. The static starters construct an instance only for what
 * its constructor does; no reference to it is kept. The button stays invisible, though it still
 * takes its space, until the ad reports that it has loaded. Clicking the button removes both views
 * and destroys the ad.
 */
package juno.rpb;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MyAdMob
{
	static void startTop(Activity activity,String publisher_id) 
	{
		new MyAdMob(activity,publisher_id,true);
	}
	static void startBottom(Activity activity,String publisher_id)
	{
		new MyAdMob(activity,publisher_id,false);		
	}
	
	
	
	public MyAdMob(Activity activity,String publisher_id,boolean top) 
	{
		final LinearLayout adLayout = new LinearLayout(activity);
    	final TextView closeButtonView = new TextView(activity);
    	final AdView adView = new AdView(activity);
    	adView.setAdSize(AdSize.BANNER);
    	// The id passed in is used as the ad unit id.
    	adView.setAdUnitId(publisher_id);	
		adView.setVisibility(View.VISIBLE);
		adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		// Marks the emulator as a test device, so it receives test ads.
		AdRequest req = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(req);
		final class MyAdListener extends AdListener {
			@Override
			public void onAdLoaded() {
				if(closeButtonView != null) closeButtonView.setVisibility(View.VISIBLE);
			}
		}
		adView.setAdListener(new MyAdListener());
		
		// 「閉じる」ボタンをつくる 
		closeButtonView.setText("Close Ad");
		closeButtonView.setBackgroundColor(Color.GRAY);
		closeButtonView.setTextColor(Color.WHITE);
		closeButtonView.setPadding(5, 1, 5, 1);
		// INVISIBLE rather than GONE keeps the button's space, so the ad does not move when the
		// button appears.
		closeButtonView.setVisibility(View.INVISIBLE);
		closeButtonView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		closeButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing both views empties the overlay; the layout itself stays attached to the
				// activity. The ad is not shown again, so it is destroyed.
				adLayout.removeView(adView);
				adLayout.removeView(closeButtonView);
				adView.destroy();
			}
		});
		
		adLayout.setOrientation(LinearLayout.VERTICAL);
        if(top)
        {
        	adLayout.addView(adView); // 上に広告、下にボタン
        	adLayout.addView(closeButtonView);
        	adLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
        }
        else
        {
        	adLayout.addView(closeButtonView);
        	adLayout.addView(adView); // 上にボタン、下に広告
        	adLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
        }
		// MATCH_PARENT makes the layout cover the whole content area; the gravity set above then
		// places the pair at the top or bottom centre.
		activity.addContentView(adLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
	}
}
