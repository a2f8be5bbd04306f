/*
 * Wraps a callable target that receives the sender and the TElMessageSigner once that signer is
 * set up.
 */
package ObnoRix.DC;

import ObnoRix.Base.TElMessageSigner;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Raised when the PKCS#7 signer of a sign operation is set up. */
public class TSBDCPKCS7SignerPreparedEvent extends FpcBaseProcVarType
{
	public TSBDCPKCS7SignerPreparedEvent()
	{
		super();
	}

	public TSBDCPKCS7SignerPreparedEvent(Object inst, String methodName, Class[] paramTypes)
	{
		super(inst, methodName, paramTypes);
	}

	public TSBDCPKCS7SignerPreparedEvent(TMethod meth)
	{
		super(meth);
	}

	public void invoke(TObject Sender, TElMessageSigner Signer)
	{
		// Arguments go in the order Sender, Signer, which the bound method's parameters must
		// follow; invoke returns nothing to the caller.
		invokeObjectFunc(new Object[]{Sender, Signer});
	}
}
