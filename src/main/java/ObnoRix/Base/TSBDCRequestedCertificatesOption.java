package ObnoRix.Base;

/** Which certificates a signer returns with its signature. */
public enum TSBDCRequestedCertificatesOption
{
	rcoNone,
	rcoSigningOnly,
	rcoChain,
	rcoAll;

	/**
	 * Ordinals 0 to 3 follow declaration order, from rcoNone to rcoAll.
	 */
	public int fpcOrdinal()
	{
		return ordinal();
	}
}
