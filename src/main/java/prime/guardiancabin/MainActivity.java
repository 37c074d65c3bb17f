/*
 * Hosts the app's bottom-navigation screens and runs their request/response exchanges with the
 * cabin master over TCP. Startup shows a timed progress bar through HomeAsyncTask and then places
 * the home fragment. Later tab changes go through navListener and NetworkAsyncTask, which wait
 * about half a second before swapping the fragment. The AsyncTaskListener callbacks send a JSON
 * message through SendMessage, read the reply's return code, and report the outcome either by
 * editing the given views or by showing the dialog built in showCustomDialog. The
 * air-conditioning, device-type and sensor-type holders are filled from the server or from
 * resource arrays and keep a success flag, so device and sensor lists load only once.
 */
package prime.guardiancabin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prime.guardiancabin.model.ACBrand;
import prime.guardiancabin.model.ACClass;
import prime.guardiancabin.model.ACOperationBase;
import prime.guardiancabin.model.ACOperationMode;
import prime.guardiancabin.model.ACOperationSpeed;
import prime.guardiancabin.model.ACOperationTemp;
import prime.guardiancabin.model.DeviceTypeClass;
import prime.guardiancabin.model.SensorTypeClass;
import prime.guardiancabin.util.CommandAsyncTask;
import prime.guardiancabin.util.GlobalApplication;
import prime.guardiancabin.util.GpsUtils;
import prime.guardiancabin.util.LocaleHelper;
import prime.guardiancabin.util.TcpIpUtils;
import prime.guardiancabin.util.VibrationUtils;

/**
 * The update* methods are the AsyncTaskListener callbacks: each one blocks on SendMessage and then
 * touches views, so the thread that calls them must allow both.
 */
public class MainActivity extends AppCompatActivity implements AsyncTaskListener {

    private Handler handler = new Handler();

    private String s_pin = "";
    private String s_puk = "";

    /**
     * Request codes passed to ActivityCompat.requestPermissions; FindLocation uses the
     * fine-location code for both its fine and coarse requests, while onCreate uses the
     * all-permissions code.
     */
    private static final int REQUEST_ACCESS_FINE_LOCATION = 111;
    private static final int REQUEST_ACCESS_PERMISSION_ALL = 1;

    /**
     * Last fixes read by FindLocation; final_loc points at whichever of the GPS or network fix was
     * chosen.
     */
    Location gps_loc;
    Location network_loc;
    Location final_loc;
    /**
     * Set by FindLocation: coordinates of the chosen fix, or 0.0 for both when neither provider
     * has a last-known location.
     */
    public double latitude;
    public double longitude;
    /**
     * Holders created in onCreate and filled by FillAcParameterList, FillDeviceTypes and
     * FillSensorTypes; each keeps a success flag that callers can check.
     */
    ACClass acClass;
    DeviceTypeClass deviceClass;
    SensorTypeClass sensorClass;
    /**
     * Shared by HomeAsyncTask and NetworkAsyncTask, which both show it, drive it from 0 upward,
     * and reset it to 0 and hide it when done.
     */
    public ProgressBar progressBar;
    CommandAsyncTask commandAsyncTask;
    NetworkAsyncTask networkAsyncTask;
    HomeAsyncTask task;
    /**
     * Reused as scratch text by onBackPressed (dialog tag) and LoadACModelList (dialog title).
     */
    String title = "";
    /**
     * Empty bundle created once in onCreate; NetworkAsyncTask hands this same instance to every
     * fragment whose tab carries a message code.
     */
    Bundle arg;
    GlobalApplication globalVariable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        acClass = new ACClass();

        deviceClass = new DeviceTypeClass();

        sensorClass = new SensorTypeClass();

        setContentView(R.layout.activity_main);

        // The cast holds only while the manifest's application class is GlobalApplication; any
        // other class throws ClassCastException here.
        globalVariable = ((GlobalApplication) getApplicationContext());

        progressBar = findViewById(R.id.progressBar);

        // On API 23 and later, the request below goes out only if at least one of these is
        // missing. The request is asynchronous, so startup continues at once without waiting for
        // the user's answer.
        String[] PERMISSIONS = {
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_ACCESS_PERMISSION_ALL);
            }
        }

        // 100 steps of 10 ms give roughly one second of progress before the home fragment is
        // placed.
        arg = new Bundle();
        task = new HomeAsyncTask(this);
        task.execute(100);

        // The initial selection is made before the listener is attached, so it does not start a
        // NetworkAsyncTask; the first fragment comes from HomeAsyncTask instead.
        BottomNavigationView bottomNav = findViewById(R.id.bottom_navigation);
        bottomNav.setSelectedItemId(R.id.action_home);
        bottomNav.setOnNavigationItemSelectedListener(navListener);
    }

    /**
     * Static, and holds the activity only through a WeakReference, so a running task does not keep
     * a destroyed activity alive. Every callback re-reads the reference and does nothing once it
     * is cleared.
     */
    public static class HomeAsyncTask extends AsyncTask<Integer, Integer, String> {
        private WeakReference<MainActivity> mReference;

        HomeAsyncTask(MainActivity context) {
            mReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(final Integer... params) {
            // Integer division maps step i to a percentage. With params[0] = 100, step 50
            // publishes 50 and the last step publishes 99, so the bar never reads 100 before
            // onPostExecute resets it.
            for (int i = 0; i < params[0]; i++) {
                publishProgress(i * 100 / params[0]);

                try {
                    // An interrupt only skips the rest of this 10 ms pause; the loop carries on
                    // with the next step.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return "Finished!";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so the locale and
            // defaults are applied before any fragment is inflated.
            MainActivity ref = mReference.get();
            if (ref != null && !ref.isFinishing()) {
                ref.findViewById(R.id.tv_please_wait).setVisibility(View.VISIBLE);
                ref.loadLocale();
                ref.globalVariable.LoadDefault();

                ref.progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            MainActivity ref = mReference.get();
            if (ref != null) {
                try {
                    // Checked again here because the activity may have started finishing during
                    // the second-long wait.
                    if (ref.isFinishing()) {
                        return;
                    }
                    ref.progressBar.setProgress(0);
                    ref.progressBar.setVisibility(View.INVISIBLE);

                    ref.findViewById(R.id.tv_please_wait).setVisibility(View.INVISIBLE);

                    // Unlike the navigation path, this first home fragment gets no arguments
                    // bundle.
                    Fragment selectedFragment = new HomeFragment();
                    ref.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, selectedFragment).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);
            MainActivity ref = mReference.get();
            if (ref != null && !ref.isFinishing()) {
                ref.progressBar.setProgress(values[0]);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this handler, so none can run
        // against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Back does not close the activity directly. It opens a confirmation dialog tagged with the
     * close-app title and carrying the CLOSE_MOBILE_APP action code, parsed from its resource
     * text.
     */
    @Override
    public void onBackPressed() {
        CustomDialogFragment dialogFrag = new CustomDialogFragment();
        title = getString(R.string.title_close_app);
        String info_1 = getString(R.string.diag_close_app);
        String info_2 = "";
        dialogFrag.InitDialogParameters(title, info_1, info_2, Integer.parseInt(getString(R.integer.CLOSE_MOBILE_APP)), 0);
        dialogFrag.show(getSupportFragmentManager(), title);
    }

    /**
     * Each tap vibrates, picks the target fragment and a message code with its timeout, then
     * defers the swap to NetworkAsyncTask. Settings and commands keep the defaults of -1 and
     * 30000, so those fragments get no arguments. Returning true marks the tapped item as
     * selected.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            Fragment selectedFragment = null;

            VibrationUtils.ActivateVibration();

            Integer message_code = -1;
            Integer time_out = 30000;
            switch (item.getItemId()) {
                case R.id.action_home:
                    selectedFragment = new HomeFragment();
                    message_code = Integer.parseInt(getString(R.integer.MSGCODE_GET_DEVICE_INFO));
                    time_out = Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_GET_DEVICE_INFO));
                    break;
                case R.id.action_network:
                    selectedFragment = new NetworkFragment();
                    message_code = Integer.parseInt(getString(R.integer.MSGCODE_GET_NETWORK_INFO));
                    time_out = Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_GET_NETWORK_INFO));
                    break;
                case R.id.action_settings:
                    selectedFragment = new SettingsFragment();
                    break;
                case R.id.action_commands:
                    selectedFragment = new CommandsFragment();
                    break;
                case R.id.action_peripheral:
                    selectedFragment = new PeripheralMainFragment();
                    message_code = Integer.parseInt(getString(R.integer.MSGCODE_GET_WIRELESS_DEVICES));
                    time_out = Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_GET_WIRELESS_DEVICES));
                    break;
            }
            networkAsyncTask = new NetworkAsyncTask(MainActivity.this);
            // Parameter order must match the casts in NetworkAsyncTask.doInBackground: fragment,
            // message code, timeout.
            networkAsyncTask.execute(selectedFragment, message_code, time_out);
            return true;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Settings is consumed here without any action; every other item goes to the default
            // handling.
            case R.id.action_settings:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fetches the brand/model list from the server and returns true only for a non-empty reply
     * whose return code is 0 or 1001 and whose list parses. The request is a JSON object holding
     * just the message code, sent to the cabin master's command port. A non-empty reply with no
     * return code key leaves the result true and the brand list empty.
     */
    private boolean LoadACModelList() {
        boolean ret_value = false;

        title = getString(R.string.menu_air_conditioning);
        acClass.clearACBrandItems();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.MessageCode), Integer.parseInt(getString(R.integer.MSGCODE_GET_AC_LIST)));
            String OUT_MSG = jsonObject.toString();

            TcpIpUtils.TcpIpUtilsParams tcpIpUtilsParams = new TcpIpUtils.TcpIpUtilsParams(GlobalApplication.getCabinMasterIp(), GlobalApplication.getCommandPort(), Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_GET_AC_LIST)), OUT_MSG);
            TcpIpUtils tcpIpUtils = new TcpIpUtils();
            try {
                String IN_MSG = tcpIpUtils.SendMessageToServer(tcpIpUtilsParams);
                if (IN_MSG.length() > 0) {
                    ret_value = true;
                    JSONObject ResponseJSON = new JSONObject(IN_MSG);
                    if (ResponseJSON.has(getString(R.string.ReturnCode))) {
                        // 1001 is accepted alongside 0 and handled exactly like success.
                        if ((ResponseJSON.getInt(getString(R.string.ReturnCode)) == 0) || (ResponseJSON.getInt(getString(R.string.ReturnCode)) == 1001)) {
                            acClass.clearACBrandItems();
                            try {
                                if (ResponseJSON.has(getString(R.string.AcList))) {
                                    JSONArray ja = ResponseJSON.getJSONArray(getString(R.string.AcList));

                                    // An empty list still counts as success: a success-styled
                                    // dialog is shown and the method returns true.
                                    if (ja.length() == 0) {
                                        showCustomDialog(title, true, getString(R.string.info_success), getString(R.string.info_no_undefined_perip));
                                    } else {
                                        // Read only when the list has entries. A missing
                                        // selected-model key throws JSONException, which the inner
                                        // catch turns into false without a dialog.
                                        acClass.SetSelectedModelId(ResponseJSON.getInt(getString(R.string.SelectedAcModelId)));

                                        // Parallel display array: entry i holds the same value
                                        // text as the i-th brand item added below, so both stay
                                        // index-aligned.
                                        acClass.data_a_c_brand = new String[ja.length()];
                                        for (int i = 0; i < ja.length(); i++) {
                                            JSONObject object1 = ja.getJSONObject(i);

                                            ACBrand a_c_brand_list = new ACBrand();
                                            a_c_brand_list.b_key = object1.getInt(getString(R.string.ArrayKey));
                                            a_c_brand_list.b_value = object1.getString(getString(R.string.ArrayValue));

                                            acClass.addBrandItem(a_c_brand_list);
                                            acClass.data_a_c_brand[i] = object1.getString(getString(R.string.ArrayValue));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                ret_value = false;
                                e.printStackTrace();
                            }
                        } else {
                            ret_value = false;
                            // Shows the raw code followed by its description in brackets, e.g. a
                            // reply code of 5 displays as 5 followed by getReplyCodeDesc(5) in
                            // parentheses.
                            showCustomDialog(title, false, getString(R.string.info_failed), ResponseJSON.getString(getString(R.string.ReturnCode)) + "(" + GlobalApplication.getReplyCodeDesc(ResponseJSON.getInt(getString(R.string.ReturnCode))) + ")");
                        }
                    }
                } else {
                    ret_value = false;
                    showCustomDialog(title, false, getString(R.string.info_failed), "");
                }
            } catch (JSONException e) {
                ret_value = false;
                // Math.min keeps substring in range: a 40-character message is shown whole, and a
                // 300-character one is cut to its first 100.
                showCustomDialog(title, false, getString(R.string.info_failed), e.toString().substring(0, Math.min(100, e.toString().length())));
            }
        } catch (Exception e) {
            ret_value = false;
            showCustomDialog(title, false, getString(R.string.info_failed), e.toString().substring(0, Math.min(100, e.toString().length())));
        }

        return ret_value;
    }

    /**
     * Builds the speed items by pairing two resource arrays by index. The key array must be at
     * least as long as the value array, or the loop throws ArrayIndexOutOfBoundsException. It
     * always returns true.
     */
    private boolean LoadACSpeedList() {

        acClass.clearACSpeedItems();

        String[] a_c_speed_value = getResources().getStringArray(R.array.a_c_speed);
        int[] a_c_speed_key = getResources().getIntArray(R.array.a_c_speed_key);
        acClass.data_a_c_speed = new String[a_c_speed_value.length];
        for (int i = 0; i < a_c_speed_value.length; i++) {
            ACOperationSpeed a_c_speed_list = new ACOperationSpeed();
            a_c_speed_list.b_key = a_c_speed_key[i];
            a_c_speed_list.b_value = a_c_speed_value[i];
            acClass.addSpeedItem(a_c_speed_list);
            acClass.data_a_c_speed[i] = a_c_speed_value[i];
        }
        return true;
    }

    /**
     * Same index pairing as the speed list, using the mode arrays; the key array needs at least as
     * many entries as the value array.
     */
    private boolean LoadACModeList() {

        acClass.clearACModeItems();

        String[] a_c_mode_value = getResources().getStringArray(R.array.a_c_mode);
        int[] a_c_mode_key = getResources().getIntArray(R.array.a_c_mode_key);
        acClass.data_a_c_mode = new String[a_c_mode_value.length];
        for (int i = 0; i < a_c_mode_value.length; i++) {
            ACOperationMode a_c_mode_list = new ACOperationMode();
            a_c_mode_list.b_key = a_c_mode_key[i];
            a_c_mode_list.b_value = a_c_mode_value[i];
            acClass.addModeItem(a_c_mode_list);
            acClass.data_a_c_mode[i] = a_c_mode_value[i];
        }
        return true;
    }

    /**
     * Same pairing, but the values are integers, so the display array gets their decimal text,
     * e.g. 24 becomes "24".
     */
    private boolean LoadACTempList() {

        acClass.clearACTempItems();

        int[] a_c_temp_value = getResources().getIntArray(R.array.a_c_temp);
        int[] a_c_temp_key = getResources().getIntArray(R.array.a_c_temp_key);
        acClass.data_a_c_temp = new String[a_c_temp_value.length];
        for (int i = 0; i < a_c_temp_value.length; i++) {
            ACOperationTemp a_c_temp_list = new ACOperationTemp();
            a_c_temp_list.b_key = a_c_temp_key[i];
            a_c_temp_list.b_value = a_c_temp_value[i];
            acClass.addTempItem(a_c_temp_list);

            acClass.data_a_c_temp[i] = Integer.toString(a_c_temp_value[i]);
        }
        return true;
    }

    /**
     * Only the server-backed model list decides the result and the stored success flag. The speed,
     * mode and temperature lists are always rebuilt from resources, even when the model fetch
     * fails.
     */
    public boolean FillAcParameterList(View v) {
        boolean ret_value = LoadACModelList();
        LoadACSpeedList();
        LoadACModeList();
        LoadACTempList();

        acClass.SetSuccessFlag(ret_value);
        return ret_value;
    }

    /**
     * Loads device types at most once per activity. Once the flag is true, later calls return true
     * without touching resources; a false flag triggers a reload.
     */
    public boolean FillDeviceTypes(View v) {
        boolean ret_value;

        if (deviceClass == null) {
            ret_value = false;
        } else {
            ret_value = deviceClass.GetSuccessFlag();
        }

        if (!ret_value) {
            ret_value = LoadDeviceTypeList();
            deviceClass.SetSuccessFlag(ret_value);
        }
        return ret_value;
    }

    /**
     * Same load-once pattern as FillDeviceTypes, applied to the sensor-type holder.
     */
    public boolean FillSensorTypes(View v) {
        boolean ret_value;

        if (sensorClass == null) {
            ret_value = false;
        } else {
            ret_value = sensorClass.GetSuccessFlag();
        }

        if (!ret_value) {
            ret_value = LoadSensorTypeList();
            sensorClass.SetSuccessFlag(ret_value);
        }
        return ret_value;
    }

    /**
     * Always returns true; the suppression silences the matching inspection warning.
     */
    @SuppressWarnings("SameReturnValue")
    private boolean LoadDeviceTypeList() {

        // Cleared first so a reload replaces the list instead of appending duplicates.
        deviceClass.ClearItems();

        String[] temp_value = getResources().getStringArray(R.array.device_type);
        int[] temp_key = getResources().getIntArray(R.array.device_type_key);
        deviceClass.data_device_list = new String[temp_value.length];
        for (int i = 0; i < temp_value.length; i++) {
            ACOperationBase temp_list = new ACOperationBase();
            temp_list.b_key = temp_key[i];
            temp_list.b_value = temp_value[i];
            deviceClass.AddItem(temp_list);
            deviceClass.data_device_list[i] = temp_value[i];
        }
        return true;
    }

    @SuppressWarnings("SameReturnValue")
    private boolean LoadSensorTypeList() {

        // Cleared first so a reload replaces the sensor list instead of appending duplicates.
        sensorClass.ClearItems();

        String[] temp_value = getResources().getStringArray(R.array.sensor_type);
        int[] temp_key = getResources().getIntArray(R.array.sensor_type_key);
        sensorClass.data_list = new String[temp_value.length];
        for (int i = 0; i < temp_value.length; i++) {
            ACOperationBase temp_list = new ACOperationBase();
            temp_list.b_key = temp_key[i];
            temp_list.b_value = temp_value[i];
            sensorClass.AddItem(temp_list);
            sensorClass.data_list[i] = temp_value[i];
        }
        return true;
    }

    /**
     * Applies the language that LocaleHelper reports for the application context. HomeAsyncTask
     * calls this before the first fragment is shown.
     */
    public void loadLocale() {
        String language = LocaleHelper.getLanguage(GlobalApplication.getAppContext());
        LocaleHelper.changeLang(language);
    }

    /**
     * Stores the language under "Selected.Language" in the private "CommonPrefs" file. commit
     * writes synchronously and returns only after the write completes.
     */
    public void saveLocale(String lang) {
        SharedPreferences prefs = getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Selected.Language", lang);
        editor.commit();
    }

    /**
     * Builds and shows a one-button result dialog. Info_1 turns to the success colour only when
     * Success is true; otherwise it keeps the layout's own colour. Callers pass an empty Info_2
     * when there is no detail to show.
     */
    @SuppressWarnings("ConstantConditions")
    public void showCustomDialog(String Title, boolean Success, String Info_1, String Info_2) {

        ViewGroup viewGroup = findViewById(android.R.id.content);

        // The content root is passed only so the layout's parameters resolve; false keeps the view
        // from being attached to the activity.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_response, viewGroup, false);

        TextView title = dialogView.findViewById(R.id.tv_diag_title);
        title.setText(Title);
        TextView info_1 = dialogView.findViewById(R.id.tv_diag_info_1);
        info_1.setText(Info_1);
        TextView info_2 = dialogView.findViewById(R.id.tv_diag_info_2);
        info_2.setText(Info_2);

        if (Success) {
            TextView color_1 = dialogView.findViewById(R.id.tv_diag_info_1);
            color_1.setTextColor(getColor(R.color.colorSuccess));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        if (alertDialog != null && alertDialog.getWindow() != null) {
            // A transparent window background lets the inflated layout's own background and shape
            // show instead of the default dialog frame.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();

        // The dialog's OK button has the id btn_login; its only job is to dismiss this dialog.
        Button btn_ok = dialogView.findViewById(R.id.btn_login);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Sends one message to the cabin master's command port and returns the reply, or an empty
     * string for an empty reply or any exception. It never returns null: a null reply throws on
     * length(), and that is caught. Callers therefore need to test only length().
     */
    public String SendMessage(String OUT_MSG, int timeOut) {
        String ret_value = "";
        try {
            TcpIpUtils.TcpIpUtilsParams tcpIpUtilsParams = new TcpIpUtils.TcpIpUtilsParams(GlobalApplication.getCabinMasterIp(), GlobalApplication.getCommandPort(), timeOut, OUT_MSG);
            TcpIpUtils tcpIpUtils = new TcpIpUtils();

            String IN_MSG = tcpIpUtils.SendMessageToServer(tcpIpUtilsParams);
            if (IN_MSG.length() > 0) {
                ret_value = IN_MSG;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret_value;
    }

    @Override
    public void updateResult(String OUT_MSG, String in_title, Integer timeOut) {
        try {
            String IN_MSG = SendMessage(OUT_MSG, timeOut);
            if (IN_MSG.length() > 0) {
                JSONObject ResponseJSON = new JSONObject(IN_MSG);
                if (ResponseJSON.has(getString(R.string.ReturnCode))) {
                    if (ResponseJSON.getInt(getString(R.string.ReturnCode)) == 0) {
                        showCustomDialog(in_title, true, getString(R.string.info_success), "");
                    } else {
                        showCustomDialog(in_title, false, getString(R.string.info_failed), ResponseJSON.getString(getString(R.string.ReturnCode)) + "(" + GlobalApplication.getReplyCodeDesc(ResponseJSON.getInt(getString(R.string.ReturnCode))) + ")");
                    }
                }
            } else {
                showCustomDialog(in_title, false, getString(R.string.info_failed), "");
            }
        } catch (JSONException e) {
            showCustomDialog(in_title, false, getString(R.string.info_failed), e.toString());
        }
    }

    @Override
    public void updateAirConditionResult(String OUT_MSG, String in_title, Integer timeOut, View view) {
        try {
            String IN_MSG = SendMessage(OUT_MSG, timeOut);
            if (IN_MSG.length() > 0) {
                JSONObject ResponseJSON = new JSONObject(IN_MSG);
                if (ResponseJSON.getInt(getString(R.string.ReturnCode)) == 0) {
                    Button btn_a_c_set = view.findViewById(R.id.btn_a_c_set);
                    Button btn_a_c_complete = view.findViewById(R.id.btn_a_c_complete);

                    btn_a_c_set.setTextColor(Color.rgb(0, 0, 255));
                    btn_a_c_complete.setEnabled(true);
                    btn_a_c_complete.setTextColor(Color.rgb(0, 0, 255));

                    showCustomDialog(in_title, true, getString(R.string.info_success), "");
                } else {
                    showCustomDialog(in_title, false, getString(R.string.info_failed), ResponseJSON.getString(getString(R.string.ReturnCode)) + "(" + GlobalApplication.getReplyCodeDesc(ResponseJSON.getInt(getString(R.string.ReturnCode))) + ")");
                }
            } else {
                showCustomDialog(in_title, false, getString(R.string.info_failed), "");
            }
        } catch (JSONException e) {
            showCustomDialog(in_title, false, getString(R.string.info_failed), e.toString());
        }
    }

    @Override
    public void updateNetworkResult(String OUT_MSG, String in_title, Integer timeOut, View view) {
        try {
            String IN_MSG = SendMessage(OUT_MSG, timeOut);
            if (IN_MSG.length() > 0) {
                JSONObject ResponseJSON = new JSONObject(IN_MSG);
                if (ResponseJSON.has(getString(R.string.ReturnCode))) {
                    if (ResponseJSON.getInt(getString(R.string.ReturnCode)) == 0) {
                        if (ResponseJSON.has(getString(R.string.AutoIp))) {
                            int AutoIpValue = ResponseJSON.getInt(getString(R.string.AutoIp));
                            if (AutoIpValue == 0) {
                                ToggleButton tb_auto_ip = view.findViewById(R.id.tb_auto_ip);
                                tb_auto_ip.setChecked(false);
                            } else {
                                ToggleButton tb_auto_ip = view.findViewById(R.id.tb_auto_ip);
                                tb_auto_ip.setChecked(true);
                            }
                        } else {
                            ToggleButton tb_auto_ip = view.findViewById(R.id.tb_auto_ip);
                            tb_auto_ip.setChecked(true);
                        }
                        EditText et_ip_addr = view.findViewById(R.id.et_ip_addr);
                        et_ip_addr.setText(ResponseJSON.has(getString(R.string.IpAddress)) ? ResponseJSON.getString(getString(R.string.IpAddress)) : "");
                        EditText et_sub_net_mask = view.findViewById(R.id.et_sub_net_mask);
                        et_sub_net_mask.setText(ResponseJSON.has(getString(R.string.SubnetMask)) ? ResponseJSON.getString(getString(R.string.SubnetMask)) : "");
                        EditText et_default_gate_way = view.findViewById(R.id.et_default_gate_way);
                        et_default_gate_way.setText(ResponseJSON.has(getString(R.string.DefaultGateway)) ? ResponseJSON.getString(getString(R.string.DefaultGateway)) : "");

                        if (ResponseJSON.has(getString(R.string.AutoDns))) {
                            int AutoDnsValue = ResponseJSON.getInt(getString(R.string.AutoDns));
                            if (AutoDnsValue == 0) {
                                ToggleButton tb_dns = view.findViewById(R.id.tb_dns);
                                tb_dns.setChecked(false);
                            } else {
                                ToggleButton tb_dns = view.findViewById(R.id.tb_dns);
                                tb_dns.setChecked(true);
                            }
                        } else {
                            ToggleButton tb_dns = view.findViewById(R.id.tb_dns);
                            tb_dns.setChecked(true);
                        }

                        EditText et_dns_01 = view.findViewById(R.id.et_dns_01);
                        et_dns_01.setText(ResponseJSON.has(getString(R.string.Dns1)) ? ResponseJSON.getString(getString(R.string.Dns1)) : "");
                        EditText et_dns_02 = view.findViewById(R.id.et_dns_02);
                        et_dns_02.setText(ResponseJSON.has(getString(R.string.Dns2)) ? ResponseJSON.getString(getString(R.string.Dns2)) : "");
                        EditText et_mac = view.findViewById(R.id.et_mac);
                        et_mac.setText(ResponseJSON.has(getString(R.string.EthernetMac)) ? ResponseJSON.getString(getString(R.string.EthernetMac)) : "");
                        EditText et_mobile_ip = view.findViewById(R.id.et_mobile_ip);
                        et_mobile_ip.setText(ResponseJSON.has(getString(R.string.GprsIpAddress)) ? ResponseJSON.getString(getString(R.string.GprsIpAddress)) : "");

                        showCustomDialog(in_title, true, getString(R.string.info_success), "");
                    } else {
                        showCustomDialog(in_title, false, getString(R.string.info_failed), ResponseJSON.getString(getString(R.string.ReturnCode)) + "(" + GlobalApplication.getReplyCodeDesc(ResponseJSON.getInt(getString(R.string.ReturnCode))) + ")");
                    }
                }
            } else {
                showCustomDialog(in_title, false, getString(R.string.info_failed), "");
            }
        } catch (JSONException e) {
            showCustomDialog(in_title, false, getString(R.string.info_failed), e.toString().substring(0, Math.min(100, e.toString().length())));
        }
    }

    @Override
    public void updateSensorResult(String OUT_MSG, String in_title, Integer timeOut, HashMap<String, List<HashMap<String, String>>> dataAdaptor, int groupPosition, int childPosition) {
        try {
            String IN_MSG = SendMessage(OUT_MSG, timeOut);
            if (IN_MSG.length() > 0) {
                JSONObject ResponseJSON = new JSONObject(IN_MSG);
                if (ResponseJSON.has(getString(R.string.ReturnCode))) {
                    if (ResponseJSON.getInt(getString(R.string.ReturnCode)) == 0) {
                        ExpandableListView ExtListView = findViewById(R.id.exp_lv);
                        // The group is chosen by position in the HashMap's key iteration order, so
                        // groupPosition must follow the same order the adapter used.
                        String group_key = new ArrayList<>(dataAdaptor.keySet()).get(groupPosition);
                        List<HashMap<String, String>> or_val = new ArrayList<>();
                        List<HashMap<String, String>> up_val = new ArrayList<>();
                        HashMap<String, String> hm = dataAdaptor.get(group_key).get(childPosition);
                        or_val.add(hm);
                        float val = (float) ResponseJSON.getDouble(getString(R.string.Value));
                        // The row map is changed in place, so the adapter's data already holds the
                        // new text. %-10s left-aligns and pads to ten characters, e.g. "12 V"
                        // becomes "12 V" followed by six spaces.
                        hm.put(getString(R.string.ItemValueKey), String.format("%-10s", String.valueOf(FormatSensorValue(Integer.parseInt(hm.get(getString(R.string.ItemSensorTypeKey))), val))));
                        up_val.add(hm);
                        // Map.replace swaps the group's list only when its current list equals the
                        // one-element old list. The in-place change above takes effect either way.
                        dataAdaptor.replace(group_key, or_val, up_val);
                        // Forces the visible rows to redraw from the updated map.
                        ExtListView.invalidateViews();
                    }
                }
            }
        } catch (JSONException e) {
            showCustomDialog(in_title, false, getString(R.string.info_failed), e.toString());
        }
    }

    /**
     * Turns a raw reading into display text by sensor type; a type with no case here gets the
     * float's default text, e.g. 21.5 gives "21.5". Integer casts truncate toward zero, so type 1
     * with 12.9 shows "12 V".
     */
    public String FormatSensorValue(int TypeId, float Value) {
        String ret_value = String.valueOf(Value);
        switch (TypeId) {
            case 0:
            case 5:
            case 10:
                // Presence-type readings count as present only when exactly 1; any other value,
                // including 0.5, shows as absent.
                if (Value == 1) {
                    ret_value = getString(R.string.Format_Exists);
                } else {
                    ret_value = getString(R.string.Format_NotExists);
                }
                break;
            case 1:
            case 2:
                ret_value = String.valueOf((int) Value) + " V";
                break;
            case 3:
                ret_value = String.valueOf((int) Value) + " ";
                break;
            case 4:
                ret_value = String.valueOf((int) Value) + " %";
                break;
            case 9:
                int per;
                // Maps the reading to 0–100 in steps of 8. For example 3700 gives (3700-3300)/8 =
                // 50, shown as "%50"; 4200 gives 112, clamped to 100; 3200 gives -12 after
                // truncation, clamped to 0.
                per = (int) ((Value - 3300.0f) / 8);
                if (per < 0) {
                    per = 0;
                }
                if (per > 100) {
                    per = 100;
                }

                ret_value = "%" + String.valueOf(per);
                break;
            case 16:
            case 13:
            case 14:
                ret_value = String.valueOf((int) Value) + " W";
                break;
            case 8:
                ret_value = String.valueOf((int) Value) + " mbar";
                break;
            case 11:
                ret_value = "%" + String.valueOf((int) Value);
                break;
            case 12:
                // Exactly 1 shows as open; any other value shows as closed.
                if (Value == 1) {
                    ret_value = getString(R.string.Format_Open);
                } else {
                    ret_value = getString(R.string.Format_Close);
                }
                break;
        }
        return ret_value;
    }

    /**
     * Returns 1 when a last-known fix was found, 0 when none was found, when the permissions are
     * all missing or when reading fails, and -1 when the GPS provider is off. It blocks the
     * calling thread for about two seconds before reading. Coordinates are stored in latitude and
     * longitude rather than returned.
     */
    public int FindLocation() {
        int ret_value = 0;
        int per_location = 0;

        LocationManager locationManager;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean hasPermissionLocation = (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        // Permission requests are asynchronous, so this call goes on with whatever is granted
        // right now; a grant takes effect only on a later call.
        if (!hasPermissionLocation) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ACCESS_FINE_LOCATION);
        }

        hasPermissionLocation = (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermissionLocation) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ACCESS_FINE_LOCATION);
        }

        // Bails out only when all three permissions are denied. If just network state is granted,
        // the location reads below throw SecurityException, which the catch turns into 0.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return ret_value;
        } else {
            {

                boolean GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (GpsStatus) {
                    try {
                        // The two-second pause comes before the last-known-location reads; any
                        // exception here, including an interrupt, makes the method return 0.
                        Thread.sleep(2000);
                        gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        network_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }

                    // A GPS fix is preferred; the network fix is used only when GPS has no
                    // last-known location.
                    if (gps_loc != null) {
                        final_loc = gps_loc;
                        latitude = final_loc.getLatitude();
                        longitude = final_loc.getLongitude();
                        per_location = 1;
                    } else if (network_loc != null) {
                        final_loc = network_loc;
                        latitude = final_loc.getLatitude();
                        longitude = final_loc.getLongitude();
                        per_location = 1;
                    } else {
                        latitude = 0.00;
                        longitude = 0.00;
                    }
                    ret_value = per_location;
                } else {
                    // GPS is off: ask the user to turn it on
                    ret_value = -1;
                    GpsUtils gpsUtils = new GpsUtils(MainActivity.this);
                    gpsUtils.turnGPSOn(new GpsUtils.onGpsListener() {
                        @Override
                        public void gpsStatus(boolean isGPSEnable) { }
                    });
                }
            }
        }
        return ret_value;
    }

    /**
     * Holds back a tab's fragment swap for about half a second while showing progress. The
     * fragment and message code arrive through execute's parameters and are stored in fields so
     * onPostExecute can use them.
     */
    public static class NetworkAsyncTask extends AsyncTask<Object, Integer, String> {

        Integer message_code;
        Integer time_out;
        Fragment selectedFragment;
        private WeakReference<MainActivity> mReference;

        NetworkAsyncTask(MainActivity context) {
            mReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(Object... params) {
            // Fields written here are visible in onPostExecute, because AsyncTask orders
            // doInBackground before onPostExecute.
            selectedFragment = (Fragment) params[0];
            message_code = (Integer) params[1];
            time_out = (Integer) params[2];
            // Ten steps of 50 ms publish 0, 10 … 90, for about half a second in total.
            for (int i = 0; i < 10; i++) {
                publishProgress(i * 100 / 10);
                try {
                    //noinspection BusyWait
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return "Finished!";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity ref = mReference.get();
            if (ref != null && !ref.isFinishing()) {
                ref.progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            MainActivity ref = mReference.get();
            if (ref != null && !ref.isFinishing()) {
                // Only the home, network and peripheral tabs set a code other than -1, so only
                // their fragments receive the shared arguments bundle.
                if (message_code != -1) {
                    selectedFragment.setArguments(ref.arg);
                }
                // Runs only while the activity is not finishing; unlike HomeAsyncTask, this
                // transaction is not wrapped in a try/catch.
                ref.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, selectedFragment).commit();

                ref.progressBar.setProgress(0);
                ref.progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);
            MainActivity ref = mReference.get();
            if (ref != null && !ref.isFinishing()) {
                ref.progressBar.setProgress(values[0]);
            }
        }
    }

    /**
     * Returns false at the first permission that is not granted. Below API 23, or with a null
     * context or array, it reports true without checking anything.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

}
