/*
 * Hosts the game. onCreate resets G, fixes the window to full-screen portrait, reads the saved
 * game, registers the data directory with native code, builds the ad and the GLSurfaceView, loads
 * sounds and enters LOAD mode. Keys and touches reach native code only in PLAY mode. Lifecycle
 * callbacks pause and resume the GL view, the sounds and GameUpdatingThread. Resuming waits while
 * the keyguard is showing and is retried when the window regains focus.
 */
package juno.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import juno.rpb.R;

public class NdkGLActivity extends Activity {

	private GLSurfaceView mGLSurfaceView;

	public int debug( String str ) {
		int ret = 0;
		synchronized( G.mSync ) {
			ret = Native.debug( str );
		}
		return ret;
	}
	// プリファレンス読み出し
	private void loadLastGameStat() {
		// The default is an empty string when nothing was saved; the renderer later hands this
		// value to Native.loadFromString.
		SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
		G.mLastSavedPref = pref.getString("key", "");
	}

	private void createAdMobView() {
		MyAd.init(this);
	}

	private void createGLSurfaceView() {
		mGLSurfaceView = new GLSurfaceView(this);

		// Asks for at least RGB565 with a 1-bit stencil and no alpha or depth, and probes surface
		// creation on this same view. GLSurfaceView requires this chooser to be set before
		// setRenderer.
		mGLSurfaceView.setEGLConfigChooser( new MyConfigChooser(5, 6, 5, 0, 0, 1, false, mGLSurfaceView) );

		mGLSurfaceView.setRenderer(new NdkGLRenderer());

		LinearLayout view = (LinearLayout)findViewById(R.id.viewOpenGL);
		view.addView(mGLSurfaceView);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // G is reset before this activity stores itself and other state into it; G.mContext is
        // then used for dialogs and strings.
        G.reset();
        G.mContext = this;

        //音ボタン 外／内
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //スクリーンロックなし
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //タイトルバーを消す
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //ステータスバーを消す
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //縦向き固定
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // No lock is taken for these native calls because the game thread starts later, from the
        // renderer's LOAD frame.
        if( G.isJapanese() ) {
        	Native.debug("lang_jp");
        } else {
        	Native.debug("lang_us");
        }

        // プリファレンス読み出し
        loadLastGameStat();
        Native.addPath( JniDataFiles.getLocalDir( this ) );

        //レイアウト設定
        setContentView(R.layout.main);

        // AdMob
        createAdMobView();

        // Must come after setContentView, since it looks up R.id.viewOpenGL in the inflated
        // layout.
        createGLSurfaceView();

        G.mSounds.load();

    	// LOAD makes the renderer's next frame run native init, restore the save, start the game
    	// thread and switch to PLAY.
    	G.mode = G.Mode.LOAD;		//ゲームロード
    }

	/**
	 * Opens the home screen, then runs the kill loop described below and finally finishes this
	 * activity.
	 */
	private void tryKillMySelf() {
		Log.d( "juno", "Home" );
		Intent intent = new Intent( Intent.ACTION_MAIN );
		intent.addCategory( Intent.CATEGORY_HOME );
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
		startActivity( intent );
		// Kills the package ten times at 500 ms intervals while the home screen comes up, about 5
		// s in total, on a thread of its own so that the UI thread does not sleep.
		new Thread( new Runnable() {
			public void run() {
				for( int i = 0; i < 10; ++i ) {
					Log.d("juno", "Wait" );
					try { Thread.sleep( 500 ); } catch(InterruptedException e) {e.printStackTrace();}
					Log.d( "juno", "Kill" );
					ActivityManager am = (ActivityManager)getSystemService( ACTIVITY_SERVICE );
					am.restartPackage( getPackageName() );
				}
				Log.d( "juno", "Finish" );
				finish();
			}
		} ).start();
	}

	/**
	 * Posts through G.mHandler, so it may be called from any thread. The No button only closes the
	 * dialog.
	 */
	private void tryKillMySelfDialog()
	{
		G.mHandler.post( new Runnable() {
			public void run() {
				AlertDialog.Builder dlg = new AlertDialog.Builder( G.mContext );
				final String title = G.mContext.getString(R.string.exit_title);
				final String msg = G.mContext.getString(R.string.exit_text);
				final String yes = G.mContext.getString(R.string.exit_yes);
				final String no = G.mContext.getString(R.string.exit_no);

				dlg.setTitle( title );
				dlg.setMessage( msg );
				dlg.setPositiveButton( yes,
					new DialogInterface.OnClickListener() {
					 @Override public void onClick( final DialogInterface dialog, final int whichButton) {
						 tryKillMySelf();
					 }
					}
				);
				dlg.setNegativeButton( no,
						new DialogInterface.OnClickListener() {
						 @Override public void onClick( final DialogInterface dialog, final int whichButton ) {
						 }
						}
				);
				dlg.show();
			}
		});
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		Log.d( "juno", "onKeyDown: " + keyCode );

		if( G.mode == G.Mode.PLAY ) {
			switch( keyCode ) {
			case KeyEvent.KEYCODE_MENU:
				ret = true;
				debug( "@pause" );
				break;
			case KeyEvent.KEYCODE_SEARCH:
				ret = true;
				break;
			case KeyEvent.KEYCODE_BACK:
				if( debug("@back") == 1 ) {
					tryKillMySelfDialog();
				}
				break;
			}
		}

		return ret;	//処理を続ける＝false
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;	//処理を続ける＝false
	}

	/**
	 * For down and up, only the pointer whose index sits in the action's high bits is sent. For
	 * example, action 0x0106 gives index 1 and masked code 6 (ACTION_POINTER_UP), so only the
	 * second finger's position and id go out.
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;

		if( G.mode == G.Mode.PLAY ) {
			synchronized( G.mSync ) {
				int index = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	            switch(event.getAction() & MotionEvent.ACTION_MASK) {
	            // プライマリタッチ
	            case MotionEvent.ACTION_DOWN:
	            	Native.touch(0, event.getX(index), event.getY(index), event.getPointerId(index));
	                ret = false;
	                break;
	            // その他のタッチ
	            case MotionEvent.ACTION_POINTER_DOWN:
	            	Native.touch(0, event.getX(index), event.getY(index), event.getPointerId(index));
	                ret = false;
	                break;
	            // プライマリタッチ
	            case MotionEvent.ACTION_UP:
	            	Native.touch(1, event.getX(index), event.getY(index), event.getPointerId(index));
	                ret = false;
	                break;
	            // その他すべてのタッチ
	            case MotionEvent.ACTION_POINTER_UP:
	            	Native.touch(1, event.getX(index), event.getY(index), event.getPointerId(index));
	                ret = false;
	                break;
	            // 移動
	            case MotionEvent.ACTION_MOVE:
	            	// Move events report every finger down, so all pointers are sent; native code
	            	// tells them apart by pointer id, not by index.
	            	for( int i = 0; i < event.getPointerCount(); ++i ) {
	            		Native.touch(2, event.getX(i), event.getY(i), event.getPointerId(i));
	            	}
	                ret = false;
	                break;
	            }
	            ret = false;
			}
		}
		return ret;	//処理を続ける＝false
	}

	@Override public void onConfigurationChanged( Configuration newConfig) {
		Log.i("juno", "onConfigurationChanged: " + newConfig.toString() );
		super.onConfigurationChanged(newConfig);
	}
	@Override public void onStart() {
		Log.i("juno", "onStart");
		super.onStart();
	}
	@Override public void onRestart() {
		Log.i("juno", "onRestart");
		super.onRestart();
	}
	/**
	 * Clearing G.gl makes the renderer skip all frame work until a new surface callback sets it.
	 * In PLAY mode the game thread is paused before native code receives "suspend".
	 */
	@Override public void onPause() {
		super.onPause();
		Log.i("juno", "onPause");

		//最大限の解放を行う
		if( mGLSurfaceView != null ) {
			mGLSurfaceView.onPause();	//OpenGL の Surface解放
		}
		G.gl = null;
		G.mSounds.pause();

		if( G.mode == G.Mode.PLAY ) {
			GameUpdatingThread.pause();

			synchronized( G.mSync ) {
				Native.debug( "suspend" );	//リソース開放
			}
		}
	}
	/**
	 * While the lock screen is up nothing resumes, and onWindowFocusChanged(true) calls this again
	 * later. It can therefore run twice in a row.
	 */
	private void resume() {
		KeyguardManager km = (KeyguardManager)getSystemService( KEYGUARD_SERVICE );
		boolean isDisplayLocked = km.inKeyguardRestrictedInputMode();
		Log.i( "juno", "isDisplayLocked=" + isDisplayLocked );

		if( isDisplayLocked == false ) {
			if( mGLSurfaceView != null ) {
				mGLSurfaceView.onResume();	//OpenGL の Surface再開
			}
			G.mSounds.resume();

			if( G.mode == G.Mode.PLAY ) {
				GameUpdatingThread.resume();
			}
		}
	}
	@Override public void onResume() {
		super.onResume();
		Log.i("juno", "onResume");
		resume();
	}
	@Override public void onWindowFocusChanged( boolean hasFocus )
	{
		super.onWindowFocusChanged(hasFocus);
		Log.i("juno", "onWindowFocusChanged(" + hasFocus + ")");
		if( hasFocus == true ) {
			resume();
		}
	}
	/**
	 * Unloads sounds instead of pausing them, and pauses the game thread even outside PLAY mode.
	 */
	@Override public void onStop() {
		Log.i("juno", "onStop");
		super.onStop();

		G.gl = null;
		G.mSounds.unload();

		//ゲームスレッド停止
		GameUpdatingThread.pause();
	}
	/**
	 * Frees native state, then stops the game thread for good with kill rather than pause.
	 */
	@Override public void onDestroy() {
		Log.i("juno", "onDestroy");
		super.onDestroy();
		Native.release();
		G.gl = null;
		G.mSounds.unload();

		//ゲームスレッド停止
		GameUpdatingThread.kill();
	}
}
