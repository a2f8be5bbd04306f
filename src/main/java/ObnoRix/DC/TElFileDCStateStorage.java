/*
 * Keeps streams of pre-signed data as files under a storage root, reached through a file system
 * adapter. createStreamForPreSignedData opens a uniquely named temporary file and records the
 * stream with its path in FStreamInfos. That stream must later be passed to closePreSignedStream,
 * which renames the file to "<TransactionID>.pre", or to discardPreSignedStream, which deletes it.
 * openPreSignedStream and deletePreSignedStream then work on the .pre file by ID alone. Every
 * operation runs under the FCS write lock.
 */
package ObnoRix.DC;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBRandom;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomFileSystemAdapter;
import ObnoRix.Base.TElDiskFileSystemAdapter;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TElVFSOutputFileStream;
import ObnoRix.Base.TSBFileShareMode;

import org.freepascal.rtl.system;

public class TElFileDCStateStorage extends TElCustomDCStateStorage
{
	/**
	 * When null, currentFSAdapter falls back to FDefaultFSAdapter. The setter only stores the
	 * reference, and Destroy never frees it.
	 */
	protected TElCustomFileSystemAdapter FFileSystemAdapter = null;
	
	public final void setFileSystemAdapter(TElCustomFileSystemAdapter Value)
	{
		FFileSystemAdapter = Value;
	}
	
	protected TElCustomFileSystemAdapter FDefaultFSAdapter;
	
	// the user-assigned adapter takes precedence over the default disk adapter
	protected final TElCustomFileSystemAdapter currentFSAdapter()
	{
		TElCustomFileSystemAdapter result = null;
		if (FFileSystemAdapter != null)
			result = FFileSystemAdapter;
		else
			result = FDefaultFSAdapter;
		return result;
	}
	
	/**
	 * Paths are built by adding the adapter's primary separator when the root ends in neither
	 * separator. For example, "C:\state" becomes "C:\state\", and an empty root becomes just the
	 * separator.
	 */
	protected String FStorageRoot;
	
	/**
	 * Each stream operation takes this lock with waitToWrite and releases it with done in a
	 * finally block, so list updates and the exists-then-create checks happen under the lock.
	 */
	protected TElSharedResource FCS;
	
	/**
	 * The name is "temp_", then the tick count as eight hex digits, then 12 random bytes converted
	 * to a string. The random part keeps names made within the same tick apart.
	 */
	protected final String generateTempName()
	{
		String result = "";
		byte[] Buf = new byte[0];
		Buf = new byte[12];
		SBRandom.sbRndGenerate(Buf, 0, Buf != null ? Buf.length : 0);
		result = "temp_" + SBUtils.intToHex((int)SBUtils.getTickCount(), 8) + SBUtils.binaryToString(Buf);
		return result;
	}
	
	/**
	 * Holds one TElFileDCStateStorageStreamInfo for each stream handed out, pairing it with its
	 * temporary path. Lookups compare stream objects by identity.
	 */
	protected ArrayList FStreamInfos;
	
	// a transaction ID names a single file directly inside the storage root
	private static boolean isTransactionFileName(TElCustomFileSystemAdapter FSAdapter, String TransactionID)
	{
		// A null ID passes. An ID such as "a/b" fails when "/" is one of the adapter's separators,
		// so the .pre path stays directly under the root.
		return TransactionID == null || (TransactionID.indexOf(FSAdapter.getPathSeparator()) < 0 && TransactionID.indexOf(FSAdapter.getPathSeparator2()) < 0);
	}
	
	public TElFileDCStateStorage()
	{
		super();
		FDefaultFSAdapter = new TElDiskFileSystemAdapter();
		FFileSystemAdapter = null;
		FStorageRoot = "";
		FCS = new TElSharedResource();
		FStreamInfos = new ArrayList();
	}
	
	/**
	 * Frees every outstanding stream info, the lock and the default adapter. A user-assigned
	 * adapter is left to its owner.
	 */
	@Override
	public void Destroy()
	{
		int I = 0;
		{
			I = 0;
			for (int stop = FStreamInfos.getCount() - 1; I <= stop; I++)
			{
				((TElFileDCStateStorageStreamInfo)FStreamInfos.getItem(I)).Free();
			}
		}
		FStreamInfos.clear();
		Object[] sharedResourceHolder = new Object[] {FCS};
		SBUtils.freeAndNil(sharedResourceHolder);
		FCS = (TElSharedResource)sharedResourceHolder[0];
		Object[] adapterHolder = new Object[] {FDefaultFSAdapter};
		SBUtils.freeAndNil(adapterHolder);
		FDefaultFSAdapter = (TElCustomFileSystemAdapter)adapterHolder[0];
		super.Destroy();
	}
	
	public TElCustomFileSystemAdapter getFileSystemAdapter()
	{
		TElCustomFileSystemAdapter result = null;
		result = FFileSystemAdapter;
		return result;
	}
	
	public String getStorageRoot()

	{		String result = "";
		result = FStorageRoot;
		return result;
	}

	
	public void setStorageRoot(String value)

	{		FStorageRoot = value;
	}

	
	@Override
	public ObnoRix.Base.TElStream createStreamForPreSignedData()
	{
		ObnoRix.Base.TElStream result = null;
		String CanonRoot = "";
		String Path = "";
		TElCustomFileSystemAdapter FSAdapter = null;
		int AttemptCount = 0;
		int errCode = 0;
		ObnoRix.Base.TElStream DstStream = null;
		TElVFSOutputFileStream OutStream = null;
		result = null;
		FCS.waitToWrite();
		try 
		{
			FSAdapter = currentFSAdapter();
			OutStream = new TElVFSOutputFileStream();
			try 
			{
				OutStream.Stream = null;
				CanonRoot = FStorageRoot;
				if (!(SBStrUtils.stringEndsWith(CanonRoot, system.fpc_uchar_to_unicodestr(FSAdapter.getPathSeparator()))) && !(SBStrUtils.stringEndsWith(CanonRoot, system.fpc_uchar_to_unicodestr(FSAdapter.getPathSeparator2()))))
					CanonRoot = CanonRoot + system.fpc_uchar_to_unicodestr(FSAdapter.getPathSeparator());
				AttemptCount = 0;
				// Each taken name adds one to AttemptCount, and the error is raised once the count
				// exceeds MAX_ATTEMPT_COUNT. With a limit of 24, at most 25 names are tried.
				while (true)
				{
					Path = CanonRoot + generateTempName();
					if (!(FSAdapter.fileExists(Path)))
						break;
					AttemptCount = AttemptCount + 1;
					if (MAX_ATTEMPT_COUNT < AttemptCount)
						throw new EElDCStateStorageError(131138, "Could not pick a random name for temporary file");
				}
				OutStream.Stream = null;
				errCode = FSAdapter.getFileStream(Path, 4, TSBFileShareMode.ssmExclusive, OutStream);
				if (errCode != 0)
					throw new EElDCStateStorageError(131139, String.format("Could not create a temporary stream: %d", new Object[]{errCode}));
				DstStream = OutStream.Stream;
			}
			finally
			{
				// Only the holder is freed here. The stream it produced was already copied to
				// DstStream and is returned.
				Object[] os = new Object[] {OutStream};
				SBUtils.freeAndNil(os);
				OutStream = (TElVFSOutputFileStream)os[0];
			}
			result = DstStream;
			// The stream is registered only after creation succeeded, so close and discard can
			// later find its path through this exact stream object.
			FStreamInfos.add(new TElFileDCStateStorageStreamInfo(Path, result));
		}
		finally
		{
			FCS.done();
		}
		return result;
	}
	
	@Override
	public void closePreSignedStream(ObnoRix.Base.TElStream Stream, String TransactionID)
	{
		String NewPath = "";
		int I = 0;
		int Idx = 0;
		TElCustomFileSystemAdapter FSAdapter = null;
		int errCode = 0;
		TElFileDCStateStorageStreamInfo Info = null;
		FCS.waitToWrite();
		try 
		{
			Idx = -1;
			{
				I = 0;
				for (int stop = FStreamInfos.getCount() - 1; I <= stop; I++)
					if (((TElFileDCStateStorageStreamInfo)FStreamInfos.getItem(I)).FStream == Stream)
					{
						Idx = I;
						break;
					}
			}
			// An unknown stream fails before anything is removed or freed.
			if (Idx < 0)
				throw new EElDCStateStorageError(131140, "Bad temporary stream object");
			Info = ((TElFileDCStateStorageStreamInfo)FStreamInfos.getItem(Idx));
			try 
			{
				// From here on, the entry is removed and the stream is freed before the ID is
				// checked. A bad ID, an existing target or a failed move therefore still closes
				// the stream and drops the entry, while the file stays on disk under its temporary
				// name.
				FStreamInfos.removeAt(Idx);
				Object[] os = new Object[] {Stream};
				SBUtils.freeAndNil(os);
				Stream = (ObnoRix.Base.TElStream)os[0];
				FSAdapter = currentFSAdapter();
				if (!isTransactionFileName(FSAdapter, TransactionID))
					throw new EElDCStateStorageError(131141, "Failed to rename file");
				NewPath = FStorageRoot;
				if (!(SBStrUtils.stringEndsWith(NewPath, system.fpc_uchar_to_unicodestr(FSAdapter.getPathSeparator()))) && !(SBStrUtils.stringEndsWith(NewPath, system.fpc_uchar_to_unicodestr(FSAdapter.getPathSeparator2()))))
					NewPath = NewPath + system.fpc_uchar_to_unicodestr(FSAdapter.getPathSeparator());
				// For example, ID "tx1" under root "C:\state" gives "C:\state\tx1.pre". An
				// existing file with that name is never overwritten.
				NewPath = NewPath + TransactionID + ".pre";
				if (FSAdapter.fileExists(NewPath))
					throw new EElDCStateStorageError(131142, "File already exists");
				errCode = FSAdapter.fileMove(Info.FPath, NewPath);
				if (errCode != 0)
					throw new EElDCStateStorageError(131141, String.format("Failed to rename file: %d", new Object[]{errCode}));
			}
			finally
			{
				Object[] os = new Object[] {Info};
				SBUtils.freeAndNil(os);
				Info = (TElFileDCStateStorageStreamInfo)os[0];
			}
		}
		finally
		{
			FCS.done();
		}
	}
	
	@Override
	public void discardPreSignedStream(ObnoRix.Base.TElStream Stream)
	{
		int Idx = 0;
		int I = 0;
		TElCustomFileSystemAdapter FSAdapter = null;
		int errCode = 0;
		TElFileDCStateStorageStreamInfo Info = null;
		FCS.waitToWrite();
		try 
		{
			Idx = -1;
			{
				I = 0;
				for (int stop = FStreamInfos.getCount() - 1; I <= stop; I++)
					if (((TElFileDCStateStorageStreamInfo)FStreamInfos.getItem(I)).FStream == Stream)
					{
						Idx = I;
						break;
					}
			}
			if (Idx < 0)
				throw new EElDCStateStorageError(131140, "Bad temporary stream object");
			Info = ((TElFileDCStateStorageStreamInfo)FStreamInfos.getItem(Idx));
			try 
			{
				// As in closePreSignedStream, the stream is freed and its entry removed even if
				// the delete then fails.
				FStreamInfos.removeAt(Idx);
				Object[] os = new Object[] {Stream};
				SBUtils.freeAndNil(os);
				Stream = (ObnoRix.Base.TElStream)os[0];
				FSAdapter = currentFSAdapter();
				errCode = FSAdapter.fileDelete(Info.FPath);
				if (errCode != 0)
					throw new EElDCStateStorageError(131143, String.format("Failed to delete file: %d", new Object[]{errCode}));
			}
			finally
			{
				Object[] os = new Object[] {Info};
				SBUtils.freeAndNil(os);
				Info = (TElFileDCStateStorageStreamInfo)os[0];
			}
		}
		finally
		{
			FCS.done();
		}
	}
	
	@Override
	public ObnoRix.Base.TElStream openPreSignedStream(String TransactionID)
	{
		ObnoRix.Base.TElStream result = null;
		String Path = "";
		TElCustomFileSystemAdapter FSAdapter = null;
		int errCode = 0;
		ObnoRix.Base.TElStream DstStream = null;
		TElVFSOutputFileStream OutStream = null;
		result = null;
		FCS.waitToWrite();
		try 
		{
			FSAdapter = currentFSAdapter();
			OutStream = new TElVFSOutputFileStream();
			try 
			{
				OutStream.Stream = null;
				// Streams opened here are not added to FStreamInfos. Passing one to
				// closePreSignedStream or discardPreSignedStream would report a bad temporary
				// stream object.
				if (!isTransactionFileName(FSAdapter, TransactionID))
					throw new EElDCStateStorageError(131144, "File not found");
				Path = FStorageRoot;
				if (!(SBStrUtils.stringEndsWith(Path, system.fpc_uchar_to_unicodestr(FSAdapter.getPathSeparator()))) && !(SBStrUtils.stringEndsWith(Path, system.fpc_uchar_to_unicodestr(FSAdapter.getPathSeparator2()))))
					Path = Path + system.fpc_uchar_to_unicodestr(FSAdapter.getPathSeparator());
				Path = Path + TransactionID + ".pre";
				if (!(FSAdapter.fileExists(Path)))
					throw new EElDCStateStorageError(131144, "File not found");
				OutStream.Stream = null;
				DstStream = null;
				errCode = FSAdapter.getFileStream(Path, 1, TSBFileShareMode.ssmExclusive, OutStream);
				if (errCode != 0)
					throw new EElDCStateStorageError(131145, String.format("Could not open state file: %d", new Object[]{errCode}));
				DstStream = OutStream.Stream;
			}
			finally
			{
				Object[] os = new Object[] {OutStream};
				SBUtils.freeAndNil(os);
				OutStream = (TElVFSOutputFileStream)os[0];
			}
			result = DstStream;
		}
		finally
		{
			FCS.done();
		}
		return result;
	}
	
	@Override
	public void deletePreSignedStream(String TransactionID)
	{
		String Path = "";
		TElCustomFileSystemAdapter FSAdapter = null;
		int errCode = 0;
		FCS.waitToWrite();
		try 
		{
			FSAdapter = currentFSAdapter();
			if (!isTransactionFileName(FSAdapter, TransactionID))
				throw new EElDCStateStorageError(131144, "File not found");
			Path = FStorageRoot;
			if (!(SBStrUtils.stringEndsWith(Path, system.fpc_uchar_to_unicodestr(FSAdapter.getPathSeparator()))) && !(SBStrUtils.stringEndsWith(Path, system.fpc_uchar_to_unicodestr(FSAdapter.getPathSeparator2()))))
				Path = Path + system.fpc_uchar_to_unicodestr(FSAdapter.getPathSeparator());
			Path = Path + TransactionID + ".pre";
			// Checking existence first makes a missing file report 131144 rather than a delete
			// error.
			if (!(FSAdapter.fileExists(Path)))
				throw new EElDCStateStorageError(131144, "File not found");
			errCode = FSAdapter.fileDelete(Path);
			if (errCode != 0)
				throw new EElDCStateStorageError(131143, String.format("Failed to delete file: %d", new Object[]{errCode}));
		}
		finally
		{
			FCS.done();
		}
	}
	
	// retries allowed when a generated temporary name is already taken
	static int MAX_ATTEMPT_COUNT = 24;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	
	}
		
}
