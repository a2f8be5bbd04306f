package ObnoRix.Base;

/** Result of validating a CMS signature; csvValid alone means valid. */
public enum TSBCMSSignatureValidity
{
	csvValid,
	csvSignatureCorrupted,
	csvSignerNotFound;

	/**
	 * csvValid is 0, and adding constants before it shifts every ordinal.
	 */
	public int fpcOrdinal()
	{
		return ordinal();
	}
}
