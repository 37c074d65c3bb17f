/*
 * Waits about half a second in the background, then hands the title, message, timeout and the
 * network screen's view to MainActivity.updateNetworkResult on the UI thread.
 */
package prime.guardiancabin.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.lang.ref.WeakReference;

import prime.guardiancabin.MainActivity;

public class NetworkAsyncTask extends AsyncTask<Object, Integer, String> {
    private WeakReference<MainActivity> mReference;
    View view;
    String c_d_title;
    String out_msg;
    Integer time_out;

    public NetworkAsyncTask(MainActivity activity) {
        mReference = new WeakReference<MainActivity>(activity);
    }

    public void updateActivity(Activity c, FragmentManager fm, View v) {
        view = v;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        MainActivity activity = mReference.get();
        if (activity != null && !activity.isFinishing()) {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        c_d_title = (String) params[0];
        out_msg = (String) params[1];
        time_out = (Integer) params[2];
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return "Finished!";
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
