/*
 * Wallpaper host stand-in for Robolectric (a shadow, listed in robolectric.properties): the
 * home-screen image that Context.getWallpaper() returns. Robolectric's own WallpaperManager shadow
 * can't load on SDK 35, so this one replaces it; a start or a test sets the image.
 */
package standin.host;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements( WallpaperManager.class )
public class ShadowWallpaperManager
{
	private static Bitmap sImage = null;

	public static void setImage( Bitmap image )
	{
		sImage = image;
	}

	@Implementation
	protected Drawable getDrawable( )
	{
		return new BitmapDrawable( RuntimeEnvironment.getApplication( ).getResources( ), sImage );
	}
}
