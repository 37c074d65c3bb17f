package prime.guardiancabin.model;

import java.util.ArrayList;

/**
 * Holds sensor types as key/value pairs with a load flag. Lookups map a key id to text and text
 * back to its key.
 */
public class SensorTypeClass {
	public ArrayList<ACOperationBase> sensor_type_list = new ArrayList<ACOperationBase>();
	/**
	 * Never filled here; stays null unless a caller assigns it.
	 */
	public String[] data_list = null;
	private boolean successLoad = false;

	public void SetSuccessFlag(boolean value){
		successLoad = value;
	}

	public boolean GetSuccessFlag(){
		return successLoad;
	}

	public ArrayList<ACOperationBase> GetList(){
		return sensor_type_list;
	}

	public void AddItem(ACOperationBase item){
		sensor_type_list.add(item);
	}

	public int GetSize(){
		return sensor_type_list.size();
	}

	/**
	 * Unlike DeviceTypeClass.GetValue, the argument is a key id, not a position. It returns the
	 * first entry whose b_key equals it, so id 5 finds the entry keyed 5 wherever it sits; empty
	 * text when absent.
	 */
	public String GetValue(int id){
		try{
			for(int i = 0; i < sensor_type_list.size(); i++){
				if (sensor_type_list.get(i).b_key == id){
					return  sensor_type_list.get(i).b_value;
				}
			}
		}catch(IndexOutOfBoundsException ex1){
			return "";
		}
		return "";
	}

	/**
	 * Case-insensitive text match; first hit wins, -1 when absent.
	 */
	public int GetKey(String value){
		for(int i = 0; i < sensor_type_list.size(); i++){
			if (sensor_type_list.get(i).b_value == value || sensor_type_list.get(i).b_value.equalsIgnoreCase(value)){
				return sensor_type_list.get(i).b_key;
			}
		}
		return -1;
	}

	public void ClearItems(){
		sensor_type_list.clear();
	}

}
