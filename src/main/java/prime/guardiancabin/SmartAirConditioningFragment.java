/*
 * Builds JSON air-conditioning command messages from the user's mode, fan, temperature and power
 * choices and sends them through background tasks. onCreateView inflates the layout and wires four
 * pull-to-refresh areas, which reload parameters through GetPickerValue. It also wires a
 * model-name dialog, an overview toggle and four command buttons (start, set, complete, test).
 * FillPicker fills three NumberPickers from the host activity's acClass arrays, restores the last
 * chosen indices from preferences, and keeps u_sel_mode, u_sel_speed and u_sel_temp in step with
 * the pickers. The command handlers read those indices. FillPicker uses the view field, so it must
 * run after onCreateView, and every getContext() cast requires the host to be MainActivity.
 */
package prime.guardiancabin;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ToggleButton;

import org.json.JSONObject;

import prime.guardiancabin.util.CommandAsyncTask;
import prime.guardiancabin.util.LocaleHelper;
import prime.guardiancabin.util.SmartAirConditioningAsyncTask;

public class SmartAirConditioningFragment extends Fragment {

    /**
     * Four refresh containers with identical listeners; pulling any of them triggers the same
     * parameter reload.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    SwipeRefreshLayout swipeRefreshLayout_02;
    SwipeRefreshLayout swipeRefreshLayout_03;
    SwipeRefreshLayout swipeRefreshLayout_04;

    /**
     * Fallback passed to preference reads; FillPicker sets it to "0" before each restore so a
     * missing entry yields index 0.
     */
    private String defaultKey = "";
    /**
     * Model name loaded from acClass in onCreateView, replaced by the text-entry dialog, and sent
     * as AcModelId by the start, set and complete buttons.
     */
    private String selected_Ac_Model = "";
    /**
     * Loaded from acClass; FillPicker enables the set button only when this is nonzero and the
     * model name is not blank.
     */
    private int selected_Ac_Model_Id = 0;
    /**
     * Indices into acClass.data_a_c_mode, data_a_c_speed and data_a_c_temp, updated by the picker
     * listeners and restored from preferences; they index those arrays directly, so each must stay
     * below its array's length.
     */
    private int u_sel_mode= 0;
    private int u_sel_speed = 0;
    private int u_sel_temp = 0;
    /**
     * Localized menu title, used as the title of every result dialog and passed as the first
     * argument to each task.
     */
    String title = "";
    /**
     * Root of the inflated layout, kept so click callbacks and FillPicker can look up widgets;
     * null until onCreateView runs.
     */
    View view = null;

    /**
     * Each command click replaces these references with new instances, because an AsyncTask
     * instance can be executed only once.
     */
    CommandAsyncTask commandAsyncTask;
    SmartAirConditioningAsyncTask smartAirConditioningAsyncTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_smart_airconditioning, container, false);
        title = getString(R.string.menu_air_conditioning);

        swipeRefreshLayout = view.findViewById(R.id.peripheral_swipe);
        swipeRefreshLayout_02 = view.findViewById(R.id.peripheral_swipe_02);
        swipeRefreshLayout_03 = view.findViewById(R.id.peripheral_swipe_03);
        swipeRefreshLayout_04 = view.findViewById(R.id.peripheral_swipe_04);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout_02.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout_03.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout_04.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // On a pull the spinner is shown, and after 1000 ms it is hidden and GetPickerValue asks
        // MainActivity to refill the parameter list; its boolean result is ignored here.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        swipeRefreshLayout.setRefreshing(false);
                        GetPickerValue();
                    }
                }, 1000);
            }
        });

        swipeRefreshLayout_02.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout_02.setRefreshing(true);
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        swipeRefreshLayout_02.setRefreshing(false);
                        GetPickerValue();
                    }
                }, 1000);
            }
        });

        swipeRefreshLayout_03.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout_03.setRefreshing(true);
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        swipeRefreshLayout_03.setRefreshing(false);
                        GetPickerValue();
                    }
                }, 1000);
            }
        });

        swipeRefreshLayout_04.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout_04.setRefreshing(true);
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        swipeRefreshLayout_04.setRefreshing(false);
                        GetPickerValue();
                    }
                }, 1000);
            }
        });

        // Initial model name and id come from the activity's acClass, so the type button and the
        // set-button check in FillPicker start from the stored selection.
        selected_Ac_Model = ((MainActivity)getContext()).acClass.GetSelectedModel();
        selected_Ac_Model_Id = ((MainActivity)getContext()).acClass.GetSelectedModelId();

        final Button btn_a_c_type = view.findViewById(R.id.btn_a_c_type);
        btn_a_c_type.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Dialog prefilled with the current model name and capitalizing each word; OK
                // copies the entered text to both the type button and selected_Ac_Model, while
                // Cancel leaves both unchanged.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                builder.setTitle(getString(R.string.sett_ac_type) + "?");
                input.setText(selected_Ac_Model);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                builder.setView(input);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String user_data = input.getText().toString();
                        btn_a_c_type.setText(user_data);

                        if (selected_Ac_Model != user_data) {
                            selected_Ac_Model = user_data;
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });

        Button btn_a_c_overview = view.findViewById(R.id.btn_a_c_overview);
        btn_a_c_overview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the controls panel: VISIBLE becomes GONE, and any other state (GONE or
                // INVISIBLE) becomes VISIBLE.
                LinearLayout linear_a_c_controls = view.findViewById(R.id.rl_a_c_controls);
                linear_a_c_controls.setVisibility((linear_a_c_controls.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
            }
        });

        final Button btn_a_c_start = view.findViewById(R.id.btn_a_c_start);
        final Button btn_a_c_set = view.findViewById(R.id.btn_a_c_set);
        final Button btn_a_c_complete = view.findViewById(R.id.btn_a_c_complete);
        // Start is the only command with guards: it checks the type button's text, not
        // selected_Ac_Model, and stops with an error dialog when that text is empty or when
        // GetACBrandKey returns anything other than -1 for it.
        btn_a_c_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selected a/c type null
                if(btn_a_c_type.getText().toString().isEmpty()) {
                    ((MainActivity) getContext()).showCustomDialog(title, false, getString(R.string.info_failed), getString(R.string.err_ac_type_null));
                    return;
                }

                // make sure selected a/c model is not duplicated
                if (((MainActivity)getContext()).acClass.GetACBrandKey(btn_a_c_type.getText().toString()) != -1) {
                    ((MainActivity) getContext()).showCustomDialog(title, false, getString(R.string.info_failed), getString(R.string.err_ac_type_already_defined));
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject();
                    // The message code is stored as an integer resource, read back as a string and
                    // parsed. Every message carries the MessageCode, Fan, Mode, Temp, Power and
                    // AcModelId keys, whose names also come from string resources.
                    jsonObject.put(getString(R.string.MessageCode), Integer.parseInt(getString(R.integer.MSGCODE_START_CONTROL_AC)));
                    jsonObject.put(getString(R.string.Fan), u_sel_speed);
                    jsonObject.put(getString(R.string.Mode), u_sel_mode);
                    // Temp is not the picker index but the entry at that index parsed as an int;
                    // for example, if data_a_c_temp[2] is "24" and u_sel_temp is 2, Temp is 24. A
                    // non-numeric entry throws and lands in the catch below.
                    int temp = Integer.parseInt(((MainActivity)getContext()).acClass.data_a_c_temp[u_sel_temp].toString());
                    jsonObject.put(getString(R.string.Temp), temp);
                    // Power is sent as 1 when the power toggle is checked, otherwise 0.
                    int a_c_power = 0;
                    if (((ToggleButton) view.findViewById(R.id.tb_ac_power)).isChecked())
                        a_c_power = 1;
                    jsonObject.put(getString(R.string.Power), a_c_power);
                    jsonObject.put(getString(R.string.AcModelId), selected_Ac_Model);

                    String outMsg = jsonObject.toString();

                    // Start uses SmartAirConditioningAsyncTask and also hands it the fragment's view;
                    // the other buttons use CommandAsyncTask without it. The execute arguments are
                    // the title, the JSON text and a timeout parsed from an integer resource.
                    smartAirConditioningAsyncTask = new SmartAirConditioningAsyncTask((MainActivity)getActivity());
                    smartAirConditioningAsyncTask.updateActivity(getActivity(), getActivity().getSupportFragmentManager(), view);
                    smartAirConditioningAsyncTask.execute(title, outMsg, Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_START_CONTROL_AC)));
                } catch (Exception e) {
                    ((MainActivity)getContext()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString());
                    return;
                }
            }
        });

        // Set sends the same payload under the learn message code, with no checks on the model
        // name; it starts disabled below.
        btn_a_c_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(getString(R.string.MessageCode), Integer.parseInt(getString(R.integer.MSGCODE_LEARN_CONTROL_AC)));
                    jsonObject.put(getString(R.string.Fan), u_sel_speed);
                    jsonObject.put(getString(R.string.Mode), u_sel_mode);
                    int temp = Integer.parseInt(((MainActivity)getContext()).acClass.data_a_c_temp[u_sel_temp]);
                    jsonObject.put(getString(R.string.Temp), temp);
                    int a_c_power = 0;
                    if (((ToggleButton) view.findViewById(R.id.tb_ac_power)).isChecked())
                        a_c_power = 1;
                    jsonObject.put(getString(R.string.Power), a_c_power);
                    jsonObject.put(getString(R.string.AcModelId), selected_Ac_Model);

                    String outMsg = jsonObject.toString();

                    commandAsyncTask = new CommandAsyncTask((MainActivity)getActivity());
                    commandAsyncTask.updateActivity(getActivity(), getActivity().getSupportFragmentManager());
                    commandAsyncTask.execute(title, outMsg, Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_LEARN_CONTROL_AC)));
                } catch (Exception e) {
                    ((MainActivity)getContext()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString());
                    return;
                }
            }
        });

        // Complete sends the same payload under the done message code and its own timeout
        // resource.
        btn_a_c_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(getString(R.string.MessageCode), Integer.parseInt(getString(R.integer.MSGCODE_DONE_CONTROL_AC)));
                    jsonObject.put(getString(R.string.Fan), u_sel_speed);
                    jsonObject.put(getString(R.string.Mode), u_sel_mode);
                    int temp = Integer.parseInt(((MainActivity)getContext()).acClass.data_a_c_temp[u_sel_temp]);
                    jsonObject.put(getString(R.string.Temp), temp);
                    int a_c_power = 0;
                    if (((ToggleButton) view.findViewById(R.id.tb_ac_power)).isChecked())
                        a_c_power = 1;
                    jsonObject.put(getString(R.string.Power), a_c_power);
                    jsonObject.put(getString(R.string.AcModelId), selected_Ac_Model);

                    String outMsg = jsonObject.toString();

                    commandAsyncTask = new CommandAsyncTask((MainActivity)getActivity());
                    commandAsyncTask.updateActivity(getActivity(), getActivity().getSupportFragmentManager());
                    commandAsyncTask.execute(title, outMsg, Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_DONE_CONTROL_AC)));
                } catch (Exception e) {
                    ((MainActivity)getContext()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString());
                    return;
                }
            }
        });

        // Set and complete start disabled and greyed out with rgb 128,128,128; only FillPicker
        // re-enables set, and complete stays disabled in this code.
        btn_a_c_set.setEnabled(false);
        btn_a_c_set.setTextColor(Color.rgb(128, 128, 128));

        btn_a_c_complete.setEnabled(false);
        btn_a_c_complete.setTextColor(Color.rgb(128, 128, 128));

        Button btn_a_c_test = view.findViewById(R.id.btn_a_c_test);
        // Test sends the current mode, fan, temperature and power but always sets AcModelId to -1
        // instead of the model name, and runs no model checks.
        btn_a_c_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(getString(R.string.MessageCode), Integer.parseInt(getString(R.integer.MSGCODE_CONTROL_AC)));
                    jsonObject.put(getString(R.string.Fan), u_sel_speed);
                    jsonObject.put(getString(R.string.Mode), u_sel_mode);
                    int temp = Integer.parseInt(((MainActivity)getContext()).acClass.data_a_c_temp[u_sel_temp]);
                    jsonObject.put(getString(R.string.Temp), temp);
                    int a_c_power = 0;
                    if (((ToggleButton) view.findViewById(R.id.tb_ac_power)).isChecked())
                        a_c_power = 1;
                    jsonObject.put(getString(R.string.Power), a_c_power);

                    LocaleHelper.getPreferencesData(v.getContext(), getString(R.string.PREF_A_C_TYPE), defaultKey);
                    int selected_id = -1;
                    jsonObject.put(getString(R.string.AcModelId), selected_id);

                    String outMsg = jsonObject.toString();

                    commandAsyncTask = new CommandAsyncTask((MainActivity)getActivity());
                    commandAsyncTask.updateActivity(getActivity(), getActivity().getSupportFragmentManager());
                    commandAsyncTask.execute(title, outMsg, Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_CONTROL_AC)));
                } catch (Exception e) {
                    ((MainActivity)getContext()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString());
                    return;
                }
            }
        });

        return view;
    }

    /**
     * Delegates to MainActivity.FillAcParameterList with the stored root view and returns its
     * result, which FillPicker treats as the success flag for filling the pickers.
     */
    public boolean GetPickerValue() {
        return ((MainActivity)getContext()).FillAcParameterList(view);
    }

    /**
     * Fills the pickers only if acClass already reports success or a fresh GetPickerValue call
     * returns true; otherwise the pickers and selections are left untouched.
     */
    public void FillPicker() {
        getString(R.string.PREF_A_C_TYPE);
        final String key_a_c_mode = getString(R.string.PREF_A_C_MODE);
        final String key_a_c_speed = getString(R.string.PREF_A_C_SPEED);
        final String key_a_c_temp = getString(R.string.PREF_A_C_TEMP);

        final View v = view;

        boolean isSuccess = ((MainActivity)getContext()).acClass.GetSuccessFlag();
        if (!isSuccess) {
            isSuccess = GetPickerValue();
        }
        if (isSuccess) {
            final NumberPicker picker_a_c_mode = v.findViewById(R.id.np_a_c_mode);
            // Range 0 to size-1 makes each picker value equal an array index; for example, a mode
            // list of 5 entries gives values 0 to 4. NumberPicker needs the displayed-values array
            // to have at least max-min+1 entries.
            picker_a_c_mode.setMinValue(0);
            picker_a_c_mode.setMaxValue(((MainActivity)getContext()).acClass.getACModeSize()-1);
            picker_a_c_mode.setDisplayedValues(((MainActivity)getContext()).acClass.data_a_c_mode);
            // Stores the new index, rebuilds the overview text from all three current indices, and
            // saves the index as a string under the mode key so the next FillPicker restores it.
            picker_a_c_mode.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                    u_sel_mode = newValue;
                    SetButtonTextWithSelected(v, ((MainActivity)getContext()).acClass.data_a_c_mode[u_sel_mode],
                            ((MainActivity)getContext()).acClass.data_a_c_speed[u_sel_speed],
                            ((MainActivity)getContext()).acClass.data_a_c_temp[u_sel_temp]);

                    LocaleHelper.setPreferencesData(v.getContext(), key_a_c_mode, "" + newValue);
                }
            });

            final NumberPicker picker_a_c_speed = v.findViewById(R.id.np_a_c_speed);
            picker_a_c_speed.setMinValue(0);
            picker_a_c_speed.setMaxValue(((MainActivity)getContext()).acClass.getACSpeedSize()-1);
            picker_a_c_speed.setDisplayedValues(((MainActivity)getContext()).acClass.data_a_c_speed);
            // Same pattern as the mode picker: the index is stored, the overview text is
            // refreshed, and the index is saved under the speed key.
            picker_a_c_speed.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                    u_sel_speed = newValue;
                    SetButtonTextWithSelected(v, ((MainActivity)getContext()).acClass.data_a_c_mode[u_sel_mode],
                            ((MainActivity)getContext()).acClass.data_a_c_speed[u_sel_speed],
                            ((MainActivity)getContext()).acClass.data_a_c_temp[u_sel_temp]);

                    LocaleHelper.setPreferencesData(v.getContext(), key_a_c_speed, "" + newValue);
                }
            });

            final NumberPicker picker_a_c_temp = v.findViewById(R.id.np_a_c_temp);
            picker_a_c_temp.setMinValue(0);
            picker_a_c_temp.setMaxValue(((MainActivity)getContext()).acClass.getACTempSize()-1);
            picker_a_c_temp.setDisplayedValues(((MainActivity)getContext()).acClass.data_a_c_temp);
            // Same pattern for temperature; here the index is saved before the overview text is
            // refreshed, and the two steps are independent.
            picker_a_c_temp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                    u_sel_temp = newValue;

                    LocaleHelper.setPreferencesData(v.getContext(), key_a_c_temp, ""+newValue);
                    SetButtonTextWithSelected(v, ((MainActivity)getContext()).acClass.data_a_c_mode[u_sel_mode],
                            ((MainActivity)getContext()).acClass.data_a_c_speed[u_sel_speed],
                            ((MainActivity)getContext()).acClass.data_a_c_temp[u_sel_temp]);
                }
            });

            // to read currently saved data in preference file
            // if it does not have, set default number picker pointer
            defaultKey = "0";
            // The stored string is parsed as an int, and a missing entry gives "0"; a non-numeric
            // stored value would throw here, because nothing in this method catches it.
            u_sel_mode = Integer.parseInt(LocaleHelper.getPreferencesData(v.getContext(), key_a_c_mode, defaultKey));
            picker_a_c_mode.setValue(u_sel_mode);
            defaultKey = "0";
            u_sel_speed = Integer.parseInt(LocaleHelper.getPreferencesData(v.getContext(), key_a_c_speed, defaultKey));
            // Any stored speed above zero is reset to 0, so the speed picker always opens at its
            // first entry whatever was saved.
            if (u_sel_speed > 0)
                u_sel_speed = 0;
            picker_a_c_speed.setValue(u_sel_speed);
            defaultKey = "0";
            u_sel_temp = Integer.parseInt(LocaleHelper.getPreferencesData(v.getContext(), key_a_c_temp, defaultKey));
            picker_a_c_temp.setValue(u_sel_temp);

            // The type button shows selected_Ac_Model, which may already differ from acClass if
            // the dialog changed it.
            Button btn = v.findViewById(R.id.btn_a_c_type);
            btn.setText(selected_Ac_Model);

            // The overview text is built from the restored indices, so it matches the picker
            // positions before any user change.
            SetButtonTextWithSelected(v, ((MainActivity) getContext()).acClass.data_a_c_mode[u_sel_mode],
                    ((MainActivity) getContext()).acClass.data_a_c_speed[u_sel_speed],
                    ((MainActivity) getContext()).acClass.data_a_c_temp[u_sel_temp]);

            // Set becomes usable only when the model id is nonzero and the trimmed model name is
            // not empty; otherwise both commands keep their disabled state from onCreateView.
            if (selected_Ac_Model_Id != 0 && !selected_Ac_Model.trim().isEmpty()) {
                Button set = v.findViewById(R.id.btn_a_c_set);
                set.setEnabled(true);

                Button complete = v.findViewById(R.id.btn_a_c_complete);
                complete.setEnabled(false);
            }
        }
    }

    // overview button shows the selected mode/speed/temperature
    private void SetButtonTextWithSelected(View v, String a_c_mode, String a_c_speed, String a_c_temp) {
        // Joins the three displayed strings with slashes; for example, mode "A", speed "B" and
        // temperature "24" give "A/B/24".
        Button btn = v.findViewById(R.id.btn_a_c_overview);
        String key_value = a_c_mode + "/" + a_c_speed + "/" + a_c_temp;
        btn.setText(key_value);
    }
}
