package ObnoRix.DC;

/** The server's security settings. */
public class TElDCServerSecurityParameters
{
	/**
	 * False by default, so unsigned requests are accepted unless this is set.
	 */
	protected boolean FRequireSignature;

	public TElDCServerSecurityParameters()
	{
	}

	/** Whether a request without a signature is refused. */
	public boolean getRequireSignature()
	{
		return FRequireSignature;
	}

	public void setRequireSignature(boolean Value)
	{
		FRequireSignature = Value;
	}
}
