/*
 * Runs as one JUnit test that prints rather than asserts. After each phase, print dumps the app's
 * juno log entries and the state line. Between phases, System.out reports the media players,
 * banner views, toast, vibration, dialog text and the opened URI.
 */
package juno.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import juno.rpb.R;

/**
 * Start of the game: NdkGLActivity launched through Robolectric, its GL thread played, a few
 * touches, the menu key and one game message of each kind, then a second start that reads the saved
 * state back. Prints the app's log and the stand-in game's state line.
 */
@RunWith( RobolectricTestRunner.class )
public class StartGame
{
	@Test
	public void run( ) throws Exception
	{
		GameHost host = new GameHost( );
		host.surface( GameHost.device( ), 480, 800 );
		host.frame( );
		// Two frames reach PLAY with one frame drawn, as in GameTest.
		host.frame( );
		// One second of clock and real time lets the update thread step the game.
		host.run( 1000 );
		print( "reached " + G.mode + ", one second later" );

		host.touch( MotionEvent.ACTION_DOWN, 100, 200 );
		host.touch( MotionEvent.ACTION_MOVE, 120, 240 );
		host.touch( MotionEvent.ACTION_UP, 120, 240 );
		host.activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU ) );
		print( "three touches and the menu key" );

		host.game( "bgm bgm_tone 1" );
		host.game( "se se_tone" );
		host.game( "loopse se_tone" );
		host.game( "ad show" );
		// One frame carries all four messages; each player created so far is then listed with
		// whether it plays.
		host.frame( );
		for ( int i = 0; i < host.players.size( ); i++ )
			System.out.println( "media player " + i + " playing: " + host.players.get( i ).isPlaying( ) );
		System.out.println( "banner views shown: " + ( (ViewGroup) host.activity.findViewById( R.id.viewAdMob ) ).getChildCount( ) );
		host.game( "stopall" );
		host.game( "ad hide" );
		host.game( "msg_back" );
		host.game( "vibrate 15" );
		host.game( "getimage placeholder.png 3" );
		host.game( "msg_trial_end" );
		// The second batch also goes in one frame; msg_trial_end leaves the dialog that is clicked
		// below.
		host.frame( );
		System.out.println( "after stopall: player 0 playing " + host.players.get( 0 ).isPlaying( ) );
		System.out.println( "banner views shown: " + ( (ViewGroup) host.activity.findViewById( R.id.viewAdMob ) ).getChildCount( ) );
		System.out.println( "toast: " + ShadowToast.getTextOfLatestToast( ) );
		Vibrator vibrator = (Vibrator) host.activity.getSystemService( Context.VIBRATOR_SERVICE );
		System.out.println( "vibration ms: " + shadowOf( vibrator ).getMilliseconds( ) );
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog( );
		System.out.println( "dialog: " + shadowOf( dialog ).getMessage( ) );
		dialog.getButton( AlertDialog.BUTTON_POSITIVE ).performClick( );
		// This frame runs what the click posted before the started activity's URI is printed.
		host.frame( );
		System.out.println( "opened: " + shadowOf( host.activity ).getNextStartedActivity( ).getData( ) );
		// Saving before destroy gives the second GameHost a stored state to start from.
		host.game( "save" );
		host.frame( );
		print( "saved" );
		host.destroy( );

		GameHost next = new GameHost( );
		next.surface( GameHost.device( ), 480, 800 );
		next.frame( );
		print( "next start, saved state read back" );
		next.destroy( );
	}

	private static void print( String when )
	{
		for ( ShadowLog.LogItem item : ShadowLog.getLogs( ) )
			if ( item.type >= Log.DEBUG && item.tag.equals( "juno" ) )
				System.out.println( "log " + item.tag + ": " + item.msg );
		// Clearing makes each print show only the entries since the previous one.
		ShadowLog.clear( );
		System.out.println( "== " + when + ": " + Native.saveToString( ) );
	}
}
