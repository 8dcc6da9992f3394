/*
 * Copies asset files under "resource/" into the app's private files directory and deletes local
 * files by extension. copyAllAssetFilesToLocal lists the asset directory and hands each name to
 * copyAssetFileToLocal, returning quietly when the list is empty or fails. getLocalDir builds the
 * local directory path as a string.
 */
package juno.game;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JniDataFiles {

	/**
	 * Android向け
	 *
	 * アプリのFilesDir(/data/data/アプリ名/files/)を取得する。
	 */

	public static String getLocalDir(Context _Context) {
		// Built from the package name alone with a trailing slash, e.g. package x.y gives
		// "/data/data/x.y/files/".
		return "/data/data/" + _Context.getPackageName() + "/files/";
	}
	
	/**
	 * 指定した拡張子のローカルファイルを削除する
	 */
	public static void deleteLocalFiles(Activity act, String ext)
	{
		String[] filenames = act.fileList();
		Log.d("juno", "deleteLocalFiles: " + filenames.length + " files in local");
		for (String name : filenames)
		{
			// Matching is a plain suffix test, so ".sav" and "sav" both match "a.sav", and an
			// empty ext matches and deletes every file.
			if (name.endsWith(ext))
			{
				act.deleteFile(name);
				Log.d("juno", "deleteLocalFiles: " + name + " -- delete");
			}
			else
			{
				Log.d("juno", "deleteLocalFiles: " + name + " -- pass");
			}
		}
	}
	
	/**
	 * アセット内のファイルをコピーする。
	 */
	public static void copyAssetFileToLocal(Activity act, String file)
	{
		AssetManager as = act.getResources().getAssets();
		// Each asset is written under its own name into the app files dir, overwriting any
		// existing copy. Both streams are closed, on an IOException too, which is logged.
		try (InputStream input = as.open("resource/" + file);
			FileOutputStream output = act.openFileOutput(file, Context.MODE_WORLD_READABLE))
		{
			Log.d("JNIDataFiles", "coping: " + file);
			
			// read may fill less than the buffer, so only the n bytes it returned are written; -1
			// marks the end of the asset.
			byte[] buffer = new byte[4096];
			
			for ( ; ; )
			{
				int n = input.read(buffer);
				if (n == -1)	// 読み終わり
				{
					break;
				}
				
				output.write(buffer, 0, n);
			}
		}
		catch ( IOException e )
		{
			Log.e("juno", "", e);
		}
	}
	
	/**
	 * アセットのファイルをコピーする。
	 */
	public static void copyAllAssetFilesToLocal(Activity act)
	{
		AssetManager as;
    	try {
    		as = act.getResources().getAssets();
        	
			// list returns bare names, not paths, so each is reopened with the "resource/" prefix
			// in copyAssetFileToLocal.
			String fileList[] = as.list("resource");
			
			// ファイルが無い
			if ( fileList == null || fileList.length == 0 ) {
				return;
			}

			// コピー。
			for ( String file : fileList ) {
				// Each copy catches its own IOException, so one failed file does not stop the rest
				// from being copied.
				copyAssetFileToLocal(act, file);
			}
			
		}
		catch ( IOException e )
		{
			// ファイルが無い・・・
		}		
		
	}
}
