/*
 * Serializes an authentication token as a SEQUENCE that holds an OBJECT IDENTIFIER and a nested
 * SEQUENCE body. saveToStream writes the OID that getAuthTokenOID returns for the runtime class,
 * then lets saveToTag fill the body. loadFromStream checks the structure and that the stored OID
 * matches the class's OID before passing the body to loadFromTag. Here both hooks are empty and
 * the OID method returns an empty array, so any real content comes from overriding classes.
 */
package ObnoRix.DC;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElStream;
import ObnoRix.Base.TSBBaseObject;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElDCAuthToken extends TSBBaseObject
{
	protected void saveToTag(TElASN1ConstrainedTag Tag) 
	{
	}

	protected void loadFromTag(TElASN1ConstrainedTag Tag) 
	{
	}

	/**
	 * Per-class OID source, called by name through getAuthTokenOID; this version returns an empty
	 * array.
	 */
	protected static byte[] getAuthTokenOID__fpcvirtualclassmethod__(Class<? extends TElDCAuthToken> self)
	{
		byte[] result = new byte[0];
		result = SBUtils.emptyArray();
		return result;
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	/**
	 * Each shape check throws EElDCAuthTokenError with the invalid-token code. The read must
	 * succeed, the container must hold exactly one constructed SEQUENCE, and that SEQUENCE must
	 * hold exactly two fields: an OID (0x06) followed by a constructed SEQUENCE. loadFromTag sees
	 * the body only after the OID matches.
	 */
	public final void loadFromStream(TElStream Stream) 
	{
		byte[] TokenOID = new byte[0];
		TElASN1ConstrainedTag Seq = null;
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if(!Tag.loadFromStream(Stream, 0L))
				throw new EElDCAuthTokenError(SBDCAuth.SB_AUTH_ERROR_INVALID_AUTH_TOKEN, SBDCAuth.SInvalidAuthToken);
			if(!(Tag.getCount() == 1) || !Tag.getField(0).checkType((byte)(0x30), true))
				throw new EElDCAuthTokenError(SBDCAuth.SB_AUTH_ERROR_INVALID_AUTH_TOKEN, SBDCAuth.SInvalidAuthToken);
			Seq = ((TElASN1ConstrainedTag)Tag.getField(0));
			if(!(Seq.getCount() == 2) || !Seq.getField(0).checkType((byte)(0x06), false) || 
					!Seq.getField(1).checkType((byte)(0x30), true))
				throw new EElDCAuthTokenError(SBDCAuth.SB_AUTH_ERROR_INVALID_AUTH_TOKEN, SBDCAuth.SInvalidAuthToken);
			TokenOID = ((TElASN1SimpleTag)Seq.getField(0)).getContent();
			// The stored OID is compared with the OID of the object's runtime class, so a token
			// whose OID differs from that class's OID is rejected.
			if(!SBUtils.compareContent(getAuthTokenOID(this.getClass()), TokenOID))
				throw new EElDCAuthTokenError(SBDCAuth.SB_AUTH_ERROR_INVALID_AUTH_TOKEN, SBDCAuth.SInvalidAuthToken);

			loadFromTag((TElASN1ConstrainedTag)Seq.getField(1));
		}
		finally
		{
			Object[] tagHolder = new Object[1];
			tagHolder[0] = Tag;
			SBUtils.freeAndNil(tagHolder);
			Tag = (TElASN1ConstrainedTag)tagHolder[0];
		}
	}

	/**
	 * Adds the body SEQUENCE after the OID, the field order loadFromStream expects; Tag is
	 * released in finally whether or not writing succeeds.
	 */
	public final void saveToStream(TElStream Stream) 
	{
		TElASN1SimpleTag STag = null;
		TElASN1ConstrainedTag CTag = null;
		TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
		try
		{
			Tag.setTagId((byte)(0x30));
			STag = ((TElASN1SimpleTag)Tag.getField(Tag.addField(false)));
			STag.setTagId((byte)(0x06));
			STag.setContent(getAuthTokenOID(this.getClass()));

			CTag = ((TElASN1ConstrainedTag)Tag.getField(Tag.addField(true)));
			CTag.setTagId((byte)(0x30));
			saveToTag(CTag);
			Tag.saveToStream(Stream);
		}
		finally
		{
			Object[] tagHolder = new Object[1];
			tagHolder[0] = Tag;
			SBUtils.freeAndNil(tagHolder);
			Tag = (TElASN1ConstrainedTag)tagHolder[0];
		}
	}

	/**
	 * At this level clearing always throws the unsupported-operation error.
	 */
	public void clear()
	{
		throw new EElAuthenticatorError(SBDCAuth.SB_AUTH_ERROR_UNSUPPORTED_OPERATION, SBDCAuth.SUnsupportedOperation);
	}

	public TSBAuthResult validate()
	{
		TSBAuthResult result;
		result = TSBAuthResult.arSuccess;
		result = TSBAuthResult.arFailure;
		return result;
	}

	/**
	 * Looks up getAuthTokenOID__fpcvirtualclassmethod__ by name with self as the target and calls
	 * it through TAuthTokenOIDFunc.
	 */
	protected static byte[] getAuthTokenOID(Class<? extends TElDCAuthToken> self)
	{
		byte[] result = new byte[0];
		result = new TAuthTokenOIDFunc(self, "getAuthTokenOID__fpcvirtualclassmethod__", new Class[] {Class.class}).invoke();
		return result;
	}

	public TElDCAuthToken()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Proc-var wrapper whose invoke casts the untyped call result to a byte array.
	 */
	private static final class TAuthTokenOIDFunc extends FpcBaseProcVarType
	{
		public TAuthTokenOIDFunc(Object inst, String methodName, Class[] paramTypes)
		{
			super(inst, methodName, paramTypes);
		}

		public TAuthTokenOIDFunc(TMethod meth)
		{
			super(meth);
		}

		public TAuthTokenOIDFunc()
		{
		}

		public final byte[] invoke()
		{
			byte[] result = new byte[0];
			result = (byte[])invokeObjectFunc(new Object[] {});
			return result;
		}

	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
