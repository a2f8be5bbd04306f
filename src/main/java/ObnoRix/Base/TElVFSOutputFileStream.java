package ObnoRix.Base;

/** Holder for the stream a file system adapter opens; freeing the holder leaves the stream open. */
public class TElVFSOutputFileStream extends TSBBaseObject
{
	/**
	 * Null until an adapter opens a stream, and freeing this holder leaves that stream open.
	 */
	public TElStream Stream = null;

	public TElVFSOutputFileStream()
	{
		super();
	}
}
