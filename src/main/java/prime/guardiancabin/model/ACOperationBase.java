/*
 * Base key/value pair: an integer key and its text value.
 */
package prime.guardiancabin.model;

/*
		AC Operation Base model class
*/

public class ACOperationBase {
	/*
		ac brand fill content
	*/
	public int b_key;
	public String b_value;
}
