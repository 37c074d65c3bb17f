/*
 * A confirmation dialog for a single device command. The caller fills in the title, two message
 * lines, a message code and a timeout through InitDialogParameters before calling show. These
 * values survive recreation through the saved-instance Bundle. Confirming builds a JSON request
 * from the message code, with extra fields or side effects for request-all, location and close-app
 * codes, and hands it to CommandAsyncTask. PerformCommand is a separate path that sends a request
 * through TcpIpUtils and turns the reply's return code into a success or failure dialog.
 */
package prime.guardiancabin;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import prime.guardiancabin.util.CommandAsyncTask;
import prime.guardiancabin.util.GlobalApplication;
import prime.guardiancabin.util.TcpIpUtils;
import prime.guardiancabin.util.VibrationUtils;

//Contains one fragment dialog code
public class CustomDialogFragment extends DialogFragment
{
    private String c_d_title = "";
    private String c_d_info_1 = "";
    private String c_d_info_2 = "";
    private final String LOG_TAG = CustomDialogFragment.class.getSimpleName();
    /**
     * Zero is the default until InitDialogParameters runs; PerformCommand treats 0 as nothing to
     * send.
     */
    private int message_code = 0;
    /**
     * Used only when InitDialogParameters is never called; the unit is whatever CommandAsyncTask
     * expects.
     */
    private int time_out = 30000;
    CommandAsyncTask commandAsyncTask ;

    /**
     * Must run before the dialog is shown, because onCreateView copies these fields into the views
     * and the confirm button sends message_code and time_out.
     */
    public void InitDialogParameters(String p_title, String info_1, String info_2, int messageCode,
                                     int time_out)
    {
        c_d_title = p_title;
        c_d_info_1 = info_1;
        c_d_info_2 = info_2;
        message_code = messageCode;
        this.time_out = time_out;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On recreation the framework builds a fresh instance without calling
        // InitDialogParameters, so the values are restored from the Bundle filled in
        // onSaveInstanceState.
        if (savedInstanceState != null)
            InitDialogParameters(savedInstanceState.getString("c_d_title"), savedInstanceState.getString("c_d_info_1"),
                    savedInstanceState.getString("c_d_info_2"), savedInstanceState.getInt("message_code"), savedInstanceState.getInt("time_out"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate exactly, or the restored fields come
        // back null or 0.
        outState.putString("c_d_title", c_d_title);
        outState.putString("c_d_info_1", c_d_info_1);
        outState.putString("c_d_info_2", c_d_info_2);
        outState.putInt("message_code", message_code);
        outState.putInt("time_out", time_out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.v(LOG_TAG, "onCreateView");
        View dialogView = inflater.inflate(R.layout.custom_dialog, container, false);

        TextView tv_Title = dialogView.findViewById(R.id.tv_diag_title);
        tv_Title.setText(c_d_title);
        TextView tv_Info_1 = dialogView.findViewById(R.id.tv_diag_info_1);
        tv_Info_1.setText(c_d_info_1);
        TextView tv_Info_2 = dialogView.findViewById(R.id.tv_diag_info_2);
        tv_Info_2.setText(c_d_info_2);

        Button buttonPos = dialogView.findViewById(R.id.btn_login);
        // Confirm builds the request, special-cases some message codes, starts the task and closes
        // the dialog.
        buttonPos.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(getString(R.string.MessageCode), message_code);

                    // A request for all parameters also needs function code 1; other codes send
                    // only the message code unless handled below.
                    if (message_code == Integer.parseInt(getString(R.integer.MSGCODE_REQUEST_ALL_PARAMETERS)))
                        jsonObject.put(getString(R.string.FunctionCode), 1);
                    else if (message_code == Integer.parseInt(getString(R.integer.MSGCODE_SET_LOCATION)))
                    {
                        // Per the branches below, -1 means location must be switched on first, 0
                        // means lookup failed, and 1 means coordinates are ready. Any other value
                        // falls through and sends the request without coordinates.
                        int resultFindLoc = ((MainActivity)getActivity()).FindLocation();
                        if (resultFindLoc == -1)
                        {
                            //Need to turn on the location
                            ((MainActivity)getActivity()).showCustomDialog(c_d_title, false,
                                                                getString(R.string.info_gps_activating),
                                                                getString(R.string.info_error_location));
                            dismiss();
                            return;
                        }
                        else if (resultFindLoc == 0)
                        {
                            ((MainActivity)getActivity()).showCustomDialog(c_d_title, false,
                                                                getString(R.string.info_failed),
                                                                getString(R.string.info_error_location));
                            dismiss();
                            return;
                        }
                        else if (resultFindLoc == 1)//succ
                        {
                            // The coordinates are read from MainActivity's fields, which
                            // FindLocation is expected to have filled when it returned 1.
                            jsonObject.put(getString(R.string.Latitude), ((MainActivity)getActivity()).latitude);
                            jsonObject.put(getString(R.string.Longitude), ((MainActivity)getActivity()).longitude);
                        }
                    }
                    else if (message_code == Integer.parseInt(getString(R.integer.CLOSE_MOBILE_APP)))
                    {
                        // The close-app code sends nothing; it only dismisses the dialog and
                        // finishes the activity.
                        dismiss();
                        ((MainActivity)getActivity()).finish();
                        return;
                    }

                    String outMsg = jsonObject.toString();
                    // Each confirm builds a new task. If anything above throws, the dialog stays
                    // open and the catch shows a failure dialog instead.
                    commandAsyncTask = new CommandAsyncTask((MainActivity) getActivity());
                    commandAsyncTask.updateActivity(getActivity(), getFragmentManager());
                    commandAsyncTask.execute(c_d_title,outMsg, time_out);
                    dismiss();

                }
                catch (Exception e)
                {
                    ((MainActivity) getActivity()).showCustomDialog(c_d_title, false,
                            getString(R.string.info_failed), e.toString());
                }
            }
        });

        Button buttonNeg = dialogView.findViewById(R.id.btn_cancel);
        buttonNeg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When shown as a dialog, cancel runs onCancel, which logs it, before dismissing;
                // when embedded as a plain fragment, only dismiss is needed.
                if (getShowsDialog())
                {
                    getDialog().cancel();
                    dismiss();
                }
                else
                {
                    dismiss();
                }
            }

        });

        // A zero colour is fully transparent, so the layout's own background is what shows. The
        // check is needed because there is no dialog window when the fragment is embedded.
        if (getDialog() != null && getDialog().getWindow() != null)
        {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        return dialogView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.v(LOG_TAG, "onResume");
        if(getShowsDialog())
        {
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
            // Uses three quarters of the shorter screen side so the width suits both orientations.
            // For example, 1080x1920 gives 1080*3/4 = 810 pixels; multiplying before dividing
            // keeps the integer result exact.
            int dialogWidth = Math.min(metrics.widthPixels, metrics.heightPixels) * 3/4;
            getDialog().getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        Log.v(LOG_TAG, "onCancel");
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        Log.v(LOG_TAG, "onDismiss");
    }

    @SuppressLint("ResourceType")
    public void PerformCommand(int messageCode, int timeout)
    {
        // Zero, the unset default, returns before any vibration or network activity.
        if (messageCode == 0)
            return;
        // Vibrates before building the request as feedback that the command has started.
        VibrationUtils.ActivateVibration();
        try
        {
            //-- Command request msg
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.MessageCode), messageCode);
            if (messageCode == Integer.parseInt(getString(R.integer.MSGCODE_REQUEST_ALL_PARAMETERS)))
                jsonObject.put(getString(R.string.FunctionCode), 1);
            // Only the request-all code gets function code 1 here; location coordinates are not
            // added on this path.
            String outMsg = jsonObject.toString();

            //-- Variables
            TcpIpUtils.TcpIpUtilsParams tcpIpUtilsParams = new TcpIpUtils.TcpIpUtilsParams(
                    GlobalApplication.getCabinMasterIp(),
                    GlobalApplication.getCommandPort(),
                    timeout, outMsg);

            //-- Send command request
            TcpIpUtils tcpIpUtils = new TcpIpUtils();
            try
            {
                // The request goes to the cabin master address and command port from
                // GlobalApplication, using the timeout passed in.
                String inMsg = tcpIpUtils.SendMessageToServer(tcpIpUtilsParams);
                // An empty reply counts as a failure and shows a dialog with no detail text.
                if (inMsg.length() > 0)
                {
                    JSONObject responseJSON = new JSONObject(inMsg);
                    // A reply without a ReturnCode field shows no dialog at all.
                    if (responseJSON.has(getString(R.string.ReturnCode)))
                    {
                        // Zero means success. Any other code is shown with its description, so a
                        // code of 5 produces detail text such as 5(description).
                        if (responseJSON.getInt(getString(R.string.ReturnCode)) == 0)
                        {
                            ((MainActivity) getActivity()).showCustomDialog(c_d_title, true,
                                    getString(R.string.info_success), "");
                        }
                        else
                            ((MainActivity) getContext()).showCustomDialog(c_d_title, false,
                                    getString(R.string.info_failed),
                                    responseJSON.getString(getString(R.string.ReturnCode)) + "(" +
                                            GlobalApplication.getReplyCodeDesc(
                                                    responseJSON.getInt(getString(R.string.ReturnCode))) +
                                            ")");
                    }
                }
                else
                    ((MainActivity) getActivity()).showCustomDialog(c_d_title, false,
                            getString(R.string.info_failed), "");
            } catch (JSONException e)
            {
                ((MainActivity) getActivity()).showCustomDialog(c_d_title, false, getString(R.string.info_failed),
                        e.toString());
            }
        }
        catch (Exception e)
        {
            ((MainActivity) getActivity()).showCustomDialog(c_d_title, false, getString(R.string.info_failed), e.toString());
        }
    }
}
