/*
 * A message-only EObnoRixError type that callers can catch on its own.
 */
package ObnoRix.Base;

public class EElDCEncodingError extends EObnoRixError
{
	public EElDCEncodingError(String AMessage)
	{
		super(AMessage);
	}
}
