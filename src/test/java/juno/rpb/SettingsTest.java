/*
 * Checks PrefMain against a running wallpaper: the six settings it stores with their defaults and
 * types, and a changed count_pref reaching the wallpaper's drawing. It also checks that only one
 * settings screen stays open at a time, and the close view of the banner that MyAdMob.startBottom
 * adds.
 */
package juno.rpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;


@RunWith( RobolectricTestRunner.class )
public class SettingsTest
{
	@Test
	public void screenStoresTheSixSettingsInTheTypesMyAppReadsAndAChangeReachesTheWallpaper( ) throws Exception
	{
		WallpaperHost host = new WallpaperHost( 512, 512, false ).show( 480, 800 );
		// The wallpaper is already drawing before the screen opens, so the later change must reach
		// a running engine.
		host.frames( 15 );
		ActivityController<PrefMain> screen = Robolectric.buildActivity( PrefMain.class ).setup( );
		assertEquals( 6, screen.get( ).getPreferenceScreen( ).getPreferenceCount( ) );
		Map<String, ?> stored = PreferenceManager.getDefaultSharedPreferences( screen.get( ) ).getAll( );
		// Map.equals compares values with their types, so the brightness must be stored as an
		// Integer, the ticks as Booleans and the list values as Strings.
		assertEquals( Map.of( "bg_brightness_pref", 100, "double_pref", false, "santa_pref", false,
				"speed_pref", "30", "delay_pref", "10", "count_pref", "1" ), stored );

		( (ListPreference) screen.get( ).findPreference( "count_pref" ) ).setValue( "2" );
		host.frames( 2 );
		// Two frames after the change to 2, the wallpaper draws two sprites.
		assertEquals( 2, host.sprites( host.oneFrame( ), 1 ).size( ) );
		screen.destroy( );
		host.destroy( );
	}

	@Test
	public void aSecondScreenFinishesItselfWhileOneIsOpen( )
	{
		ActivityController<PrefMain> first = Robolectric.buildActivity( PrefMain.class ).setup( );
		ActivityController<PrefMain> second = Robolectric.buildActivity( PrefMain.class ).setup( );
		// While the first screen is open, a second finishes itself, and so does a third after the
		// second is gone. Only once the first is destroyed does a new screen stay.
		assertTrue( second.get( ).isFinishing( ) );
		assertFalse( first.get( ).isFinishing( ) );
		second.destroy( );
		ActivityController<PrefMain> third = Robolectric.buildActivity( PrefMain.class ).setup( );
		assertTrue( third.get( ).isFinishing( ) );
		third.destroy( );
		first.destroy( );
		ActivityController<PrefMain> again = Robolectric.buildActivity( PrefMain.class ).setup( );
		assertFalse( again.get( ).isFinishing( ) );
		again.destroy( );
	}

	@Test
	public void bannerShowsCloseAdOnceTheAdHasLoadedAndAClickRemovesBoth( )
	{
		Activity activity = Robolectric.buildActivity( Activity.class ).setup( ).get( );
		MyAdMob.startBottom( activity, Def.ADMOB_PUBLISHER_ID );
		ViewGroup content = activity.findViewById( android.R.id.content );
		// The banner is the last child of the content view, and its first child is the close view.
		ViewGroup banner = (ViewGroup) content.getChildAt( content.getChildCount( ) - 1 );
		View close = banner.getChildAt( 0 );
		assertEquals( 2, banner.getChildCount( ) );
		assertEquals( View.INVISIBLE, close.getVisibility( ) );
		// Idling the main looper lets the ad load, which makes the close view visible.
		shadowOf( Looper.getMainLooper( ) ).idle( );
		assertEquals( View.VISIBLE, close.getVisibility( ) );
		close.performClick( );
		// One click on the close view removes both the close view and the ad.
		assertEquals( 0, banner.getChildCount( ) );
	}
}
