/*
 * A method-pointer type for the found-signature notification. invoke packs its four arguments into
 * one array in parameter order and hands that array to invokeObjectFunc, which calls whatever
 * handler the constructors bound.
 */
package ObnoRix.DC;

import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TSBBoolean;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Raised for each request signature; Accept answers whether it is checked. */
public class TSBDCServerSignatureFoundEvent extends FpcBaseProcVarType
{
	public TSBDCServerSignatureFoundEvent()
	{
		super();
	}

	public TSBDCServerSignatureFoundEvent(Object inst, String methodName, Class[] paramTypes)
	{
		super(inst, methodName, paramTypes);
	}

	public TSBDCServerSignatureFoundEvent(TMethod meth)
	{
		super(meth);
	}

	/**
	 * Accept is passed as a holder object rather than a boolean, so a value the handler writes
	 * into it is seen by the caller after invoke returns.
	 */
	public void invoke(TObject Sender, String SigType, TElStringList SigParams, TSBBoolean Accept)
	{
		invokeObjectFunc(new Object[]{Sender, SigType, SigParams, Accept});
	}
}
