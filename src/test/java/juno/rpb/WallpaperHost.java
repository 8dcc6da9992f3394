package juno.rpb;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.SurfaceHolder;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInGL;
import standin.host.ShadowWallpaperEngine;
import standin.host.ShadowWallpaperManager;

/**
 * Plays the wallpaper host's part for the starts and tests: a home-screen image in bands of colour,
 * MyService made through Robolectric, its engine given a surface, shown, scrolled, hidden, destroyed.
 */
class WallpaperHost
{
	final GLWallpaperService.GLEngine engine;
	final StandInGL gl;
	final SurfaceHolder holder;

	WallpaperHost( int imageWidth, int imageHeight, boolean preview )
	{
		setImage( imageWidth, imageHeight );
		engine = (GLWallpaperService.GLEngine) Robolectric.setupService( MyService.class ).onCreateEngine( );
		( (ShadowWallpaperEngine) Shadow.extract( engine ) ).setPreview( preview );
		gl = engine.mGL;
		holder = engine.getSurfaceHolder( );
	}

	/** The home-screen image: vertical bands of colour, 100 px each. */
	static void setImage( int width, int height )
	{
		Bitmap image = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		for ( int x = 0; x < width; x++ )
			for ( int y = 0; y < height; y++ )
				image.setPixel( x, y, colour( x ) );
		ShadowWallpaperManager.setImage( image );
	}

	/** The image's colour at x. */
	static int colour( int x )
	{
		return Color.HSVToColor( new float[] { x / 100 * 36 % 360, 0.6f, 0.9f } );
	}

	WallpaperHost show( int width, int height )
	{
		engine.onCreate( holder );
		engine.onSurfaceCreated( holder );
		engine.onSurfaceChanged( holder, PixelFormat.RGBX_8888, width, height );
		engine.onVisibilityChanged( true );
		return this;
	}

	void scroll( int xPixels )
	{
		engine.onOffsetsChanged( 0.5f, 0, 0.25f, 0, xPixels, 0 );
	}

	/** Waits until the render thread has begun n more frames. */
	void frames( int n ) throws InterruptedException
	{
		int end = gl.frames( ) + n;
		for ( int i = 0; i < 1000 && gl.frames( ) < end; i++ )
			Thread.sleep( 5 );
	}

	/** The draws of one whole frame to come. */
	List<StandInGL.Draw> oneFrame( ) throws InterruptedException
	{
		int frame = gl.frames( ) + 1;
		frames( 2 );
		List<StandInGL.Draw> draws = new ArrayList<StandInGL.Draw>( );
		for ( StandInGL.Draw d : gl.takeDraws( ) )
			if ( d.frame == frame )
				draws.add( d );
		return draws;
	}

	void destroy( )
	{
		engine.onVisibilityChanged( false );
		engine.onSurfaceDestroyed( holder );
		engine.onDestroy( );
	}

	/** The sprite textures made: 128x256, the size of the ririko_walk images. */
	List<Integer> spriteTextures( )
	{
		List<Integer> names = new ArrayList<Integer>( );
		for ( StandInGL.Texture t : gl.textures( ) )
			if ( t.width == 128 && t.height == 256 )
				names.add( t.name );
		return names;
	}

	/** The sprite (alpha 1) or shadow (alpha 0.5) draws of a frame, in order. */
	List<StandInGL.Draw> sprites( List<StandInGL.Draw> frame, float alpha )
	{
		List<Integer> sprites = spriteTextures( );
		List<StandInGL.Draw> found = new ArrayList<StandInGL.Draw>( );
		for ( StandInGL.Draw d : frame )
			if ( sprites.contains( d.texture ) && d.color[3] == alpha )
				found.add( d );
		return found;
	}

	/** Size of the texture with that name. */
	int size( int name )
	{
		for ( StandInGL.Texture t : gl.textures( ) )
			if ( t.name == name )
				return t.width;
		return 0;
	}

	static void printLog( )
	{
		for ( ShadowLog.LogItem item : ShadowLog.getLogs( ) )
			if ( item.type >= Log.INFO && ( item.tag.equals( MyApp.LOG ) || item.tag.equals( "otome" ) ) )
				System.out.println( "log " + item.tag + ": " + item.msg );
		ShadowLog.clear( );
	}
}
