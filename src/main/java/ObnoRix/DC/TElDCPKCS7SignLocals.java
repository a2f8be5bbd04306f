package ObnoRix.DC;

import ObnoRix.Base.TElMessageSigner;
import ObnoRix.Base.TElRelativeDistinguishedName;

/**
 * The locals of TElDCPKCS7SignOperationHandler.sign that its static helpers (readParameter,
 * checkSigningOption...) reach.
 */
public class TElDCPKCS7SignLocals
{
	/**
	 * Both fields start null, and nothing in this class sets them.
	 */
	public TElMessageSigner Signer;
	public TElRelativeDistinguishedName InputPars;

	public TElDCPKCS7SignLocals()
	{
	}
}
