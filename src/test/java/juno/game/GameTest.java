package juno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import juno.rpb.R;
import standin.StandInEGL;

@RunWith( RobolectricTestRunner.class )
public class GameTest
{
	/** The game in PLAY on a 480x800 surface. */
	private static GameHost playing( ) throws Exception
	{
		// The first frame takes the game from LOAD to PLAY, and the second is the first one drawn,
		// so the state then reads draws=1.
		GameHost host = new GameHost( );
		host.surface( GameHost.device( ), 480, 800 );
		host.frame( );
		host.frame( );
		return host;
	}

	private static boolean state( String part )
	{
		// Trailing spaces in parts such as "draws=1 " keep them from matching a longer number such
		// as draws=12.
		return Native.saveToString( ).contains( part );
	}

	private static MotionEvent pointers( int action, int... ids )
	{
		// Pointer i lies at (10(i+1), 20(i+1)), so the second pointer of a two-pointer event sits
		// at 20,40, where the touch checks expect it.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for ( int i = 0; i < ids.length; i++ )
		{
			props[i] = new MotionEvent.PointerProperties( );
			props[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords( );
			coords[i].x = 10 * ( i + 1 );
			coords[i].y = 20 * ( i + 1 );
		}
		// This form sets the pointer count, properties and coordinates; meta state, buttons,
		// device, edge flags, source and flags are 0, and both precisions are 1.
		return MotionEvent.obtain( 0, 0, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0 );
	}

	private static void key( GameHost host, int code )
	{
		host.activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, code ) );
		host.frame( );
	}

	@Test
	public void startHandsTheGameItsFilesAndVersionOnTheFirstFrameAndStepsItAbout30TimesASecond( ) throws Exception
	{
		GameHost host = new GameHost( );
		// The language and the files path are in the state as soon as the activity is set up,
		// before any surface exists.
		assertTrue( state( "lang=lang_us" ) && state( "path=/data/data/juno.rpb/files/" ) );
		assertTrue( host.activity.findViewById( R.id.viewAdMob ) != null );
		host.surface( GameHost.device( ), 480, 800 );
		// The surface alone leaves the game loading; only the first frame moves it on.
		assertEquals( G.Mode.LOAD, G.mode );
		host.frame( );
		assertEquals( G.Mode.PLAY, G.mode );
		assertTrue( state( "version=1.0(1)" ) && state( "pref=0,table.xml,49" ) );
		host.run( 1000 );
		// The state line starts with steps=, so the replacement keeps only its digits.
		int steps = Integer.parseInt( Native.saveToString( ).replaceAll( "steps=(\\d+).*", "$1" ) );
		// run(1000) advances the clock 100 times by 10 ms, with real sleeps in between. About 30
		// steps are expected, and the range 15 to 40 leaves room for thread timing.
		assertTrue( "steps " + steps, steps >= 15 && steps <= 40 );
		assertTrue( ShadowDialog.getShownDialogs( ).isEmpty( ) );
		host.destroy( );
	}

	@Test
	public void silentModeToastsAndAnUnmetDisplayFormatWarnsOnce( ) throws Exception
	{
		GameHost host = new GameHost( );
		( (AudioManager) host.activity.getSystemService( Context.AUDIO_SERVICE ) ).setRingerMode( AudioManager.RINGER_MODE_VIBRATE );
		// Only a 444 config is offered, so the requested format is unmet and the warning follows.
		host.surface( new StandInEGL( new StandInEGL.Config( 4, 4, 4, 0, 0, 0, 1, false, false ) ), 480, 800 );
		host.frame( );
		host.frame( );
		assertEquals( host.activity.getString( R.string.silent ), ShadowToast.getTextOfLatestToast( ) );
		// Two frames still show one dialog, so the warning is given once.
		assertEquals( 1, ShadowDialog.getShownDialogs( ).size( ) );
		assertEquals( host.activity.getString( R.string.display_warning_title ), shadowOf( ShadowAlertDialog.getLatestAlertDialog( ) ).getTitle( ) );
		host.game( "bgm bgm_tone 1" );
		host.frame( );
		// In vibrate mode the music message creates no MediaPlayer at all.
		assertTrue( host.players.isEmpty( ) );
		host.destroy( );
	}

	@Test
	public void playFramesInitGlAfterANewSurfaceResizeAfterASizeChangeDrawAndDrainMessages( ) throws Exception
	{
		GameHost host = playing( );
		assertTrue( state( "draws=1 " ) && state( "debug=surface_changed size=480x800 initgl=1" ) );
		// Calling the renderer directly plays a size change without a new surface, so the next
		// frame resizes while initgl stays at 1.
		host.mRenderer.onSurfaceChanged( host.gl.gl, 800, 480 );
		host.game( "scene_change" );
		host.frame( );
		assertTrue( state( "draws=2 " ) && state( "size=800x480 initgl=1" ) );
		// The frame drained the queued message, leaving an empty string.
		assertEquals( "", Native.popMessage( ) );
		host.destroy( );
	}

	@Test
	public void touchesReachTheGameAsDownUpAndMoveWithPointerIds( ) throws Exception
	{
		GameHost host = new GameHost( );
		host.touch( MotionEvent.ACTION_DOWN, 5, 5 );
		// A touch before the surface and the first frame does not reach the game.
		assertTrue( state( "touches=0 " ) );
		host.surface( GameHost.device( ), 480, 800 );
		host.frame( );
		host.touch( MotionEvent.ACTION_DOWN, 100, 200 );
		// The touch fields read action, x, y and pointer id; ACTION_DOWN arrives as action 0.
		assertTrue( state( "touches=1 touch=0,100.0,200.0,0 " ) );
		// Index 1 shifted into the action names the second pointer, id 7 at 20,40, and the game
		// gets it as action 0.
		host.activity.dispatchTouchEvent( pointers( MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 7 ) );
		assertTrue( state( "touches=2 touch=0,20.0,40.0,7 " ) );
		host.activity.dispatchTouchEvent( pointers( MotionEvent.ACTION_MOVE, 0, 7 ) );
		// A move sends one touch per pointer, so the count rises by two and the last touch is
		// pointer 7 with action 2.
		assertTrue( state( "touches=4 touch=2,20.0,40.0,7 " ) );
		host.activity.dispatchTouchEvent( pointers( MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 7 ) );
		// The pointer-up for index 1 reaches the game as action 1 for id 7 alone.
		assertTrue( state( "touches=5 touch=1,20.0,40.0,7 " ) );
		host.touch( MotionEvent.ACTION_UP, 30, 40 );
		assertTrue( state( "touches=6 touch=1,30.0,40.0,0 " ) );
		host.destroy( );
	}

	@Test
	public void menuPausesTheGameAndBackAsksBeforeLeaving( ) throws Exception
	{
		GameHost host = playing( );
		key( host, KeyEvent.KEYCODE_MENU );
		assertTrue( state( "debug=@pause " ) );
		key( host, KeyEvent.KEYCODE_BACK );
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog( );
		assertEquals( host.activity.getString( R.string.exit_text ), shadowOf( dialog ).getMessage( ) );
		dialog.getButton( AlertDialog.BUTTON_NEGATIVE ).performClick( );
		host.frame( );
		assertFalse( host.activity.isFinishing( ) );
		key( host, KeyEvent.KEYCODE_BACK );
		ShadowAlertDialog.getLatestAlertDialog( ).getButton( AlertDialog.BUTTON_POSITIVE ).performClick( );
		host.frame( );
		// Finishing can arrive after the frame, so the test polls for up to 7 s (700 × 10 ms).
		for ( int i = 0; i < 700 && !host.activity.isFinishing( ); i++ )
			Thread.sleep( 10 );
		assertTrue( host.activity.isFinishing( ) );
		assertTrue( shadowOf( host.activity ).getNextStartedActivity( ).hasCategory( Intent.CATEGORY_HOME ) );
		host.destroy( );
	}

	@Test
	public void lifecyclePausesTheGameAndItsMusicResumesThemButNotBehindTheKeyguardAndAQuickRestartLeavesOneUpdateThread( ) throws Exception
	{
		GameHost host = playing( );
		host.game( "bgm bgm_tone 1" );
		host.frame( );
		assertTrue( host.players.get( 0 ).isPlaying( ) );
		host.controller.pause( );
		assertFalse( host.players.get( 0 ).isPlaying( ) );
		// Pausing the activity stops the music and suspends the game.
		assertTrue( state( "debug=suspend " ) );
		KeyguardManager keyguard = (KeyguardManager) host.activity.getSystemService( Context.KEYGUARD_SERVICE );
		shadowOf( keyguard ).setinRestrictedInputMode( true );
		host.controller.resume( );
		// With the keyguard in restricted input mode, resuming the activity must not restart the
		// music.
		assertFalse( host.players.get( 0 ).isPlaying( ) );
		shadowOf( keyguard ).setinRestrictedInputMode( false );
		host.activity.onWindowFocusChanged( true );
		// Window focus with the keyguard gone is what restarts the music.
		assertTrue( host.players.get( 0 ).isPlaying( ) );
		host.destroy( );
		// Destroying releases the player and clears the version from the game's state.
		assertEquals( ShadowMediaPlayer.State.END, shadowOf( host.players.get( 0 ) ).getState( ) );
		assertTrue( state( "version= " ) );
		GameUpdatingThread.start( );
		Thread killed = GameHost.updateThread( );
		GameUpdatingThread.kill( );
		GameUpdatingThread.start( );
		// A quick start, kill and start must not leave the killed thread running: it has to end
		// within a second.
		killed.join( 1000 );
		assertFalse( killed.isAlive( ) );
		GameUpdatingThread.kill( );
		// The last thread is killed and joined, so it does not step the next test's game.
		GameHost.updateThread( ).join( );
	}

	@Test
	public void soundMessagesPlayLoopAndStopTheirSounds( ) throws Exception
	{
		GameHost host = playing( );
		host.game( "bgm bgm_tone 0" );
		host.game( "loopse se_tone" );
		host.game( "loopse se_tone" );
		host.game( "se se_tone" );
		host.frame( );
		// The repeated loopse makes no second player, so there are two: the music and one looping
		// sound.
		assertEquals( 2, host.players.size( ) );
		assertTrue( host.players.get( 0 ).isPlaying( ) && !host.players.get( 0 ).isLooping( ) );
		assertTrue( host.players.get( 1 ).isPlaying( ) && host.players.get( 1 ).isLooping( ) );
		Field pool = Sounds.class.getDeclaredField( "mSoundPool" );
		pool.setAccessible( true );
		SoundPool sounds = (SoundPool) pool.get( G.mSounds );
		// The one-shot se goes through the SoundPool, not a MediaPlayer, and may play after the
		// frame returns, so the test polls for up to a second.
		for ( int i = 0; i < 100 && !shadowOf( sounds ).wasResourcePlayed( R.raw.se_tone ); i++ )
			Thread.sleep( 10 );
		assertTrue( shadowOf( sounds ).wasResourcePlayed( R.raw.se_tone ) );
		host.game( "stoploopse" );
		host.game( "bgm bgm_tone 1" );
		host.frame( );
		// stoploopse stops the looping sound, and the new bgm stops the old music and gets a third
		// player.
		assertFalse( host.players.get( 0 ).isPlaying( ) || host.players.get( 1 ).isPlaying( ) );
		assertTrue( host.players.get( 2 ).isPlaying( ) && host.players.get( 2 ).isLooping( ) );
		host.game( "stopall" );
		host.game( "loopse no_such_sound" );
		host.frame( );
		assertFalse( host.players.get( 2 ).isPlaying( ) );
		// An unknown sound name creates no player.
		assertEquals( 3, host.players.size( ) );
		host.destroy( );
	}

	@Test
	public void musicPlaysItsIntroThenItsLoopAndResumesThePartThatWasPaused( )
	{
		List<MediaPlayer> players = new ArrayList<MediaPlayer>( );
		GameHost.decode( players );
		MediaPlayerDouble music = new MediaPlayerDouble( RuntimeEnvironment.getApplication( ), R.raw.se_tone, R.raw.bgm_tone );
		shadowOf( Looper.getMainLooper( ) ).idle( );
		// Players are created in argument order, so index 0 is the intro and index 1 the loop.
		MediaPlayer intro = players.get( 0 ), loop = players.get( 1 );
		assertTrue( intro.isPlaying( ) && !loop.isPlaying( ) );
		music.pause( );
		assertFalse( intro.isPlaying( ) );
		music.resume( );
		assertTrue( intro.isPlaying( ) && !loop.isPlaying( ) );
		// 1100 ms passes the intro's 1000 ms length from decode, so the intro is released and the
		// loop takes over, looping.
		shadowOf( Looper.getMainLooper( ) ).idleFor( Duration.ofMillis( 1100 ) );
		assertTrue( loop.isPlaying( ) && loop.isLooping( ) );
		assertEquals( ShadowMediaPlayer.State.END, shadowOf( intro ).getState( ) );
		music.pause( );
		music.resume( );
		// After the switch, pause and resume act on the loop.
		assertTrue( loop.isPlaying( ) );
	}

	@Test
	public void adShowAndHideInOneFrameLeaveOneBannerOrNone( ) throws Exception
	{
		GameHost host = playing( );
		ViewGroup slot = host.activity.findViewById( R.id.viewAdMob );
		host.game( "ad show" );
		host.game( "ad show" );
		host.frame( );
		assertEquals( 2, slot.getChildCount( ) );
		host.game( "ad hide" );
		host.game( "ad show" );
		host.game( "ad hide" );
		host.frame( );
		// The slot's child views are counted: two after two shows in one frame, none after hide,
		// show, hide.
		assertEquals( 0, slot.getChildCount( ) );
		host.destroy( );
	}

	@Test
	public void fullVersionDialogsOpenTheStorePageAndWebsiteOpensHome( ) throws Exception
	{
		GameHost host = playing( );
		for ( String name : Arrays.asList( "msg_selchara", "msg_selstage", "msg_selstage_vs", "msg_trial_end" ) )
		{
			host.game( name );
			host.frame( );
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog( );
			// Each dialog shows the string resource with the same name as the message.
			assertEquals( host.activity.getString( host.activity.getResources( ).getIdentifier( name, "string", "juno.rpb" ) ), shadowOf( dialog ).getMessage( ) );
			dialog.getButton( AlertDialog.BUTTON_POSITIVE ).performClick( );
			host.frame( );
			assertEquals( host.activity.getString( R.string.url_market ), shadowOf( host.activity ).getNextStartedActivity( ).getDataString( ) );
		}
		host.game( "website" );
		host.frame( );
		assertEquals( host.activity.getString( R.string.url_home ), shadowOf( host.activity ).getNextStartedActivity( ).getDataString( ) );
		host.destroy( );
	}

	@Test
	public void saveKeepsTheGameStateThatTheNextStartReadsBack( ) throws Exception
	{
		GameHost host = playing( );
		host.touch( MotionEvent.ACTION_DOWN, 100, 200 );
		host.touch( MotionEvent.ACTION_UP, 100, 200 );
		host.game( "save" );
		host.frame( );
		String saved = host.activity.getSharedPreferences( "pref", Context.MODE_PRIVATE ).getString( "key", "" );
		// The saved string is the game's state line, with the two touches made before saving.
		assertTrue( saved.startsWith( "steps=" ) && saved.contains( "touches=2 touch=1,100.0,200.0,0 " ) );
		host.destroy( );
		GameHost next = new GameHost( );
		next.surface( GameHost.device( ), 480, 800 );
		next.frame( );
		// The next start reads the saved state back on its first frame.
		assertTrue( state( "touches=2 touch=1,100.0,200.0,0 " ) );
		next.destroy( );
	}

	@Test
	public void getimageBackToastAndVibrateDoTheirJobs( ) throws Exception
	{
		GameHost host = playing( );
		host.game( "getimage placeholder.png 3" );
		host.game( "msg_back" );
		host.game( "vibrate 15" );
		host.frame( );
		// 104 is placeholder.png's size in bytes, as the asset copy test checks.
		assertTrue( state( "images=1 image=3,placeholder.png,104" ) );
		assertEquals( host.activity.getString( R.string.back ), ShadowToast.getTextOfLatestToast( ) );
		assertEquals( 500, shadowOf( (Vibrator) host.activity.getSystemService( Context.VIBRATOR_SERVICE ) ).getMilliseconds( ) );
		host.destroy( );
	}

	@Test
	public void assetFilesAreCopiedToTheFilesDirAndDeletedByEnding( ) throws Exception
	{
		Activity activity = Robolectric.buildActivity( Activity.class ).setup( ).get( );
		assertEquals( "/data/data/juno.rpb/files/", JniDataFiles.getLocalDir( activity ) );
		JniDataFiles.copyAllAssetFilesToLocal( activity );
		assertEquals( 104, new File( activity.getFilesDir( ), "placeholder.png" ).length( ) );
		// fileList gives no fixed order, so the names are sorted before comparing.
		assertEquals( Arrays.asList( "placeholder.png", "table.xml" ), Arrays.asList( activity.fileList( ) ).stream( ).sorted( ).toList( ) );
		// Only files ending in .png are deleted; table.xml stays with its content.
		JniDataFiles.deleteLocalFiles( activity, ".png" );
		assertEquals( Arrays.asList( "table.xml" ), Arrays.asList( activity.fileList( ) ) );
		assertNotEquals( 0, new File( activity.getFilesDir( ), "table.xml" ).length( ) );
	}
}
