package prime.guardiancabin.model;

/*
	AC Operation Temperature model class
*/

public class ACOperationTemp extends ACOperationBase {
	/*
		hides the String b_value of the base class
	*/
	public int b_value;

}
