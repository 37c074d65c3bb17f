/*
 * Shows a device's network settings (automatic or fixed IP, subnet, gateway, DNS, MAC and mobile
 * IP), fetches them from the cabin master on pull-to-refresh and sends edited values back. Replies
 * are JSON strings. GetThisViewContent sends a request, caches a non-empty reply in
 * MainActivity.arg and hands it to SetThisViewContent, which fills the widgets. onCreateView first
 * replays any cached reply, so a previously fetched reply is shown without a new request. The
 * update button reads every field into a set request sent by a NetworkAsyncTask. The button row is
 * enabled only after a reply has been applied successfully.
 */
package prime.guardiancabin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.json.JSONException;
import org.json.JSONObject;

import prime.guardiancabin.util.GlobalApplication;
import prime.guardiancabin.util.NetworkAsyncTask;
import prime.guardiancabin.util.TcpIpUtils;

public class NetworkFragment extends Fragment {

    public static final String TAG = "NetworkFragment";

    NetworkAsyncTask networkAsyncTask;
    /**
     * Screen title, used as the heading of every error dialog and as the first argument to the
     * update task.
     */
    String title = "";
    SwipeRefreshLayout swipeRefreshLayout;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_network, container, false);

        final ToggleButton btnIp = view.findViewById(R.id.tb_auto_ip);
        final ToggleButton btnDns = view.findViewById(R.id.tb_dns);
        title = getString(R.string.menu_network);
        final Button btnUpdate = view.findViewById(R.id.btn_nw_update);


        // Turning automatic IP on disables the manual address block, and turning it off enables
        // it; the DNS toggle does the same for its own block. setChecked calls from
        // SetThisViewContent fire these listeners too, so applying a reply also updates which
        // blocks are editable.
        btnIp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enableDisableView(view.findViewById(R.id.lay_out_dns_sub), !isChecked);
            }
        });
        btnDns.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enableDisableView(view.findViewById(R.id.lay_out_dns_sub2), !isChecked);
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UpdateNetworkSettings(view);
            }
        });
        // The listeners do not fire for the layout's initial checked state, so the blocks are
        // synced by hand here. The MAC field is always read-only.
        enableDisableView(view.findViewById(R.id.lay_out_dns_sub), !btnIp.isChecked());
        enableDisableView(view.findViewById(R.id.lay_out_dns_sub2), !btnDns.isChecked());
        enableDisableView(view.findViewById(R.id.et_mac), false);

        Boolean ret_value = false;
        Bundle arg = ((MainActivity) getActivity()).arg;
        // Replays a reply cached by an earlier GetThisViewContent call, with no dialogs for a
        // non-zero return code or an empty reply. With no cached reply, the button row starts
        // disabled.
        if (arg != null && arg.containsKey(getString(R.integer.MSGCODE_GET_NETWORK_INFO))) {
            ret_value = SetThisViewContent(view, arg.getString(getString(R.integer.MSGCODE_GET_NETWORK_INFO)), false);
        }
        if (ret_value) {
            enableDisableView(view.findViewById(R.id.lay_out_btn), true);
        } else {
            enableDisableView(view.findViewById(R.id.lay_out_btn), false);
        }

        swipeRefreshLayout = view.findViewById(R.id.peripheral_swipe);
        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);

                // The fetch runs one second later, on the thread whose looper created this
                // Handler, which is the one calling onRefresh. isAdded stops the run if the
                // fragment has been detached in the meantime, when getString and getActivity would
                // no longer work. GetThisViewContent uses SendMessageToServer's return value
                // directly as the reply.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        swipeRefreshLayout.setRefreshing(false);
                        // The button row is enabled only when the fresh reply was applied; a
                        // failed fetch disables it again.
                        Boolean ret_V = GetThisViewContent(view);
                        if (ret_V) {
                            enableDisableView(view.findViewById(R.id.lay_out_btn), true);
                        } else {
                            enableDisableView(view.findViewById(R.id.lay_out_btn), false);
                        }

                    }
                }, 1000);
            }
        });


        // Only accept (partial) dotted IPv4 addresses with octets up to 255
        InputFilter[] filters = new InputFilter[1];
        // Rebuilds the text as it would look after the edit, then returns "" to reject the edit or
        // null to keep it. Pure deletions (end == start) are always kept.
        filters[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (end > start) {
                    String destTxt = dest.toString();
                    String resultingTxt = destTxt.substring(0, dstart)
                            + source.subSequence(start, end)
                            + destTxt.substring(dend);
                    // The pattern allows one to four groups of one to three digits, and each dot
                    // may stand without the next group. So partial input such as "192." or
                    // "10.0.1" passes, while "1..2" or a fifth group does not.
                    if (!resultingTxt.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                        return "";
                    } else {
                        // split drops the trailing empty piece of text such as "192.168.", so
                        // every element parsed here has 1 to 3 digits. Example: dest "25" plus a
                        // typed "6" gives "256", which matches the pattern but exceeds 255, so the
                        // keystroke is dropped; "255" is kept.
                        String[] splits = resultingTxt.split("\\.");
                        for (int i = 0; i < splits.length; i++) {
                            if (Integer.valueOf(splits[i]) > 255) {
                                return "";
                            }
                        }
                    }
                }
                return null;
            }
        };

        ((EditText) view.findViewById(R.id.et_ip_addr)).setFilters(filters);
        ((EditText) view.findViewById(R.id.et_sub_net_mask)).setFilters(filters);
        ((EditText) view.findViewById(R.id.et_default_gate_way)).setFilters(filters);
        ((EditText) view.findViewById(R.id.et_mobile_ip)).setFilters(filters);
        ((EditText) view.findViewById(R.id.et_dns_01)).setFilters(filters);

        return view;
    }

    /**
     * Applies the enabled flag to the view and then, depth first, to every descendant, since
     * disabling a ViewGroup alone leaves its children usable.
     */
    private void enableDisableView(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            for (int idx = 0; idx < group.getChildCount(); idx++) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }
    /**
     * Sends a request holding only the message code to the cabin master's command port and returns
     * whether the reply was applied to the widgets. An empty reply returns false with no dialog.
     * Any exception raised while building or sending the request shows the failure dialog and
     * returns false.
     */
    @android.annotation.SuppressLint("ResourceType")
    public boolean GetThisViewContent(View v) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.MessageCode), Integer.parseInt(getString(R.integer.MSGCODE_GET_NETWORK_INFO)));

            String outMsg = jsonObject.toString();
            TcpIpUtils.TcpIpUtilsParams tcpIpUtilsParams = new TcpIpUtils.TcpIpUtilsParams(GlobalApplication.getCabinMasterIp(), GlobalApplication.getCommandPort(), Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_GET_NETWORK_INFO)), outMsg, v);
            TcpIpUtils tcpIpUtils= new TcpIpUtils();
            String inMsg = tcpIpUtils.SendMessageToServer(tcpIpUtilsParams);

            // The reply is cached under the message code as a decimal string so onCreateView can
            // replay it later. It is stored before parsing, so a reply with a non-zero return code
            // is cached as well.
            if (inMsg.length() > 0) {
                ((MainActivity) getActivity()).arg.putString(String.valueOf(Integer.parseInt(getString(R.integer.MSGCODE_GET_NETWORK_INFO))), inMsg);
                return SetThisViewContent(v, inMsg, true);
            }

            return false;
        } catch (Exception e) {
            ((MainActivity) getContext()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString());
            return false;
        }
    }

    /**
     * Parses a JSON reply into the widgets and returns true on success. show_dialog controls only
     * the dialogs for a non-zero return code and for an empty reply; JSON errors and other
     * exceptions always show one. A non-empty reply without a ReturnCode key returns true and
     * leaves every widget unchanged.
     */
    public boolean SetThisViewContent(View v, String inMsg, boolean show_dialog) {
        try {
            try {
                if (inMsg.length() > 0) {
                    JSONObject responseJSON = new JSONObject(inMsg);
                    if (responseJSON.has(getString(R.string.ReturnCode))) {
                        // Any non-zero ReturnCode is a failure. The dialog shows the code followed
                        // by its description in parentheses, and the widgets keep their old
                        // contents.
                        if (responseJSON.getInt(getString(R.string.ReturnCode)) != 0) {
                            if (show_dialog) {
                                ((MainActivity) getContext()).showCustomDialog(title, false, getString(R.string.info_failed), responseJSON.getString(getString(R.string.ReturnCode)) + "(" + GlobalApplication.getReplyCodeDesc(responseJSON.getInt(getString(R.string.ReturnCode)))+ ")");
                            }
                            return false;
                        } else {
                            // AutoIp counts as on when the key is missing or non-zero, so only an
                            // explicit 0 turns the toggle off; AutoDns below follows the same
                            // rule. A missing address key clears its field to empty text.
                            if (!responseJSON.has(getString(R.string.AutoIp)) || (responseJSON.has(getString(R.string.AutoIp)) && (responseJSON.getInt(getString(R.string.AutoIp)) != 0))) {
                                ((ToggleButton) v.findViewById(R.id.tb_auto_ip)).setChecked(true);
                            } else {
                                ((ToggleButton) v.findViewById(R.id.tb_auto_ip)).setChecked(false);
                            }
                            ((EditText) v.findViewById(R.id.et_ip_addr)).setText(responseJSON.has(getString(R.string.IpAddress)) ? responseJSON.getString(getString(R.string.IpAddress)) : "");
                            ((EditText) v.findViewById(R.id.et_sub_net_mask)).setText(responseJSON.has(getString(R.string.SubnetMask)) ? responseJSON.getString(getString(R.string.SubnetMask)) : "");
                            ((EditText) v.findViewById(R.id.et_default_gate_way)).setText(responseJSON.has(getString(R.string.DefaultGateway)) ? responseJSON.getString(getString(R.string.DefaultGateway)) : "");
                            if (!responseJSON.has(getString(R.string.AutoDns)) || (responseJSON.has(getString(R.string.AutoDns)) && (responseJSON.getInt(getString(R.string.AutoDns)) != 0))) {
                                ((ToggleButton) v.findViewById(R.id.tb_dns)).setChecked(true);
                            } else {
                                ((ToggleButton) v.findViewById(R.id.tb_dns)).setChecked(false);
                            }
                            ((EditText) v.findViewById(R.id.et_dns_01)).setText(responseJSON.has(getString(R.string.Dns1)) ? responseJSON.getString(getString(R.string.Dns1)) : "");
                            ((EditText) v.findViewById(R.id.et_dns_02)).setText(responseJSON.has(getString(R.string.Dns2)) ? responseJSON.getString(getString(R.string.Dns2)) : "");
                            ((EditText) v.findViewById(R.id.et_mac)).setText(responseJSON.has(getString(R.string.EthernetMac)) ? responseJSON.getString(getString(R.string.EthernetMac)) : "");
                            ((EditText) v.findViewById(R.id.et_mobile_ip)).setText(responseJSON.has(getString(R.string.GprsIpAddress)) ? responseJSON.getString(getString(R.string.GprsIpAddress)) : "");
                        }
                    }
                } else {
                    if (show_dialog) {
                        ((MainActivity) getContext()).showCustomDialog(title, false, getString(R.string.info_failed), "");
                    }
                    return false;
                }
            } catch (JSONException e) {
                // The parser message is cut to its first 100 characters before it is displayed.
                String error = e.toString();
                ((MainActivity) getContext()).showCustomDialog(title, false, getString(R.string.info_failed), error.substring(0, Math.min(100, error.length())));
                return false;
            }
            return true;
        } catch (Exception e) {
            ((MainActivity) getContext()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString());
            return false;
        }
    }

    @android.annotation.SuppressLint("ResourceType")
    public void UpdateNetworkSettings(View v) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.MessageCode), Integer.parseInt(getString(R.integer.MSGCODE_SET_NETWORK_INFO)));

            int autoip;
            if (((ToggleButton) v.findViewById(R.id.tb_auto_ip)).isChecked())
                autoip = 1;
            else
                autoip = 0;
            jsonObject.put(getString(R.string.AutoIp), autoip);
            jsonObject.put(getString(R.string.IpAddress), ((EditText) v.findViewById(R.id.et_ip_addr)).getText().toString());
            jsonObject.put(getString(R.string.SubnetMask), ((EditText) v.findViewById(R.id.et_sub_net_mask)).getText().toString());
            jsonObject.put(getString(R.string.DefaultGateway), ((EditText) v.findViewById(R.id.et_default_gate_way)).getText().toString());
            jsonObject.put(getString(R.string.AutoDns), ((ToggleButton) v.findViewById(R.id.tb_dns)).isChecked() ? 1 : 0);
            jsonObject.put(getString(R.string.Dns1), ((EditText) v.findViewById(R.id.et_dns_01)).getText().toString());
            jsonObject.put(getString(R.string.Dns2), ((EditText) v.findViewById(R.id.et_dns_02)).getText().toString());
            jsonObject.put(getString(R.string.EthernetMac), ((EditText) v.findViewById(R.id.et_mac)).getText().toString());
            jsonObject.put(getString(R.string.GprsIpAddress), ((EditText) v.findViewById(R.id.et_mobile_ip)).getText().toString());
            String outMsg = jsonObject.toString();

            networkAsyncTask = new NetworkAsyncTask((MainActivity) getActivity());
            networkAsyncTask.updateActivity(getActivity(), getActivity().getSupportFragmentManager(), v);
            networkAsyncTask.execute(title, outMsg, Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_SET_NETWORK_INFO)));

        } catch (Exception e) {
            ((MainActivity) getContext()).showCustomDialog(title, false, e.toString(), "");
        }
    }

    /**
     * Rejects any edit whose result is not an integer or lies outside the range from min to max.
     */
    public class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The new text is appended after the whole existing text, whatever the cursor
                // position, so the value is checked as if it had been typed at the end. Example
                // with min 0 and max 255: dest "25" and a typed "5" parse to 255 and are kept,
                // while "6" gives 256 and returns "" to drop it. An empty or non-numeric result
                // throws NumberFormatException and is dropped too.
                int input = Integer.parseInt(dest.toString() + source.toString());
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) { nfe.printStackTrace(); }
            return "";
        }
        private boolean isInRange(int a, int b, int c) {
            // Accepts the bounds in either order. With a = 10 and b = 1, b > a is false, so c must
            // lie between 1 and 10 inclusive.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}
