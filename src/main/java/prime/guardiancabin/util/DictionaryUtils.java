/*
 * Static lookups over a brand list. Key to text gives empty text when absent. Text to key is
 * case-insensitive and gives -1 when absent.
 */
package prime.guardiancabin.util;

import java.util.ArrayList;

import prime.guardiancabin.model.ACBrand;

public class DictionaryUtils {
	private static final String SELECTED_LANGUAGE = "Selected.Language";

	public static String getValue(ArrayList<ACBrand> inArrayList, int key) {
		for(int i = 0; i < inArrayList.size(); i++){
			if (inArrayList.get(i).b_key == key){
				return inArrayList.get(i).b_value;
			}
		}
		return "";
	}

	/**
	 * Scans in order, so the first matching entry wins when texts repeat.
	 */
	public static int getKey(ArrayList<ACBrand> inArrayList, String value){
		for(int i = 0; i < inArrayList.size(); i++){
			if (inArrayList.get(i).b_value == value || inArrayList.get(i).b_value.equalsIgnoreCase(value)){
				return inArrayList.get(i).b_key;
			}
		}
		return -1;
	}    
}
