package juno.rpb;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


import standin.StandInGL;

/**
 * Start of the settings screen: the wallpaper runs as in StartWallpaper, PrefMain opens through
 * Robolectric and a user sets "Number of walkers" to 3 and ticks "Santa costume"; the running
 * wallpaper follows. Then a second PrefMain opens and finishes itself, and Close Ad is clicked once
 * the ad has loaded. Prints the app's log and what it saw.
 */
@RunWith( RobolectricTestRunner.class )
public class StartSettings
{
	@Test
	public void run( ) throws Exception
	{
		WallpaperHost wallpaper = new WallpaperHost( 1000, 900, false ).show( 480, 800 );
		wallpaper.frames( 20 );
		report( wallpaper, "wallpaper before the changes" );

		ActivityController<PrefMain> first = Robolectric.buildActivity( PrefMain.class ).setup( );
		PrefMain screen = first.get( );
		PreferenceScreen prefs = screen.getPreferenceScreen( );
		for ( int i = 0; i < prefs.getPreferenceCount( ); i++ )
			System.out.println( "setting " + prefs.getPreference( i ).getKey( ) + ": " + prefs.getPreference( i ).getTitle( ) );

		click( screen, "count_pref" );
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog( );
		choices.getListView( ).performItemClick( null, 2, 2 );
		// The list posts its dismissal to the dialog's window, which Robolectric doesn't attach.
		choices.dismiss( );
		shadowOf( Looper.getMainLooper( ) ).idle( );
		click( screen, "santa_pref" );
		wallpaper.frames( 5 );
		report( wallpaper, "wallpaper after count 3 and santa" );

		ActivityController<PrefMain> second = Robolectric.buildActivity( PrefMain.class ).setup( );
		System.out.println( "second settings screen finishing: " + second.get( ).isFinishing( ) );
		second.destroy( );
		System.out.println( "first settings screen still open: " + !screen.isFinishing( ) );

		TextView close = findText( (ViewGroup) screen.getWindow( ).getDecorView( ), "Close Ad" );
		System.out.println( "Close Ad visible once the ad has loaded: " + ( close.getVisibility( ) == View.VISIBLE ) );
		ViewGroup banner = (ViewGroup) close.getParent( );
		close.performClick( );
		System.out.println( "banner views after the click: " + banner.getChildCount( ) );
		first.destroy( );
		wallpaper.destroy( );
		WallpaperHost.printLog( );
	}

	/** A user's tap on the setting with that key in the screen's list. */
	private static void click( PrefMain screen, String key )
	{
		ListView list = screen.getListView( );
		for ( int i = 0; i < list.getAdapter( ).getCount( ); i++ )
			if ( key.equals( ( (Preference) list.getAdapter( ).getItem( i ) ).getKey( ) ) )
				list.performItemClick( null, i, i );
	}

	private static TextView findText( ViewGroup group, String text )
	{
		for ( int i = 0; i < group.getChildCount( ); i++ )
		{
			View v = group.getChildAt( i );
			if ( v instanceof TextView && text.equals( ( (TextView) v ).getText( ).toString( ) ) )
				return (TextView) v;
			TextView found = v instanceof ViewGroup ? findText( (ViewGroup) v, text ) : null;
			if ( found != null )
				return found;
		}
		return null;
	}

	private static void report( WallpaperHost wallpaper, String when ) throws InterruptedException
	{
		int drawn = wallpaper.sprites( wallpaper.oneFrame( ), 1 ).size( );
		String colour = "";
		for ( StandInGL.Texture t : wallpaper.gl.textures( ) )
			if ( t.width == 128 && t.height == 256 && !wallpaper.gl.isDeleted( t.name ) )
				colour = String.format( "#%06x", t.centre );
		System.out.println( "== " + when + ": " + drawn + " sprites drawn, sprite textures " + colour );
	}
}
