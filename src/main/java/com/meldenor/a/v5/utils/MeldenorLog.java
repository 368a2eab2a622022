/*
 * Sends app log messages to LogCat in debug builds, and in other builds forwards only error-type
 * messages, with device details, to Flurry. The exception overload reduces its exception to a
 * message and delegates to the string overload, which chooses the destination from
 * Constants.debug. Two single-argument overloads bypass that switch.
 */
package com.meldenor.a.v5.utils;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

/**
 * LogCat helper class to simplify logging; in release builds "e" logs are sent to Flurry with device info.
 *
 */
public class MeldenorLog
{
    public static void Log(final String type, final String TAG, final String text, final Context context, final Exception ex)
    {
        // A null exception yields Constants.unknown; a non-null exception whose message is null
        // still passes null, which prints as "null".
        final String errorMessage = (ex != null) ? ex.getMessage() : Constants.unknown;
        Log(type, TAG, text, context, errorMessage);
    }
    public static void Log(final String type, final String TAG, final String text, final Context context,
                           final String errorMessage)
    {
        // In debug every type reaches LogCat, and any type other than "d", "i" or "w" logs at
        // error level. Outside debug, non-"e" messages are dropped.
        if(Constants.debug)
        {
            if("d".equals(type))
            {
                // String concatenation turns a null context into the tag "null" rather than
                // throwing.
                Log.d(""+context, TAG + " " + text + " " + errorMessage);
            }
            else if("i".equals(type))
            {
                Log.i(""+context, TAG + " " + text + " " + errorMessage);
            }
            else if("w".equals(type))
            {
                Log.w(""+context, TAG + " " + text + " " + errorMessage);
            }
            else
            {
                Log.e(""+context, TAG + " " + text + " " + errorMessage);
            }
        }
        else if("e".equals(type))
        {
            String deviceInfo = "Device-info:";
            deviceInfo += "\n OS Vers: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
            deviceInfo += "\n API Level: " + android.os.Build.VERSION.SDK;
            deviceInfo += "\n Device: " + android.os.Build.DEVICE;
            deviceInfo += "\n Model (Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";
            logToFlurry("type e log:" + TAG + " " + text + " " + deviceInfo  + "\n" + errorMessage);
        }
    }

    /**
     * Both single-argument overloads log to LogCat and Flurry whatever Constants.debug is.
     */
    public static void Log(Exception e){
        Log.e("tomo", e.toString(), e);
        FlurryAgent.onError("error", e.toString(), "");
    }

    public static void Log(String mess){
        Log.e("tomo", mess);
        FlurryAgent.onError("error", mess, "");
    }


    public static void logToFlurry(String data) {
        // Catching here keeps a Flurry failure from reaching the caller; the failure and its data
        // go to LogCat instead.
        try {
            FlurryAgent.logEvent(data);
        }
        catch (Exception e) {
            android.util.Log.e("MeldenorLog", "logToFlurry:" + e.getLocalizedMessage() + ", data:" + data);
        }
    }

}
