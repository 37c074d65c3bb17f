/*
 * SmartAirConditioningAsyncTask's timed job for the network screen: when done, it hands the title,
 * message, timeout and the screen's view to MainActivity.updateNetworkResult on the UI thread.
 */
package prime.guardiancabin.util;

import android.view.View;

import java.lang.ref.WeakReference;

import prime.guardiancabin.MainActivity;

public class NetworkAsyncTask extends SmartAirConditioningAsyncTask {
    private WeakReference<MainActivity> mReference;

    public NetworkAsyncTask(MainActivity activity) {
        super(activity);
        mReference = new WeakReference<MainActivity>(activity);
    }

    @Override
    protected void onPostExecute(String result) {
        MainActivity activity = mReference.get();
        if (activity != null && !activity.isFinishing()) {
            activity.updateNetworkResult(out_msg, c_d_title, time_out, view);
            activity.progressBar.setProgress(0);
            activity.progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
