/*
 * Wraps a callable target that receives the sender and a request's parameters as a
 * TElRelativeDistinguishedName.
 */
package ObnoRix.DC;

import ObnoRix.Base.TElRelativeDistinguishedName;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Raised when a request carries a parameters message. */
public class TSBDCServerParametersReceivedEvent extends FpcBaseProcVarType
{
	public TSBDCServerParametersReceivedEvent()
	{
		super();
	}

	public TSBDCServerParametersReceivedEvent(Object inst, String methodName, Class[] paramTypes)
	{
		super(inst, methodName, paramTypes);
	}

	public TSBDCServerParametersReceivedEvent(TMethod meth)
	{
		super(meth);
	}

	public void invoke(TObject Sender, TElRelativeDistinguishedName Pars)
	{
		// Sender and Pars are passed in that order, and invoke returns nothing to the caller.
		invokeObjectFunc(new Object[]{Sender, Pars});
	}
}
