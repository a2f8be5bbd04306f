package ObnoRix.DC;

/** The client's settings; the request signers read its security parameters. */
public class TElDCParameters
{
	/**
	 * Final and created once, so getSecurityParameters always returns the same object.
	 */
	protected final TElDCClientSecurityParameters FSecurityParameters = new TElDCClientSecurityParameters();

	public TElDCParameters()
	{
	}

	public TElDCClientSecurityParameters getSecurityParameters()
	{
		return FSecurityParameters;
	}
}
