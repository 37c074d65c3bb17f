/*
 * One sensor type with its description, calibration value and usage-type list. Usage entries can
 * be read by position as text or looked up by description to get their code.
 */
package prime.guardiancabin.model;

import java.util.ArrayList;

public class SensorTClass {
	public int  Device_Type = 0x00;
	public String Description = "";
	public int Calibrate = 0x00;

	public SensorTClass(){
		;
	}

	/**
	 * Shares its name with the int UsageType inside each entry; this one is the list.
	 */
	public ArrayList<UsageTypeBase> UsageType = new ArrayList<UsageTypeBase>();
	private boolean successLoad = false;

	public void SetSuccessFlag(boolean value){
		successLoad = value;
	}

	public boolean GetSuccessFlag(){
		return successLoad;
	}

	public ArrayList<UsageTypeBase> GetList(){
		return UsageType;
	}

	public void AddUsageTypeItem(UsageTypeBase item){
		UsageType.add(item);
	}

	public int GetSize(){
		return UsageType.size();
	}

	/**
	 * Position-based; an out-of-range index gives empty text.
	 */
	public String GetValue(int index){
		String retValue = "";
		try{
			retValue = UsageType.get(index).Description;
		}catch(IndexOutOfBoundsException ex1){
		}
		return retValue;
	}

	/**
	 * First case-insensitive description match returns that entry's usage code; -1 when nothing
	 * matches.
	 */
	public int GetKey(String value){
		for(int i = 0; i < UsageType.size(); i++){
			if (UsageType.get(i).Description == value || UsageType.get(i).Description.equalsIgnoreCase(value)){
				return UsageType.get(i).UsageType;
			}
		}
		return -1;
	}

	public void ClearItems(){
		UsageType.clear();
	}


}
