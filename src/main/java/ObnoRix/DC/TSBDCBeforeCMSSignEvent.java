/*
 * Wraps a callable target that receives the sender and the TElCMSSignature before signing, so it
 * can work on that object.
 */
package ObnoRix.DC;

import ObnoRix.PKI.TElCMSSignature;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Raised before a CMS request signature is made, to adjust it. */
public class TSBDCBeforeCMSSignEvent extends FpcBaseProcVarType
{
	public TSBDCBeforeCMSSignEvent()
	{
		super();
	}

	public TSBDCBeforeCMSSignEvent(Object inst, String methodName, Class[] paramTypes)
	{
		super(inst, methodName, paramTypes);
	}

	public TSBDCBeforeCMSSignEvent(TMethod meth)
	{
		super(meth);
	}

	public void invoke(TObject Sender, TElCMSSignature Signature)
	{
		// Arguments go in the order Sender, Signature, which the bound method's parameters must
		// follow.
		invokeObjectFunc(new Object[]{Sender, Signature});
	}
}
