/*
 * Wraps a callable target that, given the authentication data and its start time, is asked for the
 * certificate to sign that data with.
 */
package ObnoRix.DC;

import java.util.Date;
import ObnoRix.Base.TElX509Certificate;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Asks for the certificate that the user signs the authentication data with. */
public class TSBDCAuthSigningCertNeededEvent extends FpcBaseProcVarType
{
	public TSBDCAuthSigningCertNeededEvent()
	{
		super();
	}

	public TSBDCAuthSigningCertNeededEvent(Object inst, String methodName, Class[] paramTypes)
	{
		super(inst, methodName, paramTypes);
	}

	public TSBDCAuthSigningCertNeededEvent(TMethod meth)
	{
		super(meth);
	}

	public void invoke(TObject Sender, byte[] Data, Date StartTime, TElX509Certificate[] Cert)
	{
		// Cert is an array rather than a certificate, so the handler can store its answer in it
		// for the caller to read after invoke returns.
		invokeObjectFunc(new Object[]{Sender, Data, StartTime, Cert});
	}
}
