/*
 * Shows a dialog for editing a device's name and usage type, then sends that update as a JSON
 * command over TCP and reports the outcome through MainActivity. InitDialogParameters fills the
 * fields before the dialog is shown, and onSaveInstanceState/onCreate carry them across
 * recreation. onCreateView fills the form and preselects the spinner entry whose key equals the
 * stored usage type. The confirm button reads the edited values, turns the spinner position back
 * into a key and calls PerformCommand before dismissing. PerformCommand waits for the server reply
 * inside the click handler and then shows a success or failure dialog.
 */
package prime.guardiancabin;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import prime.guardiancabin.util.GlobalApplication;
import prime.guardiancabin.util.TcpIpUtils;
import prime.guardiancabin.util.VibrationUtils;

public class CustomDialogSpinnerFragment extends DialogFragment {
    private final String LOG_TAG = CustomDialogSpinnerFragment.class.getSimpleName();
    private String c_d_title = "";
    private String c_d_info_1="";
    private String[] c_d_info_2;
    private int message_code = 0;
    /**
     * Default timeout handed to TcpIpUtilsParams; InitDialogParameters or a restored bundle
     * replaces it.
     */
    private int time_out = 30000;
    private long device_id = 0l;
    private String device_name = "";
    /**
     * Usage type key chosen by the user; it is set only when the confirm button is pressed, just
     * before PerformCommand reads it.
     */
    private int spinner_value =0;
    private int usage_type=0;

    /**
     * Must be called before the dialog is shown, because onCreateView reads these fields; the
     * labels and spinner entries come from resources through the passed view's context.
     */
    public void InitDialogParameters(View v, PeripheralMainFragment.DeviceList deviceList, int messageCode, int time_out) {
        usage_type=deviceList.Usage_Type;
        device_id = deviceList.Device_Id;
        device_name = deviceList.Device_Name;
        c_d_title = v.getContext().getResources().getString(R.string.title_update);
        c_d_info_1 = v.getContext().getResources().getString(R.string.lbl_name);
        c_d_info_2 = v.getContext().getResources().getStringArray(R.array.usage_type);
        message_code = messageCode;
        this.time_out = time_out;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fields come back from the bundle under the same keys that
        // onSaveInstanceState writes, so a key renamed in one method must be renamed in the other.
        if (savedInstanceState != null) {
            c_d_title = savedInstanceState.getString("c_d_title");
            c_d_info_1 = savedInstanceState.getString("c_d_info_1");
            c_d_info_2 = savedInstanceState.getStringArray("c_d_info_2");
            message_code = savedInstanceState.getInt("message_code");
            time_out = savedInstanceState.getInt("time_out");
            device_id = savedInstanceState.getLong("device_id");
            device_name = savedInstanceState.getString("device_name");
            usage_type = savedInstanceState.getInt("usage_type");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("c_d_title", c_d_title);
        outState.putString("c_d_info_1", c_d_info_1);
        outState.putStringArray("c_d_info_2", c_d_info_2);
        outState.putInt("message_code", message_code);
        outState.putInt("time_out", time_out);
        outState.putLong("device_id", device_id);
        outState.putString("device_name", device_name);
        outState.putInt("usage_type", usage_type);
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onCreateView");
        final View dialogView = inflater.inflate(R.layout.custom_dialog_spinner, container, false);

        // Retrieve and Set the Title for the TextView in the Layout
        TextView tv_Title = dialogView.findViewById(R.id.tv_diag_title_sp);
        tv_Title.setText(c_d_title);

        TextView tv_Info_1 = dialogView.findViewById(R.id.diag_tv_label_01);
        tv_Info_1.setText(c_d_info_1);

        EditText et = dialogView.findViewById(R.id.diag_et_name_01);
        et.setText(device_name);

        // Spinner labels come from the usage_type array, and position i is assumed to match entry
        // i of the usage_type_key array used below and in the confirm handler.
        ArrayAdapter adapter = new ArrayAdapter(getActivity()
                , android.R.layout.simple_spinner_item
                , c_d_info_2);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner mSpinner = dialogView.findViewById(R.id.diag_sp_01);

        mSpinner.setAdapter(adapter);
        int[] array = getContext().getResources().getIntArray(R.array.usage_type_key);
        int spinnerPosition = 0;
        // Maps the stored key to a spinner position: if usage_type_key held 10, 20, 30 and
        // usage_type were 20, position 1 is selected; a key not in the array leaves position 0.
        for (int i = 0; i < array.length; i++) {
            if (array[i] == usage_type) {
                spinnerPosition = i;
                break;
            }
        }
        mSpinner.setSelection(spinnerPosition);

        Button buttonPos = dialogView.findViewById(R.id.btn_login);
        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the name again from the layout so that edits made after the dialog opened
                // are what gets sent.
                device_name=((EditText) dialogView.findViewById(R.id.diag_et_name_01)).getText().toString();
                // ArrayAdapter uses the position as the item id, so this value indexes
                // usage_type_key directly.
                int sp_index = (int) mSpinner.getSelectedItemId();
                int[] array = v.getContext().getResources()
                        .getIntArray(R.array.usage_type_key);
                spinner_value = array[sp_index];
                // PerformCommand runs before dismiss so the edited values are sent first; it
                // blocks until the reply arrives or the timeout expires.
                PerformCommand();
                dismiss();
            }
        });

        Button buttonNeg = dialogView.findViewById(R.id.btn_cancel);
        buttonNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When shown as a dialog, cancel fires onCancel before dismissing; when embedded
                // as a plain fragment there is no dialog to cancel.
                if (getShowsDialog()) {
                    getDialog().cancel();
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });

        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background lets the layout's own background show around the
            // content.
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
            // Width is three quarters of the shorter screen side, so it stays the same in both
            // orientations: 1080×1920 pixels gives 1080 × 3 / 4 = 810.
            int dialogWidth = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
            getDialog().getWindow().setLayout(
                    dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only logs; no command is sent when the dialog is cancelled.
        Log.v(LOG_TAG, "onCancel");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.v(LOG_TAG, "onDismiss");
    }

    @SuppressLint("ResourceType")
    public void PerformCommand() {
        VibrationUtils.ActivateVibration();
        try {
            JSONObject jsonObject = new JSONObject();
            // JSON keys are read from string resources, so the server's field names are defined
            // there; FunctionCode is always 1 in this request.
            jsonObject.put(getString(R.string.DeviceId), device_id);
            jsonObject.put(getString(R.string.MessageCode), message_code);
            jsonObject.put(getString(R.string.FunctionCode),1);
            jsonObject.put(getString(R.string.UsageType), spinner_value);
            jsonObject.put(getString(R.string.DeviceName), device_name);

            String outMsg = jsonObject.toString();
            TcpIpUtils.TcpIpUtilsParams tcpIpUtilsParams=new TcpIpUtils.TcpIpUtilsParams(GlobalApplication.getCabinMasterIp(),
                    GlobalApplication.getCommandPort(),time_out,outMsg);
            TcpIpUtils tcpIpUtils = new TcpIpUtils();
            // Blocks until the server replies, with time_out passed to TcpIpUtilsParams.
            String inMsg=tcpIpUtils.SendMessageToServer(tcpIpUtilsParams);
            try {
                JSONObject responseJSON = new JSONObject(inMsg);
                // A reply without a ReturnCode field shows no result dialog at all.
                if(responseJSON.has(getString(R.string.ReturnCode)))
                {
                    // A non-zero code is shown as the code followed by its description in
                    // brackets, for example "3(text from getReplyCodeDesc)".
                    if (responseJSON.getInt(getString(R.string.ReturnCode))!= 0) {
                        ((MainActivity)getContext()).showCustomDialog(c_d_title,false, getString(R.string.info_failed), responseJSON.getString(getString(R.string.ReturnCode))+
                                "("+GlobalApplication.getReplyCodeDesc(responseJSON.getInt(getString(R.string.ReturnCode)))+")" );
                    }
                    else
                        ((MainActivity)getContext()).showCustomDialog(c_d_title, true, getString(R.string.info_success), "");
                }
            }
            catch (JSONException je)
            {
                ((MainActivity)getContext()).showCustomDialog(c_d_title,false, getString(R.string.info_failed), je.toString());
            }
        }
        catch (Exception e) {
            ((MainActivity)getContext()).showCustomDialog(c_d_title,false, e.toString(), "");
        }
    }
}
