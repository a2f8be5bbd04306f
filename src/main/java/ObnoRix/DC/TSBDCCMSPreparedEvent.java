package ObnoRix.DC;

import ObnoRix.PKI.TElSignedCMSMessage;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Raised when the CMS message of a sign operation is ready to be signed. */
public class TSBDCCMSPreparedEvent extends FpcBaseProcVarType
{
	public TSBDCCMSPreparedEvent()
	{
		super();
	}

	public TSBDCCMSPreparedEvent(Object inst, String methodName, Class[] paramTypes)
	{
		super(inst, methodName, paramTypes);
	}

	public TSBDCCMSPreparedEvent(TMethod meth)
	{
		super(meth);
	}

	/**
	 * The message is handed over before signing, so the handler sees it unsigned. The array order
	 * must match the target's parameters.
	 */
	public void invoke(TObject Sender, TElSignedCMSMessage CMS)
	{
		invokeObjectFunc(new Object[]{Sender, CMS});
	}
}
