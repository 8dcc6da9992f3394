/*
 * Stand-in for the ad service's AdListener (com.google.android.gms.ads): the ad service is not
 * rebuilt here. Only the event that the app listens to.
 */
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded( )
	{
	}
}
