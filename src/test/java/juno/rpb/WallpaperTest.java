package juno.rpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInGL;

@RunWith( RobolectricTestRunner.class )
public class WallpaperTest
{
	private final Context mContext = RuntimeEnvironment.getApplication( );
	/**
	 * Answers glGetIntegerv with red 5, green 6, blue 5, alpha 0, depth 16 and stencil 0 bits;
	 * only the direct tests use it, since each engine has its own.
	 */
	private final StandInGL mGL = new StandInGL( 5, 6, 5, 0, 16, 0 );

	private SharedPreferences.Editor prefs( )
	{
		return PreferenceManager.getDefaultSharedPreferences( mContext ).edit( );
	}

	private static long reloads( )
	{
		// A running total for the test, so the engine test expects 1, 2, 3 as events add up.
		return ShadowLog.getLogsForTag( MyApp.LOG ).stream( ).filter( l -> l.msg.contains( "create new instance" ) ).count( );
	}

	/** Sizes of the textures made from the index-th one on. */
	private List<Integer> sizes( int index )
	{
		List<Integer> sizes = new ArrayList<Integer>( );
		// The index is the number of textures made before the step under test, so only the
		// textures that step made are counted.
		for ( StandInGL.Texture t : mGL.textures( ).subList( index, mGL.textures( ).size( ) ) )
			sizes.add( t.width );
		return sizes;
	}

	/** The sprites drawn at their own size, without their shadows. */
	private static List<StandInGL.Draw> walkers( List<StandInGL.Draw> draws )
	{
		// Keeps draws 128 wide give or take half a pixel at full alpha, which leaves out the
		// half-alpha shadows.
		return draws.stream( ).filter( d -> Math.abs( d.right - d.left - 128 ) < 0.5f && d.color[3] == 1 ).toList( );
	}

	@Test
	public void engineRendersWhileVisibleAndReloadsAfterEachEvent( ) throws Exception
	{
		WallpaperHost host = new WallpaperHost( 512, 512, false ).show( 480, 800 );
		host.frames( 15 );
		assertEquals( 1, reloads( ) );
		host.engine.onVisibilityChanged( false );
		// The wait lets a frame already under way end before the count is taken; the next 200 ms
		// must then add none.
		Thread.sleep( 100 );
		int hidden = host.gl.frames( );
		Thread.sleep( 200 );
		assertEquals( hidden, host.gl.frames( ) );
		host.engine.onVisibilityChanged( true );
		host.frames( 15 );
		assertEquals( 2, reloads( ) );
		// A new size sets both the size flag and the dirty flag, so the renderer gets
		// onSurfaceChanged again and another reload is logged.
		host.engine.onSurfaceChanged( host.holder, 0, 800, 480 );
		host.frames( 15 );
		assertEquals( 3, reloads( ) );
		host.destroy( );
		Thread.sleep( 100 );
		int ended = host.gl.frames( );
		Thread.sleep( 100 );
		assertEquals( ended, host.gl.frames( ) );
	}

	@Test
	public void frameLoopLoadsTheSixSpritesAndDrawsEveryFrame( ) throws Exception
	{
		WallpaperHost host = new WallpaperHost( 512, 512, false ).show( 480, 800 );
		host.frames( 15 );
		// Of the 128x256 textures made, six must still be undeleted.
		long alive = host.spriteTextures( ).stream( ).filter( n -> !host.gl.isDeleted( n ) ).count( );
		assertEquals( 6, alive );
		// Asked twice, so that two frames in a row each hold one sprite.
		assertEquals( 1, host.sprites( host.oneFrame( ), 1 ).size( ) );
		assertEquals( 1, host.sprites( host.oneFrame( ), 1 ).size( ) );
		host.destroy( );
	}

	@Test
	public void backgroundScrollsWithThePageOffsetExceptInThePreviewAtTheSetBrightness( ) throws Exception
	{
		prefs( ).putInt( "bg_brightness_pref", 40 ).commit( );
		for ( boolean preview : new boolean[] { false, true } )
		{
			WallpaperHost host = new WallpaperHost( 1000, 900, preview );
			// Scrolled before show, so the first frames already have the offset.
			host.scroll( -260 );
			host.show( 480, 800 );
			host.frames( 25 );
			float left = Float.MAX_VALUE;
			for ( StandInGL.Draw d : host.oneFrame( ) )
				if ( d.texture != 0 && d.right - d.left > 255 )
				{
					left = Math.min( left, d.left );
					assertEquals( 0.4f, d.color[0], 0.001f );
				}
			// Only outside the preview does the page offset move the background, here to -4 px.
			assertEquals( preview ? 0 : -4, left, 0.5f );
			host.destroy( );
		}
	}

	@Test
	public void spritesFollowTheSettingsAndAreDrawnInYOrderShadowsFirst( ) throws Exception
	{
		prefs( ).putString( "count_pref", "3" ).putBoolean( "double_pref", true ).putBoolean( "santa_pref", true ).commit( );
		WallpaperHost host = new WallpaperHost( 512, 512, false ).show( 480, 800 );
		host.frames( 20 );
		List<StandInGL.Draw> frame = host.oneFrame( );
		List<StandInGL.Draw> shadows = host.sprites( frame, 0.5f );
		List<StandInGL.Draw> sprites = host.sprites( frame, 1 );
		assertEquals( 3, shadows.size( ) );
		assertEquals( 3, sprites.size( ) );
		// The last shadow comes before the first sprite, so all three shadows are drawn first.
		assertTrue( frame.indexOf( shadows.get( 2 ) ) < frame.indexOf( sprites.get( 0 ) ) );
		for ( int i = 0; i < 3; i++ )
		{
			assertEquals( 256, sprites.get( i ).right - sprites.get( i ).left, 0.01f );
			assertTrue( i == 0 || sprites.get( i - 1 ).top <= sprites.get( i ).top );
			// Each pass compares the middle texel of the first sprite's texture with the same
			// fixed colour.
			assertEquals( 0xdc2828, host.gl.textures( ).stream( ).filter( t -> t.name == sprites.get( 0 ).texture ).findFirst( ).get( ).centre );
		}
		host.destroy( );
	}

	@Test
	public void touchMovesReachTheRunningApp( ) throws Exception
	{
		WallpaperHost host = new WallpaperHost( 512, 512, false ).show( 480, 800 );
		host.frames( 15 );
		host.engine.onTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_MOVE, 100, 100, 0 ) );
		int before = host.gl.frames( );
		host.frames( 2 );
		assertTrue( host.gl.frames( ) > before );
		host.destroy( );
	}

	@Test
	public void rendererWaitsTenFramesThenResumesTheAppAndFadesInFromBlack( )
	{
		WallpaperHost.setImage( 256, 256 );
		MyApp app = new MyApp( mContext );
		MyRenderer renderer = new MyRenderer( app );
		// No onSurfaceCreated here; onSurfaceChanged alone is enough for the renderer to draw.
		renderer.onSurfaceChanged( mGL.gl, 480, 800 );
		for ( int i = 0; i < 10; i++ )
			renderer.onDrawFrame( mGL.gl );
		assertTrue( app.isSuspend( ) );
		assertTrue( mGL.textures( ).isEmpty( ) );
		// Drops the draws of the ten waiting frames, so only the fade frames are read.
		mGL.takeDraws( );
		List<Float> fade = new ArrayList<Float>( );
		for ( int i = 0; i < 8; i++ )
		{
			renderer.onDrawFrame( mGL.gl );
			for ( StandInGL.Draw d : mGL.takeDraws( ) )
				if ( d.texture == 0 && d.right - d.left == 480 && d.bottom - d.top == 800 && d.color[3] > 0.01f )
					fade.add( Math.round( d.color[3] * 10 ) / 10f );
		}
		assertFalse( app.isSuspend( ) );
		assertEquals( Arrays.asList( 1f, .8f, .6f, .4f, .2f ), fade );
		renderer.reset( );
		// After reset, a single frame puts the app back in suspend.
		renderer.onDrawFrame( mGL.gl );
		assertTrue( app.isSuspend( ) );
	}

	@Test
	public void cellsAreMadeWhenShownRefinedDroppedAfterSixtyHiddenFramesAndRebuiltWhenLost( )
	{
		WallpaperHost.setImage( 1000, 900 );
		Wallpaper wallpaper = new Wallpaper( mContext );
		G.reset( mGL.gl );
		// Page offset -260 on a 480-wide screen, step 1: eight 128 px cells come first, and after
		// ten more draws eight 256 px cells.
		wallpaper.draw( mGL.gl, -260, 480, 1 );
		assertEquals( Collections.nCopies( 8, 128 ), sizes( 0 ) );
		for ( int i = 0; i < 10; i++ )
			wallpaper.draw( mGL.gl, -260, 480, 1 );
		assertEquals( Collections.nCopies( 8, 256 ), sizes( 8 ) );
		for ( int i = 0; i < 60; i++ )
			wallpaper.draw( mGL.gl, 0, 480, 1 );
		// At offset 0 the 60 draws add no 64 px textures; the 61st draw adds four.
		assertFalse( sizes( 16 ).contains( 64 ) );
		wallpaper.draw( mGL.gl, 0, 480, 1 );
		assertEquals( 4, Collections.frequency( sizes( 16 ), 64 ) );
		// Textures made before the context is lost are left out, so the rebuild must make eight
		// 128 px cells again.
		int before = mGL.textures( ).size( );
		G.invalidAllTextures( );
		wallpaper.draw( mGL.gl, 0, 480, 1 );
		assertEquals( Collections.nCopies( 8, 128 ), sizes( before ) );
	}

	@Test
	public void spritesEnterOffScreenWalkInwardsAtTheSetSpeedAnimateWithTheSetDelayAndComeBack( )
	{
		WallpaperHost.setImage( 256, 256 );
		prefs( ).putString( "speed_pref", "60" ).putString( "delay_pref", "5" ).commit( );
		MyRenderer renderer = new MyRenderer( new MyApp( mContext ) );
		renderer.onSurfaceChanged( mGL.gl, 480, 800 );
		// Ten waiting frames plus the one that resumes the app.
		for ( int i = 0; i < 11; i++ )
			renderer.onDrawFrame( mGL.gl );
		mGL.takeDraws( );
		List<Integer> textures = new ArrayList<Integer>( );
		List<Float> xs = new ArrayList<Float>( );
		for ( int i = 0; i < 40; i++ )
		{
			renderer.onDrawFrame( mGL.gl );
			StandInGL.Draw d = walkers( mGL.takeDraws( ) ).get( 0 );
			assertTrue( d.top >= 128 && d.top < 416 );
			textures.add( d.texture );
			xs.add( ( d.left + d.right ) / 2 );
		}
		// The first walker's centre is at most 7.2 px inside the point where it is fully off
		// screen, on either side.
		assertTrue( xs.get( 0 ) <= -64 + 7.2f || xs.get( 0 ) >= 480 + 64 - 7.2f );
		// The average over the 14 frame steps from 25 to 39 must fall between 4.8 and 7.2 px a
		// frame.
		float speed = Math.abs( xs.get( 39 ) - xs.get( 25 ) ) / 14;
		assertTrue( speed >= 4.8f && speed < 7.2f );
		int changes = 0;
		// With delay_pref 5, 14 frame steps must give three texture changes.
		for ( int i = 26; i < textures.size( ); i++ )
			changes += textures.get( i ).equals( textures.get( i - 1 ) ) ? 0 : 1;
		assertEquals( 3, changes );

		// Set while running, so the next frame must already draw at least 20 walkers.
		prefs( ).putString( "count_pref", "20" ).commit( );
		renderer.onDrawFrame( mGL.gl );
		List<StandInGL.Draw> first = walkers( mGL.takeDraws( ) );
		renderer.onDrawFrame( mGL.gl );
		List<StandInGL.Draw> next = walkers( mGL.takeDraws( ) );
		int leftwards = 0;
		for ( int i = 0; i < 20; i++ )
		{
			// A walker whose left edge is below 0 must move right, any other must move left, and
			// at least one must move left.
			boolean fromLeft = first.get( i ).left < 0;
			assertEquals( fromLeft, next.get( i ).left > first.get( i ).left );
			leftwards += fromLeft ? 0 : 1;
		}
		assertTrue( leftwards > 0 );

		// At this speed no draw over 50 frames may start at or beyond 1336 px.
		prefs( ).putString( "speed_pref", "6000" ).commit( );
		for ( int i = 0; i < 50; i++ )
		{
			renderer.onDrawFrame( mGL.gl );
			for ( StandInGL.Draw d : mGL.takeDraws( ) )
				assertTrue( d.left < 480 + 600 + 256 );
		}
	}

	@Test
	public void texturesTakeRgbFromArgbPixelsClippedToTheBitmapAndScaledToTheNearestAndOutliveALostContext( )
	{
		Bitmap b = Bitmap.createBitmap( 4, 4, Bitmap.Config.ARGB_8888 );
		for ( int x = 0; x < 4; x++ )
			for ( int y = 0; y < 4; y++ )
				b.setPixel( x, y, x < 2 && y < 2 ? 0xffff0000 : 0xff102030 );
		G.reset( mGL.gl );
		G.addTextureFromBitmap( mGL.gl, 1, b, new Rect( 0, 0, 4, 4 ), 4, 4, false );
		// Same name, so the first texture is deleted; at 3x3 the middle texel (1,1) takes red, by
		// nearest pixel.
		G.addTextureFromBitmap( mGL.gl, 1, b, new Rect( 0, 0, 4, 4 ), 3, 3, true );
		// The rectangle goes past the bitmap, so the middle texel, taken from (4,4), is 0.
		G.addTextureFromBitmap( mGL.gl, 2, b, new Rect( 2, 2, 6, 6 ), 4, 4, false );
		List<StandInGL.Texture> made = mGL.textures( );
		assertEquals( 0x102030, made.get( 0 ).centre );
		assertEquals( 0xff0000, made.get( 1 ).centre );
		assertEquals( 0, made.get( 2 ).centre );
		assertTrue( mGL.isDeleted( made.get( 0 ).name ) );
		assertEquals( 3, G.getTexInfo( 1 ).mWidth );
		StandInGL context = new StandInGL( 5, 6, 5, 0, 16, 0 );
		// After the context is lost, names from the old GL must not be deleted on the new one.
		G.invalidAllTextures( );
		G.addTextureFromBitmap( context.gl, 2, b, new Rect( 0, 0, 4, 4 ), 4, 4, false );
		G.addTextureFromBitmap( context.gl, 3, b, new Rect( 0, 0, 4, 4 ), 4, 4, false );
		G.addTextureFromBitmap( context.gl, 1, b, new Rect( 0, 0, 4, 4 ), 4, 4, false );
		assertTrue( context.textures( ).stream( ).noneMatch( t -> context.isDeleted( t.name ) ) );
	}
}
