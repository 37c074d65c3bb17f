/*
 * Drives the peripherals screen through Robolectric. Each test opens the screen from the bottom
 * navigation, picks the Defined or Undefined tab and pulls the list so the app asks the cabin. It
 * then reads the rows, or swipes a row open and taps a button to reach a dialog. Assertions check
 * both what the app shows and what reached the cabin, through cabin.lastRequest() and
 * cabin.state(). Tests also edit that state between pulls to change the next answer. Most helpers
 * wait for a visible change, such as a new adapter or a newer dialog, before returning.
 */
package prime.guardiancabin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import prime.guardiancabin.adapter.SwipeRevealAdapter;
import prime.guardiancabin.util.LocaleHelper;

/** The Peripherals screen and its row swipe, against the cabin stand-in. */
public class PeripheralsTest extends CabinTestBase {

    private String s(int id) {
        return activity.getString(id);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    /**
     * Reads the i-th entry of a named array in the cabin's state. The tests put() on this object
     * and then pull, and the next answer shows the edit.
     */
    private JSONObject device(String list, int i) throws Exception {
        return cabin.state().getJSONArray(list).getJSONObject(i);
    }

    /** Selects a tab of the screen (0 Defined, 1 Undefined). */
    private void tab(int tab) {
        ((TabLayout) activity.findViewById(R.id.tab_peripheral)).getTabAt(tab).select();
        // Selecting a tab gives no change to wait on, so a fixed 100 ms settle lets the fragment
        // swap and rebind the list.
        settle(100);
    }

    /** Pulls the list down (the refresh gesture's end) and waits for the list to be refilled. */
    private void pullAndWait() {
        // The refill is detected when the list gets a different adapter object, so the old one is
        // kept to compare against. The extra settle lets the new rows lay out.
        RecyclerView.Adapter<?> before = list().getAdapter();
        pull(R.id.peripheral_swipe);
        settleUntil(() -> list().getAdapter() != before);
        settle(100);
    }

    private void openAndPull(int tab) throws Exception {
        pressNav(R.id.action_peripheral, PeripheralMainFragment.class);
        tab(tab);
        pullAndWait();
    }

    /**
     * Only rows currently attached as children are gathered, so an empty or not-yet-laid-out list
     * gives an empty result.
     */
    private List<TextView> rows() {
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            rows.add(list().getChildAt(i).findViewById(R.id.tv_item));
        }
        return rows;
    }

    /** Swipes a row to the left, taps the given one of its four buttons and returns the dialog that opens. */
    private Dialog swipeAndTap(int row, int button) {
        RecyclerView list = list();
        View item = list.getChildAt(row);
        // The drag starts at the row's vertical centre, 10 px inside its right edge, so it lands
        // on the row itself.
        float y = (item.getTop() + item.getBottom()) / 2f;
        float x = item.getRight() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Fifteen moves of 20 px every 20 ms carry the finger 300 px left. The UP at t+320 ends
        // the drag there, which slides the row open.
        for (int i = 1; i <= 15; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * 20, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, x - 300, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the row's slide runs on the looper clock alone

        // Aims at the centre of one of four 72 dp buttons counted from the row's right edge.
        // Button 0 sits 3.5 × 72 = 252 dp in, and button 3 sits 0.5 × 72 = 36 dp in. Density turns
        // dp into pixels.
        x = item.getRight() - (4 - button - 0.5f) * 72 * activity.getResources().getDisplayMetrics().density;
        // The newest dialog is remembered so the wait below ends only once the tap has opened
        // another one.
        Dialog before = ShadowDialog.getLatestDialog();
        t = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at the same point make a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settleUntil(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a view and waits for the next dialog; returns its text. */
    private String click(View view) {
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        settleUntil(() -> ShadowDialog.getLatestDialog() != before);
        return dialogText();
    }

    /** Picks an entry of the command list and waits for the answer. */
    private String pick(AlertDialog menu, int item) {
        // Clicks the entry by position with no view, and the position doubles as the id. The wait
        // ends when a dialog other than the menu becomes the newest, which is the answer.
        menu.getListView().performItemClick(null, item, item);
        settleUntil(() -> ShadowDialog.getLatestDialog() != menu);
        return dialogText();
    }

    @Test
    public void definedPeripheralsShowNameAndIdRedWhenLost() throws Exception {
        openAndPull(0);
        // The Defined tab loads with request MessageCode 5.
        assertEquals(5, cabin.lastRequest().getInt("MessageCode"));
        List<TextView> rows = rows();
        // Rows show the name, then the id in brackets. 4294967301 is above Integer.MAX_VALUE
        // (2147483647), so the id has to be read as a long. The second row is drawn red where the
        // first is black.
        assertEquals("Socket 1\n(4294967301)", rows.get(0).getText().toString());
        assertEquals(Color.BLACK, rows.get(0).getCurrentTextColor());
        assertEquals("Fuse 1\n(4294967302)", rows.get(1).getText().toString());
        assertEquals(Color.RED, rows.get(1).getCurrentTextColor());

        // The other tab does not show this answer; coming back shows it again without asking the cabin.
        JSONObject lastRequest = cabin.lastRequest();
        // assertSame below proves no new request went out: the very same request object is still
        // the last one.
        tab(1);
        assertEquals(0, list().getChildCount());
        tab(0);
        assertEquals(2, rows().size());
        assertSame(lastRequest, cabin.lastRequest());
        // An id that fits in an int is read as well.
        device("RfDevices", 0).put("Id", 7);
        pullAndWait();
        assertEquals("Socket 1\n(7)|Fuse 1\n(4294967302)", rows().get(0).getText() + "|" + rows().get(1).getText());
        pullAndLeave(R.id.peripheral_swipe);
    }

    @Test
    public void undefinedPeripheralsShowTypeAndSignalInTheChosenLanguage() throws Exception {
        openAndPull(1);
        // The Undefined tab loads with MessageCode 6. Its rows give the id, then the type and a
        // signal word with the raw signal value.
        assertEquals(6, cabin.lastRequest().getInt("MessageCode"));
        assertEquals("Id: (4294967401)\nWater Sensor Signal: Very Good(-25)", rows().get(0).getText().toString());
        assertEquals("Id: (4294967402)\nDoor Sensor Signal: Very Bad(-85)", rows().get(1).getText().toString());

        // After the locale changes, leaving the tab and coming back rebuilds the rows with the
        // Turkish texts.
        LocaleHelper.setLocale(activity, "tr");
        tab(0);
        tab(1);
        assertEquals("Id: (4294967401)\nSu Basmanı Sinyal: Çok İyi(-25)", rows().get(0).getText().toString());
        assertEquals("Id: (4294967402)\nKapı Sensoru Sinyal: Çok Kötü(-85)", rows().get(1).getText().toString());
        // Id 8 checks a small id on this tab too.
        device("DummyRfDevices", 0).put("Id", 8);
        pullAndWait();
        assertEquals("Id: (8)\nSu Basmanı Sinyal: Çok İyi(-25)", rows().get(0).getText().toString());
        pullAndLeave(R.id.peripheral_swipe);
    }

    @Test
    public void theCommandListSendsTheChosenFunctionCodeAndOnlyTestForCommType2() throws Exception {
        openAndPull(0);
        // Button 0 of the first row opens the command list, and this device offers five commands.
        AlertDialog menu = (AlertDialog) swipeAndTap(0, 0);
        assertEquals(5, menu.getListView().getCount());
        // Picking entry 1 sends MessageCode 7, and the cabin records FunctionCode 1 on that
        // device. The reply dialog joins title, outcome and an empty detail with "|".
        assertEquals(s(R.string.menu_peripheral) + "|" + s(R.string.info_success) + "|", pick(menu, 1));
        assertEquals(7, cabin.lastRequest().getInt("MessageCode"));
        assertEquals(1, device("RfDevices", 0).getInt("FunctionCode"));

        // The second device's list has only two entries, with the test command first. Picking it
        // records FunctionCode 3.
        menu = (AlertDialog) swipeAndTap(1, 0);
        ListView items = menu.getListView();
        assertEquals(2, items.getCount());
        assertEquals(s(R.string.menu_test), items.getAdapter().getItem(0).toString());
        pick(menu, 0);
        assertEquals(3, device("RfDevices", 1).getInt("FunctionCode"));
    }

    @Test
    public void updateSendsTheNewNameAndUsageType() throws Exception {
        openAndPull(0);
        // Button 2 opens the update dialog prefilled with the device's name and usage position 1.
        Dialog dialog = swipeAndTap(0, 2);
        EditText name = dialog.findViewById(R.id.diag_et_name_01);
        Spinner usage = dialog.findViewById(R.id.diag_sp_01);
        assertEquals("Socket 1", name.getText().toString());
        assertEquals(1, usage.getSelectedItemPosition());

        // The new name and spinner position 3 reach the cabin as Name and UsageType.
        name.setText("Kitchen");
        usage.setSelection(3);
        assertEquals(s(R.string.title_update) + "|" + s(R.string.info_success) + "|", click(dialog.findViewById(R.id.btn_login)));
        assertEquals("Kitchen", device("RfDevices", 0).getString("Name"));
        assertEquals(3, device("RfDevices", 0).getInt("UsageType"));
        // The back key closes the dialog and takes it out of the fragment manager.
        swipeAndTap(0, 2).onBackPressed();
        settle(100);
        // The dialog's fragment is registered under the menu_peripheral string as its tag.
        assertNull(activity.getFragmentManager().findFragmentByTag(s(R.string.menu_peripheral)));
    }

    /** The dialog of a restored fragment of the given class. */
    private Dialog restored(Class<?> type) {
        // Searches the platform fragment manager, not the support one, and returns the dialog of
        // the first fragment of that class. It fails with the class as message when none is
        // present.
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return ((android.app.DialogFragment) fragment).getDialog();
            }
        }
        throw new AssertionError(type);
    }

    @Test
    public void theRowDialogsKeepTheirDeviceWhenTheScreenTurns() throws Exception {
        openAndPull(0);
        // Three dialogs are left open on top of each other: update, firmware update with an
        // address typed, and change. recreate() then rebuilds the activity together with these
        // dialog fragments.
        swipeAndTap(0, 2);
        ((EditText) swipeAndTap(0, 3).findViewById(R.id.et_service_addr)).setText("fw.example.com");
        swipeAndTap(0, 1);
        controller.recreate();
        // The controller hands out the new activity, so the field is replaced before any lookup.
        activity = controller.get();
        settle(100);

        Dialog update = restored(CustomDialogSpinnerFragment.class);
        assertEquals("Socket 1", ((EditText) update.findViewById(R.id.diag_et_name_01)).getText().toString());
        assertEquals(s(R.string.title_update) + "|" + s(R.string.info_success) + "|", click(update.findViewById(R.id.btn_login)));
        // Each restored dialog still acts on the first device, 4294967301.
        assertEquals(4294967301L, cabin.lastRequest().getLong("DeviceId"));
        assertEquals(s(R.string.menu_firmware_update) + "|" + s(R.string.info_success) + "|", click(restored(FirmwareUpdateFragment.class).findViewById(R.id.btn_update)));
        assertEquals(4294967301L, cabin.state().getJSONObject("OtaUpdate").getLong("DeviceId"));
        Dialog change = restored(ChangeDefinedPeripheralFragment.class);
        // The change dialog rebuilds its label from the device's name and MAC.
        assertEquals("Socket 1 (5C:CF:7F:00:00:01)", ((TextView) change.findViewById(R.id.tv_diag_info_1)).getText().toString());
        click(change.findViewById(R.id.btn_login));
        assertEquals(4294967301L, cabin.lastRequest().getLong("DeviceId"));
    }

    @Test
    public void firmwareUpdateSendsTheDialogsFields() throws Exception {
        openAndPull(0);
        Dialog dialog = swipeAndTap(0, 3);
        ((EditText) dialog.findViewById(R.id.et_service_addr)).setText("fw.example.com");
        ((EditText) dialog.findViewById(R.id.et_wifi_ssid)).setText("Cabin");
        ((EditText) dialog.findViewById(R.id.et_wifi_password)).setText("secret");
        TextView loadType = dialog.findViewById(R.id.btn_load_type);
        // Tapping the load type switches to local load, which hides the service address block. The
        // typed address is still sent below.
        loadType.performClick();
        assertEquals(s(R.string.firmware_local_load), loadType.getText().toString());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.rl_firmware_service).getVisibility());

        assertEquals(s(R.string.menu_firmware_update) + "|" + s(R.string.info_success) + "|", click(dialog.findViewById(R.id.btn_update)));
        JSONObject sent = cabin.state().getJSONObject("OtaUpdate");
        assertEquals(4294967301L, sent.getLong("DeviceId"));
        // The request carries DeviceType 11 and LocalLoad 1; the latter follows the toggle above.
        assertEquals(11, sent.getInt("DeviceType"));
        assertEquals(1, sent.getInt("LocalLoad"));
        assertEquals("fw.example.com|Cabin|secret", sent.getString("Address") + "|" + sent.getString("SSID") + "|" + sent.getString("WifiPassword"));
    }

    @Test
    public void changeBindsTheDefinedPeripheralToTheChosenDevice() throws Exception {
        openAndPull(0);
        // Defined Socket 1 takes the MAC of the second undefined device, which then leaves the
        // undefined list, leaving one.
        change(0, 1, "Socket 1 (5C:CF:7F:00:00:01)");
        assertEquals("5C:CF:7F:00:01:02", device("RfDevices", 0).getString("RfDeviceMac"));
        assertEquals(1, cabin.state().getJSONArray("DummyRfDevices").length());

        // From the undefined list, the spinner offers the defined peripherals.
        tab(1);
        pullAndWait();
        // Binding undefined row 0 to defined device 1 moves its MAC there and empties the
        // undefined list.
        change(0, 1, "(5C:CF:7F:00:01:01)");
        assertEquals("5C:CF:7F:00:01:01", device("RfDevices", 1).getString("RfDeviceMac"));
        assertEquals(0, cabin.state().getJSONArray("DummyRfDevices").length());
    }

    /**
     * Button 1 opens the change dialog, and both callers find two candidates in its spinner. The
     * submit goes out as MessageCode 8 with FunctionCode 2 from either tab.
     */
    private void change(int row, int choice, String shown) throws Exception {
        Dialog dialog = swipeAndTap(row, 1);
        assertEquals(s(R.string.perip_title_change) + "|" + shown + "|", dialogText());
        Spinner devices = dialog.findViewById(R.id.diag_sp_01);
        assertEquals(2, devices.getCount());
        devices.setSelection(choice);
        assertEquals(s(R.string.perip_title_change) + "|" + s(R.string.info_success) + "|", click(dialog.findViewById(R.id.btn_login)));
        assertEquals(8, cabin.lastRequest().getInt("MessageCode"));
        assertEquals(2, cabin.lastRequest().getInt("FunctionCode"));
    }

    @Test
    public void anEmptyListOrAnUnreachableCabinIsReported() throws Exception {
        // An empty RfDevices answer still counts as success, with a note instead of rows.
        cabin.state().put("RfDevices", new JSONArray());
        openAndPull(0);
        assertEquals(s(R.string.menu_peripheral) + "|" + s(R.string.info_success) + "|" + s(R.string.info_no_defined_perip), dialogText());

        // With the cabin gone, the pull fails with reply code 99 and its description.
        unplugCabin();
        pullAndWait();
        assertEquals(s(R.string.menu_peripheral) + "|" + s(R.string.info_failed) + "|99(Cabin unreachable)", dialogText());
    }

    @Test
    public void swipeRevealAdapterBindsItsRowsAndForwardsBothButtonsWithThePosition() {
        List<String> clicks = new ArrayList<>();
        // A list outside the screen tests the adapter alone. The listener records which callback
        // fired and with which position.
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new SwipeRevealAdapter(Arrays.asList("first", "second"), new SwipeRevealAdapter.EventListener() {
            public void onButton01Click(int position) {
                clicks.add("info " + position);
            }

            public void onButton02Click(int position) {
                clicks.add("edit " + position);
            }
        }));
        activity.addContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Rows exist only after layout, so the wait is for both children.
        settleUntil(() -> list.getChildCount() == 2);

        assertEquals("second", ((TextView) list.getChildAt(1).findViewById(R.id.tv_item)).getText().toString());
        // info_button reaches onButton01Click and edit_button reaches onButton02Click, each with
        // its row's position.
        list.getChildAt(1).findViewById(R.id.info_button).performClick();
        list.getChildAt(0).findViewById(R.id.edit_button).performClick();
        assertEquals("[info 1, edit 0]", clicks.toString());
    }
}
