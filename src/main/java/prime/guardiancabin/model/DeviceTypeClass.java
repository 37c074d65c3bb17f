/*
 * Holds device types as key/value pairs with a load flag. Lookups map a list position to text and
 * text back to its key.
 */
package prime.guardiancabin.model;

import java.util.ArrayList;

public class DeviceTypeClass {
	public ArrayList<ACOperationBase> device_type_list = new ArrayList<ACOperationBase>();
	/**
	 * Never filled here; stays null unless a caller assigns it.
	 */
	public String[] data_device_list = null;
	private boolean successLoad = false;

	public void SetSuccessFlag(boolean value){
		successLoad = value;
	}

	public boolean GetSuccessFlag(){
		return successLoad;
	}

	public ArrayList<ACOperationBase> GetList(){
		return device_type_list;
	}

	public void AddItem(ACOperationBase item){
		device_type_list.add(item);
	}

	public int GetSize(){
		return device_type_list.size();
	}

	/**
	 * The argument is a list position, not a key; out of range gives empty text.
	 */
	public String GetValue(int index){
		String retValue = "";
		try{
			retValue = device_type_list.get(index).b_value;
		}catch(IndexOutOfBoundsException ex1){
		}
		return retValue;
	}

	/**
	 * The first case-insensitive text match wins when texts repeat; -1 when none matches.
	 */
	public int GetKey(String value){
		for(int i = 0; i < device_type_list.size(); i++){
			if (device_type_list.get(i).b_value == value || device_type_list.get(i).b_value.equalsIgnoreCase(value)){
				return device_type_list.get(i).b_key;
			}
		}
		return -1;
	}

	public void ClearItems(){
		device_type_list.clear();
	}

}
