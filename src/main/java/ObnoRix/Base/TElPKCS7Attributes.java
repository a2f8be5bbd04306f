package ObnoRix.Base;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;

/**
 * A list of PKCS#7 / CMS attributes: each an OID (its DER content bytes) with its DER-encoded
 * values.
 */
public class TElPKCS7Attributes
{
	/**
	 * The two lists run in parallel: index i of each belongs to the same attribute.
	 */
	protected final java.util.ArrayList<byte[]> FAttributes = new java.util.ArrayList<byte[]>();
	protected final java.util.ArrayList<TElByteArrayList> FValues = new java.util.ArrayList<TElByteArrayList>();

	public TElPKCS7Attributes()
	{
	}

	public int getCount()
	{
		return FAttributes.size();
	}

	public byte[] getAttribute(int Index)
	{
		return SBUtils.cloneArray(FAttributes.get(Index));
	}

	/** The DER-encoded values of the attribute at Index. */
	public TElByteArrayList getValues(int Index)
	{
		// This is the live list, not a copy.
		return FValues.get(Index);
	}

	public void clear()
	{
		FAttributes.clear();
		FValues.clear();
	}

	/** Adds the attributes of this list to Dest. */
	public void copy(TElPKCS7Attributes Dest)
	{
		// Dest is not cleared first. Every byte array is copied, so the two lists share nothing.
		for (int i = 0; i < getCount(); i++)
		{
			TElByteArrayList Values = new TElByteArrayList();
			for (int j = 0; j < FValues.get(i).getCount(); j++)
				Values.add(SBUtils.cloneArray(FValues.get(i).getItem(j)));
			Dest.FAttributes.add(SBUtils.cloneArray(FAttributes.get(i)));
			Dest.FValues.add(Values);
		}
	}

	/** Replaces the list with the attributes of a DER SET OF Attribute. */
	public void loadFromBuffer(byte[] Buffer, int Offset, int Size)
	{
		clear();
		try
		{
			// ASN1Set.getInstance throws IllegalArgumentException when the buffer holds no SET.
			// That is caught below along with parse errors.
			ASN1Set Set = ASN1Set.getInstance(ASN1Primitive.fromByteArray(SBUtils.cloneArray(Buffer, Offset, Size)));
			for (ASN1Encodable Item : Set)
			{
				Attribute Attr = Attribute.getInstance(Item);
				TElByteArrayList Values = new TElByteArrayList();
				for (ASN1Encodable V : Attr.getAttrValues())
					Values.add(V.toASN1Primitive().getEncoded(ASN1Encoding.DER));
				FAttributes.add(SBStrUtils.strToOID(Attr.getAttrType().getId()));
				FValues.add(Values);
			}
		}
		catch (IOException | IllegalArgumentException E)
		{
			throw new EObnoRixError("Invalid attributes", E);
		}
	}
}
