/*
 * A method-pointer type that asks a handler to supply a request-signature handler. invoke passes
 * sender, signature type and parameters, plus the Handler array, as one argument array to
 * invokeObjectFunc.
 */
package ObnoRix.DC;

import ObnoRix.Base.TElStringList;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Asks for the handler of a signature type that no registered handler takes. */
public class TSBDCServerSignatureHandlerNeededEvent extends FpcBaseProcVarType
{
	public TSBDCServerSignatureHandlerNeededEvent()
	{
		super();
	}

	public TSBDCServerSignatureHandlerNeededEvent(Object inst, String methodName, Class[] paramTypes)
	{
		super(inst, methodName, paramTypes);
	}

	public TSBDCServerSignatureHandlerNeededEvent(TMethod meth)
	{
		super(meth);
	}

	/**
	 * Handler is an array rather than a single reference, so a handler the callee stores into it
	 * reaches the caller once invoke returns.
	 */
	public void invoke(TObject Sender, String SigType, TElStringList SigParams, TElDCServerRequestSignatureHandler[] Handler)
	{
		invokeObjectFunc(new Object[]{Sender, SigType, SigParams, Handler});
	}
}
