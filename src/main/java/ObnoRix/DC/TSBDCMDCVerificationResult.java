package ObnoRix.DC;

/** Outcome of checking a message's MDC. */
public enum TSBDCMDCVerificationResult
{
	mdcSuccess,
	mdcFailure,
	mdcExpired;

	/**
	 * Ordinals 0, 1 and 2 follow declaration order; reordering changes them.
	 */
	public int fpcOrdinal()
	{
		return ordinal();
	}
}
