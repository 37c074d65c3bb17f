package prime.guardiancabin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// ----------------------------------------------------------------------------
// Purpose: Implements the Peripherals screen
//
// Description: Hosts DefinedPeripheralFragment and UndefinedPeripheralFragment under two
//              tabs. Before showing a list it sets the Search_Defined flag of
//              MainActivity.arg (true for Defined, false for Undefined), which tells the list
//              whether its saved answer is to be shown. DeviceList holds one peripheral of a list.
//
// ----------------------------------------------------------------------------
public class PeripheralMainFragment extends Fragment
{
    public static final String   TAG = "PeripheralMainFragment";  // Used as ID in logs

    View view;  // Local main view of this fragment

    // One peripheral as read from the cabin
    public class DeviceList
    {
        public long Device_Id;
        public String Device_Name;
        public int Device_Type;
        public int Last_Comm_State;
        public String Device_Mac;
        public int Usage_Type;
        public int Comm_Type;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_peripheral_main, container, false);

        TabLayout tabLayout = view.findViewById(R.id.tab_peripheral);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ShowList(tab.getPosition() == 0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        ShowList(true);  // The Defined tab comes selected

        return view;
    }

    // ----------------------------------------------------------------------------
    // Purpose:     Shows the defined or the undefined peripherals under the tabs
    //
    // Arguments:   searchDefined(in):  true for the defined list, false for the undefined one
    //
    // ----------------------------------------------------------------------------
    private void ShowList(boolean searchDefined)
    {
        ((MainActivity) getActivity()).arg.putBoolean(getString(R.string.Search_Defined), searchDefined);

        Fragment fragment = searchDefined ? new DefinedPeripheralFragment() : new UndefinedPeripheralFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.peripheral_container, fragment).commit();
    }
}
