package prime.guardiancabin;

import android.support.v4.app.Fragment;

// SKELETON: replaced by the Peripherals work.
public class PeripheralMainFragment extends Fragment {
    public class DeviceList {
        public long Device_Id;
        public String Device_Name;
        public int Device_Type;
        public int Last_Comm_State;
        public String Device_Mac;
        public int Usage_Type;
        public int Comm_Type;
    }
}
