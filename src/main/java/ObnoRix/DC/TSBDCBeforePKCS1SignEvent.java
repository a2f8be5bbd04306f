package ObnoRix.DC;

import ObnoRix.Base.TElRSAPublicKeyCrypto;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Raised before a PKCS#1 request signature is made, to adjust the crypto object. */
public class TSBDCBeforePKCS1SignEvent extends FpcBaseProcVarType
{
	public TSBDCBeforePKCS1SignEvent()
	{
		super();
	}

	public TSBDCBeforePKCS1SignEvent(Object inst, String methodName, Class[] paramTypes)
	{
		super(inst, methodName, paramTypes);
	}

	public TSBDCBeforePKCS1SignEvent(TMethod meth)
	{
		super(meth);
	}

	/**
	 * Runs before signing, so settings the handler makes on Crypto apply to the signature. The
	 * array order must match the target's parameters.
	 */
	public void invoke(TObject Sender, TElRSAPublicKeyCrypto Crypto)
	{
		invokeObjectFunc(new Object[]{Sender, Crypto});
	}
}
