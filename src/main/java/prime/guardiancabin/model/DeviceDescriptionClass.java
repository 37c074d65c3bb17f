/*
 * Keeps device and sensor type lists per language key in two hash tables, with a load flag.
 */
package prime.guardiancabin.model;

import java.util.Hashtable;
import java.util.List;

public class DeviceDescriptionClass {
    public Hashtable<String, List<DeviceTClass>> hDeviceTable = new Hashtable<String, List<DeviceTClass>>();
	public Hashtable<String, List<SensorTClass>> hSensorTable = new Hashtable<String, List<SensorTClass>>();
	private boolean successLoad;

	public void SetSuccessFlag(boolean value){
		successLoad = value;
	}

	public boolean GetSuccessFlag(){
		return successLoad;
	}

	/**
	 * Replaces any list already stored for that language; Hashtable rejects null keys and values.
	 */
	public void AddDeviceTableItem(String Language, List<DeviceTClass> item){
		hDeviceTable.put(Language,item);
	}

	/**
	 * Counts device-table languages only, not sensor entries.
	 */
	public int GetSize(){
		return hDeviceTable.size();
	}
}
