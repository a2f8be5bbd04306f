package ObnoRix.DC;

import ObnoRix.Base.TElMessageSigner;
import ObnoRix.Base.TElRelativeDistinguishedName;

/**
 * The locals of TElDCPKCS7SignOperationHandler.sign that its static helpers (readParameter,
 * checkSigningOption...) reach.
 */
public class SBDCPKCS7_fpcNestedvarsClosure20
{
	public TElMessageSigner Signer;
	public TElRelativeDistinguishedName InputPars;

	public SBDCPKCS7_fpcNestedvarsClosure20()
	{
	}
}
