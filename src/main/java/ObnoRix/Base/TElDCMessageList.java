package ObnoRix.Base;

/** The messages of a state, in order; the list owns them. */
public class TElDCMessageList extends TSBBaseObject
{
	protected final java.util.ArrayList<TElDCBaseMessage> FMessages = new java.util.ArrayList<TElDCBaseMessage>();

	public TElDCMessageList()
	{
		super();
	}

	public int getCount()
	{
		return FMessages.size();
	}

	public TElDCBaseMessage getMessage(int Index)
	{
		return FMessages.get(Index);
	}

	/** Adds Msg itself, or a copy of it when Clone is true; returns its index. */
	public int add(TElDCBaseMessage Msg, boolean Clone)
	{
		// Without Clone, the list takes Msg itself and will free it on clear.
		FMessages.add(Clone ? Msg.copy() : Msg);
		return FMessages.size() - 1;
	}

	/** Frees and removes every message. */
	public void clear()
	{
		// Every message is freed, including those added without cloning.
		for (TElDCBaseMessage msg : FMessages)
			msg.Free();
		FMessages.clear();
	}

	@Override
	public void Destroy()
	{
		clear();
		super.Destroy();
	}
}
