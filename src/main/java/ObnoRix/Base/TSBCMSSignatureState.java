package ObnoRix.Base;

/** State of a CMS signature: it is unsigned until sign succeeds. */
public enum TSBCMSSignatureState
{
	cssSigned,
	cssUnsigned;

	/**
	 * Ordinals follow declaration order, cssSigned 0 and cssUnsigned 1; reordering changes them.
	 */
	public int fpcOrdinal()
	{
		return ordinal();
	}
}
