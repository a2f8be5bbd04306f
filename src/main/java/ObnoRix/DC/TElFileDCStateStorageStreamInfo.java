package ObnoRix.DC;

import ObnoRix.Base.TElStream;

import org.freepascal.rtl.TObject;

/** Record of a stream made by TElFileDCStateStorage and the temporary file behind it. */
public class TElFileDCStateStorageStreamInfo extends TObject
{
	/**
	 * These fields are package-private, so only classes in ObnoRix.DC reach them.
	 */
	String FPath;

	TElStream FStream;

	public TElFileDCStateStorageStreamInfo(String Path, TElStream Stream)
	{
		super();
		FPath = Path;
		FStream = Stream;
	}
}
