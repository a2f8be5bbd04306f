package ObnoRix.DC;

import ObnoRix.Base.TElStream;
import ObnoRix.Base.TSBBaseObject;

/**
 * A store for pre-signed state: a stream is made, filled, then closed under a transaction ID,
 * to be opened or deleted by that ID later.
 */
public abstract class TElCustomDCStateStorage extends TSBBaseObject
{
	/**
	 * Holds no state itself; subclasses decide where streams and stored state live.
	 */
	public TElCustomDCStateStorage()
	{
		super();
	}

	/** A new stream for the caller to fill; it must be passed to close or discard. */
	public abstract TElStream createStreamForPreSignedData();

	/** Stores what was written to Stream under TransactionID and frees Stream. */
	public abstract void closePreSignedStream(TElStream Stream, String TransactionID);

	/** Frees Stream and drops what was written to it. */
	public abstract void discardPreSignedStream(TElStream Stream);

	/** Opens the state stored under TransactionID; the caller frees the stream. */
	public abstract TElStream openPreSignedStream(String TransactionID);

	/**
	 * Drops the state that closePreSignedStream stored under TransactionID.
	 */
	public abstract void deletePreSignedStream(String TransactionID);
}
