/*
 * Wraps a callable target that is given the originator's certificate with a store of other
 * certificates and answers through the Valid holder.
 */
package ObnoRix.DC;

import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBBoolean;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Asks whether the originator's certificate is valid. */
public class TSBDCServerCertificateValidateEvent extends FpcBaseProcVarType
{
	public TSBDCServerCertificateValidateEvent()
	{
		super();
	}

	public TSBDCServerCertificateValidateEvent(Object inst, String methodName, Class[] paramTypes)
	{
		super(inst, methodName, paramTypes);
	}

	public TSBDCServerCertificateValidateEvent(TMethod meth)
	{
		super(meth);
	}

	public void invoke(TObject Sender, TElX509Certificate Certificate, TElCustomCertStorage OtherCertificates, TSBBoolean Valid)
	{
		// Valid is a TSBBoolean holder, so the verdict the handler sets in Valid.Value reaches the
		// caller; OtherCertificates is handed over in the same call.
		invokeObjectFunc(new Object[]{Sender, Certificate, OtherCertificates, Valid});
	}
}
