package ObnoRix.Base;

/**
 * A DC state: its type (such as "standard"), subtypes, the user's data and its messages. Its
 * node is named ObnoRixAsyncState, the root name the server accepts, and holds the children Type,
 * Subtypes, UserData and Messages (one child per message).
 */
public class TElDCAsyncState extends TSBBaseObject
{
	protected String FStateType = "";
	protected final TElStringList FStateSubtypes = new TElStringList();
	protected byte[] FUserData = new byte[0];
	protected final TElDCMessageList FMessages = new TElDCMessageList();

	public TElDCAsyncState()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		// Freeing the message list also frees every message it holds.
		FMessages.Free();
		super.Destroy();
	}

	/**
	 * One routine serves both directions, so saving and loading read the same names in the same
	 * order. When loading a node without Messages, this returns null.
	 */
	private TElDCNode exchangeProperties(TElDCNodeProperties P)
	{
		FStateType = P.string("Type", FStateType);
		P.list("Subtypes", FStateSubtypes);
		FUserData = P.bytes("UserData", FUserData);
		return P.child("Messages");
	}

	public void saveToNode(TElDCNode Node)
	{
		Node.setName("ObnoRixAsyncState");
		// The Messages child is added after the other properties, and each message becomes one of
		// its children.
		TElDCNode messages = exchangeProperties(new TElDCNodeProperties(Node, true));
		for (int i = 0; i < FMessages.getCount(); i++)
			FMessages.getMessage(i).saveToNode(messages.getNode(messages.addNode()));
	}

	/** Replaces this state with the one in Node; the node's name is not checked. */
	public void loadFromNode(TElDCNode Node)
	{
		// Every field is reset first, because properties absent from Node would otherwise keep
		// their old values.
		FStateType = "";
		FStateSubtypes.clear();
		FUserData = new byte[0];
		FMessages.clear();
		TElDCNode messages = exchangeProperties(new TElDCNodeProperties(Node, false));
		// A node without a Messages child leaves the message list empty.
		for (int i = 0; messages != null && i < messages.getNodeCount(); i++)
			FMessages.add(TElDCBaseMessage.createFromNode(messages.getNode(i)), false);
	}

	/** Copies type, subtypes and user data, and, when CopyMessages, replaces the messages with copies of Source's. */
	public void assign(TElDCAsyncState Source, boolean CopyMessages)
	{
		FStateType = Source.FStateType;
		FStateSubtypes.assign(Source.FStateSubtypes);
		FUserData = SBUtils.cloneArray(Source.FUserData);
		// Without CopyMessages, the current messages stay as they are.
		if (CopyMessages)
		{
			FMessages.clear();
			for (int i = 0; i < Source.FMessages.getCount(); i++)
				FMessages.add(Source.FMessages.getMessage(i), true);
		}
	}

	/** A full copy, messages included. */
	@Override
	public TElDCAsyncState clone()
	{
		TElDCAsyncState result = new TElDCAsyncState();
		result.assign(this, true);
		return result;
	}

	public TElDCMessageList getMessages()
	{
		return FMessages;
	}

	public String getStateType()
	{
		return FStateType;
	}

	public void setStateType(String Value)
	{
		FStateType = Value;
	}

	public TElStringList getStateSubtypes()
	{
		return FStateSubtypes;
	}

	public byte[] getUserData()
	{
		return SBUtils.cloneArray(FUserData);
	}

	public void setUserData(byte[] Value)
	{
		FUserData = SBUtils.cloneArray(Value);
	}
}
