package ObnoRix.DC;

import ObnoRix.Base.EObnoRixError;

/** Error raised when an auth token cannot be read or written. */
public class EElDCAuthTokenError extends EObnoRixError
{
	/**
	 * Carries a numeric code along with the message.
	 */
	public EElDCAuthTokenError(int AErrorCode, String AMessage)
	{
		super(AErrorCode, AMessage);
	}
}
