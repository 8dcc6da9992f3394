package juno.game;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;

import juno.rpb.R;
import standin.StandInEGL;
import standin.StandInGL;

/**
 * Plays the host's part for the game's starts and tests: the media decoder (media info for the app's
 * sounds), NdkGLActivity launched through Robolectric, and the GL thread that Robolectric doesn't run
 * for the activity's own GLSurfaceView (its config chooser on the EGL stand-in, then its renderer on
 * the GL stand-in).
 */
class GameHost
{
	final ActivityController<NdkGLActivity> controller;
	final NdkGLActivity activity;
	final List<MediaPlayer> players = new ArrayList<MediaPlayer>( );
	final StandInGL gl = new StandInGL( 5, 6, 5, 0, 16, 8 );
	private final GLSurfaceView mView;
	GLSurfaceView.Renderer mRenderer;

	/** A device with an RGB565 and an RGB888 config, both renderable by OpenGL ES 1 and 2. */
	static StandInEGL device( )
	{
		return new StandInEGL( new StandInEGL.Config( 5, 6, 5, 0, 16, 8, 5, false, false ),
				new StandInEGL.Config( 8, 8, 8, 8, 24, 8, 5, false, false ) );
	}

	GameHost( )
	{
		decode( players );
		controller = Robolectric.buildActivity( NdkGLActivity.class ).setup( );
		activity = controller.get( );
		mView = (GLSurfaceView) ( (ViewGroup) activity.findViewById( R.id.viewOpenGL ) ).getChildAt( 0 );
	}

	/** The media decoder's part: the app's sounds last a second; the players made go to the list. */
	static void decode( List<MediaPlayer> players )
	{
		for ( int id : new int[] { R.raw.bgm_tone, R.raw.se_tone } )
			ShadowMediaPlayer.addMediaInfo( DataSource.toDataSource( "android.resource://juno.rpb/" + id ),
					new ShadowMediaPlayer.MediaInfo( 1000, 0 ) );
		ShadowMediaPlayer.setCreateListener( ( player, shadow ) -> players.add( player ) );
	}

	/** The GL thread's start: the view's config chooser picks on the device, then a new surface. */
	EGLConfig surface( StandInEGL device, int width, int height ) throws Exception
	{
		EGLConfig config = ( (GLSurfaceView.EGLConfigChooser) field( "mEGLConfigChooser" ) ).chooseConfig( device.egl, device.display );
		mRenderer = (GLSurfaceView.Renderer) field( "mRenderer" );
		mRenderer.onSurfaceCreated( gl.gl, config );
		mRenderer.onSurfaceChanged( gl.gl, width, height );
		return config;
	}

	private Object field( String name ) throws Exception
	{
		Field f = GLSurfaceView.class.getDeclaredField( name );
		f.setAccessible( true );
		return f.get( mView );
	}

	/** One frame on the GL thread, then what it posted to the main thread. */
	void frame( )
	{
		mRenderer.onDrawFrame( gl.gl );
		shadowOf( Looper.getMainLooper( ) ).idle( );
	}

	/** Lets ms milliseconds pass on the device's clock, which Robolectric only moves on request. */
	void run( int ms ) throws InterruptedException
	{
		for ( int t = 0; t < ms; t += 10 )
		{
			Thread.sleep( 10 );
			shadowOf( Looper.getMainLooper( ) ).idleFor( Duration.ofMillis( 10 ) );
		}
	}

	/** The game's part: it queues a message for Java. */
	void game( String message )
	{
		activity.debug( "msg " + message );
	}

	void touch( int action, float x, float y )
	{
		long now = SystemClock.uptimeMillis( );
		activity.dispatchTouchEvent( MotionEvent.obtain( now, now, action, x, y, 0 ) );
	}

	/** Destroys the activity and waits for its update thread to end, so that none steps the next test's game. */
	void destroy( ) throws Exception
	{
		controller.pause( ).stop( ).destroy( );
		Thread thread = updateThread( );
		if ( thread != null )
			thread.join( );
	}

	/** The game's update thread last started. */
	static Thread updateThread( ) throws Exception
	{
		Field thread = GameUpdatingThread.class.getDeclaredField( "mMainRun" );
		thread.setAccessible( true );
		return (Thread) thread.get( null );
	}
}
