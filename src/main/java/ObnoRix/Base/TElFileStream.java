/*
 * Wraps a FileChannel and an optional FileLock handed over by the disk adapter. Reads, writes and
 * positioning go straight to the channel, and I/O errors surface as UncheckedIOException. Destroy
 * releases the lock before it closes the channel.
 */
package ObnoRix.Base;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/** A stream over an open file; freeing it releases its lock and closes the file. */
public class TElFileStream extends TElStream
{
	private FileChannel FChannel;
	private FileLock FLock;

	public TElFileStream(FileChannel Channel, FileLock Lock)
	{
		super();
		FChannel = Channel;
		FLock = Lock;
	}

	public int read(byte[] Buffer, int Offset, int Count)
	{
		try
		{
			int n = FChannel.read(ByteBuffer.wrap(Buffer, Offset, Count));
			// The channel returns -1 at end of file; callers get 0 instead.
			return n < 0 ? 0 : n;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public void write(byte[] Buffer, int Offset, int Count)
	{
		try
		{
			ByteBuffer b = ByteBuffer.wrap(Buffer, Offset, Count);
			// A single channel write may take only part of the buffer, so it loops until all Count
			// bytes are out.
			while (b.hasRemaining())
				FChannel.write(b);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public long getPosition()
	{
		try
		{
			return FChannel.position();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public void setPosition(long Value)
	{
		try
		{
			FChannel.position(Value);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public long getLength()
	{
		try
		{
			return FChannel.size();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void Destroy()
	{
		try
		{
			// The lock is released first, while its channel is still open.
			if (FLock != null)
				FLock.release();
			FChannel.close();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		finally
		{
			// The field is cleared even when release or close throws; super.Destroy runs only when
			// both succeed.
			FLock = null;
		}
		super.Destroy();
	}
}
