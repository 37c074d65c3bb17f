package prime.guardiancabin.model;

/*
	AC Operation Speed model class
*/

public class ACOperationSpeed extends ACOperationBase {

}
