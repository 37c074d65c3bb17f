/*
 * Shows a cabin's device and sensor readings as four gauge charts and an expandable list. The data
 * comes from a JSON reply that MainActivity keeps in its arg bundle, keyed by message code. On
 * creation the view is filled from that cached reply, or from placeholders if there is none. A
 * swipe refresh sends the device-info request over TCP, stores the reply in the bundle and runs
 * the same parser again. The parser builds two ordered maps, group key to header row and group key
 * to child rows, which feed the list adapter and are later handed to the signal-level task. Every
 * failure path shows a dialog, and most of them also reset the screen to placeholder values.
 */
package prime.guardiancabin;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prime.guardiancabin.util.GlobalApplication;
import prime.guardiancabin.util.SensorAsyncTask;
import prime.guardiancabin.util.TcpIpUtils;

/**
 * Each list row is a HashMap of string keys from R.string; colors and drawable ids are stored as
 * decimal text and parsed back when the row is drawn.
 */
public class HomeFragment extends Fragment {
    /**
     * Created when the fragment is constructed, so posted work runs on that thread's looper;
     * generateListContent relies on this to run the request there.
     */
    public Handler mHandler = new Handler();
    private ExpandableListView listView;
    /**
     * Group key to the row shown as that group's header, which is the device's default-sensor row.
     * Rebuilt from scratch on each successful parse.
     */
    private HashMap<String, HashMap<String, String>> listdataheader;
    /**
     * Group key to the child rows of that group. Also passed to SensorAsyncTask so it can reach
     * the tapped row by its group and child position.
     */
    private HashMap<String, List<HashMap<String, String>>> listHashMap;
    private ExpandableListAdapter listAdapter;
    public ProgressBar progressBar;
    /**
     * Parsed copy of the reply's Devices array. It is reallocated on each parse, with one slot per
     * device.
     */
    private DeviceList[] deviceList;
    /**
     * Replaced on each signal-level tap, so it only ever refers to the most recent task.
     */
    SensorAsyncTask sensorAsyncTask;

    /**
     * Flat list of every row built during a parse, in the order it was built. It is cleared at the
     * start of each parse.
     */
    private List<HashMap<String, String>> dataAdaptor = new ArrayList<>();

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Used as the dialog title and as the first argument to SensorAsyncTask; it stays empty unless
     * other code sets it.
     */
    String title = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        progressBar = view.findViewById(R.id.progressBar);

        ((MainActivity) getContext()).FillDeviceTypes(view);
        ((MainActivity) getContext()).FillSensorTypes(view);
        // The cached reply is looked up under the text of the device-info message code, the same
        // key that SendMessageAndFillGraphs stores replies under. It is used only when that key is
        // present and its value is non-empty.
        final Bundle arg = ((MainActivity) getActivity()).arg;
        // The device and sensor type tables are filled before the list is built, because the
        // parser reads sensor descriptions from MainActivity.sensorClass.
        if (arg != null && arg.containsKey(getString(R.integer.MSGCODE_GET_DEVICE_INFO)) && arg.getString(getString(R.integer.MSGCODE_GET_DEVICE_INFO)).length()>0) {
            GetMessageAndFillGraphs(view, Integer.parseInt(getString(R.integer.MSGCODE_GET_DEVICE_INFO)));
        } else {
            // With no usable cached reply, the charts and labels show zeros and placeholder text
            // until the user refreshes.
            FillScreenWithDummyValues(view);
        }

        final ExpandableListView exp = view.findViewById(R.id.exp_lv);
        // Only rows whose sensor type is 11 react to a tap. The version and CPU-time rows carry
        // sensor type -1, so they never match.
        exp.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {

                // The child map is the same HashMap the parser built, so every key read below is
                // present in it.
                final HashMap<String, String> child_hash = (HashMap<String, String>) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                if (Integer.parseInt(child_hash.get(getString(R.string.ItemSensorTypeKey))) == 11) {  //signal level

                    try{
                        JSONObject jsonObject = new JSONObject();
                        // The request names the exact sensor: signal-level message code plus the
                        // row's device id, device type and sensor type, all parsed back from the
                        // row's text values.
                        jsonObject.put(getString(R.string.MessageCode), Integer.parseInt(getString(R.integer.MSGCODE_GET_SIGNAL_LEVEL)));
                        jsonObject.put(getString(R.string.DeviceId), Integer.parseInt(child_hash.get(getString(R.string.ItemDeviceIdKey))));
                        jsonObject.put(getString(R.string.DeviceType), Integer.parseInt(child_hash.get(getString(R.string.ItemDeviceTypeKey))));
                        jsonObject.put(getString(R.string.SensorType), Integer.parseInt(child_hash.get(getString(R.string.ItemSensorTypeKey))));
                        final String outMsg = jsonObject.toString();

                        sensorAsyncTask = new SensorAsyncTask((MainActivity) getActivity());
                        // The task receives the live group map and the tapped positions, so it can
                        // act on this exact row when the reply arrives.
                        sensorAsyncTask.updateActivity(getActivity(), getFragmentManager(), listHashMap, groupPosition, childPosition);
                        // The timeout comes from its own integer resource, separate from the
                        // device-info timeout.
                        sensorAsyncTask.execute(title, outMsg, Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_GET_SIGNAL_LEVEL)));
                        // Returning true marks the tap as handled. If the request cannot be built,
                        // the catch shows a dialog and control falls through to return false.
                        return true;
                    } catch (final Exception e) {
                        ((MainActivity) getActivity()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString());
                    }

                }
                return false;
            }
        });
        // Returning true consumes the click, so the group does not toggle. Groups with zero or one
        // child therefore never expand, because the header already shows that single row.
        exp.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return parent.getExpandableListAdapter().getChildrenCount(groupPosition) <= 1;
            }
        });

        swipeRefreshLayout = view.findViewById(R.id.home_swipe);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // After a 1000 ms delay the spinner stops and a fresh device-info request is sent. The
        // spinner is turned off before the request starts, not when it finishes.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeRefreshLayout.setRefreshing(true);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The delayed runnable can fire after the fragment is detached. In
                                // that case getString and the view calls would fail, so it returns
                                // without doing anything.
                                if (!isAdded()) return;
                                swipeRefreshLayout.setRefreshing(false);
                                // The captured root view is passed along, so the refreshed data is
                                // written into the same layout that this method inflated.
                                generateListContent(view, Integer.parseInt(getString(R.integer.MSGCODE_GET_DEVICE_INFO)), Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_GET_DEVICE_INFO)));
                            }
                        }, 1000);
                    }
                }
        );

        return view;
    }

    /**
     * Starts a short-lived thread whose only work is to post the request back onto mHandler.
     * SendMessageAndFillGraphs therefore runs on the handler's thread, not on the new thread. It
     * always returns true.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private boolean generateListContent(final View v, final int message_code, final int time_out) {
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SendMessageAndFillGraphs(v, message_code, time_out);
                        Thread.interrupted();
                    }
                });
            }
        });
        task.start();

        return true;
    }

    /**
     * Sends a request that contains only the message code to the cabin master's command port, then
     * waits up to time_out. A non-empty reply is cached in MainActivity.arg under the code's text
     * and parsed with GetMessageAndFillGraphs. An empty reply or a send failure shows a dialog and
     * resets the screen to placeholders.
     */
    public void SendMessageAndFillGraphs(View v, int message_code, int time_out) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.MessageCode), message_code);
            String outMsg = jsonObject.toString();

            // The address and port are read from GlobalApplication on every call, so a change
            // there takes effect on the next refresh.
            TcpIpUtils.TcpIpUtilsParams tcpIpUtilsParams = new TcpIpUtils.TcpIpUtilsParams(
                    GlobalApplication.getCabinMasterIp(),
                    GlobalApplication.getCommandPort(),
                    time_out,
                    outMsg
            );

            TcpIpUtils tcpIpUtils = new TcpIpUtils();
            try {
                String inMsg = tcpIpUtils.SendMessageToServer(tcpIpUtilsParams);
                // A null reply throws here and is handled by the inner catch, the same way as a
                // send error.
                if(inMsg.length()>0) {
                    ((MainActivity) getActivity()).arg.putString(String.valueOf(message_code), inMsg);
                    GetMessageAndFillGraphs(v, message_code);
                } else {
                    ((MainActivity) getActivity()).showCustomDialog(title, false, getString(R.string.info_failed), "");
                    FillScreenWithDummyValues(v);
                }
            } catch (Exception e) {
                ((MainActivity) getActivity()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString().substring(0, Math.min(100, e.toString().length())));
                // The error detail is cut to at most 100 characters. For example, a 250-character
                // exception text shows only its first 100 characters.
                FillScreenWithDummyValues(v);
            }
        } catch (Exception e) {
            ((MainActivity) getActivity()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString());
        }
    }

    /**
     * Parses the cached reply for message_code into header and child maps, updates the cabin
     * labels and the charts for device Id 0, and finally installs a new list adapter. The reply
     * must carry ReturnCode 0. Without a ReturnCode key the method returns quietly, leaving the
     * screen as it was. A non-zero code, or a JSON error, resets the screen to placeholders.
     */
    public void GetMessageAndFillGraphs(View v, int message_code) {
        listView = v.findViewById(R.id.exp_lv);
        String responseStr;
        // Reads the same bundle that SendMessageAndFillGraphs writes to, so a refresh and a view
        // recreation see the same reply.
        final Bundle arg = ((MainActivity) getActivity()).arg;
        JSONObject responseJSON;
        // The flat row list is cleared before any early return, so after a failed parse it stays
        // empty.
        dataAdaptor.clear();
        try {
            // If the key is missing, responseStr is null and the length check throws. This lands
            // in the generic catch, which shows a dialog but does not reset the screen.
            responseStr = arg.getString(String.valueOf(message_code));
            if (responseStr.length() <= 0) {
                ((MainActivity) getActivity()).showCustomDialog(title, false, getString(R.string.info_failed), "");
                FillScreenWithDummyValues(v);
                return;
            }
            responseJSON = new JSONObject(responseStr);
            // Returns before the adapter is rebuilt, so the list keeps its previous contents.
            if (!responseJSON.has(getString(R.string.ReturnCode))) return;
            if (responseJSON.getInt(getString(R.string.ReturnCode)) != 0) {
                ((MainActivity) getActivity()).showCustomDialog(title, false, getString(R.string.info_failed), "");
                FillScreenWithDummyValues(v);
                return;
            } else {

                // LinkedHashMap keeps groups in insertion order: devices first, in reply order,
                // then firmware version, then CPU time.
                listdataheader = new LinkedHashMap<>();
                listHashMap = new LinkedHashMap<>();

                ((TextView) v.findViewById(R.id.cabin_id)).setText(responseJSON.getString(getString(R.string.CabinId)));
                // Produces "IpAddress-GprsIpAddress". A missing part becomes empty, so a reply
                // that has only IpAddress shows that address followed by '-'.
                String cab_ip_str = ((responseJSON.has(getString(R.string.IpAddress)) ? responseJSON.getString(getString(R.string.IpAddress)) : "") +
                        '-' +
                        (responseJSON.has(getString(R.string.GprsIpAddress)) ? responseJSON.getString(getString(R.string.GprsIpAddress)) : ""));
                ((TextView) v.findViewById(R.id.cabin_ip_addr)).setText(cab_ip_str);

                try {
                    // A reply without a Devices key skips straight to the firmware and CPU
                    // entries. An empty Devices array shows a success dialog instead.
                    if (responseJSON.has(getString(R.string.Devices))) {
                        JSONArray ja = responseJSON.getJSONArray(getString(R.string.Devices));
                        if (ja.length() != 0) {
                            Boolean hasMasterDevice = false;
                            // Each device is parsed into its own DeviceList, and its rows are
                            // appended to the group maps in the order they appear.
                            deviceList = new DeviceList[ja.length()];
                            for (int i = 0; i < ja.length(); i++) {
                                hasMasterDevice = false;
                                DeviceList tmpDeviceList = new DeviceList();

                                JSONObject object = ja.getJSONObject(i);
                                tmpDeviceList.Id = object.getLong(getString(R.string.DeviceId));
                                tmpDeviceList.Lcs = object.getInt(getString(R.string.LastCommStatus));
                                tmpDeviceList.Name = object.getString(getString(R.string.DeviceName));
                                if (tmpDeviceList.Id != 0) {
                                    hasMasterDevice = true;
                                }

                                // S_list_exp and default_sensor are created once per device, not
                                // once per device type. All of a device's device types therefore
                                // add to one child list, and the header keeps the last matching
                                // default row. Without any match, the header is an empty map.
                                if (object.has(getString(R.string.DeviceTypes))) {
                                    JSONArray dt = object.getJSONArray(getString(R.string.DeviceTypes));
                                    tmpDeviceList.DTypes = new DeviceType[dt.length()];
                                    List<HashMap<String, String>> S_list_exp = new ArrayList<>();
                                    HashMap<String, String> default_sensor = new HashMap<>();
                                    for (int j = 0; j < dt.length(); j++) {
                                        JSONObject objectDt = dt.getJSONObject(j);
                                        DeviceType tmpDeviceType = new DeviceType();
                                        // DeviceType is required in each entry. If it is missing,
                                        // a JSONException goes to the inner catch, which shows a
                                        // dialog, shows placeholders, and still installs the
                                        // partly built maps.
                                        tmpDeviceType.DType = objectDt.getInt(getString(R.string.DeviceType));

                                        if (objectDt.has(getString(R.string.SensorList))) {
                                            JSONArray sl = objectDt.getJSONArray(getString(R.string.SensorList));
                                            tmpDeviceType.STypes = new SensorType[sl.length()];
                                            for (int k = 0; k < sl.length(); k++) {
                                                HashMap<String, String> hm = new HashMap<>();
                                                SensorType tmpSensorType = new SensorType();
                                                JSONObject objectSl = sl.getJSONObject(k);
                                                tmpSensorType.SType = objectSl.getInt(getString(R.string.SensorType));
                                                tmpSensorType.Val = (float) objectSl.getDouble(getString(R.string.Value));
                                                tmpDeviceType.STypes[k] = tmpSensorType;

                                                // Sensor types 1 to 4 on device Id 0 are left out of
                                                // the list. Their values appear in the gauge charts
                                                // instead, through FillChart.
                                                Boolean addItemToView = true;
                                                if ((tmpDeviceList.Id == 0) &&
                                                        ((tmpSensorType.SType == 1) ||
                                                                (tmpSensorType.SType == 2) ||
                                                                (tmpSensorType.SType == 3) ||
                                                                (tmpSensorType.SType == 4))) {
                                                    addItemToView = false;
                                                }
                                                if (addItemToView) {
                                                    hm.put(getString(R.string.ItemSensorShowKey), String.valueOf(true));
                                                    // If sensorClass has no description for the type,
                                                    // the numeric type is shown instead. For example, an
                                                    // unknown type 77 is labelled "77".
                                                    String sensorDesc = ((MainActivity) getContext()).sensorClass.GetValue(tmpSensorType.SType).trim();
                                                    sensorDesc = sensorDesc.equals("") ? String.valueOf(tmpSensorType.SType) : sensorDesc;
                                                    String tv_Text = String.format("%-10s", tmpDeviceList.Name) + ' ' + String.format("%-22s", sensorDesc);
                                                    tv_Text = tv_Text.substring(0, 25) + ' ' + String.format("%-10s", FormatSensorValue(tmpSensorType.SType, tmpSensorType.Val));
                                                    // Ids and types are stored as decimal text. The
                                                    // child-click handler parses them back with
                                                    // Integer.parseInt to build the signal-level
                                                    // request.
                                                    hm.put(getString(R.string.ItemDeviceIdKey), String.valueOf(tmpDeviceList.Id));
                                                    hm.put(getString(R.string.ItemDeviceTypeKey), String.valueOf(tmpDeviceType.DType));
                                                    hm.put(getString(R.string.ItemSensorTypeKey), String.valueOf(tmpSensorType.SType));
                                                    hm.put(getString(R.string.ItemSensorKey), String.format("%-22s", sensorDesc));
                                                    hm.put(getString(R.string.ItemDeviceKey), String.format("%-10s", tmpDeviceList.Name));
                                                    hm.put(getString(R.string.ItemValueKey), String.format("%-10s", FormatSensorValue(tmpSensorType.SType, tmpSensorType.Val)));
                                                    // A device whose last communication status is 0 gets
                                                    // the status_nok background. All other values get
                                                    // white. The font is black in both cases.
                                                    if (tmpDeviceList.Lcs == 0) {
                                                        hm.put(getString(R.string.ItemBackGroundColorKey), String.valueOf(getResources().getColor(R.color.status_nok)));
                                                        hm.put(getString(R.string.ItemFontColorKey), String.valueOf(getResources().getColor(R.color.color_black)));
                                                    } else {
                                                        hm.put(getString(R.string.ItemBackGroundColorKey), String.valueOf(getResources().getColor(R.color.color_white)));
                                                        hm.put(getString(R.string.ItemFontColorKey), String.valueOf(getResources().getColor(R.color.color_black)));
                                                    }
                                                    // Each image is a drawable id resolved by name at
                                                    // run time. For the listed sensor types, the name is
                                                    // "s_<type>_<suffix>". For example, type 11 with
                                                    // value 60 gives suffix 3, so the name is s_11_3.
                                                    final String sImageKey;
                                                    switch (tmpSensorType.SType) {
                                                        case 0:
                                                        case 1:
                                                        case 5:
                                                        case 6:
                                                        case 50:
                                                        case 51:
                                                        case 8:
                                                        case 9:
                                                        case 10:
                                                        case 11:
                                                        case 12:
                                                        case 13:
                                                        case 14:
                                                        case 15:
                                                        case 16:
                                                            // If no drawable has that name, getId throws a
                                                            // RuntimeException. That is not a JSONException, so
                                                            // the outer generic catch shows a dialog and the
                                                            // method returns without installing an adapter.
                                                            sImageKey = String.valueOf(getId("s_".concat(String.valueOf(tmpSensorType.SType).concat("_").concat(String.valueOf(GetImageSuffix(tmpSensorType.SType, tmpSensorType.Val)))), R.drawable.class));
                                                            break;
                                                        default:
                                                            sImageKey = String.valueOf(getId(getString(R.string.icon_empty), R.drawable.class));
                                                            break;
                                                    }
                                                    hm.put(getString(R.string.ItemImageKey), sImageKey);

                                                    // FindDefaultSensor returns 0 for device types it
                                                    // does not list. For such devices a sensor of type
                                                    // 0, if there is one, becomes the group header.
                                                    if (tmpSensorType.SType == FindDefaultSensor(tmpDeviceType.DType))
                                                        default_sensor = hm;

                                                    dataAdaptor.add(hm);
                                                    S_list_exp.add(hm);
                                                }
                                            }
                                        }

                                        // Rows go into the child list immediately, before the
                                        // DType is stored. Each pass then rewrites the same group
                                        // key with the same list object, so a later put does not
                                        // drop earlier rows.
                                        tmpDeviceList.DTypes[j] = tmpDeviceType;

                                        String ldhKey = getString(R.string.DeviceMaster);
                                        // Device Id 0 is grouped under the DeviceMaster label. Any
                                        // other device is grouped as "Name(Id)", for example
                                        // "Door(7)". Two devices with the same key share one
                                        // header slot, and the later header replaces the earlier
                                        // one.
                                        if (tmpDeviceList.Id == 0) {
                                            listdataheader.put(ldhKey, default_sensor);
                                        } else {
                                            ldhKey = object.getString(getString(R.string.DeviceName)).concat("(").concat(String.valueOf(tmpDeviceList.Id)).concat(")");
                                            listdataheader.put(ldhKey, default_sensor);
                                        }
                                        listHashMap.put(ldhKey, S_list_exp);
                                    }
                                }

                                deviceList[i] = tmpDeviceList;

                                // Charts are drawn only from device Id 0. If several devices have
                                // Id 0, each one redraws the charts, so the last one wins.
                                if (deviceList[i].Id == 0) {
                                    FillChart(v, deviceList[i]);
                                }
                            }
                        } else {
                            ((MainActivity) getActivity()).showCustomDialog(title, true, getString(R.string.info_success), getString(R.string.info_no_undefined_perip));
                        }
                    }


                    // The firmware version becomes its own group, with one row that serves as both
                    // header and only child. Because the group has a single child, the group-click
                    // handler stops it from expanding.
                    if (responseJSON.has(getString(R.string.FirmwareVersion))) {
                        List<HashMap<String, String>> S_list_exp_g = new ArrayList<>();
                        final HashMap<String, String> hmg = new HashMap<>();
                        // Sensor type -1 and show flag false mark this as an information row. The
                        // child-click handler never matches it.
                        hmg.put(getString(R.string.ItemSensorShowKey), String.valueOf(false));
                        hmg.put(getString(R.string.ItemDeviceIdKey), "0");
                        hmg.put(getString(R.string.ItemDeviceTypeKey), "0");
                        hmg.put(getString(R.string.ItemSensorTypeKey), "-1");
                        hmg.put(getString(R.string.ItemDeviceKey), "");
                        hmg.put(getString(R.string.ItemSensorKey), String.format("%-25s", getString(R.string.const_firmware_version)));
                        hmg.put(getString(R.string.ItemValueKey), String.format("%-10s", responseJSON.getString(getString(R.string.FirmwareVersion))));
                        hmg.put(getString(R.string.ItemBackGroundColorKey), String.valueOf(getResources().getColor(R.color.color_white)));
                        hmg.put(getString(R.string.ItemFontColorKey), String.valueOf(getResources().getColor(R.color.color_black)));
                        hmg.put(getString(R.string.ItemImageKey), String.valueOf(getId(getString(R.string.icon_ver), R.drawable.class)));
                        dataAdaptor.add(hmg);
                        S_list_exp_g.add(hmg);
                        // The group key is the localized firmware label, while the CPU group below
                        // uses the reply's CpuTime key text.
                        listHashMap.put(getString(R.string.const_firmware_version), S_list_exp_g);
                        listdataheader.put(getString(R.string.const_firmware_version), hmg);
                    }

                    // Built the same way as the firmware group, but with different padding widths
                    // (20 and 15) and the cpu icon.
                    if (responseJSON.has(getString(R.string.CpuTime))) {
                        List<HashMap<String, String>> S_list_exp_g = new ArrayList<>();
                        final HashMap<String, String> hmg = new HashMap<>();
                        hmg.put(getString(R.string.ItemSensorShowKey), String.valueOf(false));
                        hmg.put(getString(R.string.ItemDeviceIdKey), "0");
                        hmg.put(getString(R.string.ItemDeviceTypeKey), "0");
                        hmg.put(getString(R.string.ItemSensorTypeKey), "-1");
                        hmg.put(getString(R.string.ItemDeviceKey), "");
                        hmg.put(getString(R.string.ItemSensorKey), String.format("%-20s", getString(R.string.const_cpu_time)));
                        hmg.put(getString(R.string.ItemValueKey), String.format("%-15s", responseJSON.getString(getString(R.string.CpuTime))));
                        hmg.put(getString(R.string.ItemBackGroundColorKey), String.valueOf(getResources().getColor(R.color.color_white)));
                        hmg.put(getString(R.string.ItemFontColorKey), String.valueOf(getResources().getColor(R.color.color_black)));
                        hmg.put(getString(R.string.ItemImageKey), String.valueOf(getId(getString(R.string.icon_cpu), R.drawable.class)));
                        dataAdaptor.add(hmg);
                        S_list_exp_g.add(hmg);
                        listHashMap.put(getString(R.string.CpuTime), S_list_exp_g);
                        listdataheader.put(getString(R.string.CpuTime), hmg);
                    }
                } catch (JSONException l_Exception) {
                    ((MainActivity) getActivity()).showCustomDialog(title, false, getString(R.string.info_failed), "");
                    // The partly filled maps are still passed to the adapter below, because this
                    // catch does not return.
                    FillScreenWithDummyValues(v);
                }
            }

        } catch (JSONException l_Exception) {
            ((MainActivity) getActivity()).showCustomDialog(title, false, getString(R.string.info_failed), l_Exception.toString().substring(0, Math.min(100, l_Exception.toString().length())));
            // Covers a malformed reply and a missing CabinId, both of which are thrown before the
            // maps exist. The screen shows placeholders and no new adapter is set.
            FillScreenWithDummyValues(v);
            return;
        } catch (Exception e) {
            ((MainActivity) getActivity()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString());
            // Any other failure, such as a missing bundle key or a drawable that cannot be
            // resolved, shows the message but keeps the current screen and list.
            return;
        }


        // A new adapter is built from the two maps on every successful parse, so list state such
        // as expanded groups is not carried across refreshes.
        try {
            listAdapter = new prime.guardiancabin.adapter.ExpandableListAdapter(getContext(), listdataheader, listHashMap);
            listView.setAdapter(listAdapter);
        } catch (Exception e) {
            ((MainActivity) getActivity()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString());
        }
    }

    /**
     * Splits the chart's 180-degree span into a green slice for the value and a red slice for the
     * rest. The angle is currentValue times 180/(maxValue-minValue); minValue is not subtracted
     * from the value. For example, a temperature of 20 on 0..40 gives 90 degrees green and 90
     * degrees red.
     */
    private PieData addDataSet(PieChart pieChart, float currentValue, float minValue, float maxValue) {
        ArrayList<PieEntry> yEntrys = new ArrayList<>();
        ArrayList<String> xEntrys = new ArrayList<>();


        float fullAngle = 180.0f;
        float unitValue = 180.0f / (maxValue - minValue);
        // Example with the ground gauge, where max is value+2: a value of 1 gives a unit of 60, so
        // 60 degrees green and 120 degrees red.
        float currentAngle = currentValue * unitValue;
        float remainingAngle = fullAngle - currentAngle;

        // Slice order decides color, because the colors below are applied by index: the first
        // entry is green and the second is red.
        yEntrys.add(new PieEntry(currentAngle, 0));
        yEntrys.add(new PieEntry(remainingAngle, 1));

        //create the data set
        PieDataSet pieDataSet = new PieDataSet(yEntrys, "");
        pieDataSet.setSliceSpace(0);
        pieDataSet.setValueTextSize(14);
        pieDataSet.setDrawValues(false);

        //add colors to data set
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.GREEN);
        colors.add(Color.RED);

        pieDataSet.setColors(colors);
        return new PieData(pieDataSet);
    }

    /**
     * Styles the chart as a half ring and sets its data. The center text is the value to two
     * decimals, a newline, then the label, for example "23.50" over the temperature label. Any
     * exception from the chart setup makes it return false, and the callers ignore that result.
     */
    private boolean createPieChart(PieChart pieChart, String pieDesc, float currentValue, float minValue, float maxValue) {
        try {
            pieChart.setDescription(null);
            pieChart.setHoleRadius(50f);
            // A maximum angle of 180 draws only half a circle. The rotation sets where that half
            // starts, and user rotation is turned off below.
            pieChart.setMaxAngle(180f);
            pieChart.setRotationAngle(180f);
            pieChart.setTransparentCircleAlpha(0);
            pieChart.setData(addDataSet(pieChart, currentValue, minValue, maxValue));
            pieChart.getLegend().setEnabled(false);
            pieChart.setRotationEnabled(false);
            pieChart.setCenterText(String.format("%.2f", currentValue) + '\n' + pieDesc);
            //refresh
            pieChart.invalidate();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private void FillScreenWithDummyValues(View v) {
        ((TextView) v.findViewById(R.id.cabin_id)).setText("-");
        ((TextView) v.findViewById(R.id.cabin_ip_addr)).setText("0.0.0.0-0.0.0.0");

        PieChart pieChart = v.findViewById(R.id.chart03);
        createPieChart(pieChart, getString(R.string.const_phase), 0, 0.0f, 300.0f);
        pieChart.invalidate();

        pieChart = v.findViewById(R.id.chart04);
        createPieChart(pieChart, getString(R.string.const_ground), 0, 0.0f, 2.0f);
        pieChart.invalidate();

        pieChart = v.findViewById(R.id.chart01);
        createPieChart(pieChart, getString(R.string.const_temp), 0, 0.0f, 40.0f);
        pieChart.invalidate();

        pieChart = v.findViewById(R.id.chart02);
        createPieChart(pieChart, getString(R.string.const_humudity), 0, 0.0f, 100.0f);
        pieChart.invalidate();
    }

    /**
     * Draws gauges only from device-type entries 0 and 1. Type 0 feeds phase voltage (sensor 1)
     * and ground voltage (sensor 2). Type 1 feeds temperature (sensor 3) and humidity (sensor 4).
     * Charts with no matching sensor keep their previous contents. Entries without sensors have an
     * empty STypes array, so their loops do nothing.
     */
    private void FillChart(View v, DeviceList tmpDeviceList) {
        for (int i = 0; i < tmpDeviceList.DTypes.length; i++) {
            if (tmpDeviceList.DTypes[i].DType == 0) {
                for (int j = 0; j < tmpDeviceList.DTypes[i].STypes.length; j++) {
                    switch (tmpDeviceList.DTypes[i].STypes[j].SType) {
                        case 0:
                            break;
                        case 1:
                            PieChart pieChartR03 = v.findViewById(R.id.chart03);

                            // Phase voltage is drawn on a fixed 0..300 scale.
                            createPieChart(pieChartR03, getString(R.string.const_phase) + " (V)", tmpDeviceList.DTypes[i].STypes[j].Val, 0f, 300f);
                            pieChartR03.invalidate();
                            break;
                        case 2:
                            PieChart pieChartR04 = v.findViewById(R.id.chart04);
                            // The ground scale's maximum is the value plus 2, so the green share
                            // is value/(value+2). For example, 2 V fills half of the arc.
                            createPieChart(pieChartR04, getString(R.string.const_ground) + " (V)", tmpDeviceList.DTypes[i].STypes[j].Val, 0f, tmpDeviceList.DTypes[i].STypes[j].Val + 2f);
                            pieChartR04.invalidate();
                            break;
                        case 3:
                            break;
                        case 4:
                            break;
                        case 5:
                            break;
                        case 6:
                            break;
                        case 7:
                            break;
                        case 8:
                            break;
                        case 9:
                            int v_level = (int) ((tmpDeviceList.DTypes[i].STypes[j].Val - 3300f)/ 8f);
                            if(v_level <0 ) v_level = 0;
                            break;
                        case 10:
                            break;
                        case 11:
                            break;
                        case 12:
                            break;
                        case 13:
                            break;
                        case 14:
                            break;
                        case 15:
                            break;
                        default:
                            break;
                    }
                }
            } else if (tmpDeviceList.DTypes[i].DType == 1) {
                for (int j = 0; j < tmpDeviceList.DTypes[i].STypes.length; j++) {
                    switch (tmpDeviceList.DTypes[i].STypes[j].SType) {
                        case 0:
                            break;
                        case 1:
                            break;
                        case 2:
                            break;
                        case 3:
                            PieChart pieChartR01 = v.findViewById(R.id.chart01);
                            createPieChart(pieChartR01, getString(R.string.const_temp) + " (\u2103)", tmpDeviceList.DTypes[i].STypes[j].Val, 0f, 40f);
                            pieChartR01.invalidate();
                            break;
                        case 4:
                            PieChart pieChartR02 = v.findViewById(R.id.chart02);
                            // A humidity of exactly -1 resets both humidity and temperature to 0.
                            // If temperature came earlier in the same sensor list, its chart is
                            // overwritten. If it comes later, it is redrawn with its real value.
                            if (tmpDeviceList.DTypes[i].STypes[j].Val == -1f) {
                                PieChart pieChartR01_tmp = v.findViewById(R.id.chart01);
                                float tmpZero = 0;
                                createPieChart(pieChartR02, getString(R.string.const_humudity) + " (%)", tmpZero, 0f, 100f);
                                pieChartR02.invalidate();
                                createPieChart(pieChartR01_tmp, getString(R.string.const_temp) + " (\u2103)", tmpZero, 0f, 40f);
                                pieChartR01_tmp.invalidate();
                            } else {
                                createPieChart(pieChartR02, getString(R.string.const_humudity) + " (%)", tmpDeviceList.DTypes[i].STypes[j].Val, 0f, 100f);
                                pieChartR02.invalidate();
                            }
                            break;
                        case 5:
                            break;
                        case 6:
                            break;
                        case 7:
                            break;
                        case 8:
                            break;
                        case 9:
                            break;
                        case 10:
                            break;
                        case 11:
                            break;
                        case 12:
                            break;
                        case 13:
                            break;
                        case 14:
                            break;
                        case 15:
                            break;
                        default:
                            break;
                    }
                }
            } else if (tmpDeviceList.DTypes[i].DType == 2) {
                for (int j = 0; j < tmpDeviceList.DTypes[i].STypes.length; j++) {
                    switch (tmpDeviceList.DTypes[i].STypes[j].SType) {
                        case 0:
                            break;
                        case 1:
                            break;
                        case 2:
                            break;
                        case 3:
                            break;
                        case 4:
                            break;
                        case 5:
                            break;
                        case 6:
                            break;
                        case 7:
                            break;
                        case 8:
                            break;
                        case 9:
                            break;
                        case 10:
                            break;
                        case 11:
                            break;
                        case 12:
                            break;
                        case 13:
                            break;
                        case 14:
                            break;
                        case 15:
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Turns a raw sensor value into display text by type. Most types truncate to an integer and
     * add a unit, and flag types map exactly 1 to the exists/open string. Types 6, 7, 15 and
     * unknown types keep the float text, for example "2950.0".
     */
    public String FormatSensorValue(int sensor_type, float sensor_value) {
        String retValue = String.valueOf(sensor_value);
        switch (sensor_type) {
            case 0: // "NONE"
            case 50: // "MODBUS_VAR_NO"
            case 51:  // "MODBUS_VAR_DIGITAL"
                retValue = sensor_value == 1 ? getString(R.string.Format_Exists) : getString(R.string.Format_NotExists);
                break;
            case 1:  // "PHASE_VOL"
            case 2:  // "GROUND_VOL"
                // A cast truncates toward zero, so 229.7 V shows as "229 V".
                retValue = String.valueOf((int) sensor_value) + " V";
                break;
            case 3:  // "PHASE_TMP"
                retValue = String.valueOf((int) sensor_value) + " ";
                break;
            case 4:  // "HUMIDITY"
                retValue = String.valueOf((int) sensor_value) + " %";
                break;
            case 5:  // "EXTERNAL_SENSOR"
                retValue = sensor_value == 1 ? getString(R.string.Format_Exists) : getString(R.string.Format_NotExists);
                break;
            case 6:  // "BATTERY_VOL"
                break;
            case 7:  // "BATTERY_LOW_WARNING"
                break;
            case 8:  // "NOMINAL_ATMOSFERIC_PRESSURE"
                retValue = String.valueOf((int) sensor_value) + " mbar";
                break;
            case 9:  // "BATTERY_LEVEL_PERC"
                // Maps the raw value to 0..100 by subtracting 3300 and dividing by 8, then clamps.
                // For example, 3700 gives 50 and shows "%50"; 3200 gives "%0"; 4200 is clamped to
                // "%100".
                int v_level = (int) ((sensor_value - 3300f) / 8f);
                if (v_level < 0) v_level = 0;
                if (v_level > 100) v_level = 100;
                retValue = "%" + String.valueOf(v_level);
                break;
            case 10:  // "LOW_BATTERY_VOL"
                retValue = sensor_value == 1 ? getString(R.string.Format_Exists) : getString(R.string.Format_NotExists);
                break;
            case 11:  // "GSM_COVERAGE_PERC"
                retValue = "%" + String.valueOf((int) sensor_value);
                break;
            case 12:  // "CONTACT"
                // Only exactly 1 shows the open string. Every other value shows the close string.
                retValue = sensor_value == 1 ? getString(R.string.Format_Open) : getString(R.string.Format_Close);
                break;
            case 13:  // "PRIM_DOOR_CONTACT"
            case 14:  // "SEC_DOOR_CONTACT"
                retValue = String.valueOf((int) sensor_value) + " W";
                break;
            case 15:  // "ALARM_MOTION_DETECTOR"
                break;
            case 16:  // "POWER_FAILURE"
                retValue = String.valueOf((int) sensor_value) + " W";
                break;
            default:
                break;
        }
        return retValue;
    }


    /**
     * Picks the numeric suffix of the row's drawable name, "s_<type>_<suffix>". Flag types give 0
     * or 1. Battery types give 0 to 5 by level band. GSM coverage gives 0 to 4. Types 13 to 16
     * always give 1. Types 1 to 4, type 7 and unknown types give 0.
     */
    public int GetImageSuffix(int sensor_type, float sensor_value) {
        int retValue = 0;
        switch (sensor_type) {
            case 0: // "NONE"
            case 5:  // "EXTERNAL_SENSOR"
            case 50: // "MODBUS_VAR_NO"
            case 51:  // "MODBUS_VAR_DIGITAL"
                retValue = (int) sensor_value == 1 ? 1 : 0;
                break;
            case 1:  // "PHASE_VOL"
            case 2:  // "GROUND_VOL"
            case 3:  // "PHASE_TMP"
            case 4:  // "HUMIDITY"
                break;
            case 6: {  // "BATTERY_VOL"
                double levelLinear;
                // A piecewise-linear curve with breakpoints 3000, 2900, 2740, 2440 and 2100,
                // mapped to 100, 42, 18, 6 and 0. For example, 2950 gives 100 - 50*58/100 = 71,
                // which is band 4.
                if (sensor_value >= 3000) {
                    levelLinear = 100;
                } else if (sensor_value > 2900) {
                    levelLinear = 100 - ((double) (3000 - sensor_value) * (100.0 - 42.0)) / (3000.0-2900);
                } else if (sensor_value > 2740) {
                    levelLinear = 42 - ((double) (2900 - sensor_value) * (42.0 - 18.0)) / (2900.0-2740);
                } else if (sensor_value > 2440) {
                    levelLinear = 18 - ((double) (2740 - sensor_value) * (18.0 - 6.0)) / (2740.0-2440);
                } else if (sensor_value > 2100) {
                    levelLinear = 6 - ((double) (2440 - sensor_value) * (6.0 - 0.0)) / (2440.0-2100);
                } else
                    levelLinear = 0;
                // The level is truncated, then put into 20-point bands: 0 gives 0, 1..20 gives 1,
                // and so on up to 81..100, which gives 5. After clamping, one band always matches,
                // so control never reaches the assignment after the chain.
                int v_level = (int) levelLinear;
                if (v_level < 0) v_level = 0;
                if (v_level > 100) v_level = 100;
                if (v_level == 0) {
                    return 0;   //battery-0
                } else if (v_level > 0 && v_level <= 20) {
                    return 1;   //battery-20
                } else if (v_level > 20 && v_level <= 40) {
                    return 2;   //battery-40
                } else if (v_level > 40 && v_level <= 60) {
                    return 3;   //battery-60
                } else if (v_level > 60 && v_level <= 80) {
                    return 4;   //battery-80
                } else if (v_level > 80 && v_level <= 100) {
                    return 5;   //battery-100
                }
                retValue = 0;
            }
            break;
            case 7:  // "BATTERY_LOW_WARNING"
                break;
            case 8:  // "NOMINAL_ATMOSFERIC_PRESSURE"
                retValue = (int) sensor_value == 1 ? 1 : 0;
                break;
            case 9: {  // "BATTERY_LEVEL_PERC"
                // The cast applies before the division, so this is integer division: 3700 gives
                // 400/8 = 50, which is band 3. The banding matches the battery-voltage case.
                int v_level = (int) (sensor_value - 3300) / 8;
                if (v_level < 0) v_level = 0;
                if (v_level > 100) v_level = 100;
                if (v_level == 0) {
                    return 0;   //battery-0
                } else if (v_level > 0 && v_level <= 20) {
                    return 1;   //battery-20
                } else if (v_level > 20 && v_level <= 40) {
                    return 2;   //battery-40
                } else if (v_level > 40 && v_level <= 60) {
                    return 3;   //battery-60
                } else if (v_level > 60 && v_level <= 80) {
                    return 4;   //battery-80
                } else if (v_level > 80 && v_level <= 100) {
                    return 5;   //battery-100
                }
                retValue = 0;
            }
            break;
            case 10:  // "LOW_BATTERY_VOL"
                retValue = (int) sensor_value == 1 ? 1 : 0;
                break;
            case 11:  // "GSM_COVERAGE_PERC"
            {
                // Bands are in quarters: 0, up to 25, up to 50, up to 75, up to 100. Anything
                // negative or above 100 gives 0. Every branch returns, so control never falls into
                // the next case.
                if (sensor_value == 0) {
                    return 0;  //gsm-0
                } else if (sensor_value > 0 && sensor_value <= 25) {
                    return 1;  //gsm-20
                } else if (sensor_value > 25 && sensor_value <= 50) {
                    return 2;  //gsm-40
                } else if (sensor_value > 50 && sensor_value <= 75) {
                    return 3;  //gsm-66
                } else if (sensor_value > 75 && sensor_value <= 100) {
                    return 4;  //gsm-80
                } else
                    return 0;
            }
            case 12:  // "CONTACT"
                retValue = (int) sensor_value == 1 ? 1 : 0;
                break;
            case 13:  // "PRIM_DOOR_CONTACT"
            case 14:  // "SEC_DOOR_CONTACT"
            case 15:  // "ALARM_MOTION_DETECTOR"
            case 16:  // "POWER_FAILURE"
                // These types always use suffix 1, so their image does not depend on the value.
                retValue = 1;  //tick
                break;
            default:
                break;
        }
        return retValue;
    }


    /**
     * Gives the sensor type whose row becomes the group header for a device type; for example,
     * device type 130 uses sensor 6. Types that are not listed return 0.
     */
    public int FindDefaultSensor(int devicetype) {
        int retValue = 0;
        switch (devicetype) {
            case 10:    //UNKNOWN_MB_DEVICE_TYPE
                retValue = 12;
                break;
            case 11:    //ANALOG_INPUT_MODULE_TYPE
                retValue = 12;
                break;
            case 120:   //custom temp humidity
                retValue = 6;
                break;
            case 130:   //TEMPHUMMODULE_TYPE
                retValue = 6;
                break;
            case 200:   //ANALOG_SENSOR_TYPE
                retValue = 10;
                break;
            default:
                break;
        }
        return retValue;
    }

    /**
     * Looks up a generated resource class by field name through reflection. For example,
     * getId("s_12_1", R.drawable.class) returns that drawable's id. The argument passed to getInt
     * is ignored because the field is static. A missing name throws a RuntimeException that
     * includes the name and the class.
     */
    public static int getId(String resourceName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resourceName);
            return idField.getInt(idField);
        } catch (Exception e) {
            throw new RuntimeException("No resource ID found for: "
                    + resourceName + " / " + c, e);
        }
    }

    /**
     * One device from the reply. The arrays start empty, so a reply without DeviceTypes still
     * leaves FillChart with something it can loop over.
     */
    private class DeviceList {
        long Id;
        String Name;
        /**
         * Last communication status. A value of 0 gives the device's rows the status_nok
         * background.
         */
        int Lcs;
        DeviceType[] DTypes = new DeviceType[0];
    }

    /**
     * One device-type entry of a device and its sensors, in reply order. FillChart relies on that
     * order when a humidity of -1 resets the temperature chart.
     */
    private class DeviceType {
        int DType;
        SensorType[] STypes = new SensorType[0];
    }

    /**
     * One reading. The value comes from getDouble and is narrowed to float, so very precise values
     * lose digits.
     */
    private class SensorType {
        int SType;
        float Val;
    }

    private class SensorValueList {
        long Device_Id;
        int Device_Type;
        int SensorType;
        float Sensor_Value;
    }

    /**
     * An ArrayAdapter over row maps that inflates a layout with device, sensor, value and image
     * views, using HomeViewHolder to cache view lookups.
     */
    private class SLListAdaper extends ArrayAdapter<HashMap<String, String>> {
        private int layout;
        /**
         * Keeps the list reference handed to the constructor, so getCount and getItem reflect
         * later changes to that same list.
         */
        private List<HashMap<String, String>> mObjects;

        @Override
        public int getCount() {
            return mObjects.size();
        }

        @Override
        public HashMap<String, String> getItem(int i) {
            return mObjects.get(i);
        }

        private SLListAdaper(Context context, int resource, List<HashMap<String, String>> objects) {
            super(context, resource, objects);
            mObjects = objects;
            layout = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when none is recycled. Its four child views are found
            // once and stored in the tag, so later reuse skips findViewById.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(layout, parent, false);

                HomeViewHolder viewHolder = new HomeViewHolder();
                viewHolder.item_device = convertView.findViewById(R.id.list_item_device);
                viewHolder.item_sensor = convertView.findViewById(R.id.list_item_sensor);
                viewHolder.item_value = convertView.findViewById(R.id.list_item_value);
                viewHolder.image = convertView.findViewById(R.id.list_item_image);
                convertView.setTag(viewHolder);
            }

            HomeViewHolder mainViewholder = (HomeViewHolder) convertView.getTag();
            mainViewholder.item_device.setText(getItem(position).get(getString(R.string.ItemDeviceKey)));
            // The stored color is parsed from decimal text, and 0x1000000 is subtracted from it.
            // That lowers the top (alpha) byte by one, so an opaque 0xFF000000 becomes 0xFE000000.
            // The same color is used for all three text views.
            mainViewholder.item_device.setTextColor(Integer.decode(getItem(position).get(getString(R.string.ItemFontColorKey))) - 0x1000000);
            mainViewholder.item_sensor.setText(getItem(position).get(getString(R.string.ItemSensorKey)));
            mainViewholder.item_sensor.setTextColor(Integer.decode(getItem(position).get(getString(R.string.ItemFontColorKey))) - 0x1000000);
            mainViewholder.item_value.setText(getItem(position).get(getString(R.string.ItemValueKey)));
            mainViewholder.item_value.setTextColor(Integer.decode(getItem(position).get(getString(R.string.ItemFontColorKey))) - 0x1000000);
            // The image key is a drawable id stored as decimal text by the parser, either through
            // getId or through the icon resources.
            mainViewholder.image.setImageResource(Integer.decode(getItem(position).get(getString(R.string.ItemImageKey))));
            return convertView;
        }
    }

    /**
     * Holds one row's device, sensor and value text views and its image, stored as the row view's
     * tag.
     */
    public class HomeViewHolder {
        TextView item_device;
        TextView item_sensor;
        TextView item_value;
        ImageView image;
    }

}
