/*
 * Drains text messages queued by native code and acts on them in Java. process() pops strings
 * under G.mSync3 until an empty one, splits each on spaces, and msgproc first offers it to
 * G.mSounds, then dispatches on the first word. Commands run a GC, show or hide the ad, show a
 * toast or a full-version dialog, open a web page, save native state to SharedPreferences, load an
 * image, or vibrate. UI work is posted to G.mHandler, and the file loaders read assets through
 * G.getFileBinary and pass the bytes to Native.
 */
package juno.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import juno.rpb.Def;
import juno.rpb.R;

// ==========================================
// String/JNIのメッセージ
// ==========================================

/**
 * メッセージ関係
 */
public class Messages
{
	/**
	 * 製品版入手ガイドを表示する
	 */
	private static void showGetFullVersionDialog(final int textResId)
	{
		Log.d("juno", "showGetFullVersionDialog");

		// The dialog is built inside the posted Runnable on G.mHandler's thread; only the Yes
		// button acts, opening the store URL, and No just closes it.
		G.mHandler.post(new Runnable() {
			public void run() {
				
				AlertDialog.Builder dlg = new AlertDialog.Builder(G.mContext);

				String msgTitle = G.mContext.getString(R.string.msg_title);
		        String msgText = G.mContext.getString(textResId);
		        String msgYes = G.mContext.getString(R.string.msg_yes);
		        String msgNo = G.mContext.getString(R.string.msg_no);
		        
			    dlg.setTitle(msgTitle); 
			    dlg.setMessage(msgText);
			    dlg.setPositiveButton(msgYes, new DialogInterface.OnClickListener() {  
			       public void onClick(DialogInterface dialog, int whichButton) {
			    	   visitToAndroidMarket();
			       }
			    });
			    // はいボタンを追加します  
			    dlg.setNegativeButton(msgNo, new DialogInterface.OnClickListener() {  
			       public void onClick(DialogInterface dialog, int whichButton) {
			    	   // 何もしない
			       }
			    });
			    // いいえボタンを追加します  
			    dlg.show(); // AlertDialogのダイアログを表示します

			}
		});
	}
	
	/**
	 * Webページに遷移する 
	 */
	private static void visitToWebSite(final String url)
	{
		G.mHandler.post(new Runnable() {
			public void run() {
				// The URL from string resources is opened with ACTION_VIEW through G.mContext,
				// posted to G.mHandler's thread.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				G.mContext.startActivity(intent);
			}
		});
	}
	
	/**
	 * ホームページを開く
	 */
	private static void visitToOfficialWebSite()
	{
		visitToWebSite(G.mContext.getString(R.string.url_home));
	}
	
	/**
	 * ゲーム購入ページに遷移する
	 */
	private static void visitToAndroidMarket()
	{
		visitToWebSite(G.mContext.getString(R.string.url_market));
	}
	
	
	/**
	 * prefをロードする
	 */
	public static void sendPrefData(String originalName, int pref_id)
	{
		// A missing or unreadable file gives null, so nothing is sent to native code;
		// getFileBinary has already logged it.
		G.Data data = G.getFileBinary(originalName);
		if (data != null) {
			Log.d("juno", "sendPrefData: " + originalName);
			Native.loadPrefFromBinary(pref_id, data.mBuf, data.mSize, data.mKey);
		}
	}
	
	/**
	 * ファイルからテクスチャ画像をロードする。
	 */
	private static void sendImageData(String originalName, int image_id)
	{
		G.Data data = G.getFileBinary(originalName);
		if (data != null) {
			Log.d("juno", "sendImageData: " + originalName);
			Native.loadImageFromBinary(image_id, data.mBuf, data.mSize, data.mKey);
		}
	}
	
	/**
	 * 文字列メッセージを処理する。
	 */
	private static void msgproc(String[] args)
	{
		// まず音に渡す
		if (G.mSounds.message(args))
			return;
		
		// Each message is matched on its first word; the later separate ifs test other words, so
		// at most one branch runs.
		if (args[0].equals("scene_change"))
		{
			System.gc();
		}
		else if (args[0].equals("ad"))
		{
			// The native side must send a second word, show or hide, since args[1] is read without
			// a length check.
			if (args[1].equals("show"))
			{
				MyAd.show();
			}
			if (args[1].equals("hide"))
			{
				MyAd.hide();
			}
		}
		else if (args[0].equals("msg_back"))
		{
			G.toastShort(G.mContext.getString(R.string.back));
		}
		else if (args[0].equals("msg_selchara"))
		{
			showGetFullVersionDialog(R.string.msg_selchara);
		}
		else if (args[0].equals("msg_selstage"))
		{
			showGetFullVersionDialog(R.string.msg_selstage);
		}
		else if (args[0].equals("msg_selstage_vs"))
		{
			showGetFullVersionDialog(R.string.msg_selstage_vs);
		}
		else if (args[0].equals("msg_trial_end"))
		{
			showGetFullVersionDialog(R.string.msg_trial_end);
		}
		else if (args[0].equals("website"))
		{
			visitToOfficialWebSite();
		}
		else if (args[0].equals("save"))
		{
			// The state string is stored under key "key" in the private "pref" file, and commit
			// writes it before returning.
			SharedPreferences pref = G.mContext.getSharedPreferences(
					"pref", 
					Context.MODE_PRIVATE);
			SharedPreferences.Editor e = pref.edit();
			e.putString("key", Native.saveToString());
			e.commit();
			Log.d("juno", "save state");
		}
		if (args[0].equals("getimage"))
		{
			String originalFileName = args[1];
			// Expects "getimage name id"; a non-numeric id becomes 0 through G.toint.
			int image_id = G.toint(args[2]);
			sendImageData( originalFileName, image_id );
		}
		if (args[0].equals("vibrate"))
		{
			int frames = G.toint(args[1]);
			// Multiplying before dividing keeps precision: if Def.FPS is 30, 15 frames give
			// 15*1000/30 = 500 ms, where 1000/30 first would give 495.
			int msec = frames * 1000 / Def.FPS;
			Vibration.start(msec);
		}
	}
	
	/**
	 * ネイティブ側から届いたメッセージをすべて処理する
	 */
	public static void process()
	{
		{
			synchronized (G.mSync3)
			{
				// An empty string marks an empty queue and ends the loop, and the lock is held for
				// the whole drain, so no native step runs in between.
				String msg = Native.popMessage();
				
				while (msg.length() > 0)
				{
					Log.v("juno", "message: " + msg);
					
					// Words are split on single spaces, e.g. "getimage a.png 3" gives three words,
					// so names cannot hold spaces, and two spaces in a row give an empty word.
					String[] args = msg.split(" ");
					msgproc(args);
					msg = Native.popMessage();
				}
			}
		}
	}
}

// EOF
