/*
 * Live wallpaper service in which each engine owns its own MyApp and MyRenderer. Nearly every
 * engine lifecycle event calls reset(), so the renderer suspends the app and reloads it after its
 * frame countdown. Visibility switches between continuous and on-demand rendering, and horizontal
 * page offsets outside the preview are passed to the app.
 */
package juno.rpb;

import android.app.WallpaperManager;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class MyService extends GLWallpaperService
{
	@Override
	public WallpaperService.Engine onCreateEngine()
	{
		Log.i( MyApp.LOG, "MyService onCreateEngine" );
		return new MyEngine( );
	}

	class MyEngine extends GLWallpaperService.GLEngine
	{
		private MyRenderer mRenderer = null;
		private MyApp mApp = null;

		public MyEngine()
		{
			super(  );
			Log.i( MyApp.LOG, "MyEngine.new" );
			// Each engine builds its own MyApp, so a preview and the installed wallpaper keep
			// separate sprites, and each registers its own preference listener.
			mApp = new MyApp( getApplicationContext(  ) );
			mRenderer = new MyRenderer( mApp );
			setRenderer( mRenderer );
			setRenderMode( GLWallpaperService.GLEngine.RENDERMODE_CONTINUOUSLY );
        }
		
	    @Override
		public void onSurfaceChanged( SurfaceHolder holder, int format, int width, int height )
	    {
			super.onSurfaceChanged( holder, format, width, height );
			Log.w( MyApp.LOG, "MyEngine.onSurfaceChanged" );
			mRenderer.reset( );
	    }
	    
	    @Override
	    public void onSurfaceCreated( SurfaceHolder holder )
	    {
	        super.onSurfaceCreated( holder );
	        Log.w( MyApp.LOG, "MyEngine.onSurfaceCreated" );
			mRenderer.reset( );
	    }
	    
	    @Override
	    public void onSurfaceDestroyed( SurfaceHolder holder )
	    {
	        super.onSurfaceDestroyed( holder );
	        Log.w( MyApp.LOG, "MyEngine.onSurfaceDestroyed" );
			mRenderer.reset( );
	    }
        
        @Override
        public void onDesiredSizeChanged( int desiredWidth, int desiredHeight )
        {
			Log.i( MyApp.LOG, "MyEngine.onDesiredSizeChanged" );
			super.onDesiredSizeChanged( desiredWidth, desiredHeight );
			mRenderer.reset( );
        }

        @Override
        public void onCreate( SurfaceHolder surfaceHolder )
        {
            super.onCreate( surfaceHolder );
            Log.i( MyApp.LOG, "MyEngine.onCreate" );
            // Without this call, onTouchEvent below would not receive events.
            setTouchEventsEnabled( true );
            mRenderer.reset( );
        }
        
        @Override
        public Bundle onCommand( String action, int x, int y, int z, Bundle extras, boolean resultRequested )
        {
            if ( action.equals( WallpaperManager.COMMAND_TAP ) )
            {
            }
            return super.onCommand( action, x, y, z, extras, resultRequested );
        }
        
        @Override
        public void onVisibilityChanged( boolean visible )
        {
        	synchronized( MyApp.mSync )
        	{
        		Log.i( MyApp.LOG, "MyEngine.onVisibilityChanged" );
        		if ( visible )
        		{
        			setRenderMode( GLWallpaperService.GLEngine.RENDERMODE_CONTINUOUSLY );
        		}
        		else
        		{
        			// While hidden, continuous frames stop. The reset makes the app reload after a
        			// countdown once it is visible again.
        			setRenderMode( GLWallpaperService.GLEngine.RENDERMODE_WHEN_DIRTY );
        		}
				mRenderer.reset( );
        	}
        }

        @Override
        public void onOffsetsChanged( float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPxOffset, int yPxOffset )
        {
        	synchronized( MyApp.mSync )
        	{
        		Log.v( MyApp.LOG, String.format( "MyEngine.onOffsetChanged: offset=(%s %s) step=(%s %s) pixels=(%s %s)", xOffset, yOffset, xOffsetStep, yOffsetStep, xPxOffset, yPxOffset ) );
                // The preview ignores scrolling; only the pixel X offset is used, and Y is passed
                // as 0.
                if ( !isPreview( ) )
                {
                	//壁紙のオフセットを設定する
                	mApp.setWallpaperOffset( xPxOffset, 0 );
                }
        	}
        }

        @Override
        public void onDestroy()
        {

            synchronized( MyApp.mSync )
            {
	        	Log.i( MyApp.LOG, "MyEngine.onDestroy" );
				mRenderer.reset( );
	            super.onDestroy();
            }
        }

        @Override
        public void onTouchEvent( MotionEvent e )
        {
            synchronized( MyApp.mSync )
            {
	        	if ( mRenderer != null )
	        		mRenderer.onTouchEvent( e );
            }
        }
        
	}
}
