/*
 * Converts a tree of TElDCNode objects to and from an ASN.1 tag tree, and reports itself as the
 * encoding named "ASN.1". encode builds a tag tree from the root with saveNode and writes it to
 * the stream. decode reads a tag tree and passes its first SEQUENCE to loadNode. saveNode and
 * loadNode recurse once per child node and use the same layout: a SEQUENCE with an optional [0]
 * name, an optional [1] value, an optional [2] parameter list and an optional [3] child list, in
 * that order.
 */
package ObnoRix.DC;

import ObnoRix.Base.EElDCEncodingError;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElDCEncoding;
import ObnoRix.Base.TElDCNode;
import ObnoRix.Base.TElStream;

import org.freepascal.rtl.system;

public class TElDCASN1Encoding extends TElDCEncoding
{
	/**
	 * Reads one node from a SEQUENCE into Node, taking fields left to right with the cursor i.
	 * Each optional part is consumed only if the next field has the expected tag, so the parts
	 * must come in the order name, value, params, children. Example: for a SEQUENCE of [0], [2],
	 * [3], i moves from 0 to 1, the value check fails at field 1, params move i to 2 and children
	 * move it to 3. With three fields the final check then passes. An out-of-order, duplicate or
	 * unknown field is left over and raises EElDCEncodingError.
	 */
	protected final void loadNode(TElASN1ConstrainedTag Elem, TElDCNode Node) 
	{
		String paramName = "";
		String paramValue = "";
		String paramList = "";
		int index = 0;
		TElASN1CustomTag Tag = Elem;
		// Masks the tag id to its low byte so it compares as unsigned; only a universal SEQUENCE
		// (0x30) is accepted as a node.
		if(!((Tag.getTagId() & 0xff) == 0x30))
			throw new EElDCEncodingError("Invalid node");

		int i = 0;
		// Tag 0x80 is context-specific [0], whose content is the node name in UTF-8.
		if(Elem.getCount() > i && Elem.getField(i).checkType((byte)(0x80), false))
		{
			Node.setName(SBStrUtils.utf8ToStr(((TElASN1SimpleTag)Elem.getField(i)).getContent()));
			i++;
		}

		if(Elem.getCount() > i && Elem.getField(i).checkType((byte)(0x81), false))
		{
			Node.setValue(SBStrUtils.utf8ToStr(((TElASN1SimpleTag)Elem.getField(i)).getContent()));
			i++;
		}

		// 0x80|0x20|0x02 is the constructed context-specific [2], which holds the parameter
		// SEQUENCEs.
		if(Elem.getCount() > i && Elem.getField(i).checkType((byte)(0x80 | 0x20 | 0x02), true))
		{
			TElASN1ConstrainedTag CTag = ((TElASN1ConstrainedTag)Elem.getField(i));
			index = -1;
			// lastIndex guards the do-while so an empty list runs no iterations; otherwise index
			// walks from 0 to lastIndex.
			int lastIndex = CTag.getCount() - 1;
			if (lastIndex >= 0)
			{
				do
				{
					index++;
					if(!CTag.getField(index).checkType((byte)(0x30), true))
						throw new EElDCEncodingError("Invalid node");
					TElASN1ConstrainedTag CTagPar = ((TElASN1ConstrainedTag)CTag.getField(index));
					// Each parameter is a SEQUENCE of one or two UTF8String (0x0C) fields, a name
					// and an optional value; a missing value reads as an empty string.
					if(CTagPar.getCount() < 1 || CTagPar.getCount() > 2 || !CTagPar.getField(0).checkType((byte)(0x0C), false))
						throw new EElDCEncodingError("Invalid node");

					paramName = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)CTagPar.getField(0)).getContent());
					if(CTagPar.getCount() != 2)
						paramValue = "";
					else
					{
						if(!CTagPar.getField(1).checkType((byte)(0x0C), false))
							throw new EElDCEncodingError("Invalid node");
						paramValue = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)CTagPar.getField(1)).getContent());
					}

					String[] sHolder = new String[1];
					system.fpc_initialize_array_unicodestring(sHolder, 0);
					sHolder[0] = paramList;
					String[] partsHolder = new String[3];
					system.fpc_initialize_array_unicodestring(partsHolder, 0);
					partsHolder[0] = paramName;
					partsHolder[1] = "=";
					partsHolder[2] = paramValue;
					system.fpc_unicodestr_concat_multi(sHolder, partsHolder);
					paramList = sHolder[0];
					Node.getParams().add(paramList);
				} while (lastIndex > index);
			}
			i++;
		}

		// Constructed [3] holds the child node SEQUENCEs; each one is appended to Node with
		// addNode and filled by a recursive loadNode.
		if(Elem.getCount() > i && Elem.getField(i).checkType((byte)(0x80 | 0x20 | 0x03), true))
		{
			TElASN1ConstrainedTag CTag = ((TElASN1ConstrainedTag)Elem.getField(i));
			index = -1;
			int lastIndex = CTag.getCount() - 1;
			if (lastIndex >= 0)
			{
				do
				{
					index++;
					if(!CTag.getField(index).checkType((byte)(0x30), true))
						throw new EElDCEncodingError("Invalid node");
					int childIndex = Node.addNode();
					loadNode(((TElASN1ConstrainedTag)CTag.getField(index)), Node.getNode(childIndex));
				} while (lastIndex > index);
			}
			i++;
		}

		// Any field left after the four recognised parts means the input does not follow the
		// layout.
		if(Elem.getCount() > i)
			throw new EElDCEncodingError("Invalid node");
	}

	/**
	 * Writes Node into Elem in the layout that loadNode reads. It sets Elem's own tag to SEQUENCE,
	 * so callers can pass a freshly added constructed field. A null or empty name or value, an
	 * empty parameter list and an empty child list are left out entirely rather than written
	 * empty.
	 */
	protected final void saveNode(TElASN1ConstrainedTag Elem, TElDCNode Node) 
	{
		String ParName = "";
		String ParValue = "";
		String Param = "";
		int index = 0;
		TElASN1SimpleTag STag = null;
		TElASN1ConstrainedTag CTag = null;
		TElASN1ConstrainedTag CTagSeq = null;

		Elem.setTagId((byte)(0x30));

		if(Node.getName() != null && Node.getName().length() > 0)
		{
			STag = ((TElASN1SimpleTag)Elem.getField(Elem.addField(false)));
			STag.setTagId((byte)(0x80));
			STag.setContent(SBStrUtils.strToUTF8(Node.getName()));
		}
		if(Node.getValue() != null && Node.getValue().length() > 0)
		{
			STag = ((TElASN1SimpleTag)Elem.getField(Elem.addField(false)));
			STag.setTagId((byte)(0x81));
			STag.setContent(SBStrUtils.strToUTF8(Node.getValue()));
		}
		if(Node.getParams().getCount() > 0)
		{
			CTag = ((TElASN1ConstrainedTag)Elem.getField(Elem.addField(true)));
			CTag.setTagId((byte)(0x80 | 0x20 | 0x02));
			index = -1;
			int lastIndex = Node.getParams().getCount() - 1;
			if (lastIndex >= 0)
			{
				do
				{
					index++;
					Param = Node.getParams().getString(index);
					String[] nameHolder = new String[1];
					system.fpc_initialize_array_unicodestring(nameHolder, 0);
					String[] valueHolder = new String[1];
					system.fpc_initialize_array_unicodestring(valueHolder, 0);
					// stringSplitPV fills the two one-element holders with the name part and the
					// value part of one parameter string; the holders act as output arguments.
					SBStrUtils.stringSplitPV(Param, nameHolder, valueHolder);
					ParName = nameHolder[0];
					ParValue = valueHolder[0];
					CTagSeq = ((TElASN1ConstrainedTag)CTag.getField(CTag.addField(true)));
					CTagSeq.setTagId((byte)(0x30));
					STag = ((TElASN1SimpleTag)CTagSeq.getField(CTagSeq.addField(false)));
					STag.setTagId((byte)(0x0C));
					STag.setContent(SBStrUtils.strToUTF8(ParName));
					// An empty value produces a one-field SEQUENCE, which loadNode reads back as
					// an empty value.
					if(ParValue != null && ParValue.length() > 0)
					{
						STag = ((TElASN1SimpleTag)CTagSeq.getField(CTagSeq.addField(false)));
						STag.setTagId((byte)(0x0C));
						STag.setContent(SBStrUtils.strToUTF8(ParValue));
					}
				} while (lastIndex > index);
			}
		}
		if(Node.getNodeCount() > 0)
		{
			CTag = ((TElASN1ConstrainedTag)Elem.getField(Elem.addField(true)));
			CTag.setTagId((byte)(0x80 | 0x20 | 0x03));
			index = -1;
			int lastIndex = Node.getNodeCount() - 1;
			if (lastIndex >= 0)
			{
				do
				{
					index++;
					// Each child gets a new constructed field, and the recursive saveNode sets
					// that field's SEQUENCE tag and contents.
					CTagSeq = ((TElASN1ConstrainedTag)CTag.getField(CTag.addField(true)));
					saveNode(CTagSeq, Node.getNode(index));
				} while (lastIndex > index);
			}
		}
	}

	/**
	 * Builds the whole tag tree before writing, so nothing is written to Stream if saveNode
	 * throws; the finally block releases Doc on success and on failure.
	 */
	public void encode(TElDCNode Root, TElStream Stream)
	{
		TElASN1ConstrainedTag Doc = TElASN1ConstrainedTag.createInstance();
		try
		{
			saveNode(Doc, Root);
			Doc.saveToStream(Stream);
		}
		finally
		{
			// The reference goes into a one-element array so freeAndNil can replace it, and the
			// result is copied back into Doc.
			Object[] docHolder = new Object[1];
			docHolder[0] = Doc;
			SBUtils.freeAndNil(docHolder);
			Doc = (TElASN1ConstrainedTag)docHolder[0];
		}
	}

	/**
	 * Decodes the first field of the loaded tag tree into Root only when that field is a SEQUENCE;
	 * otherwise Root is left untouched and no error is raised.
	 */
	public void decode(TElDCNode Root, TElStream Stream, int Count)
	{
		TElASN1ConstrainedTag Doc = TElASN1ConstrainedTag.createInstance();
		try
		{
			Doc.loadFromStream(Stream, 0L);
			if(Doc.getCount() > 0 && Doc.getField(0).checkType((byte)(0x30), true))
				loadNode(((TElASN1ConstrainedTag)Doc.getField(0)), Root);
		}
		finally
		{
			Object[] docHolder = new Object[1];
			docHolder[0] = Doc;
			SBUtils.freeAndNil(docHolder);
			Doc = (TElASN1ConstrainedTag)docHolder[0];
		}
	}

	public TElDCASN1Encoding()
	{
		super();
	}

	public String getName()
	{
		String result = "";
		result = "ASN.1";
		return result;
	}

	public String getDescription()
	{
		String result = "";
		result = "ASN.1 DC encoding";
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
