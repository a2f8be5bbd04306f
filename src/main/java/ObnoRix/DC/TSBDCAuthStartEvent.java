/*
 * Wraps a callable target that receives the authentication data and its start time and answers
 * through the Res holder.
 */
package ObnoRix.DC;

import java.util.Date;
import ObnoRix.Base.TSBBoolean;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Raised when an authentication starts; Res answers whether it may go on. */
public class TSBDCAuthStartEvent extends FpcBaseProcVarType
{
	public TSBDCAuthStartEvent()
	{
		super();
	}

	public TSBDCAuthStartEvent(Object inst, String methodName, Class[] paramTypes)
	{
		super(inst, methodName, paramTypes);
	}

	public TSBDCAuthStartEvent(TMethod meth)
	{
		super(meth);
	}

	public void invoke(TObject Sender, byte[] Data, Date StartTime, TSBBoolean Res)
	{
		// Res is a TSBBoolean holder rather than a boolean, so a value the handler sets in
		// Res.Value reaches the caller.
		invokeObjectFunc(new Object[]{Sender, Data, StartTime, Res});
	}
}
