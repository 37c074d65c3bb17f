package prime.guardiancabin;

import android.support.v4.app.Fragment;

// SKELETON: replaced by the Settings work.
public class SettingsFragment extends Fragment {
}
