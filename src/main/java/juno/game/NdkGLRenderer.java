/*
 * Runs on the GLSurfaceView render thread and drives the native game from onDrawFrame. The first
 * frame in LOAD mode passes the auto-load files to native code, calls Native.init, restores the
 * save, starts GameUpdatingThread and switches to PLAY. The surface callbacks store the GL handle
 * and size in G and raise two flags. The next PLAY frame turns those flags into Native.initGL and
 * Native.resize before drawing.
 */
package juno.game;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import juno.rpb.Def;
import juno.rpb.R;

public class NdkGLRenderer  implements GLSurfaceView.Renderer {
	/**
	 * Set by the surface callbacks and cleared once handled, so every new surface after a pause
	 * runs initGL and resize again.
	 */
	private boolean mSurfaceCreated = false;
	private boolean mSurfaceChanged = false;

	private void showMessage() {
		G.mHandler.post( new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dlg = new AlertDialog.Builder( G.mContext );
				dlg.setTitle( G.mContext.getString(R.string.display_warning_title) );
				dlg.setMessage( G.mContext.getString(R.string.display_warning_text) );
				dlg.setPositiveButton("OK", null);
				dlg.show();
			}});
	}

	public void onDrawFrame(GL10 gl) {
		if( G.gl != null ) {
			// ↓ここだけGLを触る //////////////////
			if( G.mDisplayFormatChooserMached == false ) {
				showMessage();
				G.mDisplayFormatChooserMached = true;
			}

			switch( G.mode ) {
			case LOAD:
				synchronized( G.mSync ) {
					//グラフィックデータを復帰
					for( int i = 0; i < Def.AUTO_LOAD_FILES.length; ++i ) {
						Messages.sendPrefData( Def.AUTO_LOAD_FILES[i].mName, Def.AUTO_LOAD_FILES[i].mId );
					}

					//初期化
					int param = 0;
					// Becomes "versionName(versionCode)", for example "1.2(12)", and stays empty
					// if the package lookup fails.
					String ver = "";
					try{
						PackageInfo info = G.mContext.getPackageManager().getPackageInfo( G.mContext.getPackageName(), PackageManager.GET_META_DATA );
						ver = info.versionName + "(" + info.versionCode + ")";
					} catch( PackageManager.NameNotFoundException e ) {}
					Native.init( param, ver );
					Native.loadFromString( G.mLastSavedPref );

					//スレッド開始
					GameUpdatingThread.start();
					G.mode = G.Mode.PLAY;
				}

				if( G.isSilentMode() ) {
					G.toastShort( G.mContext.getString( R.string.silent ) );
				}
				break;
			case PLAY:
				synchronized( G.mSync1 ) {
					if( mSurfaceCreated ) {
						Log.i("juno", "Native.initGL");
				    	Native.initGL();
				    	mSurfaceCreated = false;
					}
					if( mSurfaceChanged ) {
						Log.i("juno", String.format("Native.resize %dx%d", G.glWidth, G.glHeight ));
						Native.resize( G.glWidth, G.glHeight );
				    	Native.debug( "surface_changed" );
						mSurfaceChanged = false;
					}
				}
				synchronized( G.mSync2 ) {
					Native.draw();
					Messages.process();
				}
				break;
			}
			// ↑ここだけ   //////////////////
		}
	}
	
    //サーフェス作成
    public void onSurfaceCreated(GL10 gl, EGLConfig config ) {
		synchronized( G.mSync ) {
			// Holds the bit sizes the surface really got, logged to compare against the config
			// that was chosen.
			int pi[] = { 0,0,0,0,0,0,0 };
			gl.glGetIntegerv( GL10.GL_RED_BITS, pi, 0 );
			gl.glGetIntegerv( GL10.GL_GREEN_BITS, pi, 1 );
			gl.glGetIntegerv( GL10.GL_BLUE_BITS, pi, 2 );
			gl.glGetIntegerv( GL10.GL_ALPHA_BITS, pi, 3 );
			gl.glGetIntegerv( GL10.GL_DEPTH_BITS, pi, 4 );
			gl.glGetIntegerv( GL10.GL_STENCIL_BITS, pi, 5 );
			Log.i("juno", String.format("onSurfaceCreated: R%d G%d B%d A%d Z%d S%d", pi[0],pi[1],pi[2],pi[3],pi[4],pi[5]));
			G.gl = gl;
	    	mSurfaceCreated = true;
	    	mSurfaceChanged = true;
	    }
    }
    //サーフェス変更時の解像度を取得
    public void onSurfaceChanged(GL10 gl, int w, int h) {
		synchronized( G.mSync ) {
			Log.i("juno", String.format("onSurfaceChanged %dx%d", w, h ));
			G.gl = gl;
			G.glWidth = w;
			G.glHeight = h;
	    	mSurfaceChanged = true;
	    }
    }
}
