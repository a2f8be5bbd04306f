/*
 * Describes one operation the client asks the server to run: its kind, an ID, the input bytes, the
 * encoded OID of the hash algorithm, which certificates to send back, and two attribute sets.
 * exchangeProperties names all seven properties once, in the order they are saved, so saving,
 * loading, copy and assign stay in step. Setters and getters of byte arrays copy them, and the two
 * RDNs are handed out as the live objects.
 */
package ObnoRix.Base;

/**
 * A request for an operation (such as signing Source, a hash made with HashAlgorithm, an OID),
 * handled by the server's operation handlers.
 */
public class TElDCOperationRequestMessage extends TElDCBaseMessage
{
	protected TSBDCOperation FOperation = TSBDCOperation.dcoNone;
	protected String FOperationID = "";
	protected byte[] FSource = new byte[0];
	/**
	 * Holds the encoded OID bytes, as TElDCRequestFactory fills it from
	 * SBConstants.getOIDByHashAlgorithm, and not an SB_ALG number.
	 */
	protected byte[] FHashAlgorithm = new byte[0];
	protected TSBDCRequestedCertificatesOption FRequestedCertificates = TSBDCRequestedCertificatesOption.rcoNone;
	protected final TElRelativeDistinguishedName FSigningCertInfo = new TElRelativeDistinguishedName();
	protected final TElRelativeDistinguishedName FPars = new TElRelativeDistinguishedName();

	public TElDCOperationRequestMessage()
	{
		super();
	}

	protected String getKind()
	{
		return "OperationRequest";
	}

	protected void exchangeProperties(TElDCNodeProperties P)
	{
		super.exchangeProperties(P);
		// Saved as the enum's ordinal, so reordering TSBDCOperation changes what stored nodes
		// mean; a loaded ordinal beyond its constants throws.
		FOperation = P.enumeration("Operation", FOperation);
		FOperationID = P.string("OperationID", FOperationID);
		FSource = P.bytes("Source", FSource);
		FHashAlgorithm = P.bytes("HashAlgorithm", FHashAlgorithm);
		FRequestedCertificates = P.enumeration("RequestedCertificates", FRequestedCertificates);
		// On load, each RDN is cleared and refilled from its child's Attribute nodes; when that
		// child is missing, the RDN keeps its attributes.
		P.rdn("SigningCertInfo", FSigningCertInfo);
		P.rdn("Pars", FPars);
	}

	public TSBDCOperation getOperation()
	{
		return FOperation;
	}

	public void setOperation(TSBDCOperation Value)
	{
		FOperation = Value;
	}

	public String getOperationID()
	{
		return FOperationID;
	}

	public void setOperationID(String Value)
	{
		FOperationID = Value;
	}

	public byte[] getSource()
	{
		return SBUtils.cloneArray(FSource);
	}

	public void setSource(byte[] Value)
	{
		FSource = SBUtils.cloneArray(Value);
	}

	public byte[] getHashAlgorithm()
	{
		return SBUtils.cloneArray(FHashAlgorithm);
	}

	public void setHashAlgorithm(byte[] Value)
	{
		FHashAlgorithm = SBUtils.cloneArray(Value);
	}

	public TSBDCRequestedCertificatesOption getRequestedCertificates()
	{
		return FRequestedCertificates;
	}

	public void setRequestedCertificates(TSBDCRequestedCertificatesOption Value)
	{
		FRequestedCertificates = Value;
	}

	public TElRelativeDistinguishedName getSigningCertInfo()
	{
		return FSigningCertInfo;
	}

	public TElRelativeDistinguishedName getPars()
	{
		return FPars;
	}
}
