/*
 * Preference screen that allows only one open instance at a time. A static counter goes up in
 * onCreate and down in onDestroy.
 */
package juno.rpb;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

public class PrefMain extends PreferenceActivity
implements Preference.OnPreferenceChangeListener
{
	//既に表示済みかを記録しておく
	private static int mAlreadyShown = 0;

	//インスタンスが生成されたときに一度だけ呼ばれます。
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Example: the first screen raises the counter to 1. A second raises it to 2 and finishes
		// itself, and its onDestroy brings the counter back to 1.
		mAlreadyShown++;
		Log.i( MyApp.LOG, "onCreate: " + mAlreadyShown );
		if ( mAlreadyShown > 1 )
		{
			//２重に設定が開かれようとしたら、２つ目を自動的に閉じる
			Log.w( MyApp.LOG, "Preference is already shown. Close new preference acitivity" );
			finish( );
		}
		
		addPreferencesFromResource( R.layout.pref_main );

		MyAdMob.startBottom( this, Def.ADMOB_PUBLISHER_ID );
	}
	
	@Override
	public void onDestroy( )
	{
		super.onDestroy( );
		mAlreadyShown--;
	}
	
	public boolean onPreferenceChange(Preference pref, Object val)
	{
		return true;
	}
}
