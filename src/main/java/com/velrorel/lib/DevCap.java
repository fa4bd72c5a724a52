/*
 * Caches whether the device has a vibrator, then gives short haptic feedback. Each vibrate
 * overload, one for an Activity and one for a Service, vibrates for 50 ms when the cached flag
 * allows it, and otherwise can play the key-click sound effect. init must run first; until then
 * the flag is false and only the sound fallback can fire.
 */
package com.velrorel.lib;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

public final class DevCap
{
    /**
     * Set only by init from hasVibrator(); a false value sends vibrate straight to the fallback
     * check.
     */
    public static boolean vibrator;

    public static boolean init(Activity act)
    {
        {
            Vibrator mVibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator=mVibrator.hasVibrator();
        }

        return true;
    }

    public static void vibrate(Activity act, boolean fallback /*simulate a mouse click sound*/)
    {
        //see if we can vibrate. else do fall back
        boolean vibrated=false;
        // Any exception here is caught and at most logged, so a feedback failure never reaches the
        // caller.
        try
        {
            if(vibrator && Context.VIBRATOR_SERVICE != null)
            {
                Vibrator v = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null)
                {
                    v.vibrate(50);
                    vibrated=true;
                }

            }
            // E.g. with the flag false and fallback true, FX_KEY_CLICK plays at half volume; with
            // fallback false, nothing happens.
            if(!vibrated && fallback)
            {
                AudioManager am = (AudioManager)act.getSystemService(Context.AUDIO_SERVICE);
                am.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.5f);
            }
        }catch(Exception e)
        {
            if(D.on)
            {
                D.e("DevCap", "vibrate", e);
            }
        }
    }

    public static void vibrate(Service act, boolean fallback /*simulate a mouse click sound*/)
    {
        //see if we can vibrate. else do fall back
        boolean vibrated=false;
        try
        {
            if(vibrator && Context.VIBRATOR_SERVICE != null)
            {
                Vibrator v = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null)
                {
                    v.vibrate(50);
                    vibrated=true;
                }

            }
            if(!vibrated && fallback)
            {
                AudioManager am = (AudioManager)act.getSystemService(Context.AUDIO_SERVICE);
                am.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.5f);
            }
        }catch(Exception e)
        {
            if(D.on)
            {
                D.e("DevCap", "vibrate", e);
            }
        }
    }
}
