package prime.guardiancabin.model;

/*
	AC Operation Mode model class
*/

public class ACOperationMode extends ACOperationBase {

}
