package ObnoRix.Base;

/** Makes the client's request states and reads the server's responses to them. */
public class TElDCRequestFactory extends TSBBaseObject
{
	public TElDCRequestFactory()
	{
		super();
	}

	/**
	 * A "standard" state asking to sign Hash (made with HashAlgorithm) with PKCS#1: one operation
	 * request and, when AdditionalData is not empty, a data message holding it, which the server
	 * mirrors back. TransactionID receives the request's ID.
	 */
	public TElDCAsyncState createPKCS1SignRequest(String OperationID, byte[] Hash, int HashAlgorithm, boolean IncludeKeys, byte[] AdditionalData, TElRelativeDistinguishedName Pars, TSBString TransactionID)
	{
		TElDCAsyncState result = new TElDCAsyncState();
		result.setStateType("standard");
		TElDCOperationRequestMessage request = new TElDCOperationRequestMessage();
		request.setOperation(TSBDCOperation.dcoSign);
		request.setOperationID(OperationID);
		request.setSource(Hash);
		// The request carries the algorithm's OID; processPKCS1SignResponse maps it back to a
		// number.
		request.setHashAlgorithm(SBConstants.getOIDByHashAlgorithm(HashAlgorithm));
		// IncludeKeys asks for the signing certificate only.
		request.setRequestedCertificates(IncludeKeys ? TSBDCRequestedCertificatesOption.rcoSigningOnly : TSBDCRequestedCertificatesOption.rcoNone);
		if (Pars != null)
			request.getPars().assign(Pars);
		// The state takes the request without copying and will free it.
		result.getMessages().add(request, false);
		if (AdditionalData != null && AdditionalData.length > 0)
		{
			TElDCDataMessage data = new TElDCDataMessage();
			data.setData(AdditionalData);
			result.getMessages().add(data, false);
		}
		// The state holds this same request object, so its ID is the one sent.
		TransactionID.Value = request.getID();
		return result;
	}

	/**
	 * Reads a response state: the operation response's Source, hash algorithm and result (the
	 * signature), the data message's bytes, and the returned certificates, split by their OID into
	 * SigningKeys and Keys. A state with an error message or without a response raises
	 * EElDCProcessingError.
	 */
	public void processPKCS1SignResponse(TElDCAsyncState State, byte[][] Source, TSBInteger HashAlgorithm, byte[][] Signature, byte[][] AdditionalData, TElByteArrayList Keys, TElByteArrayList SigningKeys)
	{
		TElDCOperationResponseMessage response = null;
		// Cleared first, so a state without a data message yields an empty array.
		AdditionalData[0] = SBUtils.emptyArray();
		for (int i = 0; i < State.getMessages().getCount(); i++)
		{
			TElDCBaseMessage msg = State.getMessages().getMessage(i);
			// Any error message aborts, even one placed after the response.
			if (msg instanceof TElDCErrorMessage)
				throw new EElDCProcessingError("Error response: " + ((TElDCErrorMessage)msg).getErrorMessage());
			if (msg instanceof TElDCOperationResponseMessage)
				response = (TElDCOperationResponseMessage)msg;
			else if (msg instanceof TElDCDataMessage)
				AdditionalData[0] = ((TElDCDataMessage)msg).getData();
		}
		if (response == null)
			throw new EElDCProcessingError("No operation response found");
		Source[0] = response.getSource();
		HashAlgorithm.Value = SBConstants.getHashAlgorithmByOID(response.getHashAlgorithm());
		Signature[0] = response.getOperationResult();
		byte[] signingOID = TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE);
		byte[] certOID = TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_CERTIFICATE);
		TElRelativeDistinguishedName keys = response.getKeysRDN();
		// Certificates under other OIDs are skipped; Keys and SigningKeys are appended to and
		// never cleared.
		for (int i = 0; i < keys.getCount(); i++)
			if (SBUtils.compareContent(keys.getOID(i), signingOID))
				SigningKeys.add(keys.getValue(i));
			else if (SBUtils.compareContent(keys.getOID(i), certOID))
				Keys.add(keys.getValue(i));
	}
}
