package ObnoRix.Base;

/**
 * Access to a file system. Operations report failure with a non-zero code rather than an
 * exception.
 */
public abstract class TElCustomFileSystemAdapter extends TSBBaseObject
{
	public TElCustomFileSystemAdapter()
	{
		super();
	}

	/**
	 * The main separator, used when building paths.
	 */
	public abstract char getPathSeparator();

	/** The other separator accepted in paths. */
	public abstract char getPathSeparator2();

	/**
	 * Returns false when no file exists at Path.
	 */
	public abstract boolean fileExists(String Path);

	/**
	 * Opens the file at Path: Mode 1 opens it for reading, Mode 4 creates it for writing. The
	 * stream is returned in Stream.Stream; its caller frees it. Returns 0 on success.
	 */
	public abstract int getFileStream(String Path, int Mode, TSBFileShareMode ShareMode, TElVFSOutputFileStream Stream);

	/** Renames a file; 0 on success. An existing file at NewPath is not replaced. */
	public abstract int fileMove(String OldPath, String NewPath);

	/**
	 * Removes the file at Path; returns 0 on success, a non-zero code otherwise.
	 */
	public abstract int fileDelete(String Path);
}
