package prime.guardiancabin;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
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
import prime.guardiancabin.util.SwipeHelper;
import prime.guardiancabin.util.TcpIpUtils;

// ----------------------------------------------------------------------------
// Purpose: Implements Defined Peripheral Fragment class
//
//
// Description: The main Operation of this Fragment are:
//              - Shows the list of already defined Peripherals
//              - Each element of the Peripheral list allow the option to change the name and
//                and open the firmware.
//              - If the Peripheral is non contact contact then allows to open/close it
//
// ----------------------------------------------------------------------------


public class DefinedPeripheralFragment extends Fragment implements RecyclerViewAdapter.EventListener
{
    public static final String   TAG = "DefinedPeripheralFragment";  // Used as ID in logs


    // UI members
    private Handler                 mHandler = new Handler(); // To force thread running on UI

    RecyclerView             recyclerView;

    RecyclerViewAdapter             itemAdapter;        //This is the item adapter where the menu elements will be copied

    View view;  // Local main view of this fragment

    boolean                       searchDefined = true;

    SwipeRefreshLayout swipeRefreshLayout;

    private List<String>            data = new ArrayList<>(); // Pointer to access to the public data
    private List<Integer>           textColor = new ArrayList<>(); // Pointer to access to the public text color for each element on the list


    public ArrayList<PeripheralMainFragment.DeviceList> deviceList = new ArrayList<>();
    String title="";

    CommandAsyncTask commandAsyncTask;

    @Nullable
    @Override
    // ----------------------------------------------------------------------------
    // Purpose: Called on creation of the fragment. Fills the list from the saved
    //          answer and sets up the swipe refresh and the row buttons
    // Arguments:  Elements needed for view creation
    //
    // Returns:    None
    //
    // Dependencies: None
    //
    // ----------------------------------------------------------------------------
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_peripheral, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);

        title= getString(R.string.menu_peripheral);

        Bundle arg = ((MainActivity) getActivity()).arg;

        if (arg != null)
        {
            if (arg.getBoolean(this.getString(R.string.Search_Defined),true) == true)
            {
                if (arg.containsKey(getString(R.integer.MSGCODE_GET_WIRELESS_DEVICES)))
                {
                    SetMessageFillList(arg.getString(getString(R.integer.MSGCODE_GET_WIRELESS_DEVICES)), false);
                }
            }
        }
        else
        {
            SetMessageFillList("", false);
        }

        swipeRefreshLayout = view.findViewById(R.id.peripheral_swipe);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // On swipe will call onRefresh
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) return;
                                swipeRefreshLayout.setRefreshing(false);
                                generateListContent(Integer.parseInt(getString(R.integer.MSGCODE_GET_WIRELESS_DEVICES)),
                                        Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_GET_WIRELESS_DEVICES ))); // Generate list of peripherals

                            }
                        }, 1000);
            }
        });

        SwipeHelper swipeHelper = new SwipeHelper(getContext()) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        getString(R.string.btn_swp_command),
                        0,
                        getResources().getColor(R.color.status_btn_01),
                        new UnderlayButtonClickListener()
                        {public void onClick(int pos) {onButton01Click(pos);}}
                ));

                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        getString(R.string.btn_swp_change),
                        0,
                        getResources().getColor(R.color.status_btn_04),
                        new UnderlayButtonClickListener()
                        {public void onClick(int pos) {onButton04Click(pos);}}
                ));

                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        getString(R.string.btn_swp_update),
                        0,
                        getResources().getColor(R.color.status_btn_02),
                        new UnderlayButtonClickListener()
                        {public void onClick(int pos) {onButton02Click(pos);}}
                ));

                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        getString(R.string.btn_swp_firmware_update),
                        0,
                        getResources().getColor(R.color.status_btn_03),
                        new UnderlayButtonClickListener()
                        {public void onClick(int pos) {onButton03Click(pos);}}
                ));

            }
        };

        swipeHelper.attachToRecyclerView(recyclerView);

        return view;
    }


    // ----------------------------------------------------------------------------
    // Purpose: Launch a thread to read all the defined peripherals of the system
    //
    // Arguments:  message_code(in):    message code to send
    //             time_out (in):       maximum time of the whole process
    //
    // Returns:    TRUE : Success in creation of thread
    //
    // Dependencies: None
    //
    // ----------------------------------------------------------------------------
    private boolean generateListContent(final int message_code, final int time_out)
    {
        Thread t = new Thread(new Runnable() {
            public void run()
            {
                mHandler.post(new Runnable() {
                    public void run() {
                        SendMessageAndFillList(message_code, time_out); // post message in main thread
                    }
                });
            }
        });

        t.start();

        return true;
    }


    @Override
    // ----------------------------------------------------------------------------
    // Purpose: Handles the events on the menu item. If the item selection steal my
    //          OptionsItem under my control
    //
    // Arguments:  item(in): Pointer to iem to check selection
    //
    // Returns:    TRUE :   Selection handled
    //             FALSE:   Selection not handled
    //
    // Dependencies: None
    //
    // ----------------------------------------------------------------------------
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if(id == R.id.action_peripheral)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }




    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    // ----------------------------------------------------------------------------
    // Purpose:     Body of the system call. It send a message to read all peripherals,
    //              try to open the connection with the server, then read the output
    //              and refresh the UI
    //
    // Arguments:   message_code(in):    message code to send
    //              time_out (in):       maximum time of the whole process
    //
    // Returns:     None
    //
    // Dependencies: SetMessageFillList, TCPIP connection with server
    //
    // ----------------------------------------------------------------------------
    public void SendMessageAndFillList(final int message_code, final int time_out)
    {
        String outMsg;
        String inMsg;

        data.clear();
        deviceList.clear();
        textColor.clear();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(layoutManager);

        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(this.getString(R.string.MessageCode), message_code);
            outMsg= jsonObject.toString();

            TcpIpUtils.TcpIpUtilsParams tcpIpUtilsParams = new TcpIpUtils.TcpIpUtilsParams(GlobalApplication.getCabinMasterIp(), GlobalApplication.getCommandPort(), time_out, outMsg);

            TcpIpUtils tcpIpUtils = new TcpIpUtils();
            inMsg = tcpIpUtils.SendMessageToServer(tcpIpUtilsParams);

            if (inMsg.length() > 0)
            {
                // Save answer in global variable for future use.
                ((MainActivity) this.getActivity()).arg.putString(String.valueOf(message_code), inMsg);

                // Parse the answer and fill the list
                SetMessageFillList(inMsg, true);
            }
            else
            {
                ((MainActivity) this.getContext()).showCustomDialog(title, false, getString(R.string.info_failed), "" );
            }

        } catch (Exception e)
        {
            ((MainActivity) this.getContext()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString().substring(0, Math.min(100, e.toString().length())) );
        }
        // Create the adapter for the list
        itemAdapter = new RecyclerViewAdapter(getContext(), data, R.layout.item, textColor, this);

        // Refresh the view according to the new data
        itemAdapter.notifyDataSetChanged();

        recyclerView.setAdapter(itemAdapter);
    }


    // ----------------------------------------------------------------------------
    // Purpose:     Receives the output message from each read peripehral. After
    //              parse each sub message it will generate the data to
    //              be printed on the UI
    //
    // Arguments:   inMsg(in):          message text to be parsed
    //              show_dialog (in):   if true the dialogs to show the errors are
    //                                  enabled
    //
    // Returns:     None
    //
    // Dependencies: None
    //
    // ----------------------------------------------------------------------------
    public void SetMessageFillList(String inMsg, boolean show_dialog)
    {
        data.clear();
        deviceList.clear();
        textColor.clear();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(layoutManager);

        try
        {
            if (inMsg.length() > 0)
            {
                JSONObject responseJSON = new JSONObject(inMsg);
                if (responseJSON.has(this.getString(R.string.ReturnCode)))
                {
                    if (responseJSON.getInt(this.getString(R.string.ReturnCode)) == 0 ) {
                        try {

                            if (responseJSON.has(this.getString(R.string.RfDevices))) {
                                JSONObject response_sub_JSON = responseJSON.getJSONObject(this.getString(R.string.RfDevices));

                                JSONArray ja = response_sub_JSON.getJSONArray(this.getString(R.string.RfDevice));

                                if (ja.length() == 0) {
                                    if (show_dialog)
                                    {
                                        ((MainActivity) this.getContext()).showCustomDialog(title, true, getString(R.string.info_success), getString(R.string.info_no_defined_perip) );
                                    }
                                } else {
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject object;

                                        object = ja.getJSONObject(i);

                                        data.add(object.getString("Name") + "\n(" + object.get("Id") + ")");

                                        // Save it on store array
                                        PeripheralMainFragment.DeviceList tmp_DeviceList = new PeripheralMainFragment().new DeviceList();

                                        tmp_DeviceList.Device_Id = object.getLong(getString(R.string.RfDeviceId));
                                        tmp_DeviceList.Device_Name = object.getString(getString(R.string.RfDeviceName));
                                        tmp_DeviceList.Device_Type = object.getInt(getString(R.string.RfDeviceType));
                                        tmp_DeviceList.Last_Comm_State = object.getInt(getString(R.string.LastCommStatus));
                                        tmp_DeviceList.Device_Mac = object.getString(getString(R.string.RfDeviceMac));
                                        tmp_DeviceList.Usage_Type = object.getInt(getString(R.string.UsageType));
                                        tmp_DeviceList.Comm_Type = object.getInt(getString(R.string.CommType));

                                        if (tmp_DeviceList.Last_Comm_State == 0)
                                        {
                                            textColor.add(Color.RED);
                                        }
                                        else
                                        {
                                            textColor.add(Color.BLACK);
                                        }

                                        deviceList.add(tmp_DeviceList);
                                    }

                                }
                            }

                        } catch (JSONException e)
                        {
                            ((MainActivity) this.getContext()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString().substring(0, Math.min(100, e.toString().length())));
                        }
                    }
                    else if (show_dialog)
                    {
                        ((MainActivity) this.getContext()).showCustomDialog(title , false, getString(R.string.info_failed), responseJSON.getString(this.getString(R.string.ReturnCode)) + "(" +GlobalApplication.getReplyCodeDesc(responseJSON.getInt(this.getString(R.string.ReturnCode))) + ")");
                    }
                }
            }
            else
            {
                if (show_dialog)
                {
                    ((MainActivity) this.getContext()).showCustomDialog(title , false, getString(R.string.info_failed), "");
                }
            }

        } catch (JSONException e)
        {
            ((MainActivity) this.getContext()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString().substring(0, Math.min(100, e.toString().length())));
        }
        catch (Exception e)
        {
            ((MainActivity) this.getContext()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString().substring(0, Math.min(100, e.toString().length())));
        }

        // Create the adapter for the list
        itemAdapter = new RecyclerViewAdapter(getContext(), data, R.layout.item, textColor, this);

        // Refresh the view according to the new data
        itemAdapter.notifyDataSetChanged();

        recyclerView.setAdapter(itemAdapter);
    }


    // ----------------------------------------------------------------------------
    // Purpose:     Creates a dialog to allow to change the localname of the peripheral
    //
    // Arguments:   v(in):            pointer to view where the dialog is generated
    //              position (in):    position on list of peripheral selected
    //
    // Returns:     None
    //
    // Dependencies: CustomDialogSpinnerFragment dialog
    //
    // ----------------------------------------------------------------------------
    public void ChangeName(View v, int position)
    {
        CustomDialogSpinnerFragment dialogFrag = new CustomDialogSpinnerFragment();
        dialogFrag.InitDialogParameters(v, deviceList.get(position), Integer.parseInt(getString(R.integer.MSGCODE_UPDATE_WIRELESS_DEVICE)), Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_UPDATE_WIRELESS_DEVICE )));
        dialogFrag.show(getActivity().getFragmentManager(), title);
    }


    // ----------------------------------------------------------------------------
    // Purpose:     Creates a dialog to allow to send command to the peripheral
    //
    // Arguments:   v(in):            pointer to view where the dialog is generated
    //              position (in):    position on list of peripheral selected
    //
    // Returns:     None
    //
    // Dependencies: CommandAsyncTask dialog
    //
    // ----------------------------------------------------------------------------
    public void SendCommand(View v, int position)
    {
        if (deviceList.get(position).Comm_Type == 2)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(v.getContext(), R.style.AlertDialogDanger))
                    .setTitle(getString(R.string.capt_command_dialog))
                    .setItems(new CharSequence[]
                                    {getString(R.string.menu_test), getString(R.string.btn_cancel)},
                            new DialogInterface.OnClickListener()
                            {
                                @SuppressLint("ResourceType")
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (which == 0)
                                    {
                                        try
                                        {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put(getString(R.string.MessageCode),Integer.parseInt(getString(R.integer.MSGCODE_SET_WIRELESS_STATE)));

                                            jsonObject.put(getString(R.string.DeviceId),  deviceList.get(position).Device_Id);
                                            jsonObject.put(getString(R.string.FunctionCode), 3);
                                            String outMsg= jsonObject.toString();

                                            commandAsyncTask = new CommandAsyncTask((MainActivity) getActivity());
                                            commandAsyncTask.updateActivity(getActivity(), getFragmentManager());
                                            commandAsyncTask.execute(title, outMsg, Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_SET_WIRELESS_STATE )));
                                        }
                                        catch (Exception e)
                                        {
                                            ((MainActivity) getActivity()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString());
                                        }
                                    }
                                }
                            });
            builder.create().show();
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(v.getContext(), R.style.AlertDialogDanger))
                    .setTitle(getString(R.string.capt_command_dialog))
                    .setItems(new CharSequence[]
                                    {getString(R.string.menu_close), getString(R.string.menu_open), getString(R.string.menu_reset), getString(R.string.menu_test), getString(R.string.btn_cancel)},
                            new DialogInterface.OnClickListener()
                            {
                                @SuppressLint("ResourceType")
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if ((which == 0) || (which == 1) || (which == 2) || (which == 3))
                                    {
                                        try
                                        {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put(getString(R.string.MessageCode),Integer.parseInt(getString(R.integer.MSGCODE_SET_WIRELESS_STATE)));

                                            jsonObject.put(getString(R.string.DeviceId),  deviceList.get(position).Device_Id);
                                            jsonObject.put(getString(R.string.FunctionCode), which);
                                            String outMsg= jsonObject.toString();

                                            commandAsyncTask = new CommandAsyncTask((MainActivity) getActivity());
                                            commandAsyncTask.updateActivity(getActivity(), getFragmentManager());
                                            commandAsyncTask.execute(title, outMsg, Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_SET_WIRELESS_STATE )));
                                        }
                                        catch (Exception e)
                                        {
                                            ((MainActivity) getActivity()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString());
                                        }
                                    }
                                }
                            });
            builder.create().show();
        }
    }


    // ----------------------------------------------------------------------------
    // Purpose:     Creates a dialog to allow to open the a new segment (fragment)
    //              to update the firmware
    //
    // Arguments:   v(in):            pointer to view where the dialog is generated
    //              position (in):    position on list of peripheral selected
    //
    // Returns:     None
    //
    // Dependencies: None
    //
    // ----------------------------------------------------------------------------
    public void FirmwareUpdate(View v, int position)
    {
        // Setup all the elements of the segment (fragment)
        FirmwareUpdateFragment frag = new FirmwareUpdateFragment();
        frag.FirmwareUpdateFragment(deviceList.get(position), getFragmentManager());
        frag.show(getActivity().getFragmentManager(), title);
    }


    // ----------------------------------------------------------------------------
    // Purpose:     Handle the first button pressed on the selected list with the right
    //              key
    //
    // Arguments:   position(in):    list position that has been pressed by the user
    //
    // Returns:     None
    //
    // Dependencies: SendCommand
    //
    // ----------------------------------------------------------------------------
    @Override
    public void onButton01Click(int position)
    {
        SendCommand(view, position);
    }


    // ----------------------------------------------------------------------------
    // Purpose:     Handle the second button pressed on the selected list with the
    //              right key
    //
    // Arguments:   position(in):    list position that has been pressed by the user
    //
    // Returns:     None
    //
    // Dependencies: ChangeName
    //
    // ----------------------------------------------------------------------------
    @Override
    public void onButton02Click(int position)
    {
        ChangeName(view, position);
    }


    // ----------------------------------------------------------------------------
    // Purpose:     Handle the third button pressed on the selected list with the
    //              right key
    //
    // Arguments:   position(in):    list position that has been pressed by the user
    //
    // Returns:     None
    //
    // Dependencies: FirmwareUpdate
    //
    // ----------------------------------------------------------------------------
    public void onButton03Click(int position)
    {
        FirmwareUpdate(view, position);
    }

    // ----------------------------------------------------------------------------
    // Purpose:     Handle the fouru button pressed on the selected list with the
    //              right key
    //
    // Arguments:   position(in):    list position that has been pressed by the user
    //
    // Returns:     None
    //
    // Dependencies: ChangePeripheral
    //
    // ----------------------------------------------------------------------------
    public void onButton04Click(int position)
    {
        ChangePeripheral(view, position);
    }

    // ----------------------------------------------------------------------------
    // Purpose:     Handle the click on an element of the list. Nothing to do here
    //
    // Arguments:   position(in):    Some compatibility with other list. Not using it
    //
    // Returns:     None
    //
    // Dependencies: None
    //
    // ----------------------------------------------------------------------------
    @Override
    public void itemClick(int position)
    {
        return;
    }


    // ----------------------------------------------------------------------------
    // Purpose:     Creates a dialog to allow to change the peripheral that is connected
    //
    // Arguments:   v(in):            pointer to view where the dialog is generated
    //              position (in):    position on list of peripheral selected
    //
    // Returns:     None
    //
    // Dependencies: ChangeDefinedPeripheralFragment dialog
    //
    // ----------------------------------------------------------------------------
    public void ChangePeripheral(View v, int position)
    {
        ChangeDefinedPeripheralFragment frag = new ChangeDefinedPeripheralFragment();
        frag.ChangeDefinedPeripheralFragment(deviceList.get(position), getFragmentManager(), Integer.parseInt(getString(R.integer.MSGCODE_GET_WIRELESS_DEVICES)));
        frag.show(getActivity().getFragmentManager(), title);
    }

}
