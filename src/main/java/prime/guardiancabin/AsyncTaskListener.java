/*
 * Declares the callbacks that report command results. Each callback receives the outgoing message,
 * the title and the timeout, plus a view or sensor-list position data depending on the result
 * kind.
 */
package prime.guardiancabin;

import android.view.View;

import java.util.HashMap;
import java.util.List;

public interface AsyncTaskListener {
    void updateResult(String OUT_MSG, String in_title, Integer timeOut);

    void updateNetworkResult(String OUT_MSG, String in_title, Integer timeOut, View view);

    void updateSensorResult(String OUT_MSG, String in_title, Integer timeOut, HashMap<String, List<HashMap<String, String>>> dataAdaptor, int groupPosition, int childPosition);

    void updateAirConditionResult(String OUT_MSG, String in_title, Integer timeOut, View view);
}
