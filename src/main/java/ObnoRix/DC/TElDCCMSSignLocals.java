package ObnoRix.DC;

import ObnoRix.Base.TElRelativeDistinguishedName;
import ObnoRix.PKI.TElCMSSignature;

/**
 * The locals of TElDCCMSSignOperationHandler.sign that its static helpers (readParameter,
 * checkSigningOption...) reach.
 */
public class TElDCCMSSignLocals
{
	/**
	 * Both fields start null, and nothing in this class sets them.
	 */
	public TElCMSSignature Sig;
	public TElRelativeDistinguishedName InputPars;

	public TElDCCMSSignLocals()
	{
	}
}
