/*
 * Shows air-conditioner controls in a fragment and sends the chosen settings to the host
 * activity's command task. Both swipe-to-refresh containers call FillPicker after a one-second
 * delay. FillPicker fills the mode, speed, temperature and type pickers from the acClass object
 * held by MainActivity, and restores each choice from preferences. The picker listeners write the
 * chosen indices into u_sel_mode, u_sel_speed and u_sel_temp. The test and update buttons read
 * those fields to build a JSON message, which they pass to a new CommandAsyncTask together with
 * the title and a timeout.
 */
package prime.guardiancabin;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ToggleButton;

import org.json.JSONObject;

import prime.guardiancabin.util.CommandAsyncTask;
import prime.guardiancabin.util.LocaleHelper;

public class AirConditioningFragment extends Fragment {
    public static final String TAG = "AirConditioningFragment";
    /**
     * Replaced by a new instance on every test or update click.
     */
    CommandAsyncTask commandAsyncTask;
    SwipeRefreshLayout swipeRefreshLayout;
    SwipeRefreshLayout swipeRefreshLayout_02;


    /**
     * Used as the fallback when the send handlers read PREF_A_C_TYPE, and set to "0" inside
     * FillPicker. Until FillPicker has run, a send with no stored type parses an empty fallback,
     * fails, and shows the failure dialog from its catch block.
     */
    private String defaultKey = "";
    /**
     * Selected indices into acClass's mode, speed and temperature arrays. The picker listeners and
     * FillPicker's restore step write them, and both send buttons read them.
     */
    private int u_sel_mode = 0;
    private int u_sel_speed = 0;
    private int u_sel_temp = 0;
    /**
     * Kept so that the click handlers and FillPicker can look up child views after onCreateView
     * returns.
     */
    View view = null;
    /**
     * Resolved once in onCreateView. It serves as the title of both the command task and the
     * failure dialog.
     */
    String title = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_airconditioning, container, false);
        // SwipeRefreshLayout
        swipeRefreshLayout = view.findViewById(R.id.peripheral_swipe);
        // Setting the animation color of this layout
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );
        // A pull shows the spinner, then after 1000 ms hides it and reloads the pickers.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);

                // After some time set this flag to false
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment can be detached during the delay, and FillPicker needs
                        // getString and a MainActivity context, so the runnable stops here.
                        if (!isAdded()) return;
                        swipeRefreshLayout.setRefreshing(false);
                        FillPicker();
                    }
                }, 1000);
            }
        });
        // The second refresh container behaves exactly like the first.
        swipeRefreshLayout_02 = view.findViewById(R.id.peripheral_swipe_02);
        // Setting the animation color of this layout
        swipeRefreshLayout_02.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );
        swipeRefreshLayout_02.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout_02.setRefreshing(true);

                // After some time set this flag to false
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        swipeRefreshLayout_02.setRefreshing(false);
                        FillPicker();
                    }
                }, 1000);
            }
        });



        title = getString(R.string.menu_air_conditioning);


        Button btn_a_c_type = view.findViewById(R.id.btn_a_c_type);
        btn_a_c_type.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LinearLayout linear_a_c_type = view.findViewById(R.id.rl_a_c_type);
                // Each click toggles the brand-type panel between shown and gone.
                linear_a_c_type.setVisibility((linear_a_c_type.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
            }
        });

        Button btn_a_c_overview = view.findViewById(R.id.btn_a_c_overview);
        btn_a_c_overview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LinearLayout linear_a_c_controls = view.findViewById(R.id.rl_a_c_controls);
                // Each click toggles the mode/speed/temperature panel between shown and gone.
                linear_a_c_controls.setVisibility((linear_a_c_controls.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
            }
        });

        // Sends a control message built from the current selections. The model id comes from the
        // selection held in acClass.
        Button btn_a_c_test = view.findViewById(R.id.btn_a_c_test);
        btn_a_c_test.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    JSONObject jsonObject = new JSONObject();
                    // The message code and timeout come from integer resources, read as text and
                    // parsed.
                    jsonObject.put(getString(R.string.MessageCode), Integer.parseInt(getString(R.integer.MSGCODE_CONTROL_AC)));
                    jsonObject.put(getString(R.string.Fan), u_sel_speed);
                    jsonObject.put(getString(R.string.Mode), u_sel_mode);

                    // The temperature sent is the parsed label at u_sel_temp, not the index. For
                    // example, if that entry is "24", the value 24 is sent. A label that does not
                    // parse aborts the send and goes to the catch block.
                    int temp = Integer.parseInt(((MainActivity) getContext()).acClass.data_a_c_temp[u_sel_temp].toString());
                    jsonObject.put(getString(R.string.Temp), temp);

                    ToggleButton tb_ac_power = view.findViewById(R.id.tb_ac_power);
                    int a_c_power;
                    // The toggle state maps to 1 for on and 0 for off.
                    if (tb_ac_power.isChecked())
                        a_c_power = 1;
                    else
                        a_c_power = 0;
                    jsonObject.put(getString(R.string.Power), a_c_power);

                    // The stored type must parse as an integer, otherwise the send fails. The
                    // model id actually placed in the message comes from
                    // acClass.GetSelectedModelId().
                    String s_a_c_model = LocaleHelper.getPreferencesData(view.getContext(), getString(R.string.PREF_A_C_TYPE), defaultKey);
                    int a_c_model = Integer.parseInt(s_a_c_model);
                    jsonObject.put(getString(R.string.AcModelId), ((MainActivity) getContext()).acClass.GetSelectedModelId());

                    String outMsg = jsonObject.toString();
                    // The task is bound to the host activity and its fragment manager before it
                    // runs. It receives the title, the JSON text and the timeout.
                    commandAsyncTask = new CommandAsyncTask((MainActivity) getActivity());
                    commandAsyncTask.updateActivity(getActivity(), getActivity().getSupportFragmentManager());
                    commandAsyncTask.execute(title, outMsg, Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_CONTROL_AC)));

                } catch (Exception e) {
                    ((MainActivity) getContext()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString());
                }
            }
        });

        // Builds the same fields under MSGCODE_SET_AC_TYPE. Here the model id is derived from the
        // stored type picker index.
        Button btn_a_c_update = view.findViewById(R.id.btn_a_c_update);
        btn_a_c_update.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(getString(R.string.MessageCode), Integer.parseInt(getString(R.integer.MSGCODE_SET_AC_TYPE)));
                    jsonObject.put(getString(R.string.Fan), u_sel_speed);
                    jsonObject.put(getString(R.string.Mode), u_sel_mode);

                    int temp = Integer.parseInt(((MainActivity) getContext()).acClass.data_a_c_temp[u_sel_temp].toString());
                    jsonObject.put(getString(R.string.Temp), temp);

                    ToggleButton tb_ac_power = view.findViewById(R.id.tb_ac_power);
                    int a_c_power;
                    if (tb_ac_power.isChecked())
                        a_c_power = 1;
                    else
                        a_c_power = 0;
                    jsonObject.put(getString(R.string.Power), a_c_power);

                    String s_a_c_model = LocaleHelper.getPreferencesData(v.getContext(), getString(R.string.PREF_A_C_TYPE), defaultKey);
                    int a_c_model = Integer.parseInt(s_a_c_model);
                    // The stored index is mapped through acClass.getKey. For example, a stored "2"
                    // sends getKey(2).
                    jsonObject.put(getString(R.string.AcModelId), ((MainActivity) getContext()).acClass.getKey(a_c_model));

                    String outMsg = jsonObject.toString();
                    commandAsyncTask = new CommandAsyncTask((MainActivity) getActivity());
                    commandAsyncTask.updateActivity(getActivity(), getActivity().getSupportFragmentManager());
                    commandAsyncTask.execute(title, outMsg, Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_SET_AC_TYPE)));
                } catch (Exception e) {
                    // The error text is cut to at most 100 characters. Math.min keeps substring in
                    // range when the text is shorter.
                    String error = e.toString();
                    ((MainActivity) getContext()).showCustomDialog(title, false, getString(R.string.info_failed), error.substring(0, Math.min(100, error.length())));
                }
            }
        });

        LinearLayout linear_a_c_type = view.findViewById(R.id.rl_a_c_type);
        // The type panel starts hidden and is shown only through btn_a_c_type.
        linear_a_c_type.setVisibility(View.GONE);


        return view;
    }

    /**
     * Delegates loading to MainActivity.FillAcParameterList with this fragment's view. FillPicker
     * uses the returned boolean as its success flag.
     */
    public boolean GetPickerValue() {
        return ((MainActivity) getContext()).FillAcParameterList(view);
    }

    /**
     * Fills all four pickers from acClass, attaches listeners that record and persist each choice,
     * then restores the stored choices. If neither acClass's existing flag nor a fresh load
     * reports success, nothing in the view changes.
     */
    public void FillPicker() {
        String key_a_c_type = getString(R.string.PREF_A_C_TYPE);
        String key_a_c_mode = getString(R.string.PREF_A_C_MODE);
        String key_a_c_speed = getString(R.string.PREF_A_C_SPEED);
        String key_a_c_temp = getString(R.string.PREF_A_C_TEMP);
        String key_value = "";
        String u_a_c_type = "";
        boolean successFlag = false;
        // Final copy so that the anonymous listeners can capture the view.
        final View v = view;
        // A load that already succeeded is reused. Only otherwise is GetPickerValue attempted.
        successFlag = ((MainActivity) getContext()).acClass.GetSuccessFlag();
        if (successFlag == false)
            successFlag = GetPickerValue();

        if (successFlag == true) {
            Button btn = v.findViewById(R.id.btn_a_c_type);
            key_value = ((MainActivity) getContext()).acClass.GetSelectedModel();

            // The type button shows the model acClass currently has selected.
            btn.setText(key_value);
            NumberPicker picker_a_c_mode = v.findViewById(R.id.np_a_c_mode);
            picker_a_c_mode.setMinValue(0);
            // The range runs from 0 to size-1, so each picker value indexes the displayed array
            // directly.
            picker_a_c_mode.setMaxValue(((MainActivity) getContext()).acClass.getACModeSize() - 1);//length-1
            picker_a_c_mode.setDisplayedValues(((MainActivity) getContext()).acClass.data_a_c_mode);
            picker_a_c_mode.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {

                    // Records the new mode index, refreshes the summary button text, and stores
                    // the index as text.
                    u_sel_mode = newValue;
                    SetButtonTextWithSelected(v, ((MainActivity) getContext()).acClass.data_a_c_mode[u_sel_mode].toString(), ((MainActivity) getContext()).acClass.data_a_c_speed[u_sel_speed].toString(), ((MainActivity) getContext()).acClass.data_a_c_temp[u_sel_temp].toString());
                    LocaleHelper.setPreferencesData(v.getContext(), key_a_c_mode, "" + newValue);
                }
            });

            NumberPicker picker_a_c_speed = v.findViewById(R.id.np_a_c_speed);
            picker_a_c_speed.setMinValue(0);
            picker_a_c_speed.setMaxValue(((MainActivity) getContext()).acClass.getACSpeedSize() - 1);
            picker_a_c_speed.setDisplayedValues(((MainActivity) getContext()).acClass.data_a_c_speed);

            picker_a_c_speed.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {

                    // Same pattern as the mode picker, applied to the speed index.
                    u_sel_speed = newValue;
                    SetButtonTextWithSelected(v, ((MainActivity) getContext()).acClass.data_a_c_mode[u_sel_mode].toString(), ((MainActivity) getContext()).acClass.data_a_c_speed[u_sel_speed].toString(), ((MainActivity) getContext()).acClass.data_a_c_temp[u_sel_temp].toString());
                    LocaleHelper.setPreferencesData(v.getContext(), key_a_c_speed, "" + newValue);
                }
            });


            NumberPicker picker_a_c_temp = v.findViewById(R.id.np_a_c_temp);
            picker_a_c_temp.setMinValue(0);
            picker_a_c_temp.setMaxValue(((MainActivity) getContext()).acClass.getACTempSize() - 1);
            picker_a_c_temp.setDisplayedValues(((MainActivity) getContext()).acClass.data_a_c_temp);

            picker_a_c_temp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {

                    // Same pattern as the mode picker, applied to the temperature index.
                    u_sel_temp = newValue;

                    LocaleHelper.setPreferencesData(v.getContext(), key_a_c_temp, "" + String.valueOf(newValue));
                    SetButtonTextWithSelected(v, ((MainActivity) getContext()).acClass.data_a_c_mode[u_sel_mode].toString(), ((MainActivity) getContext()).acClass.data_a_c_speed[u_sel_speed].toString(), ((MainActivity) getContext()).acClass.data_a_c_temp[u_sel_temp].toString());
                }
            });

            NumberPicker picker_a_c_type = v.findViewById(R.id.np_a_c_type);
            picker_a_c_type.setMinValue(0);
            picker_a_c_type.setMaxValue(((MainActivity) getContext()).acClass.getACBrandSize() - 1);
            picker_a_c_type.setDisplayedValues(((MainActivity) getContext()).acClass.data_a_c_brand);
            picker_a_c_type.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {

                    Button btn = v.findViewById(R.id.btn_a_c_type);
                    // Converts the index to a brand label, then the label to a key, which becomes
                    // acClass's selected model id. The raw index is saved under PREF_A_C_TYPE,
                    // which the update button later passes to getKey.
                    String key_value = ((MainActivity) getContext()).acClass.GetACBrandValue(newValue);
                    btn.setText(key_value);

                    ((MainActivity) getContext()).acClass.SetSelectedModelId(((MainActivity) getContext()).acClass.GetACBrandKey(key_value));
                    LocaleHelper.setPreferencesData(v.getContext(), key_a_c_type, "" + newValue);
                }
            });

            defaultKey = "0";
            // Restores the type picker from the stored index, with "0" as the default.
            u_a_c_type = LocaleHelper.getPreferencesData(v.getContext(), key_a_c_type, defaultKey);
            picker_a_c_type.setValue(Integer.parseInt(u_a_c_type));

            defaultKey = "0";
            // Restores the mode index into both the field and the picker, so the summary and the
            // next send agree with the display.
            u_sel_mode = Integer.parseInt(LocaleHelper.getPreferencesData(v.getContext(), key_a_c_mode, defaultKey));
            picker_a_c_mode.setValue(u_sel_mode);
            defaultKey = "0";
            u_sel_speed = Integer.parseInt(LocaleHelper.getPreferencesData(v.getContext(), key_a_c_speed, defaultKey));
            // The stored speed is not restored; the first speed entry is always selected
            if(u_sel_speed > 0)
                u_sel_speed = 0;
            picker_a_c_speed.setValue(u_sel_speed);
            defaultKey = "0";
            // Restores the temperature index the same way as the mode.
            u_sel_temp = Integer.parseInt(LocaleHelper.getPreferencesData(v.getContext(), key_a_c_temp, defaultKey));
            picker_a_c_temp.setValue(u_sel_temp);

            // Sets the summary text from the restored indices, because setValue does not fire the
            // change listeners.
            SetButtonTextWithSelected(v, ((MainActivity) getContext()).acClass.data_a_c_mode[u_sel_mode], ((MainActivity) getContext()).acClass.data_a_c_speed[u_sel_speed], ((MainActivity) getContext()).acClass.data_a_c_temp[u_sel_temp]);
        }
    }

    /**
     * Writes mode, speed and temperature joined by slashes onto the overview button, e.g.
     * "Cool/Low/24".
     */
    private void SetButtonTextWithSelected(View v, String a_c_mode, String a_c_speed, String a_c_temp) {
        Button btn = v.findViewById(R.id.btn_a_c_overview);
        String key_value = a_c_mode + "/" + a_c_speed + "/" + a_c_temp;
        btn.setText(key_value);
    }

}
