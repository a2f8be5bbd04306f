package ObnoRix.Base;

/**
 * Several DC states sent together. Its node is named ObnoRixAsyncStateCollection and holds one
 * child per state; an owning collection frees its states.
 */
public class TElDCAsyncStateCollection extends TSBBaseObject
{
	protected final java.util.ArrayList<TElDCAsyncState> FStates = new java.util.ArrayList<TElDCAsyncState>();
	protected final boolean FOwnsStates;

	public TElDCAsyncStateCollection(boolean OwnsStates)
	{
		super();
		FOwnsStates = OwnsStates;
	}

	@Override
	public void Destroy()
	{
		// clear frees the states first when the collection owns them.
		clear();
		super.Destroy();
	}

	/** Removes every state, freeing them when the collection owns them. */
	public void clear()
	{
		if (FOwnsStates)
			for (TElDCAsyncState state : FStates)
				state.Free();
		FStates.clear();
	}

	public int getCount()
	{
		return FStates.size();
	}

	public TElDCAsyncState getStates(int Index)
	{
		return FStates.get(Index);
	}

	/** Adds State itself, or a copy of it when Clone is true; returns its index. */
	public int add(TElDCAsyncState State, boolean Clone)
	{
		// Without Clone, an owning collection takes State itself and will free it.
		FStates.add(Clone ? State.clone() : State);
		return FStates.size() - 1;
	}

	public void saveToNode(TElDCNode Node)
	{
		Node.setName("ObnoRixAsyncStateCollection");
		for (TElDCAsyncState state : FStates)
			state.saveToNode(Node.getNode(Node.addNode()));
	}

	/** Replaces the states with those of Node's children; no name is checked. */
	public void loadFromNode(TElDCNode Node)
	{
		// The old states are freed only when the collection owns them.
		clear();
		for (int i = 0; i < Node.getNodeCount(); i++)
		{
			// Every state is new; a collection that does not own its states leaves freeing them to
			// the caller.
			TElDCAsyncState state = new TElDCAsyncState();
			state.loadFromNode(Node.getNode(i));
			FStates.add(state);
		}
	}
}
