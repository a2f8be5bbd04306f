/*
 * Wraps a callable target that, given an untyped Data object, is asked for the originator's
 * certificate of a request signature.
 */
package ObnoRix.DC;

import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBBoolean;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Asks for the originator's certificate of a request signature. */
public class TSBDCServerCertificateNeededEvent extends FpcBaseProcVarType
{
	public TSBDCServerCertificateNeededEvent()
	{
		super();
	}

	public TSBDCServerCertificateNeededEvent(Object inst, String methodName, Class[] paramTypes)
	{
		super(inst, methodName, paramTypes);
	}

	public TSBDCServerCertificateNeededEvent(TMethod meth)
	{
		super(meth);
	}

	public void invoke(TObject Sender, Object Data, TElX509Certificate[] Cert, TSBBoolean FreeOnFinish)
	{
		// Cert carries the certificate back to the caller as an array element, and the
		// FreeOnFinish holder carries a boolean answer set by the handler along with it.
		invokeObjectFunc(new Object[]{Sender, Data, Cert, FreeOnFinish});
	}
}
