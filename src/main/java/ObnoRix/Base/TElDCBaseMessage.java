package ObnoRix.Base;

/**
 * A message of a DC state, identified by its ID. Its node is named after its kind and holds the
 * child ID, then one child per property; each kind lists its properties once, in
 * exchangeProperties, which serves saving, loading and copying alike.
 */
public class TElDCBaseMessage extends TSBBaseObject
{
	protected String FID;

	/** A new message with a new random ID. */
	public TElDCBaseMessage()
	{
		super();
		// The ID comes from 16 random bytes turned into a string.
		byte[] id = new byte[16];
		SBRandom.sbRndGenerate(id, 0, id.length);
		FID = SBUtils.binaryToString(id);
	}

	/** A reply to Original: it takes Original's ID. */
	public TElDCBaseMessage(TElDCBaseMessage Original)
	{
		super();
		FID = Original.getID();
	}

	public String getID()
	{
		return FID;
	}

	/** The fixed word that names this kind's node. */
	protected String getKind()
	{
		return "Message";
	}

	/** Saves or loads, through P, the properties of this kind after those of its parent. */
	protected void exchangeProperties(TElDCNodeProperties P)
	{
	}

	/** A new message of the kind that Node names, loaded from it (a plain message for an unknown kind). */
	public static TElDCBaseMessage createFromNode(TElDCNode Node)
	{
		TElDCBaseMessage result;
		// Node names must equal each class's getKind(). Any other name falls back to a plain
		// message and loses the kind's properties.
		switch (Node.getName())
		{
			case "OperationRequest": result = new TElDCOperationRequestMessage(); break;
			case "OperationResponse": result = new TElDCOperationResponseMessage(); break;
			case "Error": result = new TElDCErrorMessage(); break;
			case "Signature": result = new TElDCSignatureMessage(); break;
			case "Parameters": result = new TElDCParametersMessage(); break;
			case "Data": result = new TElDCDataMessage(); break;
			case "MDC": result = new TElDCMessageMDCMessage(); break;
			default: result = new TElDCBaseMessage();
		}
		// Loading runs after construction, so Node's ID replaces the random one when Node has an
		// ID.
		result.loadFromNode(Node);
		return result;
	}

	public void saveToNode(TElDCNode Node)
	{
		Node.setName(getKind());
		TElDCNodeProperties P = new TElDCNodeProperties(Node, true);
		// ID is always the first child, before the kind's properties.
		P.string("ID", FID);
		exchangeProperties(P);
	}

	public void loadFromNode(TElDCNode Node)
	{
		TElDCNodeProperties P = new TElDCNodeProperties(Node, false);
		// The current ID is kept when Node has no ID child.
		FID = P.string("ID", FID);
		exchangeProperties(P);
	}

	/** Copies the ID and the properties of Source that this kind has. */
	public void assign(TElDCBaseMessage Source)
	{
		// The copy goes through a node tree. Only properties that both kinds exchange under the
		// same names come across.
		TElDCNode node = new TElDCNode();
		Source.saveToNode(node);
		loadFromNode(node);
	}

	/** A copy of this message, of the same kind. */
	public TElDCBaseMessage copy()
	{
		TElDCNode node = new TElDCNode();
		saveToNode(node);
		// createFromNode picks the class from the node name, so the copy has this message's kind.
		return createFromNode(node);
	}

	/** Writes this message's node with Encoding (ASN.1 when null), named RootName when that is not empty. */
	public void saveToStream(TElStream Stream, TElDCEncoding Encoding, String RootName)
	{
		TElDCNode node = new TElDCNode();
		saveToNode(node);
		// RootName replaces the kind name that saveToNode wrote.
		if (RootName != null && RootName.length() > 0)
			node.setName(RootName);
		node.saveToStream(Stream, Encoding);
	}
}
