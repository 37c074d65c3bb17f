/*
 * Reads the vibration setting from the app-wide context and, when it is on, plays one vibration
 * tagged as alarm sonification, reporting with a boolean whether this ran without an exception.
 */
package prime.guardiancabin.util;

import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;

import prime.guardiancabin.R;

public class VibrationUtils extends Application {

    static Context mContext;

    public VibrationUtils(Context context) {
        super();
        mContext = context;
    }

    public static boolean ActivateVibration() {

        Context context = GlobalApplication.getAppContext();

        try {

            String searchKeyVibration = context.getString(R.string.PREF_VIBRATION);
            // A missing preference falls back to "Off", so vibration stays disabled until the
            // setting is explicitly turned on.
            String defaultKey = "Off";
            String vibrationStatus = LocaleHelper.getPreferencesData(context, searchKeyVibration, defaultKey);

            // The comparison ignores case, so "on" or "ON" also enable vibration.
            if (vibrationStatus.equalsIgnoreCase("On")) {

                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                                        .setUsage(AudioAttributes.USAGE_ALARM)
                                                        .build();

                // One 400 ms pulse at the device's default strength.
                VibrationEffect ve =
                    VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE);

                v.vibrate(ve, audioAttributes);
            }

            // True also when the setting is off, so it means "no error", not "vibrated".
            return true;

        } catch (Exception e) {
            // Any exception, such as a null context or vibrator service, yields false instead of
            // propagating.
            return false;
        }
    }
}
