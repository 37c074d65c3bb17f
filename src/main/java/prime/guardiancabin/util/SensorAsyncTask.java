/*
 * CommandAsyncTask's timed job for a tapped sensor row: when done, it hands the title, message,
 * timeout, the Home list's rows and the row's position to MainActivity.updateSensorResult on the
 * UI thread.
 */
package prime.guardiancabin.util;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import prime.guardiancabin.MainActivity;

public class SensorAsyncTask extends CommandAsyncTask {
    private WeakReference<MainActivity> mReference;
    private HashMap<String, List<HashMap<String, String>>> dataAdaptor;
    private int groupPosition;
    private int childPosition;

    public SensorAsyncTask(MainActivity activity) {
        super(activity);
        mReference = new WeakReference<MainActivity>(activity);
    }

    public void updateActivity(Activity c, FragmentManager fm, HashMap<String, List<HashMap<String, String>>> data, int group, int child) {
        updateActivity(c, fm);
        dataAdaptor = data;
        groupPosition = group;
        childPosition = child;
    }

    @Override
    protected void onPostExecute(String result) {
        MainActivity activity = mReference.get();
        if (activity != null && !activity.isFinishing()) {
            activity.updateSensorResult(out_msg, c_d_title, time_out, dataAdaptor, groupPosition, childPosition);
            activity.progressBar.setProgress(0);
            activity.progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
