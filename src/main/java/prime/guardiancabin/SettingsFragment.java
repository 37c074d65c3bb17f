/*
 * The Settings screen: a TabLayout over a container. Each tab shows its settings fragment (user
 * settings, air conditioner, learn an air conditioner) through the child fragment manager, and the
 * pickers of an air-conditioner tab are filled as soon as its view is shown.
 */
package prime.guardiancabin;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingsFragment extends Fragment {

    public static final String TAG = "SettingsFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_settings, container, false);

        TabLayout tabLayout = view.findViewById(R.id.tab_settings);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_user_settings));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.menu_air_conditioning));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_smart_air_conditioning));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ShowTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // A recreated screen gets its tab fragment back from the child fragment manager.
        if (savedInstanceState == null)
            ShowTab(0);

        return view;
    }

    private void ShowTab(int position) {
        Fragment selectedFragment;
        switch (position) {
            case 1:
                selectedFragment = new AirConditioningFragment();
                break;
            case 2:
                selectedFragment = new SmartAirConditioningFragment();
                break;
            default:
                selectedFragment = new UserSettingsFragment();
                break;
        }
        // commitNow, so that the view of the tab exists when its pickers are filled
        getChildFragmentManager().beginTransaction().replace(R.id.settings_container, selectedFragment).commitNow();

        if (selectedFragment instanceof AirConditioningFragment)
            ((AirConditioningFragment) selectedFragment).FillPicker();
        else if (selectedFragment instanceof SmartAirConditioningFragment)
            ((SmartAirConditioningFragment) selectedFragment).FillPicker();
    }
}
