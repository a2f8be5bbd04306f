package ObnoRix.DC;

/** Outcome of an authentication. */
public enum TSBAuthResult
{
	arSuccess,
	arFailure;

	/**
	 * By declaration order, arSuccess is 0 and arFailure 1.
	 */
	public int fpcOrdinal()
	{
		return ordinal();
	}
}
