/*
 * Wraps a callable target and, on invoke, hands it the sender and the TElCMSSignature just made,
 * through FpcBaseProcVarType.
 */
package ObnoRix.DC;

import ObnoRix.PKI.TElCMSSignature;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Raised after a CMS request signature is made. */
public class TSBDCAfterCMSSignEvent extends FpcBaseProcVarType
{
	public TSBDCAfterCMSSignEvent()
	{
		super();
	}

	public TSBDCAfterCMSSignEvent(Object inst, String methodName, Class[] paramTypes)
	{
		super(inst, methodName, paramTypes);
	}

	public TSBDCAfterCMSSignEvent(TMethod meth)
	{
		super(meth);
	}

	public void invoke(TObject Sender, TElCMSSignature Signature)
	{
		// Sender goes first and Signature second in the array, the order the bound method's
		// parameters must follow.
		invokeObjectFunc(new Object[]{Sender, Signature});
	}
}
