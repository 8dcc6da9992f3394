package juno.game;

import android.os.SystemClock;

import juno.rpb.Def;

// ==========================================
// ゲーム状態を更新するスレッド
// ==========================================

/**
 * ゲームを自動で動かすためのスレッド
 */
public class GameUpdatingThread implements Runnable
{
    private static final boolean SLEEP = true;
    
	/** スレッドを一時停止するかどうか */
	public static volatile boolean mThreadPaused = true;	// 最初は止まってんじゃないの。
	
	/** スレッドを終了するかどうか */
	public static volatile boolean mThreadKill = false;
	
	/** スレッド本体 */
	private static volatile Thread mMainRun = null;
	
	/** 次に開始される時刻 */
	private long mNext = 0;
	
	/**
	 * スレッドを開始する
	 */
	public static void start()
	{
		mThreadKill = false;
		mThreadPaused = false;
		// Each call starts a new thread; an earlier one ends at its next check, as it is no longer
		// mMainRun.
		mMainRun = new Thread(new GameUpdatingThread());
		mMainRun.start();
	}
	
	/**
	 * スレッドを一時停止する
	 */
	public static void pause()
	{
		mThreadPaused = true;
	}
	
	/** 
	 * スレッドを再開する 
	 */
	public static void resume()
	{
		mThreadPaused = false;
	}
	
	/**
	 * スレッドを終了する
	 */
	public static void kill()
	{
		mThreadKill = true;
	}
	
	/**
	 * 1回時間を進める
	 */
	private void stepOnce()
	{
		// Locks are taken in the order mSync, mSync1, mSync2, mSync3; other code must take them in
		// the same order to avoid deadlock. Messages.process holds mSync3, so steps and message
		// draining never overlap.
		synchronized (G.mSync)
		{
		
			synchronized (G.mSync1) 
			{
                synchronized (G.mSync2) 
                {
                    synchronized (G.mSync3) 
                    {
                        Native.step();
                    }
                }
			}
		}
	}
	
	//
	//
	// ##############################################
	// Runnableのインターフェースを実装
	//
	
	/**
	 * スリープする
	 */
	private void sleep( int time ) {
	    try {
            Thread.sleep( time );
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
	}
	
	public void run() {
		// The flags are volatile, so a change from another thread is seen at the next check.
		while (mThreadKill == false && mMainRun == Thread.currentThread())
		{
			if (G.gl == null) 
			{
				sleep( 100 );
			}
			else if (mThreadPaused)
			{
				sleep( 100 );
			}
			else
			{
				long curr = SystemClock.elapsedRealtime();
				
				// 時間を進める。
				if (mNext < curr)
				{
					// Step interval is 1000/Def.FPS = 33 ms in integer math, about 30 steps per second.
					// Deadlines are set from the current time, so missed frames are dropped, not
					// caught up.
					mNext = curr + 1000 / Def.FPS;
					stepOnce();
				}
				
				if (SLEEP)
				{
    				// wait する。
    				if (SystemClock.elapsedRealtime() + 5 < mNext)
    				{
    						sleep( 1 );
    				}
				}
			}
		}
	}
}

// EOF
