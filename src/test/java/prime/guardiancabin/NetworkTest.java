package prime.guardiancabin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ToggleButton;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The Network screen: read and write the cabin's network settings. */
public class NetworkTest extends CabinTestBase {

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /** Opens the Network screen and pulls it down; waits for the read to end. */
    private void openAndPull() throws Exception {
        pressNav(R.id.action_network, NetworkFragment.class);
        pullAndWait();
    }

    /** Pulls the screen down (Robolectric draws nothing, so the pull's end is its listener) and waits for the read. */
    private void pullAndWait() {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.peripheral_swipe);
        pull(R.id.peripheral_swipe);
        assertTrue(swipe.isRefreshing());
        settleUntil(() -> !swipe.isRefreshing());
    }

    /** Presses Update and waits for the result dialog. */
    private void update() {
        ShadowDialog.reset();
        activity.findViewById(R.id.btn_nw_update).performClick();
        settleUntil(() -> ShadowDialog.getLatestDialog() != null);
    }

    private void assertFieldsShow(JSONObject cabinState) throws Exception {
        int[] ids = {R.id.et_ip_addr, R.id.et_sub_net_mask, R.id.et_default_gate_way, R.id.et_dns_01, R.id.et_dns_02, R.id.et_mac, R.id.et_mobile_ip};
        String[] keys = {"IpAddress", "SubnetMask", "DefaultGateway", "Dns1", "Dns2", "EthernetMac", "GprsIpAddress"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(keys[i], cabinState.getString(keys[i]), field(ids[i]).getText().toString());
        }
        assertEquals(cabinState.getInt("AutoIp") != 0, ((ToggleButton) activity.findViewById(R.id.tb_auto_ip)).isChecked());
        assertEquals(cabinState.getInt("AutoDns") != 0, ((ToggleButton) activity.findViewById(R.id.tb_dns)).isChecked());
    }

    @Test
    public void pullToRefreshFillsTheFieldsAndTheTogglesGovernTheirGroups() throws Exception {
        pressNav(R.id.action_network, NetworkFragment.class);
        assertFalse(activity.findViewById(R.id.btn_nw_update).isEnabled());
        pullAndWait();
        assertEquals(2, cabin.lastRequest().getInt("MessageCode"));
        assertFieldsShow(cabin.state());
        assertTrue(activity.findViewById(R.id.btn_nw_update).isEnabled());
        assertFalse(field(R.id.et_mac).isEnabled());

        // Both toggles are off in the cabin's data: their fields are open; turning a toggle on closes its own group.
        assertTrue(field(R.id.et_ip_addr).isEnabled() && field(R.id.et_dns_01).isEnabled());
        activity.findViewById(R.id.tb_auto_ip).performClick();
        assertFalse(field(R.id.et_ip_addr).isEnabled() || field(R.id.et_default_gate_way).isEnabled());
        assertTrue(field(R.id.et_dns_02).isEnabled() && field(R.id.et_mobile_ip).isEnabled());
        activity.findViewById(R.id.tb_dns).performClick();
        assertFalse(field(R.id.et_dns_01).isEnabled() || field(R.id.et_dns_02).isEnabled());
        activity.findViewById(R.id.tb_auto_ip).performClick();
        assertTrue(field(R.id.et_sub_net_mask).isEnabled());

        // The IP fields take only dotted quads with octets up to 255, typed key by key.
        EditText ip = field(R.id.et_ip_addr);
        ip.setText("");
        for (char c : "10.0.256x.1".toCharArray()) {
            ip.getText().append(c);
        }
        assertEquals("10.0.25.1", ip.getText().toString());

        // Back on the screen later, the fields come from the last answer, without a new read.
        pressNav(R.id.action_home, HomeFragment.class);
        pressNav(R.id.action_network, NetworkFragment.class);
        assertFieldsShow(cabin.state());
        assertTrue(activity.findViewById(R.id.btn_nw_update).isEnabled());
    }

    @Test
    public void updateSendsTheChangedSettingsAndShowsTheCabinsAnswer() throws Exception {
        openAndPull();
        field(R.id.et_ip_addr).setText("192.168.20.5");
        field(R.id.et_default_gate_way).setText("192.168.20.1");
        activity.findViewById(R.id.tb_dns).performClick();
        cabin.state().put("EthernetMac", "00:1A:2B:3C:4D:5F"); // the cabin's own value, which only its answer brings
        update();

        assertEquals(activity.getString(R.string.menu_network) + "|" + activity.getString(R.string.info_success) + "|", dialogText());
        JSONObject state = cabin.state();
        assertEquals("192.168.20.5", state.getString("IpAddress"));
        assertEquals("192.168.20.1", state.getString("DefaultGateway"));
        assertEquals(1, state.getInt("AutoDns"));
        assertEquals(0, state.getInt("AutoIp"));
        assertFieldsShow(state);
    }

    @Test
    public void refusedUpdateAndUnreachableCabinShowTheFailedDialogWithTheCode() throws Exception {
        String failed = "|" + activity.getString(R.string.info_failed) + "|";
        String network = activity.getString(R.string.menu_network);
        openAndPull();
        field(R.id.et_sub_net_mask).setText("255.255");
        update();
        assertEquals(network + failed + "5(Invalid value)", dialogText());
        assertEquals("255.255.255.0", cabin.state().getString("SubnetMask"));
        assertEquals("255.255", field(R.id.et_sub_net_mask).getText().toString());

        unplugCabin();
        ShadowDialog.reset();
        pullAndWait();
        assertEquals(network + failed + "99(Cabin unreachable)", dialogText());
        assertFalse(activity.findViewById(R.id.btn_nw_update).isEnabled());

        pullAndLeave(R.id.peripheral_swipe);
    }
}
