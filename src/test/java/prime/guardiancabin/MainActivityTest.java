/*
 * Covers MainActivity's start-up, its bottom bar and its back-key confirmation, using the cabin
 * server and the activity that CabinTestBase has started.
 */
package prime.guardiancabin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import prime.guardiancabin.util.GlobalApplication;

public class MainActivityTest extends CabinTestBase {

    @Test
    public void startShowsPleaseWaitThenHomeAndTheBottomBarOpensEachScreen() {
        // A second activity is built so that the please-wait state is seen before any settling,
        // since the base class's activity has already reached Home.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_please_wait).getVisibility());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());

        settleUntil(() -> shown() instanceof HomeFragment);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_please_wait).getVisibility());
        // Start-up copies the saved address and port into GlobalApplication.
        assertEquals(cabin.getPort(), GlobalApplication.getCommandPort());
        assertEquals("127.0.0.1", GlobalApplication.getCabinMasterIp());

        pressNav(R.id.action_network, NetworkFragment.class);
        pressNav(R.id.action_settings, SettingsFragment.class);
        pressNav(R.id.action_commands, CommandsFragment.class);
        pressNav(R.id.action_peripheral, PeripheralMainFragment.class);
        pressNav(R.id.action_home, HomeFragment.class);
    }

    @Test
    public void backAsksBeforeClosing() {
        activity.onBackPressed();
        settle(100);
        assertEquals(activity.getString(R.string.title_close_app) + "|" + activity.getString(R.string.diag_close_app) + "|", dialogText());
        // Cancel leaves the activity running; btn_login confirms and finishes it.
        closeDialog(R.id.btn_cancel);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        settle(100);
        closeDialog(R.id.btn_login);
        assertTrue(activity.isFinishing());
    }

    private void closeDialog(int button) {
        // The close dialog is tagged with its title string.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.title_close_app));
        dialog.getDialog().findViewById(button).performClick();
        settle(100);
    }
}
