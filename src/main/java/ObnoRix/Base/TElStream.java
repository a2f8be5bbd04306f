package ObnoRix.Base;

/** A stream of bytes with a position; freeing it releases what it holds. */
public abstract class TElStream extends TSBBaseObject
{
	/** Reads up to Count bytes into Buffer at Offset; returns how many were read. */
	public abstract int read(byte[] Buffer, int Offset, int Count);

	public abstract void write(byte[] Buffer, int Offset, int Count);

	public abstract long getPosition();

	public abstract void setPosition(long Value);

	public abstract long getLength();

	/**
	 * Returns getLength, so an override of getLength changes both values.
	 */
	public long getSize()
	{
		return getLength();
	}
}
