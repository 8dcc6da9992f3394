/*
 * Holds process-wide static state shared by the game's Java code (GL context and size, lock
 * objects, a main-thread Handler, the current mode, the Sounds object and the Context) and small
 * helpers built on it. Helpers that use mContext need it set first: they read audio state, resolve
 * raw resource ids, post toasts, and load asset files from "resource/" into a Data holder for the
 * native side. Number parsing falls back to 0 instead of throwing.
 */
package juno.game;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

// ==========================================
// グローバル
// ==========================================

/**
 * グローバル変数
 */
public class G
{
    public static enum Mode { INIT, LOAD, PLAY };

	/** 次に表示されるOpenGLコンテキスト */
	public static GL10 gl = null;
	
	/** OpenGLの画面サイズ */
	public static int glWidth = 0, glHeight = 0;
	
	/** 排他制御用の変数 */
	public static final Object mSync = new Object();
    /**
     * GameUpdatingThread.stepOnce holds all four locks, nested as mSync, mSync1, mSync2, mSync3,
     * around Native.step(). Messages.process holds mSync3, so message handling and a step never
     * run at once. Code that takes several of these locks should keep the same order.
     */
    public static final Object mSync1 = new Object();
	public static final Object mSync2 = new Object();

	public static final Object mSync3 = new Object();
	
	/** メインスレッドのhandler */
	public static final Handler mHandler = new Handler();
	
	/** ディスプレイフォーマットチューザーを通過したかどうか */
	public static boolean mDisplayFormatChooserMached = false; 
	
	/** 現在のモード */
	public static Mode mode = Mode.INIT;
	
	/** 最後に保存された場所 */
	public static String mLastSavedPref = "";
	
	/**
	 * サウンド
	 */
	public static Sounds mSounds = new Sounds();
	
	
	/** コンテキスト */
	public static Context mContext = null;
	
	
	
	/**
	 * リセット
	 */
	public static void reset()
	{
		// Only these five fields are reset; gl, glWidth, glHeight and mHandler keep their values,
		// and the old Sounds object is dropped without any call on it.
		mode = Mode.INIT;
		mLastSavedPref = "";
		mSounds = new Sounds();
	    // Until mContext is set again, getCurrentVolume, getRawResourceIdByName, isSilentMode and
	    // getFileBinary dereference null.
	    mContext = null;
		mDisplayFormatChooserMached = false;
	}
	
	/**
	 * デバッグ用のシステム情報を取得する
	 */
	public static String getSystemInfo()
	{
		
		// SDK_INT is an int but formats fine with %s, giving a line such as
		// "Dev=device/product/brand SDK=n".
		return String.format(
				"Dev=%s/%s/%s SDK=%s",
				android.os.Build.DEVICE,
				android.os.Build.PRODUCT,
				android.os.Build.BRAND,
				android.os.Build.VERSION.SDK_INT
				);
	}
	
	
	/**
	 * 現在の音量を取得する
	 */
	public static float getCurrentVolume()
	{
		AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int now = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The float cast on max keeps the division from being integer division, which would give 0
		// below full volume; e.g. now 7, max 15 gives about 0.467.
		return now / (float)max;
	}
	
	/**
	 * 名前からrawリソースのIDを取得する
	 */
	public static int getRawResourceIdByName(String name)
	{
		// Android returns 0 when no raw resource has this name, and MediaPlayerDouble treats an id
		// of 0 or less as no track.
		return mContext.getResources().getIdentifier(name, "raw", mContext.getPackageName());
	}
	
	/**
	 * 音量がほぼゼロかどうか (常にfalse)
	 */
	public static boolean isVolumeAlmostZero()
	{
		return false;
	}
	
	/**
	 * マナーモードかどうかを調べる
	 */
	public static boolean isSilentMode()
	{
		AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		int rmode = am.getRingerMode();
		Log.d("juno", "getRingerMode() --> " + rmode);
		boolean silent = false;
		// Both silent and vibrate ringer modes count as silent; normal mode and any other value
		// leave silent false.
		switch (rmode)
		{
		case AudioManager.RINGER_MODE_SILENT:
			silent = true;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			silent = true;
			break;
		}
		return silent;
	}
	
	/**
	 * 短いメッセージを表示する
	 */
	public static void toastShort(final String s)
	{
		// The toast is made on mHandler's thread, so this may be called from the game thread; s is
		// final so the Runnable can capture it.
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 左側を取得する
	 */
	public static String getDotLeft(String s)
	{
		// Splits on a literal dot and keeps the first piece: "bg.png" gives "bg", "a.b.c" gives
		// "a", ".png" and "" give "", and a string of only dots yields an empty array, so "" as
		// well.
		String[] t = s.split("\\.");
		return t.length > 0 ? t[0] : "";
	}
	
	/**
	 * 日本語の設定になっているかどうか
	 */
	public static boolean isJapanese()
	{
		Locale locale = Locale.getDefault();
		// Locale.equals compares every field, so only exactly ja_JP or plain ja match; ja with
		// another country or a variant does not.
		return locale.equals(Locale.JAPAN) 
			|| locale.equals(Locale.JAPANESE);
	}
	
	/**
	 * Returns 0 for text that is not an int, e.g. "12.5" or "abc", and Integer.parseInt also
	 * throws NumberFormatException on null, so null gives 0; a real "0" cannot be told apart from
	 * a failure.
	 */
	public static int toint(String s)
	{
		int ret = 0;
		try
		{
			ret = Integer.parseInt(s);
		}
		catch (NumberFormatException e) {}
		return ret;
	}
	
	/**
	 * "1.5" gives 1.5 and "abc" gives 0.
	 */
	public static float tofloat(String s)
	{
		float ret = 0;
		try
		{
			ret = Float.parseFloat(s);
		}
		catch (NumberFormatException e) {}
		return ret;
	}
	
	/**
	 * バイナリファイルを取得する
	 * @param original_name 拡張子付きのファイル名。
	 */
	public static Data getFileBinary(String original_name)
	{
		InputStream fi = null;

		String key = null;

		if (fi == null)
		{
			/* 拡張子付きでファイル名を指定する */
			String actualName;
			try
			{
				// The name passed in is mapped by Native.getActualFileName, and that mapped name
				// is both the asset path under "resource/" and the key handed on with the data.
				actualName = Native.getActualFileName(original_name);
				fi = mContext.getAssets().open("resource/" + actualName);
				key = actualName;
				Log.v("juno", "getFileBinary open: " + actualName + "(cr)");
			}
			catch (IOException e) {}
		}

		// An IOException from opening leaves fi null, so a missing asset ends here with a warning
		// and a null result.
		if (fi == null)
		{
			Log.w("juno", "no file named: " + original_name);
			return null;
		}
		
		try
		{
			// available() is taken as the full length, and reads go on until the buffer is full.
			int size = fi.available();
			
			// mSize is set to the buffer length, so the native loaders receive matching buffer and
			// size values.
			Data data = new Data();
			data.mBuf = new byte[size];
			data.mKey = key;
			data.mSize = size;
			new DataInputStream(fi).readFully(data.mBuf);
			
			return data;
		}
		catch (IOException e)
		{
			// Read failures, a short file included, return null, the same as a missing file, so
			// callers only test for null.
			Log.e("juno", "sendImageData", e);
			return null;
		}
		finally
		{
			// Runs on both the success and the error path, so the asset stream is closed once it
			// was opened.
			try { fi.close(); } catch (IOException e) {}
		}
	}
	
	/**
	 * Plain holder for one loaded file: the bytes, the actual asset name as key, and the byte
	 * count.
	 */
	public static class Data
	{
		public byte[] mBuf;
		public String mKey;
		public int mSize;

		public Data()
		{
			mBuf = null;
			mKey = null;
			mSize = 0;
		}
	}
	
}

// EOF
