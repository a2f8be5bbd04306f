/*
 * Wraps a callable target that is given a service ID for the PKCS#7 path and asked for a TSP
 * client, with a Success holder for its answer.
 */
package ObnoRix.DC;

import ObnoRix.Base.TElCustomTSPClient;
import ObnoRix.Base.TSBBoolean;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Asks for the TSP client of a timestamping service. */
public class TSBDCPKCS7TSPClientNeededEvent extends FpcBaseProcVarType
{
	public TSBDCPKCS7TSPClientNeededEvent()
	{
		super();
	}

	public TSBDCPKCS7TSPClientNeededEvent(Object inst, String methodName, Class[] paramTypes)
	{
		super(inst, methodName, paramTypes);
	}

	public TSBDCPKCS7TSPClientNeededEvent(TMethod meth)
	{
		super(meth);
	}

	public void invoke(TObject Sender, byte[] ServiceID, TElCustomTSPClient[] TSPClient, TSBBoolean Success)
	{
		// Same arguments as the CMS variant; TSPClient is an array and Success a TSBBoolean
		// holder, so both can carry the answer back.
		invokeObjectFunc(new Object[]{Sender, ServiceID, TSPClient, Success});
	}
}
