package juno.rpb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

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
			for ( StandInGL.Draw d : host.sprites( host.oneFrame( ), 1 ) )
				System.out.printf( "frame %d: sprite at x %.0f..%.0f y %.0f..%.0f%n", frame, d.left, d.right, d.top, d.bottom );
		}
		host.scroll( 0 );
		host.frames( 90 );
		report( host, "scrolled to offset 0 (columns 0 and 1 in view)" );
		host.destroy( );
		WallpaperHost.printLog( );
	}

	private static int sSeen = 0;

	/** The textures made since the last report: sprites, and cells by the column that their middle texel shows. */
	private static void report( WallpaperHost host, String when ) throws InterruptedException
	{
		List<StandInGL.Texture> textures = host.gl.textures( );
		int sprites = 0, alive = 0;
		String[] columns = { "", "", "", "" };
		for ( StandInGL.Texture t : textures.subList( sSeen, textures.size( ) ) )
			for ( int c = 0; c < 4; c++ )
				if ( t.width == 128 && t.height == 256 )
				{
					sprites += c == 0 ? 1 : 0;
					alive += c == 0 && !host.gl.isDeleted( t.name ) ? 1 : 0;
				}
				else if ( t.centre == ( WallpaperHost.colour( 256 * c + 128 ) & 0xffffff ) )
					columns[c] += " " + t.width + "px";
		sSeen = textures.size( );
		System.out.println( "== " + when + ": " + sprites + " sprite textures made (128x256), " + alive + " of them in use" );
		for ( int c = 0; c < 4; c++ )
			System.out.println( "cell column " + c + ": textures made" + ( columns[c].isEmpty( ) ? " none" : columns[c] ) );
		for ( StandInGL.Draw d : host.oneFrame( ) )
			if ( d.texture != 0 && d.right - d.left > 255 && d.top == 0 )
				System.out.printf( "cell drawn at screen x %.0f with a %dpx texture%n", d.left, host.size( d.texture ) );
	}
}
