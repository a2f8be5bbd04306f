package ObnoRix.DC;

import ObnoRix.Base.EObnoRixError;

/** Error raised by the CMS sign operation handler. */
public class EElDCCMSSignOperationHandlerError extends EObnoRixError
{
	/**
	 * Takes a message only; no error code is given here.
	 */
	public EElDCCMSSignOperationHandlerError(String AMessage)
	{
		super(AMessage);
	}
}
