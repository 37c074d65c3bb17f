/*
 * Shows a dialog that collects an over-the-air firmware update request for one device and sends it
 * as a JSON command. The caller sets the target device and fragment manager through the void
 * method named like the class. onSaveInstanceState and onCreate carry the device values across
 * recreation. The layout's buttons switch between remote and local loading, send the request, or
 * cancel. Sending builds the message in PerformCommand, hands it to a CommandAsyncTask and
 * dismisses the dialog at once, without waiting for a reply.
 */
package prime.guardiancabin;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONObject;

import prime.guardiancabin.util.CommandAsyncTask;
import prime.guardiancabin.util.VibrationUtils;

public class FirmwareUpdateFragment extends DialogFragment {

    public static final String TAG = "FirmwareUpdateFragment";

    CommandAsyncTask commandAsyncTask;
    private FragmentManager fragmentManager;
    private String defaultKey = "";
    /**
     * Load source sent with the request: 0 while the service-address panel is visible (remote), 1
     * once it is hidden (local). Only the load-type button changes it.
     */
    private int local_load = 0;
    /**
     * Inflated layout, kept so PerformCommand can read the address, SSID and password fields after
     * onCreateView has returned.
     */
    View view = null;
    String title = "";
    private int dev_type = 0;
    private long dev_id = 0;

    public FirmwareUpdateFragment() {
    }

    /**
     * This has a void return, so it is an ordinary method, not a constructor. It must be called
     * after construction and before showing, or dev_type and dev_id stay 0 and fragmentManager
     * stays null.
     */
    public void FirmwareUpdateFragment(PeripheralMainFragment.DeviceList deviceList, FragmentManager fm) {
        dev_type = deviceList.Device_Type;
        dev_id = deviceList.Device_Id;
        fragmentManager = fm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dev_type = savedInstanceState.getInt("dev_type");
            dev_id = savedInstanceState.getLong("dev_id");
            // The fragment manager is not written to the bundle, so after recreation it is taken
            // from the hosting MainActivity instead.
            fragmentManager = ((MainActivity) getActivity()).getSupportFragmentManager();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("dev_type", dev_type);
        outState.putLong("dev_id", dev_id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_firmware, container, false);
        title = getString(R.string.menu_firmware_update);
        final Button btn_update = view.findViewById(R.id.btn_update);
        final Button btn_load_type = view.findViewById(R.id.btn_load_type);
        final Button buttonNeg = view.findViewById(R.id.btn_cancel);

        btn_load_type.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LinearLayout linear_firmware_service = view.findViewById(R.id.rl_firmware_service);
                // Flips the service panel between visible and invisible, then reads the new state
                // back to choose the label and the load source.
                linear_firmware_service.setVisibility(linear_firmware_service.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                if (linear_firmware_service.getVisibility() == View.VISIBLE) {
                    btn_load_type.setText(R.string.firmware_remote_load);
                    local_load = 0;
                } else {
                    btn_load_type.setText(R.string.firmware_local_load);
                    local_load = 1;
                }
            }
        });

        btn_update.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The command is sent before dismiss, so the fragment is still attached while
                // getString and getActivity run inside PerformCommand.
                PerformCommand();
                dismiss();
            }
        });

        buttonNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When shown as a dialog, it is cancelled first so its cancel listener runs, then
                // dismissed; otherwise a plain dismiss is enough.
                if (getShowsDialog()) {
                    getDialog().cancel();
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });

        return view;
    }

    public void PerformCommand() {
        VibrationUtils.ActivateVibration();
        try {
            JSONObject jsonObject = new JSONObject();
            // The message code and the timeout are string resources parsed to int. A value that
            // does not parse throws, is caught below, and nothing is sent.
            jsonObject.put(getString(R.string.MessageCode), Integer.parseInt(getString(R.integer.MSGCODE_START_WIFI_DEVICE_OTA_UPDATE)));
            jsonObject.put(getString(R.string.DeviceId), dev_id);
            jsonObject.put(getString(R.string.DeviceType), dev_type);
            jsonObject.put(getString(R.string.LocalLoad), local_load);
            jsonObject.put(getString(R.string.Address), ((EditText) view.findViewById(R.id.et_service_addr)).getText().toString());
            jsonObject.put(getString(R.string.SSID), ((EditText) view.findViewById(R.id.et_wifi_ssid)).getText().toString());
            jsonObject.put(getString(R.string.WifiPassword), ((EditText) view.findViewById(R.id.et_wifi_password)).getText().toString());
            String outMsg = jsonObject.toString();

            // A new task is created on each call; the title, JSON text and timeout are passed as
            // the execute arguments.
            commandAsyncTask = new CommandAsyncTask((MainActivity) getActivity());
            commandAsyncTask.updateActivity(getActivity(), fragmentManager);
            commandAsyncTask.execute(title, outMsg, Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_START_WIFI_DEVICE_OTA_UPDATE)));

        } catch (Exception e) {
            ((MainActivity) getContext()).showCustomDialog(title, false, e.toString(), "");
        }
    }
}
