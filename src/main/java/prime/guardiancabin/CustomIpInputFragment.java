/*
 * Shows a dialog with a title, an info line and confirm/cancel buttons, and on confirm sends one
 * JSON command holding a message code to the cabin master. InitDialogParameters sets the title,
 * text, message code and timeout, and these survive recreation through onSaveInstanceState and
 * onCreate. The confirm button builds the message, adding FunctionCode 1 only for the
 * all-parameters request code, then hands the title, message and timeout to a CommandAsyncTask and
 * dismisses. PerformCommand builds the same message but sends it itself through TcpIpUtils, waits
 * for the reply and shows the result dialog through MainActivity.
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
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import prime.guardiancabin.util.CommandAsyncTask;
import prime.guardiancabin.util.GlobalApplication;
import prime.guardiancabin.util.TcpIpUtils;
import prime.guardiancabin.util.VibrationUtils;

public class CustomIpInputFragment extends DialogFragment {
    private String c_d_title = "";
    private String c_d_info_1="";
    private String c_d_info_2="";
    private final String LOG_TAG = CustomIpInputFragment.class.getSimpleName();
    private int message_code=0;
    /**
     * Default timeout, replaced by InitDialogParameters or the restored bundle and passed on to
     * CommandAsyncTask.
     */
    private int time_out=30000;
    /**
     * Kept in a field so the task started by the confirm button stays referenced after the dialog
     * is dismissed.
     */
    CommandAsyncTask commandAsyncTask;

    /**
     * Call before showing; onCreateView reads the title and info text, and the confirm handler
     * reads the message code and timeout.
     */
    public void InitDialogParameters(String p_title, String info_1, int messageCode, int t_out)
    {
        c_d_title=p_title;
        c_d_info_1=info_1;
        message_code=messageCode;
        time_out=t_out;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses InitDialogParameters so restored values go through the same path as the first
        // setup; the keys must match onSaveInstanceState.
        if (savedInstanceState != null)
            InitDialogParameters(savedInstanceState.getString("c_d_title"), savedInstanceState.getString("c_d_info_1"),
                    savedInstanceState.getInt("message_code"), savedInstanceState.getInt("time_out"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("c_d_title", c_d_title);
        outState.putString("c_d_info_1", c_d_info_1);
        outState.putInt("message_code", message_code);
        outState.putInt("time_out", time_out);
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onCreateView");
        View dialogView = inflater.inflate(R.layout.custom_dialog, container, false);

        // Retrieve and Set the Title for the TextView in the Layout
        TextView tv_Title = dialogView.findViewById(R.id.tv_diag_title);
        tv_Title.setText(c_d_title);

        // Retrieve and Set the Information
        TextView tv_Info_1 = dialogView.findViewById(R.id.tv_diag_info_1);
        tv_Info_1.setText(c_d_info_1);



        // Retrieve Buttons from Layout and add Click Listeners for each of them
        Button buttonPos = dialogView.findViewById(R.id.btn_login);
        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put(getString(R.string.MessageCode), message_code);
                    // The request-all-parameters code is stored as an integer resource and read
                    // here as a string, then parsed for comparison; only that code gets
                    // FunctionCode 1.
                    if(message_code==Integer.parseInt(getString(R.integer.MSGCODE_REQUEST_ALL_PARAMETERS)))
                    {
                        jsonObject.put(getString(R.string.FunctionCode),1);
                    }
                    String outMsg = jsonObject.toString( );
                    // The task receives the activity and fragment manager so it can report its
                    // result after this dialog is gone.
                    commandAsyncTask = new CommandAsyncTask((MainActivity) getActivity());
                    commandAsyncTask.updateActivity(getActivity(), getFragmentManager() );
                    // Arguments are passed in the order title, message, timeout.
                    commandAsyncTask.execute(c_d_title, outMsg, time_out);
                    // Dismisses right after starting the task, so the reply is handled by the task
                    // and not by this dialog.
                    dismiss();
                }
                catch (Exception ex) {
                    ((MainActivity) getActivity()).showCustomDialog( c_d_title, false, getString(R.string.info_failed), ex.toString());
                }
            }
        });

        Button buttonNeg = dialogView.findViewById(R.id.btn_cancel);
        buttonNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As a dialog, cancel fires onCancel before dismissing; an embedded fragment is
                // only dismissed.
                if (getShowsDialog()) {
                    getDialog().cancel();
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        return dialogView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(LOG_TAG, "onResume");
        if (getShowsDialog()) {
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
            // For example, a 720×1280 screen gives 720 × 3 / 4 = 540 pixels wide; the height
            // follows the content.
            int dialogWidth = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
            getDialog().getWindow().setLayout(
                    dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.v(LOG_TAG, "onCancel");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.v(LOG_TAG, "onDismiss");
    }

    @SuppressLint("ResourceType")
    public void PerformCommand( int messageCode, int timeout) {

        // A message code of 0 sends nothing and also skips the vibration.
        if(messageCode==0)return;
        VibrationUtils.ActivateVibration();

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(getString(R.string.MessageCode), messageCode);
            // Same rule as the confirm button: FunctionCode is added only for the all-parameters
            // request.
            if(messageCode==Integer.parseInt(getString(R.integer.MSGCODE_REQUEST_ALL_PARAMETERS)))
            {
                jsonObject.put(getString(R.string.FunctionCode),1);
            }

            String outMsg = jsonObject.toString( );
            TcpIpUtils.TcpIpUtilsParams tcpIpUtilsParams=new TcpIpUtils.TcpIpUtilsParams(GlobalApplication.getCabinMasterIp(),
                    GlobalApplication.getCommandPort(),timeout,outMsg);
            TcpIpUtils tcpIpUtils = new TcpIpUtils();
            try {
                // Blocks until the reply arrives or timeout expires.
                String inMsg=tcpIpUtils.SendMessageToServer(tcpIpUtilsParams);
                // An empty reply is treated as a failure without a return code; a non-empty one
                // must parse as JSON, otherwise the JSONException branch reports it.
                if(inMsg.length()>0)
                {
                    JSONObject responseJSON = new JSONObject(inMsg);
                    // A reply with no ReturnCode field produces no result dialog.
                    if(responseJSON.has(getString(R.string.ReturnCode)))
                    {
                        // A non-zero return code is shown with its text from getReplyCodeDesc;
                        // zero means success.
                        if (responseJSON.getInt(getString(R.string.ReturnCode))!= 0) {
                            ((MainActivity)getContext()).showCustomDialog(c_d_title,false, getString(R.string.info_failed), responseJSON.getString(getString(R.string.ReturnCode))+
                                    "("+GlobalApplication.getReplyCodeDesc(responseJSON.getInt(getString(R.string.ReturnCode)))+")" );
                        }
                        else
                        {((MainActivity)getActivity()).showCustomDialog(c_d_title, true, getString(R.string.info_success), "");}
                    }
                }
                else
                {
                    ((MainActivity)getActivity()).showCustomDialog(c_d_title,false, getString(R.string.info_failed), "");
                }

            }
            catch (JSONException je)
            {
                ((MainActivity)getActivity()).showCustomDialog(c_d_title,false, getString(R.string.info_failed), je.toString());
            }
        }
        catch (Exception e) {
            ((MainActivity)getActivity()).showCustomDialog(c_d_title,false, getString(R.string.info_failed), e.toString());
        }
    }
}
