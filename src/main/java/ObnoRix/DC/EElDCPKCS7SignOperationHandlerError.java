package ObnoRix.DC;

import ObnoRix.Base.EObnoRixError;

/** Error raised by the PKCS#7 sign operation handler. */
public class EElDCPKCS7SignOperationHandlerError extends EObnoRixError
{
	public EElDCPKCS7SignOperationHandlerError(String AMessage)
	{
		// Takes a message only; no error code is given here.
		super(AMessage);
	}
}
