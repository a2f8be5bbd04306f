/*
 * A message-only EObnoRixError that SBUtils.defaultExceptionHandler always marks for rethrow.
 */
package ObnoRix.Base;

public class EElLicenseError extends EObnoRixError
{
	public EElLicenseError(String AMessage)
	{
		super(AMessage);
	}
}
