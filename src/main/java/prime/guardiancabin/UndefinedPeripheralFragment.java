/*
 * Shows the wireless peripherals the cabin master reports as not yet defined, as a swipeable list.
 * The list is filled either from a reply cached in the activity's argument bundle or, on
 * pull-to-refresh, from a fresh JSON request sent over TCP. SetMessageFillList parses the reply
 * into three parallel lists: row labels, row text colours and device records. Swipe buttons index
 * into the device records by row position to test, rename, reassign or flash-update the device.
 */
package prime.guardiancabin;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prime.guardiancabin.adapter.RecyclerViewAdapter;
import prime.guardiancabin.util.CommandAsyncTask;
import prime.guardiancabin.util.GlobalApplication;
import prime.guardiancabin.util.LocaleHelper;
import prime.guardiancabin.util.SwipeHelper;
import prime.guardiancabin.util.TcpIpUtils;

/**
 * Row actions come in through the adapter's EventListener callbacks. The three lists below are
 * cleared and refilled together so that a row position means the same device in each.
 */
public class UndefinedPeripheralFragment extends Fragment implements RecyclerViewAdapter.EventListener {
    public static final String TAG = "UndefinedPeripheralFragment";
    /**
     * Created when the fragment is constructed, so posted work runs on the thread that built the
     * fragment.
     */
    private Handler mHandler = new Handler();
    RecyclerView recyclerView;
    RecyclerViewAdapter itemAdapter;
    CommandAsyncTask commandAsyncTask;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * A false value for the matching bundle flag is what makes onCreateView load the cached list.
     */
    boolean searchDefined = true;
    private List<String> data  = new ArrayList<String>();
    private List<Integer> textColor  = new ArrayList<Integer>();
    /**
     * Parsed device records, one per shown row, read by the swipe actions through the row
     * position.
     */
    private ArrayList<PeripheralMainFragment.DeviceList> deviceList = new ArrayList<PeripheralMainFragment.DeviceList>();
    View view;
    /**
     * Used as the title of every dialog opened here, and set once the view is created.
     */
    String title ="";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_peripheral, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        title = getString(R.string.menu_peripheral);

        // Replies are cached in this bundle under the message code as text, so reopening the
        // fragment can redraw the last list without a network round trip.
        Bundle arg = ( (MainActivity)getActivity() ).arg;
        if (arg != null) {
            // The flag defaults to true when absent, so the cached list is used only when the
            // bundle explicitly sets it to false. A non-null bundle with the flag true, or with no
            // cached reply, leaves the list without an adapter.
            if(!arg.getBoolean(getString(R.string.Search_Defined),true)) {
                if (arg.containsKey(getString(R.integer.MSGCODE_GET_DUMMY_WIRELESS_DEVICES))) {
                    SetMessageFillList(arg.getString(getString(R.integer.MSGCODE_GET_DUMMY_WIRELESS_DEVICES)),false);
                }
            }  ///getBoolean
        }  ///if (arg != null)
        else {
            // With no bundle at all, an empty message with dialogs off just installs an empty
            // adapter.
            SetMessageFillList("",false);
        }

        swipeRefreshLayout = view.findViewById(R.id.peripheral_swipe);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                // The spinner is shown for a fixed 1000 ms before the request is sent.
                swipeRefreshLayout.setRefreshing(true);
                ( new Handler() ).postDelayed(new Runnable()
                    {
                        @Override public void run() {
                            // Leaves the callback if the fragment was detached during the delay,
                            // because getString and the list work below need an attached fragment.
                            if (!isAdded()) return;
                            swipeRefreshLayout.setRefreshing(false);

                            // Refresh always asks for the dummy wireless device list, with its own
                            // timeout, and both values are read from integer resources.
                            generateListContent( view, Integer.parseInt(getString( R.integer.MSGCODE_GET_DUMMY_WIRELESS_DEVICES )), Integer.parseInt(getString( R.integer.TIMEOUT_MSGCODE_GET_DUMMY_WIRELESS_DEVICES ))  );
                        }
                    },1000);
            }
        });  ///swipeRefreshLayout.setOnRefreshListener

        // Every row gets the same four buttons. In order they call onButton01Click (test),
        // onButton04Click (change peripheral), onButton02Click (rename) and onButton03Click
        // (firmware update).
        SwipeHelper swipeHelper = new SwipeHelper(getContext()) {
                    @Override
                    public void instantiateUnderlayButton (RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                    underlayButtons.add(new SwipeHelper.UnderlayButton(getString(R.string.btn_swp_test),
                            0,
                            getResources().getColor(R.color.status_btn_01),
                            new SwipeHelper.UnderlayButtonClickListener() {
                                @Override public void onClick(int pos) { onButton01Click(pos); }
                            }
                    ));

                    underlayButtons.add(new SwipeHelper.UnderlayButton(getString(R.string.btn_swp_change),
                            0,
                            getResources().getColor(R.color.status_btn_04),
                            new SwipeHelper.UnderlayButtonClickListener() {
                                @Override public void onClick(int pos) {onButton04Click(pos);  }
                            }
                    ));

                    underlayButtons.add(new SwipeHelper.UnderlayButton(getString(R.string.btn_swp_update),
                            0,
                            getResources().getColor(R.color.status_btn_02),
                            new SwipeHelper.UnderlayButtonClickListener() {
                                @Override public void onClick(int pos) {onButton02Click(pos);}
                            }
                    ));

                    underlayButtons.add(new SwipeHelper.UnderlayButton(getString(R.string.btn_swp_firmware_update),
                            0,
                            getResources().getColor(R.color.status_btn_03),
                            new SwipeHelper.UnderlayButtonClickListener() {
                                @Override public void onClick(int pos) { onButton03Click(pos); }
                            }
                    ));

                }   ///void instantiateUnderlayButton
        };  ///SwipeHelper swipeHelper

        // Swipes only work once the helper is attached to the list created above.
        swipeHelper.attachToRecyclerView(recyclerView);
        return view;
    }  ///onCreateView

    /**
     * The new thread only posts the request back to mHandler, so SendMessageAndFillList, including
     * its blocking TCP call, runs on mHandler's thread. The result is always true.
     */
    private boolean generateListContent( final View v, final int message_code, final int time_out)
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SendMessageAndFillList(message_code,time_out);
                    }  ///run
                }); ////mHandler.post
            }  ///run
        }); ////Thread thread

        thread.start();
        return true;
    }  ///generateListContent()

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The peripheral menu item is consumed here with no action, and every other item goes to
        // the superclass.
        if (item.getItemId() == R.id.action_peripheral)
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }  ///onOptionsItemSelected

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void SendMessageAndFillList(int message_code, int time_out)
    {
        String outMsg;
        // The lists are emptied before the request, so a failed request ends with an empty list.
        data.clear();
        deviceList.clear();
        textColor.clear();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put( getString( R.string.MessageCode ), message_code );

            outMsg = jsonObject.toString();

            TcpIpUtils.TcpIpUtilsParams tcpIpUtilsParams = new TcpIpUtils.TcpIpUtilsParams(GlobalApplication.getCabinMasterIp(), GlobalApplication.getCommandPort(), time_out, outMsg);
            TcpIpUtils tcpIpUtils = new TcpIpUtils();

            // Connection details come from the application-wide master IP and command port.
            String inMsg = tcpIpUtils.SendMessageToServer(tcpIpUtilsParams);

            // An empty reply counts as a failure, and a dialog is shown regardless of any flag.
            if (inMsg.length() > 0 )
            {
                ((MainActivity) getActivity()).arg.putString( String.valueOf( message_code ), inMsg);

                // Dialogs are enabled here, so an empty device array or a non-zero return code is
                // reported to the user.
                SetMessageFillList(inMsg,true);
            }  ///if (inMsg.length() > 0 )
            else
            {
                ((MainActivity) getContext()).showCustomDialog(title, false, getString(R.string.info_failed), "");
            }
        }  ///try
        catch (Exception e)
        {
            ((MainActivity) getContext()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString().substring(0, Math.min(100, e.toString().length())));
        }
        // The adapter is rebuilt on every outcome, so the list always reflects the current
        // contents of data and textColor.
        itemAdapter = new RecyclerViewAdapter(getContext(), data,R.layout.item,textColor,this);
        itemAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(itemAdapter);
    }  ///public

    /**
     * Parses a reply of the form {ReturnCode, RfDevices:{RfDevice:[...]}} into the three lists.
     * show_dialog controls only the success and return-code messages, because exceptions always
     * show a dialog. The outcomes are: empty text shows failure; no ReturnCode shows nothing; a
     * non-zero code shows the code and its description; a missing RfDevices key shows nothing; and
     * an empty array shows a success message.
     */
    public void SetMessageFillList(String inMsg, boolean show_dialog)
    {
        data.clear();
        deviceList.clear();
        textColor.clear();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        try
        {
            try
            {
                if (inMsg.length() > 0)
                {
                    JSONObject responseJSON = new JSONObject(inMsg);

                    if (responseJSON.has(getString(R.string.ReturnCode))) {

                        // A return code of 0 is the only success value. Any other code lists
                        // nothing.
                        if (responseJSON.getInt(getString(R.string.ReturnCode)) == 0) {
                            try {

                                if (responseJSON.has(getString(R.string.RfDevices))) {
                                    JSONObject response_sub_JSON = responseJSON.getJSONObject(getString(R.string.RfDevices));
                                    JSONArray ja = response_sub_JSON.getJSONArray(getString(R.string.RfDevice));

                                    if (ja.length() == 0) {
                                        if (show_dialog == true)
                                            ((MainActivity) getContext()).showCustomDialog(title, true, getString(R.string.info_success), getString(R.string.info_no_undefined_perip));
                                    }  ///if (ja.length() == 0)
                                    else {
                                        for (int i = 0; i < ja.length(); i++) {
                                            JSONObject object = ja.getJSONObject(i);

                                            // DeviceList is a non-static inner class of
                                            // PeripheralMainFragment, so an outer instance is
                                            // created just to build each record.
                                            PeripheralMainFragment.DeviceList tmp_DeviceList =(new PeripheralMainFragment()).new DeviceList();

                                            // A missing or mistyped field throws JSONException,
                                            // which the catch below reports with a dialog.
                                            tmp_DeviceList.Device_Id = object.getLong( getString( R.string.RfDeviceId ) );
                                            tmp_DeviceList.Device_Name = object.getString( getString( R.string.RfDeviceName ) );
                                            tmp_DeviceList.Device_Type = object.getInt( getString( R.string.RfDeviceType ) );
                                            tmp_DeviceList.Last_Comm_State = object.getInt( getString( R.string.LastCommStatus ) );
                                            tmp_DeviceList.Device_Mac = object.getString( getString( R.string.RfDeviceMac ) );
                                            tmp_DeviceList.Usage_Type = object.getInt( getString( R.string.UsageType ) );
                                            tmp_DeviceList.Comm_Type = object.getInt( getString( R.string.CommType ) );

                                            // A last-communication state of 0 colours the row red,
                                            // and any other value colours it black.
                                            if (tmp_DeviceList.Last_Comm_State == 0) textColor.add(Color.RED);
                                            else textColor.add(Color.BLACK);

                                            // The label is the "Id" value, the device type
                                            // description and the RSSI text. For example, type 200
                                            // with RSSI -68 in English gives "Water Sensor", then
                                            // the RSSI label and "Normal(-68)".
                                            data.add(getString( R.string.RfDeviceId ) + ": (" + object.get("Id") + ")\n" + FindDeviceDesc(tmp_DeviceList.Device_Type) + " " + getString( R.string.RfDeviceRSSILabel )+": " + FindRSSILevel( object.getInt(getString( R.string.RfDeviceRSSI ))) );

                                            deviceList.add(tmp_DeviceList);
                                        }  ///for
                                    }  ///else
                                }  ///if (responseJSON.has
                            }  ///try
                            catch (JSONException e)
                            {
                                ((MainActivity) getContext()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString().substring(0, Math.min(100, e.toString().length())));
                            }  ///catch
                        }  ///   if (responseJSON.getInt
                        else if (show_dialog == true)
                            ((MainActivity) getContext()).showCustomDialog(title, false, getString(R.string.info_failed), responseJSON.getString(getString(R.string.ReturnCode)) + "(" + GlobalApplication.getReplyCodeDesc(responseJSON.getInt(getString(R.string.ReturnCode))) + ")");
                    }  ///if (responseJSON.has(getString(R.string.ReturnCode)))
                }  ///if (inMsg.length() > 0)
                else if (show_dialog == true) ((MainActivity) getContext()).showCustomDialog(title, false, getString(R.string.info_failed), "");
            }  ///try
            catch (JSONException e)
            {
                ((MainActivity) getContext()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString().substring(0, Math.min(100, e.toString().length())));
            }   ///catch
        }  ///try
        catch (Exception e1)
        {
            ((MainActivity) getContext()).showCustomDialog(title, false, getString(R.string.info_failed), e1.toString().substring(0, Math.min(100, e1.toString().length())));
        }   ///catch

        itemAdapter = new RecyclerViewAdapter(getContext(), data,R.layout.item,textColor,this);
        itemAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(itemAdapter);
    }  ///public

    /**
     * The dialog gets the chosen device together with the update message code and timeout, and it
     * sends the change request itself.
     */
    public void ChangeName( View v, int position)
    {
        CustomDialogSpinnerFragment dialogFrag = new CustomDialogSpinnerFragment();

        dialogFrag.InitDialogParameters( v, deviceList.get(position), Integer.parseInt( getString( R.integer.MSGCODE_UPDATE_WIRELESS_DEVICE ) ), Integer.parseInt( getString( R.integer.TIMEOUT_MSGCODE_UPDATE_WIRELESS_DEVICE ) ));
        // It is shown on the activity's framework fragment manager, not this fragment's support
        // manager.
        dialogFrag.show(getActivity().getFragmentManager(), title);
    }  ///ChangeName

    @Override
    public void itemClick(int position)
    {
    }   ///public void itemClick

    @Override
    public void onButton01Click(int position) //Test
    {
        String outMsg;

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.MessageCode), Integer.parseInt(getString(R.integer.MSGCODE_SET_WIRELESS_STATE)));
            jsonObject.put(getString(R.string.DeviceId), deviceList.get(position).Device_Id);
            jsonObject.put(getString(R.string.FunctionCode), 3);

            outMsg = jsonObject.toString();

            commandAsyncTask = new CommandAsyncTask(((MainActivity) getActivity()));
            commandAsyncTask.updateActivity((getActivity()), getFragmentManager());
            commandAsyncTask.execute(title, outMsg, Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_SET_WIRELESS_STATE)));
        }  ///try
        catch (Exception e) {
            ((MainActivity) getActivity()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString());
        }  ///catch
    }   ///public void onButton01Click

    @Override
    public void onButton02Click(int position) //Change Name
    {
        // The shared root view is passed on, and position must index deviceList, which holds only
        // what the last successful parse added.
        ChangeName(view,position);
    }   ///public void onButton02Click

    public void onButton03Click(int position) //Firmware Update
    {
        FirmwareUpdate(view,position);
    }   ///public void onButton03Click

    public void onButton04Click(int position) //Change Peripheral
    {
        ChangePeripheral(view,position);
    }   ///public void onButton04Click

    /**
     * Returns the number itself as text for unknown types (for example 42 gives "42"). Known types
     * get English names when the locale language is "en" and the alternate-language names
     * otherwise.
     */
    public String FindDeviceDesc(int deviceType)
    {
        String retValue = String.valueOf(deviceType);

        // The language is read from the view's context on each call, so the view must exist.
        String u_s_lang_id = LocaleHelper.getLanguage(view.getContext());

        if ("en".equals(u_s_lang_id))
        {
            switch (deviceType)
            {
                case 10:
                    retValue = "Wifi Socket";
                    break;

                case 11:
                    retValue = "Smart Socket";
                    break;

                case 20:
                    retValue = "Wifi Fuse";
                    break;

                case 200:
                    retValue = "Water Sensor";
                    break;

                case 201:
                    retValue = "Door Sensor";
                    break;
            }   ///switch (deviceType)
        }  ///if ("en".equals(u_s_lang_id))
        else {
            switch (deviceType)
            {
                case 10:
                    retValue = "Wifi Priz";
                    break;

                case 11:
                    retValue = "Akıllı Priz";
                    break;

                case 20:
                    retValue = "Wifi Sigorta";
                    break;

                case 200:
                    retValue = "Su Basmanı";
                    break;

                case 201:
                    retValue = "Kapı Sensoru";
                    break;
            }   ///switch (deviceType)
        }  ///else

        return retValue;
    }   ///public String FindDeviceDesc(int deviceType)

    /**
     * Maps the signal strength into five bands: -30 and above, -31 to -67, -68 to -70, -71 to -80,
     * and below -80. The bands cover every int and do not overlap. For example, -80 is "Bad" and
     * -81 is "Very Bad".
     */
    public String FindRSSILevel(int rssiValue)
    {
        String u_s_lang_id = LocaleHelper.getLanguage(view.getContext());

        String retValue = "";

        if ("en".equals(u_s_lang_id))
        {
            if (rssiValue >= -30)  retValue =  "Very Good";
            else if ((rssiValue < -30) & (rssiValue >= -67))  retValue =  "Good";
            else if ((rssiValue < -67) & (rssiValue >= -70))  retValue =  "Normal";
            else if ((rssiValue < -70) & (rssiValue >= -80))  retValue =  "Bad";
            else if (rssiValue < -80) retValue =  "Very Bad";
        }  ///if ("en".equals(u_s_lang_id))
        else {
            if (rssiValue >= -30)  retValue =  "Çok İyi";
            else if ((rssiValue < -30) & (rssiValue >= -67))  retValue =  "İyi";
            else if ((rssiValue < -67) & (rssiValue >= -70))  retValue =  "Normal";
            else if ((rssiValue < -70) & (rssiValue >= -80))  retValue =  "Kötü";
            else if (rssiValue < -80) retValue =  "Çok Kötü";
        }  ///else

        // The raw value is always appended, so -45 in English becomes "Good(-45)".
        retValue += "(" + String.valueOf(rssiValue) + ")";

        return retValue;
    }   ///public

    /**
     * The support fragment manager is handed to the dialog, while the dialog itself is shown on
     * the framework manager.
     */
    public void FirmwareUpdate( View v, int position)
    {
        FirmwareUpdateFragment frag = new FirmwareUpdateFragment();
        frag.FirmwareUpdateFragment( deviceList.get(position), getFragmentManager() );
        frag.show(getActivity().getFragmentManager(), title);
    }  ///FirmwareUpdate

    public void ChangePeripheral( View v, int position)
    {
        ChangeDefinedPeripheralFragment frag = new ChangeDefinedPeripheralFragment();
        // Passes the dummy-device message code along with the chosen device, for use by the
        // reassignment dialog.
        frag.ChangeDefinedPeripheralFragment( deviceList.get(position), getFragmentManager(), Integer.parseInt( getString(R.integer.MSGCODE_GET_DUMMY_WIRELESS_DEVICES)));
        frag.show(getActivity().getFragmentManager(), title);

    }  ///ChangePeripheral

}   ///public class UndefinedPeripheralFragment extends Fragment
