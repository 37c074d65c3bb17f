/*
 * Checks the Home screen after pull to refresh: the cabin id, the IP pair, four pie charts' centre
 * texts and the expandable sensor list are read from the views and compared with the cabin's
 * answer or, after a failure, with zero values. rows() turns the laid-out list into text, telling
 * a group header from a sensor row by the header view and naming each row's icon by its resource
 * entry name. The tests change the cabin's state between pulls to cover missing device types, a
 * changed sensor value and a lost device; the tall screen keeps every row laid out, so getChildAt
 * reaches all of them.
 */
package prime.guardiancabin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Home: pull to refresh and the GSM row's signal level, against the cabin stand-in, on a phone tall enough to show every row. */
@Config(qualifiers = "h800dp")
public class HomeTest extends CabinTestBase {

    /**
     * Waits on the cabin id text, since the views change on the main looper only after the reply
     * has come.
     */
    private void pullAndWaitFor(String cabinId) throws Exception {
        pull(R.id.home_swipe);
        settleUntil(() -> text(activity.findViewById(android.R.id.content), R.id.cabin_id).equals(cabinId));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }

    /** Taps the list's row at this flat position (a group opens, a sensor row is clicked). */
    private void tap(int position) {
        ExpandableListView list = activity.findViewById(R.id.exp_lv);
        // getChildAt counts from the first visible row, so the flat position is shifted by
        // getFirstVisiblePosition; the position is also passed as the id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        settle(100);
    }

    /** The rows shown: a group's title, or a sensor row's name, value and icon. */
    private String rows() {
        ExpandableListView list = activity.findViewById(R.id.exp_lv);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.lb1ListHeader) != null) {
                rows.append(text(row, R.id.lb1ListHeader)).append('|');
            } else {
                // Robolectric records the resource a drawable was created from, and its entry
                // name, such as s_0_1, identifies the icon.
                int icon = shadowOf(((ImageView) row.findViewById(R.id.list_item_image)).getDrawable()).getCreatedFromResId();
                rows.append(text(row, R.id.list_item_sensor)).append(' ').append(text(row, R.id.list_item_value))
                        .append(' ').append(activity.getResources().getResourceEntryName(icon)).append('|');
            }
        }
        return rows.toString();
    }

    private String charts() {
        StringBuilder texts = new StringBuilder();
        for (int id : new int[]{R.id.chart01, R.id.chart02, R.id.chart03, R.id.chart04}) {
            texts.append(((PieChart) activity.findViewById(id)).getCenterText()).append('|');
        }
        return texts.toString();
    }

    @Test
    public void pullToRefreshShowsTheCabinAndAFailureTheDummyValues() throws Exception {
        pullAndWaitFor("CAB-0042");
        // A pull sends message code 1.
        assertEquals(1, cabin.lastRequest().getInt("MessageCode"));
        assertEquals("192.168.10.20-10.64.0.7", text(activity.findViewById(android.R.id.content), R.id.cabin_ip_addr));
        // Each centre text is the value with two decimals, a newline, then the label with its
        // unit.
        assertEquals("24.50\nTemperature (\u2103)|45.00\nHumidity (%)|229.00\nPhase (V)|1.50\nGround (V)|", charts());
        assertEquals("Master Device [Mains Power-Exists]|Door(1) [Door-Open]|Flood(2) [Motion-None]|"
                + "Firmware Version [3.2.1]|CPU Time [2026-12-18 08:00:00]|", rows());
        tap(0);
        // Tapping flat position 0 opens Master Device; the split at Door(1) keeps only that group
        // and its sensor rows.
        assertEquals("Master Device|Mains Power Exists s_0_1|GSM Coverage %60 s_11_3|Battery Level %50 s_9_3|Door Closed s_12_0|", rows().split("Door\\(1\\)")[0]);

        unplugCabin();
        // After a failed pull the id shows a dash, the addresses are zeroes and the charts show
        // 0.00 over bare labels.
        pullAndWaitFor("-");
        assertEquals("|" + activity.getString(R.string.info_failed) + "|", dialogText());
        assertEquals("0.0.0.0-0.0.0.0", text(activity.findViewById(android.R.id.content), R.id.cabin_ip_addr));
        assertEquals("0.00\nTemperature|0.00\nHumidity|0.00\nPhase|0.00\nGround|", charts());

        // Home opened again shows the failed reply it keeps, again with the one failed dialog.
        Fragment before = shown();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_home);
        // Selecting Home again makes a new fragment, so the wait is for a different instance.
        settleUntil(() -> shown() != before);
        assertEquals("|" + activity.getString(R.string.info_failed) + "|", dialogText());

        // The test passes only if the refresh that runs after Home is left throws nothing.
        pullAndLeave(R.id.home_swipe);
    }

    @Test
    public void aDeviceWithoutTypesOrATypeWithoutSensorsLeavesTheOthersShown() throws Exception {
        JSONArray devices = cabin.state().getJSONArray("Devices");
        // A device type with no SensorList is added to the first device, and a device named Spare
        // with no DeviceTypes is inserted second; list and charts must stay exactly as before.
        devices.getJSONObject(0).getJSONArray("DeviceTypes").put(new JSONObject().put("DeviceType", 2));
        JSONObject spare = new JSONObject().put("DeviceId", 3).put("LastCommStatus", 1).put("DeviceName", "Spare");
        cabin.state().put("Devices", new JSONArray().put(devices.get(0)).put(spare).put(devices.get(1)).put(devices.get(2)));
        pullAndWaitFor("CAB-0042");
        assertEquals("24.50\nTemperature (\u2103)|45.00\nHumidity (%)|229.00\nPhase (V)|1.50\nGround (V)|", charts());
        assertEquals("Master Device [Mains Power-Exists]|Door(1) [Door-Open]|Flood(2) [Motion-None]|"
                + "Firmware Version [3.2.1]|CPU Time [2026-12-18 08:00:00]|", rows());

        ((JSONObject) devices.get(0)).remove("DeviceTypes");
        // The new id gives the wait a value to detect, since removing the first device's types
        // drops only its group.
        cabin.state().put("CabinId", "CAB-0043");
        pullAndWaitFor("CAB-0043");
        assertEquals("Door(1) [Door-Open]|Flood(2) [Motion-None]|Firmware Version [3.2.1]|CPU Time [2026-12-18 08:00:00]|", rows());
    }

    @Test
    public void tappingTheGsmRowShowsTheLevelTheCabinAnswers() throws Exception {
        pullAndWaitFor("CAB-0042");
        tap(0);
        // The GSM value changes only in the cabin, so the row can show 85 only after the tap's
        // request.
        cabin.state().getJSONArray("Devices").getJSONObject(0).getJSONArray("DeviceTypes").getJSONObject(2)
                .getJSONArray("SensorList").getJSONObject(0).put("Value", 85);
        // With Master Device open, flat position 2 is the GSM row, after the group and Mains
        // Power.
        tap(2);
        settleUntil(() -> rows().contains("GSM Coverage %85 "));
        // The request names the device, type and sensor of the tapped row.
        assertEquals("{\"MessageCode\":4,\"DeviceId\":0,\"DeviceType\":2,\"SensorType\":11}", cabin.lastRequest().toString());
    }

    @Test
    public void otherDevicesRowsAreFormattedAndALostDeviceIsRed() throws Exception {
        pullAndWaitFor("CAB-0042");
        tap(1);
        // With Door(1) open at position 1, its two sensor rows push Flood(2) to position 4.
        tap(4);
        assertEquals("Master Device [Mains Power-Exists]|Door(1)|Door Open s_12_1|Battery 2950.0 s_6_4|"
                + "Flood(2)|Motion None s_10_0|Water Exists s_5_1|Pressure 1013 mbar s_8_0|", rows().split("Firmware")[0]);
        ExpandableListView list = activity.findViewById(R.id.exp_lv);
        // Colours are compared without their alpha byte by masking with 0xFFFFFF.
        int white = activity.getColor(R.color.color_white) & 0xFFFFFF;
        int red = activity.getColor(R.color.status_nok) & 0xFFFFFF;
        // Row 2 is Door Open under Door(1), on white; row 5 is Motion None under Flood(2), on the
        // error red.
        assertEquals(white, ((ColorDrawable) list.getChildAt(2).getBackground()).getColor() & 0xFFFFFF);
        assertEquals(red, ((ColorDrawable) list.getChildAt(5).getBackground()).getColor() & 0xFFFFFF);
    }
}
