package ObnoRix.PKI;

import ObnoRix.Base.TElStream;
import ObnoRix.Base.TSBBaseObject;

/** A CMS message that is read from and written to streams. */
public abstract class TElCMSMessage extends TSBBaseObject
{
	public TElCMSMessage()
	{
		super();
	}

	/**
	 * Reads the message from Stream and the content from DataStream when one is given, whatever
	 * the message embeds; with a null DataStream the embedded content is used. A count of 0 reads
	 * to the end of its stream.
	 */
	public abstract void open(TElStream Stream, TElStream DataStream, long InCount, long DataCount);

	/** Reads Count bytes (0: the rest) of Stream from its position. */
	protected static byte[] readStream(TElStream Stream, long Count)
	{
		if (Stream == null)
			return new byte[0];
		// A Count of 0 or less reads the rest. With length 100 and position 40, that is 60 bytes.
		long n = Count > 0 ? Count : Stream.getLength() - Stream.getPosition();
		byte[] Buf = new byte[(int)Math.max(0, n)];
		int Read = Stream.read(Buf, 0, Buf.length);
		// A short read returns only the bytes read, not a zero-padded buffer.
		return Read == Buf.length ? Buf : java.util.Arrays.copyOf(Buf, Read);
	}
}
