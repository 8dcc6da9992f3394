/*
 * Plays an optional intro track once and then a loop track repeatedly, using two MediaPlayers. The
 * intro is seeked to 0 and started from onSeekComplete; its onCompletion starts the loop player
 * and releases the intro. With no intro, the loop starts at once in the constructor. mPaused
 * records which player pause() stopped so resume() restarts that one, and stop() releases both.
 * IllegalStateException from the players is logged, not thrown.
 */
package juno.game;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * ループ可能なイントロ付きMediaPlayer
 *
 */
public class MediaPlayerDouble
		implements MediaPlayer.OnSeekCompleteListener, 
				MediaPlayer.OnCompletionListener
{
	/** イントロ */
	private MediaPlayer mIntroPlayer = null;
	
	/** ループ */
	private MediaPlayer mLoopPlayer = null;
	
	/** ポーズした場合にポーズした曲 */
	private int mPaused = 0;
	
	/**
	 * A resource id of 0 or less means no such track, as getRawResourceIdByName gives 0 for an
	 * unknown name.
	 */
	public MediaPlayerDouble(Context context, int res_intro, int res_loop)
	{
		mIntroPlayer = null;
		mLoopPlayer = null;
		
		// イントロを作る。
		if (res_intro > 0)
		{
			mIntroPlayer = MediaPlayer.create(context, res_intro);
			// The listeners are set before seekTo, so the seek's completion reaches
			// onSeekComplete, which starts the intro.
			mIntroPlayer.setOnSeekCompleteListener(this);
			mIntroPlayer.setOnCompletionListener(this);
			mIntroPlayer.setLooping(false);
			mIntroPlayer.seekTo(0);	// これから再生するぞ！
		}
		
		// ループを作る。
		if (res_loop > 0)
		{
			mLoopPlayer = MediaPlayer.create(context, res_loop);
			// The loop player gets no listeners; it repeats by itself, and only the intro's events
			// are handled here.
			mLoopPlayer.setLooping(true);
			mLoopPlayer.seekTo(0);	// これから再生するぞ！
			
			// ループだけの時には、即座に再生を開始してしまう。
			if (mIntroPlayer == null)
			{
				try {
					mLoopPlayer.start();
				}catch(IllegalStateException e){
					Log.e("juno", getErrorMessage(e));
				}
			}
		}

		mPaused = 0;
	}
	
	/**
	 * Never returns null: it takes the localized message, else the plain message, else "", so
	 * Log.e always gets a string.
	 */
	private String getErrorMessage( Exception e ) {
		
		if( e == null ) {
			return "";					
		}

		String msg = e.getLocalizedMessage();
		if( msg == null )
		{
			msg = e.getMessage();
			if( msg == null )
			{
				msg = "";
			}
		}
		
		return msg;
	}
	
	/**
	 * 一時停止する
	 */
	public void pause()
	{
		// When neither player is playing, mPaused keeps its old value; when both report playing,
		// the second check wins and mPaused ends as 2, so only the loop resumes.
		if (mIntroPlayer != null && mIntroPlayer.isPlaying())
		{
			try {
				mIntroPlayer.pause();					
			}catch(IllegalStateException e){
				Log.e("juno", this.getErrorMessage(e));
			}
			
			mPaused = 1;
		}
		if (mLoopPlayer != null && mLoopPlayer.isPlaying())
		{
			try {
				mLoopPlayer.pause();
			}catch(IllegalStateException e){
				Log.e("juno", getErrorMessage(e));
			}
			
			mPaused = 2;
		}
	}
	
	/**
	 * レジューム
	 */
	public void resume()
	{
		// mPaused is 1 for the intro, 2 for the loop and 0 for nothing, and it is cleared
		// afterwards, so a second resume does nothing.
		if (mIntroPlayer != null && mPaused == 1) 
		{
			try {
				mIntroPlayer.start();
			}catch(IllegalStateException e){
				Log.e("juno", getErrorMessage(e));
			}
		}
		if (mLoopPlayer != null && mPaused == 2) 
		{
			try {
				mLoopPlayer.start();
			}catch(IllegalStateException e){
				Log.e("juno", getErrorMessage(e));
			}
		}
		mPaused = 0;
	}
	
	public void stop()
	{
		if (mIntroPlayer != null)
		{
			try {
				mIntroPlayer.stop();
			}catch(IllegalStateException e){
				Log.e("juno", getErrorMessage(e));
			}
			
			// The players are released and nulled, so after stop() the null checks make pause,
			// resume and stop do nothing.
			mIntroPlayer.release();
			mIntroPlayer = null;
		}
		if (mLoopPlayer != null)	
		{
			try {
				mLoopPlayer.stop();
			}catch(IllegalStateException e){
				Log.e("juno", getErrorMessage(e));
			}
			
			mLoopPlayer.release();
			mLoopPlayer = null;
		}
		mPaused = 0;
	}
	
	/**
	 * seekToのアクションが終わったときに呼ばれる
	 */
	public void onSeekComplete(MediaPlayer mp)
	{
		// Only the intro's seek starts playback; the loop player has no listener.
		if (mp == mIntroPlayer)
		{
			try {
				mIntroPlayer.start();
			}catch(IllegalStateException e){
				Log.e("juno", getErrorMessage(e));
			}
		}
	}
	
	/**
	 * 音楽が終わったときに呼ばれる
	 */
	public void onCompletion (MediaPlayer mp)
	{
		if (mp == mIntroPlayer) // イントロが終わったのか。
		{
			if (mLoopPlayer != null)
			{
				try {
					mLoopPlayer.start();
				}catch(IllegalStateException e){
					Log.e("juno", getErrorMessage(e));
				}
			}

			// イントロを解放する。
			if (mIntroPlayer != null)
			{
				try {
					mIntroPlayer.stop();
				}catch(IllegalStateException e){
					Log.e("juno", getErrorMessage(e));
				}
				mIntroPlayer.release();
			}				
			// With the intro null, pause, resume and stop deal only with the loop player from here
			// on.
			mIntroPlayer = null;
									
		}
	}
}
