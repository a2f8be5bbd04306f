package ObnoRix.Base;

/** Holder of a string, passed where a value is returned through a parameter. */
public class TSBString
{
	/**
	 * Starts as an empty string, not null, so readers need no null check.
	 */
	public String Value = "";

	public TSBString()
	{
	}
}
