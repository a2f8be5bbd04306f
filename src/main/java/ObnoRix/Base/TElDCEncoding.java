package ObnoRix.Base;

/** A way of writing a TElDCNode tree to a stream and reading it back. */
public abstract class TElDCEncoding extends TSBBaseObject
{
	public TElDCEncoding()
	{
		super();
	}

	/**
	 * Writes Root with all its children; decode must read the same layout back.
	 */
	public abstract void encode(TElDCNode Root, TElStream Stream);

	/** Reads a tree into Root; Count bounds the bytes read where the encoding uses it. */
	public abstract void decode(TElDCNode Root, TElStream Stream, int Count);

	public abstract String getName();
}
