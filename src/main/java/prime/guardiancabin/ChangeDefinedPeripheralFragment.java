package prime.guardiancabin;

import android.app.DialogFragment;
import android.support.v4.app.FragmentManager;

// SKELETON: replaced by the Peripherals work.
public class ChangeDefinedPeripheralFragment extends DialogFragment {
    public void ChangeDefinedPeripheralFragment(PeripheralMainFragment.DeviceList deviceList, FragmentManager fm, int messageCode) {
    }
}
