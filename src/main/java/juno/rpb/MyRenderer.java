/*
 * Drives the frame loop for MyApp. Any surface or lifecycle event suspends the app and starts a
 * countdown of MAGIC_TIME frames; when the countdown ends, the app is resumed on the GL thread,
 * and after that it is drawn every frame. While mGLTest is set, every frame also resets the
 * projection and paints a full-screen black quad that fades out.
 */
package juno.rpb;

import android.util.Log;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class MyRenderer
implements GLWallpaperService.Renderer
{
	private static final int MAGIC_TIME = 10;
	/**
	 * Above 0 it counts down while the app stays suspended; at 0 it resumes the app; -1 means
	 * running. Example: after reset, frames 1 to 10 count down, frame 11 resumes the app and frame
	 * 12 draws.
	 */
	private int mReloadTimer = MAGIC_TIME;	// マジックタイム：10フレーム
	private MyApp mApp = null;
	private float mBlackAlpha = 1;
	private boolean mGLTest = true;

	//コンストラクタ
	public MyRenderer( MyApp app )
	{
		mApp = app;
		reset( );
	}
	
	private void testGLClear( GL10 gl )
	{
		gl.glClearColor(0,0,0,1);
		gl.glClearDepthf(1);
		gl.glClearStencil(0);
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_COLOR_BUFFER_BIT);

		final int w = mApp.mGLWidth;
		final int h = mApp.mGLHeight;
		gl.glViewport( 0, 0, w, h );
		gl.glMatrixMode( GL10.GL_PROJECTION );
		gl.glLoadIdentity( );
		// Together with the flip and shift below, this makes (0,0) the top-left pixel and (w,h)
		// the bottom-right, with Y growing downward.
		gl.glOrthof( -w/2, w/2, -h/2, h/2, -1000, 1000 );
		gl.glMatrixMode( GL10.GL_MODELVIEW );
		gl.glLoadIdentity( );
		gl.glScalef( 1, -1, 1 );
		gl.glTranslatef( -w/2, -h/2, 0 );
	}
	
	private void testGLBlackScreen( GL10 gl )
	{
		if ( mBlackAlpha == 0 )
			return;
		
		gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
		gl.glColor4f( 0, 0, 0, mBlackAlpha );
		
		// The quad is drawn with the alpha from before this decrease, so starting at 1 it fades
		// through about 0.8, 0.6, 0.4 and 0.2 until the clamp reaches 0.
		mBlackAlpha = Math.max( mBlackAlpha - 0.2f, 0 );
		Log.v( MyApp.LOG, "mBlackAlpha: " + mBlackAlpha );
		
		float verts[] = new float[ 4 * 2 ];
		ByteBuffer b = ByteBuffer.allocateDirect( verts.length * 4 );
		b.order( ByteOrder.nativeOrder( ) );
		FloatBuffer verbuffer = b.asFloatBuffer( );

		final int w = mApp.mGLWidth;
		final int h = mApp.mGLHeight;
		// setup buffer client
		gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
		verbuffer.put( 0, 0 );  verbuffer.put( 1, 0 );
		verbuffer.put( 2, w ); verbuffer.put( 3, 0 );
		verbuffer.put( 4, 0 ); verbuffer.put( 5, h );
		verbuffer.put( 6, w );  verbuffer.put( 7, h );
		verbuffer.position( 0 );
		gl.glVertexPointer( 2, GL10.GL_FLOAT, 0, verbuffer );

		gl.glDisable( GL10.GL_TEXTURE_2D );
		gl.glDrawArrays( GL10.GL_TRIANGLE_STRIP, 0, 4 );

		gl.glDisableClientState( GL10.GL_VERTEX_ARRAY );
	}

	@Override
	public void onDrawFrame( GL10 gl )
	{
		synchronized( MyApp.mSync )
		{
			if ( mGLTest )
				testGLClear( gl );

			// そのたびに呼び出される
			if ( mReloadTimer > 0 )
			{
				mReloadTimer--;
				mApp.suspend( );
			}
			else if ( mReloadTimer == 0 )
			{
				mReloadTimer = -1;
				// The countdown frames already used up the fade, so it is restarted to cover the
				// first drawn frames.
				mBlackAlpha = 1;
				Log.i( MyApp.LOG, "MyRenderer.onDrawFrame -- create new instance" );
				mApp.resume( gl );
			}
			else if ( mApp.isSuspend( ) )
			{
				//リロードタイマーを設定する
				mReloadTimer = MAGIC_TIME;
			}
			else
			{
				//描画する
				mApp.draw( gl );
			}

			if ( mGLTest )
				testGLBlackScreen( gl );
		}
	}
	
	//リセットする
	public void reset( )
	{
		mApp.suspend( );
		mBlackAlpha = 1;
		mReloadTimer = MAGIC_TIME;
	}

	@Override
	public void onSurfaceChanged( GL10 gl, int width, int height )
	{
		synchronized( MyApp.mSync )
		{
			Log.i( MyApp.LOG, String.format( "MyRenderer.onSurfaceChanged: %d x %d", width, height ) );
			mApp.mGLWidth = width;
			mApp.mGLHeight = height;
			mApp.suspend( );
			mReloadTimer = MAGIC_TIME;
			mBlackAlpha = 1;
		}
	}

	//サーフェス作成イベント：
	@Override
	public void onSurfaceCreated( GL10 gl, EGLConfig config )
	{
		synchronized( MyApp.mSync )
		{
			Log.i( MyApp.LOG, "MyRenderer.onSurfaceCreated" );
			mApp.suspend( );
			mReloadTimer = MAGIC_TIME;
			mBlackAlpha = 1;
		}
	}
	
	public void onTouchEvent( MotionEvent e )
	{
		synchronized( MyApp.mSync )
		{
			if ( mApp.isSuspend( ) == false )
			{
				if ( e.getAction() == MotionEvent.ACTION_MOVE )
				{
					mApp.mouseDown( e.getX(), e.getY() );
				}
			}
		}
	}
}
