/*
 * Holds four key/value lists for AC brand, mode, speed and temperature entries, plus a selected
 * model id and a load flag. Items are added and cleared per list. Brand lookups go by position, by
 * key id or by case-insensitive text. GetSelectedModel resolves the stored id against the brand
 * list, so that list must be filled before it can return anything but empty text.
 */
package prime.guardiancabin.model;

import java.util.ArrayList;

public class ACClass {
    public ArrayList<ACBrand> a_c_brand = new ArrayList<ACBrand>();
	public ArrayList<ACOperationMode> a_c_operation_mode = new ArrayList<ACOperationMode>();
    public ArrayList<ACOperationSpeed> a_c_operation_speed = new ArrayList<ACOperationSpeed>();
    public ArrayList<ACOperationTemp> a_c_operation_temp = new ArrayList<ACOperationTemp>();
	private String selected_Ac_Model = "";
	/**
	 * Zero until SetSelectedModelId is called; it is compared against each brand's b_key.
	 */
	private int selected_Ac_Model_Id = 0x00;
    /**
     * Never filled in this class; these stay null unless a caller assigns them.
     */
    public String[] data_a_c_brand = null;
	public String[] data_a_c_mode = null;
	public String[] data_a_c_speed = null;
	public String[] data_a_c_temp = null;
	private boolean successLoad = false;

	public void SetSuccessFlag(boolean value){
		successLoad = value;
	}

	public boolean GetSuccessFlag(){
		return successLoad;
	}

	public void SetSelectedModelId(int value){
		selected_Ac_Model_Id = value;
	}

	public int GetSelectedModelId(){
		return selected_Ac_Model_Id;
	}

	/**
	 * Linear scan for the first brand whose key equals the selected id; gives empty text when none
	 * matches, including on an empty list.
	 */
	public String GetSelectedModel(){
		for(int i = 0; i < a_c_brand.size(); i++){
			if (a_c_brand.get(i).b_key == selected_Ac_Model_Id){
				return a_c_brand.get(i).b_value;
			}
		}
		return "";
	}

	public ArrayList<ACBrand> getList(){
		return a_c_brand;
	}
	
    public void addBrandItem(ACBrand item){
    	a_c_brand.add(item);
    }
	
	public void addSpeedItem(ACOperationSpeed item){
		a_c_operation_speed.add(item);
	}
	
	public void addModeItem(ACOperationMode item){
		a_c_operation_mode.add(item);
	}
	
	public void addTempItem(ACOperationTemp item){
		a_c_operation_temp.add(item);
	}
	
	public int getACBrandSize(){
		return a_c_brand.size();
	}
	
	public int getACModeSize(){
		return a_c_operation_mode.size();
	}
	
	public int getACSpeedSize(){
		return a_c_operation_speed.size();
	}
	
	public int getACTempSize(){
		return a_c_operation_temp.size();
	}
	
	/**
	 * An out-of-range index yields empty text instead of throwing.
	 */
	public String GetACBrandValue(int index){
		String retValue = "";
		try{
			retValue = a_c_brand.get(index).b_value;
		}catch(IndexOutOfBoundsException ex1){
		}
		return retValue;
	}

	/**
	 * Compares by reference first, then case-insensitively, so "abc" finds a brand stored as
	 * "ABC"; -1 when nothing matches.
	 */
	public int GetACBrandKey(String value){
		for(int i = 0; i < a_c_brand.size(); i++){
			if (a_c_brand.get(i).b_value == value || a_c_brand.get(i).b_value.equalsIgnoreCase(value)){
				return a_c_brand.get(i).b_key;
			}
		}
		return -1;
	}

	/**
	 * Unlike GetACBrandValue, these getters throw IndexOutOfBoundsException on a bad index.
	 */
	public String getACModeValue(int index){
		return a_c_operation_mode.get(index).b_value;
	}
	
	public String getACSpeedValue(int index){
		return a_c_operation_speed.get(index).b_value;
	}
	
	/**
	 * Reads the int b_value declared in ACOperationTemp, which hides the base String field.
	 */
	public int getACTempValue(int index){
		return a_c_operation_temp.get(index).b_value;
	}
	
	public int getKey(int index){
		return a_c_brand.get(index).b_key;
	}
	
	public void clearACBrandItems(){
		a_c_brand.clear();
	}
	
	public void clearACModeItems(){
		a_c_operation_mode.clear();
	}
	
	public void clearACSpeedItems(){
		a_c_operation_speed.clear();
	}
	
	public void clearACTempItems(){
		a_c_operation_temp.clear();	
	}
}
