/*
 * Language entry whose String b_key hides the inherited int key.
 */
package prime.guardiancabin.model;

/*
		User Language model class
*/
public class UserLanguage extends ACOperationBase {
    public String b_key;
}
