/*
 * Lets the user pair the peripheral of a tapped row with a device from the opposite list. The
 * caller first hands over the row's device, a fragment manager and the row list's message code
 * through the void ChangeDefinedPeripheralFragment method. onCreateView then chooses the opposite
 * list by that code and fills otherList through LoadOtherList before it builds the spinner, so
 * spinner positions match otherList indices. OK passes the chosen entry to PerformCommand, which
 * runs the update on a CommandAsyncTask. onSaveInstanceState and onCreate carry the row's id,
 * name, MAC and message code across a recreation.
 */
package prime.guardiancabin;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import prime.guardiancabin.util.CommandAsyncTask;
import prime.guardiancabin.util.GlobalApplication;
import prime.guardiancabin.util.TcpIpUtils;
import prime.guardiancabin.util.VibrationUtils;

// ----------------------------------------------------------------------------
// Purpose: Dialog that binds a defined peripheral to another radio device
//
// Description: Shows the device of the row and, read from the cabin, the devices of the
//              other list (the undefined ones for a row of the defined list, the defined ones
//              for a row of the undefined list). OK sends UPDATE_WIRELESS_DEVICE with
//              FunctionCode 2, the DeviceId of the defined device and the RfDeviceMac of the
//              other one.
//
// ----------------------------------------------------------------------------
public class ChangeDefinedPeripheralFragment extends DialogFragment {

    public static final String TAG = "ChangeDefinedPeripheralFragment";

    /**
     * Holds the last task that PerformCommand started; a later OK replaces it.
     */
    CommandAsyncTask commandAsyncTask;
    /**
     * Only handed to the CommandAsyncTask; onCreate replaces it with the activity's support
     * manager after a recreation.
     */
    private FragmentManager fragmentManager;
    private PeripheralMainFragment.DeviceList device;   // Device of the row
    private int message_code = 0;                       // Message code of the list of the row
    private boolean rowDefined = true;                  // Row comes from the defined list
    /**
     * Filled only by LoadOtherList, which clears it first, so a failed read leaves the spinner
     * empty.
     */
    private ArrayList<PeripheralMainFragment.DeviceList> otherList = new ArrayList<>();
    View view = null;
    /**
     * Set in onCreateView and used as the heading of every failure dialog and of the command task.
     */
    String title = "";

    /**
     * The framework needs this no-argument form to recreate the dialog; the fields are filled
     * afterwards by the method below.
     */
    public ChangeDefinedPeripheralFragment() {
    }

    /**
     * A plain void method, not a constructor, so it must be called before the dialog is shown,
     * because onCreateView and onSaveInstanceState read device.
     */
    public void ChangeDefinedPeripheralFragment(PeripheralMainFragment.DeviceList deviceList, FragmentManager fm, int messageCode) {
        device = deviceList;
        fragmentManager = fm;
        message_code = messageCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // DeviceList is an inner class and needs an enclosing instance, so a throwaway
            // PeripheralMainFragment is created; only id, name and MAC come back, and the other
            // fields stay 0 or null.
            PeripheralMainFragment.DeviceList deviceList = new PeripheralMainFragment().new DeviceList();
            deviceList.Device_Id = savedInstanceState.getLong("Device_Id");
            deviceList.Device_Name = savedInstanceState.getString("Device_Name");
            deviceList.Device_Mac = savedInstanceState.getString("Device_Mac");
            ChangeDefinedPeripheralFragment(deviceList, ((MainActivity) getActivity()).getSupportFragmentManager(), savedInstanceState.getInt("message_code"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Fails if device was never set, so the setter call must come before the dialog is shown.
        outState.putLong("Device_Id", device.Device_Id);
        outState.putString("Device_Name", device.Device_Name);
        outState.putString("Device_Mac", device.Device_Mac);
        outState.putInt("message_code", message_code);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.custom_dialog_change, container, false);
        title = getString(R.string.perip_title_change);

        ((TextView) view.findViewById(R.id.tv_diag_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_diag_info_1)).setText((device.Device_Name + " (" + device.Device_Mac + ")").trim());

        // Any code other than the defined list's counts as an undefined row. For example, the
        // defined list's code selects the dummy list for the spinner, and any other code selects
        // the defined list.
        rowDefined = message_code == Integer.parseInt(getString(R.integer.MSGCODE_GET_WIRELESS_DEVICES));
        if (rowDefined) {
            LoadOtherList(R.integer.MSGCODE_GET_DUMMY_WIRELESS_DEVICES, R.integer.TIMEOUT_MSGCODE_GET_DUMMY_WIRELESS_DEVICES);
        } else {
            LoadOtherList(R.integer.MSGCODE_GET_WIRELESS_DEVICES, R.integer.TIMEOUT_MSGCODE_GET_WIRELESS_DEVICES);
        }
        // Names are added in otherList order, so spinner position n is otherList entry n; a device
        // "Door" with MAC "AA" shows as "Door (AA)".
        List<String> names = new ArrayList<>();
        for (PeripheralMainFragment.DeviceList other : otherList) {
            names.add((other.Device_Name + " (" + other.Device_Mac + ")").trim());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner spinner = view.findViewById(R.id.diag_sp_01);
        spinner.setAdapter(adapter);

        Button buttonPos = view.findViewById(R.id.btn_login);
        buttonPos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty spinner reports -1, so no command is sent, but the dialog still closes.
                if (spinner.getSelectedItemPosition() >= 0) {
                    PerformCommand(otherList.get(spinner.getSelectedItemPosition()));
                }
                // Runs right after the task starts; the reply is handled by the task, not by this
                // dialog.
                dismiss();
            }
        });

        Button buttonNeg = view.findViewById(R.id.btn_cancel);
        buttonNeg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    // ----------------------------------------------------------------------------
    // Purpose:     Reads the devices of the other list from the cabin into otherList
    //
    // Arguments:   messageCodeId(in):  R.integer id of the message code to send
    //              timeOutId(in):      R.integer id of its time out
    //
    // ----------------------------------------------------------------------------
    private void LoadOtherList(int messageCodeId, int timeOutId) {
        // Cleared before any step that can fail, so every early return or exception leaves the
        // list empty rather than stale.
        otherList.clear();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.MessageCode), Integer.parseInt(getString(messageCodeId)));

            TcpIpUtils.TcpIpUtilsParams tcpIpUtilsParams = new TcpIpUtils.TcpIpUtilsParams(GlobalApplication.getCabinMasterIp(),
                    GlobalApplication.getCommandPort(), Integer.parseInt(getString(timeOutId)), jsonObject.toString());
            String inMsg = new TcpIpUtils().SendMessageToServer(tcpIpUtilsParams);

            // An empty reply counts as a failure with no further detail.
            if (inMsg.length() == 0) {
                ((MainActivity) getActivity()).showCustomDialog(title, false, getString(R.string.info_failed), "");
                return;
            }

            JSONObject responseJSON = new JSONObject(inMsg);
            // A nonzero code is shown as the code followed by its description in brackets, for
            // example 3(description of 3).
            if (responseJSON.getInt(getString(R.string.ReturnCode)) != 0) {
                ((MainActivity) getActivity()).showCustomDialog(title, false, getString(R.string.info_failed), responseJSON.getString(getString(R.string.ReturnCode)) +
                        "(" + GlobalApplication.getReplyCodeDesc(responseJSON.getInt(getString(R.string.ReturnCode))) + ")");
                return;
            }

            // A reply without RfDevices is a success with an empty list and shows no message. When
            // present, the devices sit in an RfDevice array inside the RfDevices object.
            if (responseJSON.has(getString(R.string.RfDevices))) {
                JSONArray ja = responseJSON.getJSONObject(getString(R.string.RfDevices)).getJSONArray(getString(R.string.RfDevice));
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject object = ja.getJSONObject(i);

                    // Needs a throwaway outer instance for the same reason as in onCreate.
                    PeripheralMainFragment.DeviceList tmp_DeviceList = new PeripheralMainFragment().new DeviceList();
                    tmp_DeviceList.Device_Id = object.getLong(getString(R.string.RfDeviceId));
                    tmp_DeviceList.Device_Name = object.getString(getString(R.string.RfDeviceName));
                    tmp_DeviceList.Device_Mac = object.getString(getString(R.string.RfDeviceMac));
                    otherList.add(tmp_DeviceList);
                }
            }
        } catch (Exception e) {
            ((MainActivity) getActivity()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString().substring(0, Math.min(100, e.toString().length())));
        }
    }

    // ----------------------------------------------------------------------------
    // Purpose:     Sends the binding of the defined device to the MAC of the other one
    //
    // Arguments:   other(in):  device chosen in the spinner
    //
    // ----------------------------------------------------------------------------
    public void PerformCommand(PeripheralMainFragment.DeviceList other) {
        VibrationUtils.ActivateVibration();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.MessageCode), Integer.parseInt(getString(R.integer.MSGCODE_UPDATE_WIRELESS_DEVICE)));
            jsonObject.put(getString(R.string.FunctionCode), 2);
            // The DeviceId always comes from the defined-side device and the MAC from the other
            // side. For example, a defined row with id 7 and a chosen MAC "X" sends DeviceId 7 and
            // RfDeviceMac X. For an undefined row the roles swap.
            jsonObject.put(getString(R.string.DeviceId), rowDefined ? device.Device_Id : other.Device_Id);
            jsonObject.put(getString(R.string.RfDeviceMac), rowDefined ? other.Device_Mac : device.Device_Mac);
            String outMsg = jsonObject.toString();

            commandAsyncTask = new CommandAsyncTask((MainActivity) getActivity());
            commandAsyncTask.updateActivity(getActivity(), fragmentManager);
            // Arguments are the dialog title, the JSON text and the timeout, in that order.
            commandAsyncTask.execute(title, outMsg, Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_UPDATE_WIRELESS_DEVICE)));
        } catch (Exception e) {
            ((MainActivity) getActivity()).showCustomDialog(title, false, e.toString(), "");
        }
    }
}
