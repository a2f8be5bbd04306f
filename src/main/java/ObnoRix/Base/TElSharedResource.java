package ObnoRix.Base;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/** A read-write lock: waitToWrite takes the write lock, done releases it. */
public class TElSharedResource extends TSBBaseObject
{
	private final ReentrantReadWriteLock FLock = new ReentrantReadWriteLock();

	public TElSharedResource()
	{
		super();
	}

	public void waitToWrite()
	{
		// Only the thread holding the write lock may call this; any other thread gets
		// IllegalMonitorStateException.
		FLock.writeLock().lock();
	}

	public void done()
	{
		// The lock is reentrant, so each waitToWrite call needs its own matching done before other
		// threads get in.
		FLock.writeLock().unlock();
	}
}
