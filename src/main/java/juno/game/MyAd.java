/*
 * Builds a banner AdView and a "Close Ad" label once in init, then adds or removes both in the
 * viewAdMob layout through a Handler, so show and hide can be called from other threads. Both
 * return early until init has run. mAdded records whether adding was posted. The label stays
 * invisible until onAdLoaded. A click on it removes both views but leaves mAdded set, so show()
 * adds nothing again until hide() has cleared it.
 */
package juno.game;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import juno.rpb.R;

public class MyAd
{
	/** 広告バナー */
	private static LinearLayout mLayout = null;
	private static AdView mAdView = null;
	private static View mAdCloseButton = null;
	/**
	 * Created in init on the calling thread, so the posted add and remove tasks run on that
	 * thread.
	 */
	private static Handler mHandler = null;
	private static boolean mAdded = false;
	
	/**
	 * メインスレッドで初期化する
	 * @param activity
	 */
	public static void init(Activity activity)
	{
		// ハンドラを初期化する
		mHandler = new Handler();
		
		// 広告ボタンを初期化する
		TextView closeButtonView = new TextView(activity);
		
		AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		adView.setVisibility(View.VISIBLE);
		adView.setLayoutParams(    
		    new LinearLayout.LayoutParams(       
		    	LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Loading starts here, before the view is in any layout; the listener set below shows the
		// close label once it finishes.
		AdRequest req = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.build();
		adView.loadAd(req);
		
		// 広告ロードの動作
		class MyAdListener extends AdListener
		{
			@Override
			public void onAdLoaded()
			{
				// mAdCloseButton is only assigned further down in init, so the listener reads the
				// field and checks it for null.
				if (mAdCloseButton != null)
				{
					mAdCloseButton.setVisibility(View.VISIBLE);
				}
			}
		}
		adView.setAdListener(new MyAdListener());
		
		// テキスト
		closeButtonView.setText("Close Ad");
		closeButtonView.setBackgroundColor(Color.GRAY);
		closeButtonView.setTextColor(Color.WHITE);
		closeButtonView.setPadding(5, 1, 5, 1);
		closeButtonView.setVisibility(View.INVISIBLE);	// 広告がロードされていないので
		closeButtonView.setLayoutParams(
				new LinearLayout.LayoutParams(       
				    	LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// クリックしたら、ロードした広告を解除する。
		closeButtonView.setOnClickListener(new View.OnClickListener()
        {
	          public void onClick(View v)
	          {
	        	  // Removes the views directly on the click's thread without touching mAdded.
	        	  mLayout.removeView(mAdView);
	        	  mLayout.removeView(mAdCloseButton);
	          }
	    }
		);
		
		mAdCloseButton = closeButtonView;
		mAdView = adView;
		
		// レイアウトを取得する
		mLayout = (LinearLayout)activity.findViewById(R.id.viewAdMob);
	}
	
	/**
	 * サブスレッドから広告を表示する
	 */
	public static void show()
	{
		// mAdded is set when the task is posted, so a second show() before it runs does not add the
		// same views twice.
		if (mAdded == false && mAdView != null && mLayout != null && mHandler != null)
		{
			mAdded = true;
			// The close label is added before the ad, so it comes first in the layout's order of
			// children.
			mHandler.post(new Runnable() {
				public void run() {
					
					// 広告ボタン
					mLayout.addView(mAdCloseButton,
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					
					// 広告
					mLayout.addView(mAdView,
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			});
		}
	}
	
	/**
	 * サブスレッドから広告を消す
	 */
	public static void hide()
	{
		// Same timing as show(): mAdded is cleared when the removal is posted.
		if (mAdded && mAdView != null && mLayout != null && mHandler != null)
		{
			mAdded = false;
			mHandler.post(new Runnable() {
				public void run() {
					mLayout.removeView(mAdView);
					mLayout.removeView(mAdCloseButton);
				}
			});
		}
	}
}

// EOF
