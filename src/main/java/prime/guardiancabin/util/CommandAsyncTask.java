/*
 * Runs a short timed background job for a command and hands its title, message and timeout back to
 * MainActivity when done. The activity is held through a weak reference, so updates are skipped
 * once it is collected or finishing. The progress bar is shown before the work and reset and
 * hidden after it. Progress steps go to a dialog fragment found by tag through the manager given
 * in updateActivity, which must be called before execution starts.
 */
package prime.guardiancabin.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.lang.ref.WeakReference;

import prime.guardiancabin.AsyncTaskListener;
import prime.guardiancabin.MainActivity;

public class CommandAsyncTask extends AsyncTask<Object, Integer, String> {
    private WeakReference<MainActivity> mReference;
    String c_d_title;
    String out_msg;
    Integer time_out;
    private static boolean interrupted = false;
    private Activity context;
    private FragmentManager fmgr;

    private AsyncTaskListener listener;

    public CommandAsyncTask(MainActivity activity) {
        super();

        // A strong reference to the same activity is kept here alongside the weak one.
        this.listener = activity;
        mReference = new WeakReference<MainActivity>(activity);
    }

    /**
     * Supplies the fragment manager that onProgressUpdate reads.
     */
    public void updateActivity(Activity c, FragmentManager fm) {
        this.context = c;
        this.fmgr = fm;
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
    protected String doInBackground(Object... parameters) {
        // Expects a title String, a message String and an Integer timeout, in that order; other
        // types throw ClassCastException.
        c_d_title = (String) parameters[0];
        out_msg = (String) parameters[1];
        time_out = (Integer) parameters[2];

        // Ten 50 ms steps, about half a second in all, publishing 0, 10 … 90 percent; 100 is never
        // published.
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

    @Override
    protected void onProgressUpdate(Integer... values) {
        // No dialog under that tag means the step is simply skipped.
        ProgressDialogFragment d1 = (ProgressDialogFragment) fmgr.findFragmentByTag("DIALOG_F1");
        if (d1 != null) {
            d1.dialog.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        MainActivity activity = mReference.get();
        if (activity != null && !activity.isFinishing()) {
            activity.updateResult(out_msg, c_d_title, time_out);
            activity.progressBar.setProgress((0));
            activity.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public static void interruptTask() {
        interrupted = true;
    }
}
