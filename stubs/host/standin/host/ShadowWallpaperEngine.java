/*
 * Wallpaper host stand-in for Robolectric (a shadow, listed in robolectric.properties): no wallpaper
 * host attaches an engine here, so the framework's Engine.isPreview() would throw. A start or a test
 * says whether the engine is the preview.
 */
package standin.host;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements( WallpaperService.Engine.class )
public class ShadowWallpaperEngine
{
	private boolean mPreview = false;

	public void setPreview( boolean preview )
	{
		mPreview = preview;
	}

	@Implementation
	protected boolean isPreview( )
	{
		return mPreview;
	}
}
