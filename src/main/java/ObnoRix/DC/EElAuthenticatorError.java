package ObnoRix.DC;

import ObnoRix.Base.EObnoRixError;

/** Error raised by an authenticator. */
public class EElAuthenticatorError extends EObnoRixError
{
	/**
	 * Carries a numeric code, unlike the sign handler errors, which take only a message.
	 */
	public EElAuthenticatorError(int AErrorCode, String AMessage)
	{
		super(AErrorCode, AMessage);
	}
}
