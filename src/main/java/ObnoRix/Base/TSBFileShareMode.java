package ObnoRix.Base;

/** How a file is shared while it is open. */
public enum TSBFileShareMode
{
	/**
	 * This is the only constant, so every share mode is exclusive.
	 */
	ssmExclusive
}
