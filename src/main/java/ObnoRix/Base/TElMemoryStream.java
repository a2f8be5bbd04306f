/*
 * Holds a growable byte array. FSize counts the valid bytes, FData.length is the capacity, and
 * FPosition is the next read or write offset.
 */
package ObnoRix.Base;

import java.util.Arrays;

/** A stream held in memory. */
public class TElMemoryStream extends TElStream
{
	private byte[] FData = new byte[0];
	private int FSize;
	private int FPosition;

	public TElMemoryStream()
	{
		super();
	}

	public int read(byte[] Buffer, int Offset, int Count)
	{
		// Reads at most what lies between the position and the size, so a position at or past the
		// end gives 0 bytes.
		int n = Math.max(0, Math.min(Count, FSize - FPosition));
		System.arraycopy(FData, FPosition, Buffer, Offset, n);
		FPosition += n;
		return n;
	}

	public void write(byte[] Buffer, int Offset, int Count)
	{
		if (FPosition + Count > FData.length)
			FData = Arrays.copyOf(FData, Math.max(FPosition + Count, FData.length * 2));
		System.arraycopy(Buffer, Offset, FData, FPosition, Count);
		FPosition += Count;
		FSize = Math.max(FSize, FPosition);
	}

	public long getPosition()
	{
		return FPosition;
	}

	public void setPosition(long Value)
	{
		FPosition = (int)Value;
	}

	public long getLength()
	{
		return FSize;
	}

	public void setLength(long Value)
	{
		int n = (int)Value;
		if (n > FData.length)
			FData = Arrays.copyOf(FData, n);
		else if (n > FSize)
			Arrays.fill(FData, FSize, n, (byte)0);
		FSize = n;
		FPosition = Math.min(FPosition, FSize);
	}
}
