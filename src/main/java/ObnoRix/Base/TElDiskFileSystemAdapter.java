package ObnoRix.Base;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/** The local disk, through java.nio. Paths take both '/' and '\\'; failures return 1. */
public class TElDiskFileSystemAdapter extends TElCustomFileSystemAdapter
{
	public TElDiskFileSystemAdapter()
	{
		super();
	}

	public char getPathSeparator()
	{
		return '/';
	}

	public char getPathSeparator2()
	{
		return '\\';
	}

	/**
	 * Directories count as not existing.
	 */
	public boolean fileExists(String Path)
	{
		return Files.isRegularFile(Paths.get(Path));
	}

	/**
	 * Mode 1 opens an existing file for reading, Mode 4 creates (or truncates) one for writing.
	 * ssmExclusive holds an exclusive lock until the stream is freed; java.nio takes such a lock
	 * only on a writable channel, so the file is opened for writing as well.
	 */
	public int getFileStream(String Path, int Mode, TSBFileShareMode ShareMode, TElVFSOutputFileStream Stream)
	{
		Path p = Paths.get(Path);
		FileChannel ch = null;
		try
		{
			// Mode 4 also asks for READ, so a newly written file can be read back through the same
			// stream.
			if (Mode == 4)
				ch = FileChannel.open(p, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.READ, StandardOpenOption.WRITE);
			else if (Mode == 1)
				ch = ShareMode == TSBFileShareMode.ssmExclusive ? FileChannel.open(p, StandardOpenOption.READ, StandardOpenOption.WRITE) : FileChannel.open(p, StandardOpenOption.READ);
			else
				return 1;
			FileLock lock = null;
			if (ShareMode == TSBFileShareMode.ssmExclusive)
			{
				// tryLock returns null when another process holds a lock on the file. The channel
				// is closed here so no handle is left open.
				lock = ch.tryLock();
				if (lock == null)
				{
					ch.close();
					return 1;
				}
			}
			// The stream now owns the channel and the lock and releases both when freed.
			Stream.Stream = new TElFileStream(ch, lock);
			return 0;
		}
		catch (IOException | RuntimeException e)
		{
			// RuntimeException covers InvalidPathException from Paths.get and
			// OverlappingFileLockException when this JVM already locks the file. Either way the
			// channel is closed.
			try
			{
				if (ch != null)
					ch.close();
			}
			catch (IOException e2)
			{
			}
			return 1;
		}
	}

	public int fileMove(String OldPath, String NewPath)
	{
		try
		{
			// There is no REPLACE_EXISTING, so moving onto an existing file fails and returns 1.
			Files.move(Paths.get(OldPath), Paths.get(NewPath));
			return 0;
		}
		catch (IOException | RuntimeException e)
		{
			return 1;
		}
	}

	public int fileDelete(String Path)
	{
		try
		{
			// A missing file or a non-empty directory fails and returns 1.
			Files.delete(Paths.get(Path));
			return 0;
		}
		catch (IOException | RuntimeException e)
		{
			return 1;
		}
	}
}
