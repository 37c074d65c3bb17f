package prime.guardiancabin.model;

/*
		AC Brand model class
*/
public class ACBrand extends ACOperationBase {

}
