/*
 * Drives the Commands screen and the confirm and input dialogs against the cabin server: a button
 * is clicked, the test waits for the next dialog, and that dialog's title and two info lines are
 * compared, while the cabin's last request and state show what was sent. The helpers chain in
 * order: press opens Commands and clicks a button, confirm clicks the dialog's send button, and
 * click waits until ShadowDialog reports a newer dialog before reading its text. The location
 * tests grant the fine location permission and control the GPS provider through Robolectric's
 * location shadow.
 */
package prime.guardiancabin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import prime.guardiancabin.consts.AppConstants;

/** The Commands screen and the confirm dialogs' own sending, against the cabin stand-in. */
public class CommandsTest extends CabinTestBase {

    private String s(int id) {
        return activity.getString(id);
    }

    /**
     * Message codes are parsed from the resource's text, as the app's requests carry them as
     * integers.
     */
    private int code(int id) {
        return Integer.parseInt(s(id));
    }

    /** Clicks a view and waits for the next dialog; returns its text. */
    private String click(View view) {
        // The dialog shown before the click is kept so that the wait ends only when a different
        // dialog appears; a click that opens nothing fails after ten seconds in settleUntil.
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        settleUntil(() -> ShadowDialog.getLatestDialog() != before);
        return dialogText();
    }

    /** Opens Commands and presses one of its buttons; returns the dialog that opens. */
    private Dialog press(int button) {
        // pressNav waits until Commands is the shown screen, so the button is looked up in that
        // screen's view.
        click(pressNav(R.id.action_commands, CommandsFragment.class).getView().findViewById(button));
        return ShadowDialog.getLatestDialog();
    }

    private String confirm(Dialog dialog) {
        // In the confirm dialogs the send button has the id btn_login.
        return click(dialog.findViewById(R.id.btn_login));
    }

    /**
     * The result is null until the cabin has received a request, which the location test relies
     * on.
     */
    private JSONObject sent() {
        return cabin.lastRequest();
    }

    @Test
    public void requestRestartAndResetAreConfirmedSentAndAnswered() throws Exception {
        // Each row holds the button, the dialog title, the question text and the message code
        // resource that confirming should send.
        int[][] jobs = {
                {R.id.btn_request_parameters, R.string.menu_request_parameters, R.string.diag_request_parameters, R.integer.MSGCODE_REQUEST_ALL_PARAMETERS},
                {R.id.btn_restart_device, R.string.menu_restart_device, R.string.diag_restart_device, R.integer.MSGCODE_RESTART_DEVICE},
                {R.id.btn_factory_settings, R.string.menu_factory_settings, R.string.diag_reset_factory_settings, R.integer.MSGCODE_RESET_FACTORY_SETTINGS}};
        for (int[] job : jobs) {
            Dialog confirm = press(job[0]);
            // Before confirming, the second info line is empty.
            assertEquals(s(job[1]) + "|" + s(job[2]) + "|", dialogText());
            assertEquals(s(job[1]) + "|" + s(R.string.info_success) + "|", confirm(confirm));
            assertEquals(code(job[3]), sent().getInt("MessageCode"));
            // Only the request for all parameters carries function code 1; the others must send 0
            // or nothing, which optInt reads as 0.
            assertEquals(job[3] == R.integer.MSGCODE_REQUEST_ALL_PARAMETERS ? 1 : 0, sent().optInt("FunctionCode"));
        }
    }

    @Test
    public void confirmDialogsKeepTheirCommandWhenTheScreenTurns() throws Exception {
        String title = s(R.string.menu_restart_device);
        CustomIpInputFragment input = new CustomIpInputFragment();
        // One dialog is opened directly with title, text, message code and timeout, and the other
        // through the button, so both ways are covered.
        input.InitDialogParameters(title, s(R.string.diag_restart_device), code(R.integer.MSGCODE_RESTART_DEVICE), 10000);
        input.show(activity.getSupportFragmentManager(), "input");
        press(R.id.btn_restart_device);
        // Recreating the activity rebuilds both dialogs from saved state, so the new activity must
        // be fetched again.
        controller.recreate();
        activity = controller.get();
        settle(100);
        // The confirm dialog is tagged with its title, the input dialog with input.
        for (String tag : new String[]{title, "input"}) {
            Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
            assertEquals(s(R.string.diag_restart_device), ((TextView) dialog.findViewById(R.id.tv_diag_info_1)).getText().toString());
            // Restarts is reset to 0 before each confirm, so each dialog must cause exactly one
            // restart.
            cabin.state().put("Restarts", 0);
            assertEquals(title + "|" + s(R.string.info_success) + "|", confirm(dialog));
            assertEquals(1, cabin.state().getInt("Restarts"));
        }
    }

    /**
     * Grants the permission and turns GPS on, returning the shadow so a test can set a position or
     * switch the provider off.
     */
    private ShadowLocationManager locationWithPermission() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locations;
    }

    @Test
    public void updateLocationSendsTheLastKnownPosition() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.0082);
        here.setLongitude(28.9784);
        locationWithPermission().setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        assertEquals(s(R.string.menu_update_location) + "|" + s(R.string.info_success) + "|", confirm(press(R.id.btn_location)));
        assertEquals(code(R.integer.MSGCODE_SET_LOCATION), sent().getInt("MessageCode"));
        // The coordinates survive the JSON round trip to within 1e-9.
        assertEquals(41.0082, sent().getDouble("Latitude"), 1e-9);
        assertEquals(28.9784, sent().getDouble("Longitude"), 1e-9);
    }

    @Test
    public void updateLocationWithoutAPositionOrWithGpsOffSendsNothing() {
        ShadowLocationManager locations = locationWithPermission();
        String title = s(R.string.menu_update_location) + "|";
        // With permission and GPS but no last known position, the dialog fails with the location
        // error.
        assertEquals(title + s(R.string.info_failed) + "|" + s(R.string.info_error_location), confirm(press(R.id.btn_location)));

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off the dialog shows the activating text, and the app opens the location
        // settings for a result with the GPS_REQUEST code.
        assertEquals(title + s(R.string.info_gps_activating) + "|" + s(R.string.info_error_location), confirm(press(R.id.btn_location)));
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(AppConstants.GPS_REQUEST, settings.requestCode);
        // Neither case sends anything to the cabin.
        assertNull(sent());
    }

    private String removeSimPin(String pin) {
        // The remove-PIN dialog is an AlertDialog whose custom frame holds the PIN field as its
        // first child; the positive button sends.
        AlertDialog dialog = (AlertDialog) press(R.id.btn_remove_sim_pin);
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(pin);
        return click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void removeSimPinSendsThePinAndShowsAWrongOne() throws Exception {
        String title = s(R.string.menu_remove_sim_pin) + "|";
        // 0000 is refused with code 1, then 1234 is accepted and turns the PIN off in the cabin's
        // state.
        assertEquals(title + s(R.string.info_failed) + "|1(Wrong PIN)", removeSimPin("0000"));
        assertEquals(title + s(R.string.info_success) + "|", removeSimPin("1234"));
        assertEquals(code(R.integer.MSGCODE_DISABLE_SIM_PIN), sent().getInt("MessageCode"));
        assertEquals(1, sent().getInt("FunctionCode"));
        assertEquals("1234", sent().getString("PIN"));
        assertFalse(cabin.state().getBoolean("SimPinEnabled"));
    }

    @Test
    public void unblockSimPinSendsPinAndPuk() throws Exception {
        // The unblock dialog has separate pin and puk fields, and the cabin stores the new PIN
        // from the pin field.
        AlertDialog dialog = (AlertDialog) press(R.id.btn_unblock_sim_pin);
        ((EditText) dialog.findViewById(R.id.pin)).setText("4321");
        ((EditText) dialog.findViewById(R.id.puk)).setText("12345678");

        assertEquals(s(R.string.menu_unblock_sim_pin) + "|" + s(R.string.info_success) + "|", click(dialog.getButton(DialogInterface.BUTTON_POSITIVE)));
        assertEquals(code(R.integer.MSGCODE_UNLOCK_SIM_PIN), sent().getInt("MessageCode"));
        assertEquals(1, sent().getInt("FunctionCode"));
        assertEquals("4321", cabin.state().getString("SimPin"));
    }

    @Test
    public void cancelShowsHome() {
        pressNav(R.id.action_commands, CommandsFragment.class).getView().findViewById(R.id.btn_cancel).performClick();
        settleUntil(() -> shown() instanceof HomeFragment);
    }

    @Test
    public void ipInputConfirmAndBothPerformCommandsShowTheCabinsAnswer() throws Exception {
        CustomIpInputFragment input = new CustomIpInputFragment();
        // Title, text, message code and timeout are given before show, which the dialog then
        // displays.
        input.InitDialogParameters("Cabin", "Restart?", code(R.integer.MSGCODE_RESTART_DEVICE), 10000);
        input.show(activity.getSupportFragmentManager(), "input");
        settle(100);
        assertEquals("Cabin|Restart?|", dialogText());
        assertEquals("Cabin|" + s(R.string.info_success) + "|", confirm(ShadowDialog.getLatestDialog()));
        assertEquals(code(R.integer.MSGCODE_RESTART_DEVICE), sent().getInt("MessageCode"));

        CustomDialogFragment dialog = new CustomDialogFragment();
        // With code 0 and timeout 0 these dialogs are only shown; the sends below come from
        // calling PerformCommand directly with a real code and timeout.
        dialog.InitDialogParameters("Params", "", "", 0, 0);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        input = new CustomIpInputFragment();
        input.InitDialogParameters("Location", "", 0, 0);
        input.show(activity.getSupportFragmentManager(), "input");
        settle(100);

        // The dialog text is asserted with no settling, so it is already updated when
        // PerformCommand returns.
        dialog.PerformCommand(code(R.integer.MSGCODE_REQUEST_ALL_PARAMETERS), 10000);
        assertEquals("Params|" + s(R.string.info_success) + "|", dialogText());
        assertEquals(1, sent().getInt("FunctionCode"));
        // The cabin refuses a location without its coordinates.
        input.PerformCommand(code(R.integer.MSGCODE_SET_LOCATION), 10000);
        assertEquals("Location|" + s(R.string.info_failed) + "|5(Invalid value)", dialogText());

        // The back key closes both dialogs and takes them out of the fragment manager.
        input.getDialog().onBackPressed();
        dialog.getDialog().onBackPressed();
        settle(100);
        // A dismissed DialogFragment must no longer be found by its tag.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("input"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
