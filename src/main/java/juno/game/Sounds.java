/*
 * Plays game audio in response to text commands: message() dispatches on the first array element
 * to one-shot effects, two looping effect channels and background music. One-shot effects go
 * through a SoundPool whose sample ids are cached by resource base name, each looping channel gets
 * its own MediaPlayer, and music is handed to MediaPlayerDouble. load() must run before looping
 * effects can start, because cmdPlayLoopingSE returns while the pool is null; cmdSe creates the
 * pool itself when needed. Every play command is skipped while the device is silent or nearly
 * muted.
 */
package juno.game;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

public class Sounds {
  /**
   * Raw resource id playing on each loop channel, or -1 when idle, so a repeated request for the
   * same sound can be recognised.
   */
  private int[]               mLoopingSoundResourceIds = {-1, -1};
  private MediaPlayerDouble   mBGM                     = null;
  private MediaPlayer[]       mSEPlayer                = { null, null };
  private SoundPool           mSoundPool               = null;
  /**
   * Maps a resource base name to its SoundPool sample id; the ids are valid only for the pool that
   * loaded them.
   */
  private HashMap<String,Integer>     mLoadedSounds            = new HashMap<String,Integer>();
  /**
   * Lets resume() choose between resuming music and rebuilding the pool.
   */
  private boolean             mLoaded                  = false;
  /**
   * Multiplier applied to one-shot effects on top of the current volume.
   */
  private float               mLocalVolume             = 1.0f;

  public void onLoadComplete(SoundPool sp, int sid, int status)
  {
    // Status 0 means the sample loaded; this plays it at the current volume without mLocalVolume.
    if (status==0) {
      if (G.isVolumeAlmostZero() || G.isSilentMode()) {
        // なにもしない
      } else {
        float vol = G.getCurrentVolume();
        mSoundPool.play(sid, vol, vol, 0, 0, 1.0f);
      }
    }
  }

  public void load()
  {
    // Releases any previous pool and music first, so a second load() does not leak them.
    unload();
    mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    mLoaded = true;
  }

  public void unload()
  {
    // Cached sample ids are cleared because they belong to the pool released below; looping
    // channels are left untouched.
    mLoadedSounds.clear();
    if (mBGM != null) {
      mBGM.stop();
      mBGM=null;
    }
    if (mSoundPool != null) {
      mSoundPool.release();
      mSoundPool = null;
    }
    mLoaded = false;
  }

  public void pause()
  {
    // Looping channels are stopped and released rather than paused, so resume() does not restart
    // them.
    cmdStopLoopingSE(0);
    cmdStopLoopingSE(1);
    if(mBGM != null) mBGM.pause();
  }
  public void resume()
  {
    if(mLoaded) {
      if (mBGM != null) mBGM.resume();
    } else {
      load();
    }
  }

  public void stopAll()
  {
    cmdStopLoopingSE(0);
    cmdStopLoopingSE(1);
    cmdStopBGM();
  }

  /**
   * Returns false for an unknown command; "bgm" also needs a[1] and a[2], e.g. {"loopse2",
   * "rain.ogg"} starts rain on channel 1.
   */
  public boolean message(String a[])
  {
    boolean result = true;
    
    if (a[0].equals("bgm")) {
      cmdPlayBgm    (a[1], a[2]);
    } else
    if (a[0].equals("se")) {
      cmdSe         (a[1]);
    } else
    if (a[0].equals("sevol")) {
      cmdSeVol      (a[1]);
    } else 
    if (a[0].equals("loopse")) {
      cmdPlayLoopingSE      (a[1],0);
    } else
    if (a[0].equals("loopse2")) {
      cmdPlayLoopingSE      (a[1],1);
    } else
    if (a[0].equals("stoploopse")) {
      cmdStopLoopingSE (0);
    } else
    if (a[0].equals("stoploopse2")) {
      cmdStopLoopingSE (1);
    } else
    if (a[0].equals("stopse")) {
      cmdStopLoopingSE (0);
      cmdStopLoopingSE (1);
    } else
    if (a[0].equals("stopall")) {
      stopAll ();
    } else {
      result = false;
    }
    return result;
  }

  private void cmdSeVol(String volume)
  {
    mLocalVolume = G.tofloat(volume);
  }

  private void cmdSe(String filename)
  {
    if (mSoundPool == null) {
      load();
    }
    if (mSoundPool == null) {
      Log.w("juno", "cmdSe: Null sound pool");
    }
    if (G.isVolumeAlmostZero() || G.isSilentMode()) {
      // なにもしない
    } else {
      final String res_name = G.getDotLeft(filename);
      // Cache hit: with current volume 0.8 and mLocalVolume 0.5, both sides play at 0.4.
      if (mLoadedSounds.containsKey(res_name)) {
        final int sid = mLoadedSounds.get(res_name);
        float vol = G.getCurrentVolume() * mLocalVolume;
        Log.v("juno", "cmdSe: " + filename + " (recycle)");
        mSoundPool.play(sid, vol, vol, 0, 0, 1.0f);
      } else {
        final int rid = G.getRawResourceIdByName(res_name);
        if (rid == 0) {
          Log.w("juno", "cmdSe: No resource: " + res_name);
        } else {
          // SoundPool.load is asynchronous, so the id is cached at once and played from a helper
          // thread.
          final int sid = mSoundPool.load(G.mContext, rid, 1/*PRIORITY*/);
          Log.v("juno", "cmdSe: " + filename + " (new)");
          mLoadedSounds.put(res_name, sid);
          
          // 読み込み完了まで最大1秒間再生を試みる
          new Thread(new Runnable(){
              public void run() {
                float vol = G.getCurrentVolume() * mLocalVolume;
                long t = System.currentTimeMillis();
                while(true) {
                  // play returns 0 while the sample is still loading, so the thread retries every
                  // 50 ms and gives up after about one second, roughly 20 attempts.
                  if(mSoundPool.play(sid, vol, vol, 0, 0, 1.0f)==0) {
                    try {
                      Thread.sleep(50);
                    }catch(InterruptedException e){
                      Log.i("juno", "InterruptedException");
                    }
                  }else{
                    break;
                  }
                  if(1000 + t < System.currentTimeMillis()) break;
                }
              }
          }).start();
        }
      }
    }
  }

  private void cmdStopLoopingSE(int channel)
  {
    // Resetting the id to -1 makes the next request for the same name create a fresh player.
    mLoopingSoundResourceIds[channel] = -1;
    if (mSEPlayer[channel] != null) {
      mSEPlayer[channel].stop();
      mSEPlayer[channel].release();
      mSEPlayer[channel] = null;
    }
  }

  private void cmdPlayLoopingSE(String name, int channel)
  {
    if(mSoundPool == null) return;
    if (G.isVolumeAlmostZero() || G.isSilentMode()) {
      // なにもしない
    } else {
      if (channel >= 2) {
        Log.e("juno", "sound.cmdSe2 out of loop slot: " + channel);
      } else {
        final String new_res_name = G.getDotLeft(name);
        final int    new_res_id   = G.getRawResourceIdByName(new_res_name);
        final int playing_sound_res_id = mLoopingSoundResourceIds[channel];
        // Same sound requested again: a running player keeps going, a stopped one restarts from
        // the start, and a null player is left alone.
        if (playing_sound_res_id == new_res_id) {
          if (mSEPlayer[channel] == null) {
          } else
          if (mSEPlayer[channel].isPlaying() == false) {
            mSEPlayer[channel].seekTo(0);
            mSEPlayer[channel].setLooping(true);
            mSEPlayer[channel].start();
          }
        } else {
          // Different sound: the old player is released before the new one is created.
          cmdStopLoopingSE(channel);
          // A name with no raw resource, or a null from create(), leaves the channel idle with id -1.
          mSEPlayer[channel] = new_res_id == 0 ? null : MediaPlayer.create(G.mContext, new_res_id);
          if (mSEPlayer[channel] != null) {
            mSEPlayer[channel].seekTo(0);
            mSEPlayer[channel].setLooping(true);
            mSEPlayer[channel].start();
            mLoopingSoundResourceIds[channel] = new_res_id;
          }
        }
      }
    }
  }

  private void cmdPlayBgm (String filename, String loopflag)
  {
    if (G.isVolumeAlmostZero() || G.isSilentMode()) {
      // なにもしない
    } else {
      // Any previous music is stopped before the new track is built.
      if(mBGM != null) {
        mBGM.stop();
        mBGM = null;
      }

      final String n = G.getDotLeft(filename);
      final int rid = G.getRawResourceIdByName(n);
      final int loop = G.toint(loopflag);

      // A nonzero loop flag passes the resource id as the third constructor argument, otherwise as
      // the second, with 0 in the other slot.
      if (loop != 0) {
         mBGM = new MediaPlayerDouble(G.mContext, 0, rid);
      } else {
        mBGM = new MediaPlayerDouble(G.mContext, rid, 0);
      }
    }
  }

  private void cmdStopBGM()
  {
    if(mBGM != null) {
      mBGM.stop();
      mBGM=null;
    }
  }
}
