/*
 * Vibrates the device for a given number of milliseconds, fetching the system Vibrator once and
 * reusing it on later calls.
 */
package juno.game;

import android.content.Context;
import android.os.Vibrator;

public class Vibration
{
  private static Vibrator mVib      = null;
  public  static void start(int msec)
  {
    if (mVib==null) {
      mVib = (Vibrator) G.mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }
    mVib.vibrate(msec);
  }
}
