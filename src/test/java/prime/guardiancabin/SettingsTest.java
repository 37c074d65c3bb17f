/*
 * Exercises the Settings screen's user, air-conditioner and learning tabs through Robolectric,
 * using the real navigation bar and touch events. A second CabinServer is started when a test must
 * show that messages follow a changed address or port, and it is closed after each test. Helpers
 * open a tab on a freshly shown SettingsFragment and press controls only after checking they lie
 * fully on screen. They wait for a request with the expected MessageCode to reach the cabin before
 * asserting. Results are read from the views, the stored preferences, the cabin's last request and
 * its state.
 */
package prime.guardiancabin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cabin.CabinServer;
import prime.guardiancabin.util.GlobalApplication;
import prime.guardiancabin.util.LocaleHelper;

/** The Settings screen: connection, language, QR code, air conditioner, learning a model. */
public class SettingsTest extends CabinTestBase {
    /** A second cabin on another port, to prove that the address and port switch. */
    protected CabinServer other;

    /**
     * Runs after every test. Tests that never start a second cabin leave the field null, which is
     * why it is checked.
     */
    @After
    public void stopOther() throws Exception {
        if (other != null) {
            other.close();
        }
    }

    /** Opens Settings on the given tab and gives the tab's view. */
    protected View openTab(int position) {
        // The wait needs a SettingsFragment instance other than the one shown before, so a reopen
        // cannot pass on the old fragment.
        Fragment before = shown();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_settings);
        settleUntil(() -> shown() instanceof SettingsFragment && shown() != before);
        SettingsFragment settings = (SettingsFragment) shown();
        ((TabLayout) settings.getView().findViewById(R.id.tab_settings)).getTabAt(position).select();
        // The tab's content lives in a child fragment inside settings_container.
        return settings.getChildFragmentManager().findFragmentById(R.id.settings_container).getView();
    }

    /** Picks a value on a NumberPicker as a user's scroll ends: the value is set and its listener told. */
    protected static void pick(View view, int picker, int value) {
        // Calls NumberPicker's private setValueInternal with notify set to true, so the
        // value-change listener fires as it would after a real scroll. Plain setValue does not
        // notify.
        ReflectionHelpers.callInstanceMethod(view.findViewById(picker), "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    /** Fails unless the control lies whole on the screen, with a height, once the layout has run. */
    protected static View whole(View view, int id) {
        // Running the looper for 20 ms lets pending layout finish before anything is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        View control = view.findViewById(id);
        Rect shown = new Rect();
        // The visible rect must match the full height. A control clipped by the screen edge or
        // partly scrolled out fails, which is why these tests pin the screen size.
        assertTrue(control.getHeight() > 0 && control.getGlobalVisibleRect(shown) && shown.height() == control.getHeight());
        return control;
    }

    /** Taps a control that lies whole on the screen. */
    protected static void tap(View view, int id) {
        whole(view, id).performClick();
    }

    /** Drags a finger down from the control: the pull area around it takes the gesture; then the pull ends. */
    protected void pullOn(View view, int control, int swipeId) {
        Rect shown = new Rect();
        whole(view, control).getGlobalVisibleRect(shown);
        View window = activity.getWindow().getDecorView();
        long start = SystemClock.uptimeMillis();
        // The gesture goes to the window's root, so it passes through the real view tree to
        // whichever view takes it.
        window.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, shown.centerX(), shown.centerY(), 0));
        // Twenty moves of 20 px every 10 ms drag the finger 400 px down. The refresh layout has to
        // be refreshing once the UP arrives.
        for (int i = 1; i <= 20; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, shown.centerX(), shown.centerY() + i * 20, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(start, start + 210, MotionEvent.ACTION_UP, shown.centerX(), shown.centerY() + 400, 0));
        assertTrue(((SwipeRefreshLayout) view.findViewById(swipeId)).isRefreshing());
        pull(swipeId);
    }

    /** Presses a button and lets its message reach the cabin and the answer come back. */
    protected void press(View view, int button, CabinServer to, int messageCode) {
        tap(view, button);
        // Waits until the cabin's latest request carries the expected code. optInt gives 0 for a
        // request without one.
        settleUntil(() -> to.lastRequest() != null && to.lastRequest().optInt("MessageCode") == messageCode);
    }

    /** Types into the text field of the newest AlertDialog and presses OK. */
    protected static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The newest dialog must be an AlertDialog holding an EditText. The first one found
        // depth-first gets the text.
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the OK handler queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first, a parent before its children, and returns null if the tree has no
     * EditText.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String pref(int key) {
        // Preferences are keyed by the string resource's text, and a missing key reads as empty.
        return LocaleHelper.getPreferencesData(activity, activity.getString(key), "");
    }

    @Test
    public void addressAndPortSetThroughTheirDialogsAndVibrationToggles() throws Exception {
        // The second cabin loads its state from the same file, and its port is read back through
        // getPort rather than fixed.
        other = new CabinServer(0, new File("stubs/cabin/cabin.json"));
        View user = openTab(0);
        // No vibration has happened yet.
        assertEquals(0, shadowOf((Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());

        user.findViewById(R.id.btn_cabin_ip_address).performClick();
        answer("127.0.0.1");
        user.findViewById(R.id.btn_cabin_port).performClick();
        answer(String.valueOf(other.getPort()));
        // The button shows the new port, and both address and port are stored.
        assertEquals(String.valueOf(other.getPort()), text(user, R.id.btn_cabin_port));
        assertEquals("127.0.0.1:" + other.getPort(), pref(R.string.PREF_ATM_IP_ADDRESS) + ":" + pref(R.string.PREF_SERVER_PORT));

        // the next message, the air conditioner tab's list, goes to the other cabin
        openTab(1);
        // Opening the air-conditioner tab sends MessageCode 16, which reaches only the second
        // cabin. The first cabin never gets any request.
        assertEquals(16, other.lastRequest().getInt("MessageCode"));
        assertEquals(null, cabin.lastRequest());

        user = openTab(0);
        // Each press flips the setting. The first press gives On, so it starts off, and the button
        // and the stored value agree after every press.
        for (String expected : new String[]{"On", "Off", "On"}) {
            user.findViewById(R.id.btn_vibration).performClick();
            assertEquals(expected, text(user, R.id.btn_vibration));
            assertEquals(expected, pref(R.string.PREF_VIBRATION));
        }
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_home);
        // The vibrator reports 400 ms once Home is selected with vibration on.
        assertEquals(400, shadowOf((Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void turkishChosenShowsTheTurkishTextsAndStaysAfterARestart() {
        View user = openTab(0);
        user.findViewById(R.id.btn_lang).performClick();
        // The language button opens the picker block.
        assertEquals(View.VISIBLE, user.findViewById(R.id.rl_u_s_lang).getVisibility());
        // Picker value 1 is Turkish, as the assertions below show. Choosing it recreates the
        // activity, so the field is refreshed from the controller.
        pick(user, R.id.np_u_s_lang, 1);
        settle(200);
        assertTrue(activity != controller.get());
        activity = controller.get();
        assertTurkish();

        // a restart: a new process in the phone's language creates the application, then MainActivity
        controller.pause().stop().destroy();
        // The device configuration goes back to English, so Turkish can only come from the stored
        // choice.
        RuntimeEnvironment.setQualifiers("en");
        RuntimeEnvironment.getApplication().onCreate();
        startApp();
        assertTurkish();
        // Reply code descriptions follow the stored language too.
        assertEquals("Kabine ulaşılamıyor", GlobalApplication.getReplyCodeDesc(99));
    }

    private void assertTurkish() {
        // Home is shown first after a recreate or a start. The checks then cover the navigation
        // title, the language button, the settings tab title and the picker position.
        settleUntil(() -> shown() instanceof HomeFragment);
        assertEquals("Ana Sayfa", ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu().findItem(R.id.action_home).getTitle());
        View user = openTab(0);
        assertEquals("Türkçe", text(user, R.id.btn_lang));
        assertEquals("Kullanıcı", ((TabLayout) shown().getView().findViewById(R.id.tab_settings)).getTabAt(0).getText());
        assertEquals(1, ((NumberPicker) user.findViewById(R.id.np_u_s_lang)).getValue());
    }

    @Test
    public void aScannedAddressIsStoredAndUsedAndOtherCodesFail() throws Exception {
        other = new CabinServer(0, new File("stubs/cabin/cabin.json"));
        openTab(0).findViewById(R.id.btn_qr_code).performClick();
        settleUntil(() -> shown() instanceof QrFragment);
        View qr = shown().getView();
        // The QR screen first shows the current address and port.
        assertEquals("127.0.0.1:" + cabin.getPort(), text(qr, R.id.tv_qr_address));

        ShadowActivity shadow = shadowOf(activity);
        // Only the first code is a full address with a port. The next three have no port, are a
        // bare word, or have an octet above 255, and each leaves the shown address at the second
        // cabin's.
        for (String code : new String[]{"127.0.0.1:" + other.getPort(), "127.0.0.1", "cabin", "127.0.0.256"}) {
            qr.findViewById(R.id.btn_qr_scan).performClick();
            Intent scan = shadow.getNextStartedActivityForResult().intent;
            assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
            // The scanner's answer comes back as an activity result, with the code in SCAN_RESULT.
            shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
            settle(50);
            assertEquals("127.0.0.1:" + other.getPort(), text(qr, R.id.tv_qr_address));
        }
        // The visible failure dialog belongs to the last rejected code and names it.
        assertEquals(activity.getString(R.string.qr_code) + "|" + activity.getString(R.string.info_failed) + "|127.0.0.256", dialogText());
        // The stored port is the one from the accepted code.
        assertEquals(String.valueOf(other.getPort()), pref(R.string.PREF_SERVER_PORT));

        // no scanner app
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true), starting an intent that nothing can handle fails, and the
        // app reports that in a failure dialog.
        qr.findViewById(R.id.btn_qr_scan).performClick();
        assertEquals(activity.getString(R.string.qr_code) + "|" + activity.getString(R.string.info_failed) + "|" + activity.getString(R.string.err_qr_no_scanner), dialogText());

        openTab(1);
        // The accepted address is used: the next list request reaches only the second cabin.
        assertEquals(16, other.lastRequest().getInt("MessageCode"));
        assertEquals(null, cabin.lastRequest());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void airConditionerListsLoadAndTestAndUpdateSendThePickedValues() throws Exception {
        // The fixed 360×640 dp screen makes the whole() checks meaningful. The tab loads showing
        // Model A and Auto/Auto/16.
        View ac = openTab(1);
        assertEquals("Model A", text(ac, R.id.btn_a_c_type));
        assertEquals("Auto/Auto/16", text(ac, R.id.btn_a_c_overview));
        tap(ac, R.id.btn_a_c_overview);
        whole(ac, R.id.rl_a_c_controls);
        // Mode 1, speed 2 and temperature pick 8 show as Cool/Medium/24. The temperature starts at
        // 16, so 8 steps up gives 24.
        pick(ac, R.id.np_a_c_mode, 1);
        pick(ac, R.id.np_a_c_speed, 2);
        pick(ac, R.id.np_a_c_temp, 8);
        tap(ac, R.id.btn_a_c_overview);
        tap(ac, R.id.btn_a_c_type);
        whole(ac, R.id.rl_a_c_type);
        // Type entry 1 is Model B, and the power toggle is then turned on.
        pick(ac, R.id.np_a_c_type, 1);
        tap(ac, R.id.tb_ac_power);
        assertEquals("Model B", text(ac, R.id.btn_a_c_type));
        assertEquals("Cool/Medium/24", text(ac, R.id.btn_a_c_overview));

        String success = activity.getString(R.string.menu_air_conditioning) + "|" + activity.getString(R.string.info_success) + "|";
        press(ac, R.id.btn_a_c_test, cabin, 17);
        // The test request carries the picks as numbers: Fan 2, Mode 1, Temp 24, Power 1, and
        // AcModelId 2 for Model B.
        assertEquals("{\"MessageCode\":17,\"Fan\":2,\"Mode\":1,\"Temp\":24,\"Power\":1,\"AcModelId\":2}", cabin.lastRequest().toString());
        assertEquals(success, dialogText());
        press(ac, R.id.btn_a_c_update, cabin, 18);
        // Update stores the chosen model on the cabin as SelectedAcModelId.
        assertEquals(2, cabin.state().getInt("SelectedAcModelId"));
        assertEquals(success, dialogText());

        // the picks are stored; a stored speed is not restored
        assertEquals("Cool/Auto/24", text(openTab(1), R.id.btn_a_c_overview));

        pullAndLeave(R.id.peripheral_swipe);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void learningANewModel() throws Exception {
        openTab(1);
        View smart = openTab(2);
        // The learning tab starts on Model A, with Set enabled and Complete disabled.
        assertEquals("Model A", text(smart, R.id.btn_a_c_type));
        assertTrue(smart.findViewById(R.id.btn_a_c_set).isEnabled());
        assertFalse(smart.findViewById(R.id.btn_a_c_complete).isEnabled());

        String title = activity.getString(R.string.menu_air_conditioning) + "|";
        String failed = title + activity.getString(R.string.info_failed) + "|";
        tap(smart, R.id.btn_a_c_start);
        // Starting with a model name that is already listed is refused without asking the cabin.
        assertEquals(failed + activity.getString(R.string.err_ac_type_already_defined), dialogText());
        tap(smart, R.id.btn_a_c_type);
        answer("");
        tap(smart, R.id.btn_a_c_start);
        // An empty name is refused too.
        assertEquals(failed + activity.getString(R.string.err_ac_type_null), dialogText());
        // No request went out, since the latest is still the list's 16.
        assertEquals(16, cabin.lastRequest().getInt("MessageCode"));

        tap(smart, R.id.btn_a_c_type);
        answer("Model C");
        tap(smart, R.id.btn_a_c_overview);
        whole(smart, R.id.rl_a_c_controls);
        pick(smart, R.id.np_a_c_mode, 1);
        // Model C with mode 1 starts learning with MessageCode 19, and Complete becomes enabled.
        press(smart, R.id.btn_a_c_start, cabin, 19);
        assertEquals(title + activity.getString(R.string.info_success) + "|", dialogText());
        assertTrue(smart.findViewById(R.id.btn_a_c_complete).isEnabled());
        press(smart, R.id.btn_a_c_set, cabin, 20);
        // Set (20) records one command with the current picks. Complete (21) then adds Model C as
        // the third AcList entry.
        assertEquals("[{\"Fan\":0,\"Mode\":1,\"Temp\":16,\"Power\":0}]", cabin.state().getJSONObject("Learning").getJSONArray("Commands").toString());
        press(smart, R.id.btn_a_c_complete, cabin, 21);
        assertEquals("Model C", cabin.state().getJSONArray("AcList").getJSONObject(2).getString("ArrayValue"));
        press(smart, R.id.btn_a_c_test, cabin, 17);
        // Testing the learned model sends AcModelId -1.
        assertEquals(-1, cabin.state().getJSONObject("AcControl").getInt("AcModelId"));

        // the cabin lists the new model: it refuses to learn it again, and so does the app once refreshed
        press(smart, R.id.btn_a_c_start, cabin, 19);
        // The cabin refuses with reply code 5 and its description.
        assertEquals(failed + "5(" + GlobalApplication.getReplyCodeDesc(5) + ")", dialogText());
        // Pulling from the type button's area reloads the list (16). After that the app itself
        // refuses the name.
        pullOn(smart, R.id.btn_a_c_type, R.id.peripheral_swipe);
        settleUntil(() -> cabin.lastRequest().optInt("MessageCode") == 16);
        tap(smart, R.id.btn_a_c_start);
        assertEquals(failed + activity.getString(R.string.err_ac_type_already_defined), dialogText());

        pullAndLeave(R.id.peripheral_swipe_02);
    }
}
