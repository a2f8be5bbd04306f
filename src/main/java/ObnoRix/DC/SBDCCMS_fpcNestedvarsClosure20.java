package ObnoRix.DC;

import ObnoRix.Base.TElRelativeDistinguishedName;
import ObnoRix.PKI.TElCMSSignature;

/**
 * The locals of TElDCCMSSignOperationHandler.sign that its static helpers (readParameter,
 * checkSigningOption...) reach.
 */
public class SBDCCMS_fpcNestedvarsClosure20
{
	public TElCMSSignature Sig;
	public TElRelativeDistinguishedName InputPars;

	public SBDCCMS_fpcNestedvarsClosure20()
	{
	}
}
