/*
 * Stand-in for the ad service's AdView (com.google.android.gms.ads): the ad service is not rebuilt
 * here. The view is a plain banner-sized placeholder; loadAd "loads" a blank ad and, as the real
 * service does, tells the listener set on the view at that time, later, on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View
{
	private AdSize mAdSize = null;
	private String mAdUnitId = null;
	private AdListener mAdListener = null;

	public AdView( Context context )
	{
		super( context );
		setBackgroundColor( Color.rgb( 255, 200, 0 ) );
	}

	public void setAdSize( AdSize size )
	{
		mAdSize = size;
	}

	public void setAdUnitId( String adUnitId )
	{
		mAdUnitId = adUnitId;
	}

	public void setAdListener( AdListener listener )
	{
		mAdListener = listener;
	}

	public void loadAd( AdRequest request )
	{
		new Handler( Looper.getMainLooper( ) ).post( new Runnable( ) {
			public void run( ) {
				if ( mAdListener != null )
					mAdListener.onAdLoaded( );
			}
		} );
	}

	/** Ends the ad: its listener is told nothing more. */
	public void destroy( )
	{
		mAdListener = null;
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		final float density = getResources( ).getDisplayMetrics( ).density;
		setMeasuredDimension( (int) ( mAdSize.mWidthDp * density ), (int) ( mAdSize.mHeightDp * density ) );
	}
}
