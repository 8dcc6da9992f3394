/*
 * Stand-in for the ad service's AdRequest (com.google.android.gms.ads): the ad service is not
 * rebuilt here. A request only carries the test devices it was built with.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest
{
	public static final String DEVICE_ID_EMULATOR = "emulator";

	final List<String> mTestDevices;

	private AdRequest( List<String> testDevices )
	{
		mTestDevices = testDevices;
	}

	public static final class Builder
	{
		private final List<String> mTestDevices = new ArrayList<String>( );

		public Builder addTestDevice( String deviceId )
		{
			mTestDevices.add( deviceId );
			return this;
		}

		public AdRequest build( )
		{
			return new AdRequest( mTestDevices );
		}
	}
}
