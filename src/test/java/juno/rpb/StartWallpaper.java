package juno.rpb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.StandInGL;

/**
 * Start of the live wallpaper: MyService made through Robolectric, its engine driven as the
 * wallpaper host does (surface 480x800, a 1000x900 home-screen image, a page offset, a scroll, hidden,
 * destroyed). Prints the app's log, the textures made with their sizes and where things were drawn.
 */
@RunWith( RobolectricTestRunner.class )
public class StartWallpaper
{
	@Test
	public void run( ) throws Exception
	{
		WallpaperHost host = new WallpaperHost( 1000, 900, false );
		host.scroll( -260 );
		host.show( 480, 800 );
		host.frames( 40 );
		WallpaperHost.printLog( );
		report( host, "shown at offset -260 (columns 1 and 2 in view)" );
		for ( int frame = 0; frame < 3; frame++ )
		{
			for ( StandInGL.Draw d : host.oneFrame( ) )
				if ( host.spriteTextures( ).contains( d.texture ) && d.color[3] == 1 )
					System.out.printf( "frame %d: sprite at x %.0f..%.0f y %.0f..%.0f%n", frame, d.left, d.right, d.top, d.bottom );
		}
		host.scroll( 0 );
		host.frames( 90 );
		report( host, "scrolled to offset 0 (columns 0 and 1 in view)" );
		host.destroy( );
		WallpaperHost.printLog( );
	}

	private static int sSeen = 0;

	private static void report( WallpaperHost host, String when ) throws InterruptedException
	{
		List<StandInGL.Texture> textures = host.gl.textures( );
		Map<String, Integer> made = new TreeMap<String, Integer>( );
		for ( StandInGL.Texture t : textures.subList( sSeen, textures.size( ) ) )
			made.merge( t.width + "x" + t.height + String.format( " #%06x", t.centre ), 1, Integer::sum );
		sSeen = textures.size( );
		System.out.println( "== " + when + ": textures made " + made );
		Map<Integer, String> cells = new TreeMap<Integer, String>( );
		for ( StandInGL.Draw d : host.oneFrame( ) )
			if ( d.texture != 0 && !host.spriteTextures( ).contains( d.texture ) && d.right - d.left > 255 )
				cells.merge( (int) d.left, "(" + (int) d.top + ")=" + host.size( d.texture ) + "px", ( a, b ) -> a + " " + b );
		for ( Map.Entry<Integer, String> e : cells.entrySet( ) )
			System.out.println( "cell column at screen x " + e.getKey( ) + ": " + e.getValue( ) );
	}
}
