package prime.guardiancabin;

import android.view.View;

import java.util.HashMap;
import java.util.List;

public interface AsyncTaskListener {
    void updateResult(String title, String result, Integer msgCode);

    void updateNetworkResult(String title, String result, Integer msgCode, View view);

    void updateSensorResult(String title, String result, Integer msgCode, HashMap<String, List<HashMap<String, String>>> data_sensor_list, int data, int sensor_name);

    void updateAirConditionResult(String title, String result, Integer msgCode, View view);
}
