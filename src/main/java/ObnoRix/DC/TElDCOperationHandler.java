package ObnoRix.DC;

import ObnoRix.Base.TElDCBaseMessage;
import ObnoRix.Base.TElDCOperationRequestMessage;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBDCOperation;

/**
 * Base of the server's operation handlers: the server asks each registered handler whether it
 * supports a request's operation and hands the request to the first that does.
 */
public class TElDCOperationHandler extends TSBBaseObject
{
	/** The operation IDs this handler accepts; how an empty list is read is up to the handler. */
	protected TElStringList FAcceptedOperationIDs = new TElStringList();

	public TElDCOperationHandler()
	{
		super();
	}

	/** Answers a request; null lets the server answer with a plain reply. */
	protected TElDCBaseMessage process(TElDCOperationRequestMessage Msg)
	{
		// The base returns null, leaving the plain reply to the server.
		return null;
	}

	protected boolean isOperationSupported(TSBDCOperation Operation, String OperationID)
	{
		// The base supports no operation, so a handler that does not override this is never
		// chosen.
		return false;
	}

	public TElStringList getAcceptedOperationIDs()
	{
		// Returns the live list, not a copy, so changes made through it affect this handler.
		return FAcceptedOperationIDs;
	}
}
