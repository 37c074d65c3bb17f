package prime.guardiancabin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cabin.CabinServer;
import prime.guardiancabin.util.GlobalApplication;
import prime.guardiancabin.util.LocaleHelper;

/**
 * Starts the cabin stand-in on a free loopback port, points the app's address and port settings
 * at it, and starts MainActivity up to its Home screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CabinTestBase {
    protected CabinServer cabin;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startCabinAndApp() throws Exception {
        cabin = new CabinServer(0, new File("stubs/cabin/cabin.json"));
        Application app = RuntimeEnvironment.getApplication();
        LocaleHelper.setPreferencesData(app, app.getString(R.string.PREF_ATM_IP_ADDRESS), "127.0.0.1");
        LocaleHelper.setPreferencesData(app, app.getString(R.string.PREF_SERVER_PORT), String.valueOf(cabin.getPort()));
        startApp();
    }

    @After
    public void stopCabin() throws Exception {
        cabin.close();
    }

    /** Starts MainActivity and waits for its Home screen. */
    protected void startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settleUntil(() -> shown() instanceof HomeFragment);
    }

    /** Lets real time pass for the app's background threads while the main looper runs, its clock following. */
    protected void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Settles until the condition holds; fails after ten seconds. */
    protected void settleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            step();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The fragment the activity's container shows. */
    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Presses a bottom-bar item and waits for its screen. */
    protected <T extends Fragment> T pressNav(int itemId, Class<T> screen) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(itemId);
        settleUntil(() -> screen.isInstance(shown()));
        return screen.cast(shown());
    }

    /** Pulls a screen down: the gesture ends in the layout's refresh listener, which Robolectric, drawing nothing, never reaches. */
    protected void pull(int swipeId) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(activity.findViewById(swipeId), "mListener")).onRefresh();
    }

    /** Pulls a screen down and leaves it for Commands before its refresh runs, a second after the pull. */
    protected void pullAndLeave(int swipeId) {
        pull(swipeId);
        pressNav(R.id.action_commands, CommandsFragment.class);
        settle(1000);
    }

    /** Stops the cabin and points the app at a loopback port where nothing listens. */
    protected void unplugCabin() throws IOException {
        cabin.close();
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            GlobalApplication.setCommandPort(free.getLocalPort());
        }
    }

    /** The newest dialog's title and two info lines, joined by "|". */
    protected String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return text(dialog, R.id.tv_diag_title) + "|" + text(dialog, R.id.tv_diag_info_1) + "|" + text(dialog, R.id.tv_diag_info_2);
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
