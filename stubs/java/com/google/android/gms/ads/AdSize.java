/*
 * Stand-in for the ad service's AdSize (com.google.android.gms.ads): the ad service is not rebuilt
 * here. Only the banner size that the app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize
{
	public static final AdSize BANNER = new AdSize( 320, 50 );

	final int mWidthDp;
	final int mHeightDp;

	private AdSize( int widthDp, int heightDp )
	{
		mWidthDp = widthDp;
		mHeightDp = heightDp;
	}
}
