/*
 * A message-only EObnoRixError type that callers can catch on its own.
 */
package ObnoRix.Base;

public class EElDCProcessingError extends EObnoRixError
{
	public EElDCProcessingError(String AMessage)
	{
		super(AMessage);
	}
}
