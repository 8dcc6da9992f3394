/*
 * Stand-in for the GLWallpaperService library (net.rbgrn.android.glwallpaperservice), which no
 * package registry serves: a WallpaperService whose GLEngine runs the renderer given to setRenderer
 * on a render thread of its own. onSurfaceCreated follows the engine's surface, onSurfaceChanged its
 * size, then onDrawFrame comes about 60 times a second while RENDERMODE_CONTINUOUSLY (once after each
 * surface change while RENDERMODE_WHEN_DIRTY), until the surface or the engine is destroyed. No device
 * renders here, so the GL handed over is the GL stand-in (standin.StandInGL).
 */
package net.rbgrn.android.glwallpaperservice;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import standin.StandInGL;

public abstract class GLWallpaperService extends WallpaperService
{
	public interface Renderer
	{
		void onSurfaceCreated( GL10 gl, EGLConfig config );

		void onSurfaceChanged( GL10 gl, int width, int height );

		void onDrawFrame( GL10 gl );
	}

	public class GLEngine extends WallpaperService.Engine
	{
		public static final int RENDERMODE_WHEN_DIRTY = 0;
		public static final int RENDERMODE_CONTINUOUSLY = 1;
		private static final long FRAME_MILLIS = 16;

		/** The GL stand-in that this engine's renderer draws to. */
		public final StandInGL mGL = new StandInGL( 5, 6, 5, 0, 16, 0 );
		private final Object mLock = new Object( );
		private Renderer mRenderer = null;
		private int mRenderMode = RENDERMODE_CONTINUOUSLY;
		private boolean mHasSurface = false;
		private boolean mSurfaceCreated = false;
		private boolean mSizeChanged = false;
		private boolean mDirty = false;
		private boolean mExit = false;
		private int mWidth = 0;
		private int mHeight = 0;

		public void setRenderer( Renderer renderer )
		{
			mRenderer = renderer;
			new Thread( new Runnable( ) {
				public void run( ) {
					renderLoop( );
				}
			}, "GLWallpaperThread" ).start( );
		}

		public void setRenderMode( int mode )
		{
			synchronized( mLock )
			{
				mRenderMode = mode;
				mLock.notifyAll( );
			}
		}

		@Override
		public void onSurfaceCreated( SurfaceHolder holder )
		{
			super.onSurfaceCreated( holder );
			synchronized( mLock )
			{
				mHasSurface = true;
				mSurfaceCreated = true;
				mLock.notifyAll( );
			}
		}

		@Override
		public void onSurfaceChanged( SurfaceHolder holder, int format, int width, int height )
		{
			super.onSurfaceChanged( holder, format, width, height );
			synchronized( mLock )
			{
				mWidth = width;
				mHeight = height;
				mSizeChanged = true;
				mDirty = true;
				mLock.notifyAll( );
			}
		}

		@Override
		public void onSurfaceDestroyed( SurfaceHolder holder )
		{
			synchronized( mLock )
			{
				mHasSurface = false;
				mLock.notifyAll( );
			}
			super.onSurfaceDestroyed( holder );
		}

		@Override
		public void onDestroy( )
		{
			synchronized( mLock )
			{
				mExit = true;
				mLock.notifyAll( );
			}
			super.onDestroy( );
		}

		private void renderLoop( )
		{
			while ( true )
			{
				boolean created, changed;
				int width, height;
				synchronized( mLock )
				{
					while ( !mExit && !( mHasSurface && mWidth > 0 && ( mSurfaceCreated || mDirty || mRenderMode == RENDERMODE_CONTINUOUSLY ) ) )
					{
						try { mLock.wait( ); } catch ( InterruptedException e ) { return; }
					}
					if ( mExit )
						return;
					created = mSurfaceCreated;
					changed = mSizeChanged;
					width = mWidth;
					height = mHeight;
					mSurfaceCreated = mSizeChanged = mDirty = false;
				}
				if ( created )
					mRenderer.onSurfaceCreated( mGL.gl, null );
				if ( changed )
					mRenderer.onSurfaceChanged( mGL.gl, width, height );
				mRenderer.onDrawFrame( mGL.gl );
				try { Thread.sleep( FRAME_MILLIS ); } catch ( InterruptedException e ) { return; }
			}
		}
	}
}
