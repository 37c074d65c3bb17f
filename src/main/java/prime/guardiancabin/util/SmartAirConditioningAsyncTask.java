package prime.guardiancabin.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.lang.ref.WeakReference;

import prime.guardiancabin.AsyncTaskListener;
import prime.guardiancabin.MainActivity;

public class SmartAirConditioningAsyncTask extends AsyncTask<Object, Integer, String> {

    private FragmentManager fmgr;
    private AsyncTaskListener listener;
    private Activity context;
    View view;
    String c_d_title;
    String out_msg;
    Integer time_out;
    private static boolean interrupted = false;
    private WeakReference<MainActivity> mReference;

    public SmartAirConditioningAsyncTask(MainActivity activity) {
        listener = activity;
        mReference = new WeakReference<MainActivity>(activity);
    }

    /* Replaces the activity, fragment manager and view the task refers to. */
    public void updateActivity(Activity c, FragmentManager fm, View v) {
        context = c;
        fmgr = fm;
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

    /* Executes on the background thread and time sending Thread */
    @Override
    protected String doInBackground(Object... params) {
        c_d_title = (String)params[0];
        out_msg = (String)params[1];
        time_out = (Integer)params[2];


        for (int i = 0; i < 10; i++) {
            publishProgress(i * 100 / 10);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return "Finished!";
    }

    /* Runs on the UI thread after publishProgress is invoked.
    Receives units as parameters from publishProgress.  Outputs
    on the progress dialog.*/

    @Override
    protected void onProgressUpdate(Integer... values) {
        ProgressDialogFragment d1 =(ProgressDialogFragment)fmgr.findFragmentByTag("DIALOG_F1");
        if (d1 != null) {
            d1.dialog.setProgress(values[0]);
        }
    }

    /* Executes on the UI thread after the background work is finished. Passes the
    stored message, title, timeout and view to the activity and hides the progress bar. */

    @Override
    protected void onPostExecute(String result) {
        MainActivity activity = mReference.get();
        if (activity != null && !activity.isFinishing()) {
            activity.updateAirConditionResult(out_msg, c_d_title, time_out, view);
            activity.progressBar.setProgress(0);
            activity.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public static void interruptTask() {
        interrupted = true;

    }


}
