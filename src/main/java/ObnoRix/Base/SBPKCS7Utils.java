package ObnoRix.Base;

/** Saving and parsing an AlgorithmIdentifier (SEQUENCE { OID, parameters OPTIONAL }). */
public final class SBPKCS7Utils
{
	private static final int ERROR_INVALID_ALGORITHM_IDENTIFIER = 1;

	private SBPKCS7Utils()
	{
	}

	/**
	 * Fills Tag with the identifier: tag SEQUENCE (or ImplicitTag when not 0), the OID, then
	 * AlgParams (a DER element) or, when they are empty and WriteNullIfParamsAreEmpty, NULL.
	 */
	public static void saveAlgorithmIdentifier(TElASN1ConstrainedTag Tag, byte[] AlgID, byte[] AlgParams, byte ImplicitTag, boolean WriteNullIfParamsAreEmpty)
	{
		// ImplicitTag 0 means a plain SEQUENCE (0x30).
		Tag.setTagId(ImplicitTag == 0 ? (byte)0x30 : ImplicitTag);
		TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
		STag.setTagId((byte)0x06);
		STag.setContent(AlgID);
		if (AlgParams != null && AlgParams.length > 0)
		{
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			// AlgParams is already a whole DER element with its own header. Writing another header
			// would wrap it twice.
			STag.setWriteHeader(false);
			STag.setContent(AlgParams);
		}
		else if (WriteNullIfParamsAreEmpty)
		{
			// A NULL with empty content encodes as 05 00.
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			STag.setTagId((byte)0x05);
		}
	}

	/**
	 * Reads an identifier saved by saveAlgorithmIdentifier: AlgID[0] gets the OID, AlgParams[0]
	 * the DER parameters (empty when absent). Returns 0, or non-zero when Tag is not an identifier
	 * (with ImplicitTagging any constructed tag is accepted in place of SEQUENCE).
	 */
	public static int processAlgorithmIdentifier(TElASN1CustomTag Tag, byte[][] AlgID, byte[][] AlgParams, boolean ImplicitTagging)
	{
		if (!Tag.isConstrained() || (!ImplicitTagging && Tag.getTagId() != (byte)0x30))
			return ERROR_INVALID_ALGORITHM_IDENTIFIER;
		TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag;
		// One or two fields: the OID, then the optional parameters.
		if (CTag.getCount() < 1 || CTag.getCount() > 2 || !CTag.getField(0).checkType((byte)0x06, false))
			return ERROR_INVALID_ALGORITHM_IDENTIFIER;
		// The OID is returned as content bytes without tag or length.
		AlgID[0] = ((TElASN1SimpleTag)CTag.getField(0)).getContent();
		AlgParams[0] = SBUtils.emptyArray();
		if (CTag.getCount() == 2)
		{
			TSBInteger Size = new TSBInteger();
			// The first call, with an empty buffer, only learns the encoded size. The second
			// writes the parameters, header included.
			CTag.getField(1).saveToBuffer(new byte[0], Size);
			AlgParams[0] = new byte[Size.Value];
			CTag.getField(1).saveToBuffer(AlgParams[0], Size);
		}
		return 0;
	}
}
