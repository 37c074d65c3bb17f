/*
 * Pairs a numeric usage code with its description text.
 */
package prime.guardiancabin.model;

public class UsageTypeBase {
	public int UsageType;
	public String Description;
}
