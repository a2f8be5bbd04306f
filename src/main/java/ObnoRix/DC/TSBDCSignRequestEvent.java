/*
 * A method-pointer type for a signing request. invoke forwards its nine arguments, in declared
 * order, as one array to invokeObjectFunc, so the bound handler's parameters must line up with
 * that order.
 */
package ObnoRix.DC;

import ObnoRix.Base.TElRelativeDistinguishedName;
import ObnoRix.Base.TSBDCRequestedCertificatesOption;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Asks for the signature of a hash; the handler fills Result. */
public class TSBDCSignRequestEvent extends FpcBaseProcVarType
{
	public TSBDCSignRequestEvent()
	{
		super();
	}

	public TSBDCSignRequestEvent(Object inst, String methodName, Class[] paramTypes)
	{
		super(inst, methodName, paramTypes);
	}

	public TSBDCSignRequestEvent(TMethod meth)
	{
		super(meth);
	}

	/**
	 * Result is an array of byte arrays, so the handler can pass the signature bytes back to the
	 * caller through it. Data is the hash to sign and HashAlg names its algorithm; the four name
	 * objects carry the certificate and parameter details of the request.
	 */
	public void invoke(TObject Sender, byte[] Data, byte[] HashAlg, TSBDCRequestedCertificatesOption RequestedCertificates, TElRelativeDistinguishedName SigningCertInfo, TElRelativeDistinguishedName InputPars, TElRelativeDistinguishedName Keys, TElRelativeDistinguishedName OutputPars, byte[][] Result)
	{
		invokeObjectFunc(new Object[]{Sender, Data, HashAlg, RequestedCertificates, SigningCertInfo, InputPars, Keys, OutputPars, Result});
	}
}
