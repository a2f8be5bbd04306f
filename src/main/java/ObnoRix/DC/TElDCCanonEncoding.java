/*
 * Serializes a tree of DC nodes into a length-prefixed binary form and reads it back. Every string
 * and block carries a 4-byte big-endian length, strings are UTF-8, and encoded parameters and
 * child nodes are sorted with TElByteArrayList.sort before concatenation, so nodes differing only
 * in the order of those items encode alike. encode builds the whole buffer with the recursive
 * encodeNode and writes it at once. decode recurses through decodeNode, which checks each length
 * against the bytes still allowed and raises an encoding error on any mismatch or short read.
 */
package ObnoRix.DC;

import ObnoRix.Base.EElDCEncodingError;
import ObnoRix.Base.TElByteArrayList;
import ObnoRix.Base.TElDCEncoding;
import ObnoRix.Base.TElDCNode;
import ObnoRix.Base.TElStream;

import org.freepascal.rtl.system;

public class TElDCCanonEncoding extends TElDCEncoding
{
    static
    {
        TElDCCanonEncoding.fpc_init_typed_consts_helper();
    }

    /**
     * The length prefix counts UTF-8 bytes, not characters; for example "ab" becomes 00 00 00 02
     * 61 62.
     */
    protected final byte[] encodeString(String S)
    {
        byte[] result = new byte[0];
        result = ObnoRix.Base.SBStrUtils.strToUTF8(S);
        result = ObnoRix.Base.SBUtils.sbConcatArrays(ObnoRix.Base.SBUtils.getByteArrayFromDWordBE(((result != null) ? result.length : 0)), result);
        return result;
    }

    /**
     * Wraps a byte block with its 4-byte big-endian length, the same framing encodeString uses for
     * strings.
     */
    protected final byte[] encodeArray(byte[] Arr)
    {
        byte[] result = new byte[0];
        result = ObnoRix.Base.SBUtils.sbConcatArrays(ObnoRix.Base.SBUtils.getByteArrayFromDWordBE(((Arr != null) ? Arr.length : 0)), Arr);
        return result;
    }

    /**
     * Layout: outer length, then name string, value string, parameter block and child block, where
     * each block is the length-prefixed concatenation of its sorted encoded items. A node with
     * empty name and value and no parameters or children gives four zero-length prefixes, 16
     * bytes, wrapped to 20 bytes in total.
     */
    protected final byte[] encodeNode(TElDCNode Node)
    {
        byte[] result = new byte[0];
        byte[] ParsEnc = new byte[0];
        byte[] SubNodesEnc = new byte[0];
        int I = 0;
        TElByteArrayList EncArrList = new TElByteArrayList();
        try
        {
            ParsEnc = ObnoRix.Base.SBUtils.emptyArray();
            {
                I = 0;
                for (int stop = Node.getParams().getCount() - 1; I <= stop; I++)
                {
                    EncArrList.add(encodeString(Node.getParams().getString(I)));
                }

            }
            // Sorting the encoded parameters removes dependence on their order in the node.
            EncArrList.sort();
            {
                I = 0;
                for (int stop = EncArrList.getCount() - 1; I <= stop; I++)
                {
                    ParsEnc = ObnoRix.Base.SBUtils.sbConcatArrays(ParsEnc, EncArrList.getItem(I));
                }

            }
            ParsEnc = encodeArray(ParsEnc);
            // The list is reused for the children, so it must be emptied first.
            EncArrList.clear();
            SubNodesEnc = ObnoRix.Base.SBUtils.emptyArray();
            {
                I = 0;
                for (int stop = Node.getNodeCount() - 1; I <= stop; I++)
                {
                    // Each child's bytes already carry its own outer length, so children are
                    // sorted and concatenated as whole units.
                    EncArrList.add(encodeNode(Node.getNode(I)));
                }

            }
            EncArrList.sort();
            {
                I = 0;
                for (int stop = EncArrList.getCount() - 1; I <= stop; I++)
                {
                    SubNodesEnc = ObnoRix.Base.SBUtils.sbConcatArrays(SubNodesEnc, EncArrList.getItem(I));
                }

            }
            SubNodesEnc = encodeArray(SubNodesEnc);
            result = ObnoRix.Base.SBUtils.sbConcatArrays(encodeString(Node.getName()), encodeString(Node.getValue()), ParsEnc);
            result = encodeArray(ObnoRix.Base.SBUtils.sbConcatArrays(result, SubNodesEnc));

        }
        finally
        {
            {
                Object[] os = new Object[1];
                os[0] = EncArrList;
                ObnoRix.Base.SBUtils.freeAndNil(os);
                EncArrList = (TElByteArrayList) os[0];
            }

        }

        return result;
    }

    /**
     * Reads one node whose encoding may use at most Count bytes and returns in Processed the bytes
     * consumed, which equals the node's full encoded size including its outer prefix; the parent
     * subtracts this from its child-block budget.
     */
    protected final void decodeNode(TElDCNode Node, TElStream Stream, int Count, int[] Processed)
    {
        String S = "";
        int Read = 0;
        int Len = 0, ParLen = 0, Idx = 0;
        TElDCNode InnerNode = null;
        {
            Processed[0] = 0;
            Len = readUInt32FromStream(Stream, Count);
            // The body must fit in what Count leaves after the 4-byte prefix; lengths of 2^31 and
            // above read as negative and are rejected too.
            if ((Len < 0) || (Len > Count - 4))
            {
                throw new EElDCEncodingError("Invalid format");
            }
            Processed[0] += 4;
            int[] processedName = Processed;
            int[] readName = new int[1];
            readName[0] = Read;
            String name = readStringFromStream(Stream, Len, readName);
            Read = readName[0];
            Node.setName(name);
            // Len tracks the body bytes still unread, so each later read is limited to it.
            Len -= Read;
            processedName[0] += Read;
            int[] processedValue = Processed;
            int[] readValue = new int[1];
            readValue[0] = Read;
            String value = readStringFromStream(Stream, Len, readValue);
            Read = readValue[0];
            Node.setValue(value);
            Len -= Read;
            processedValue[0] += Read;
            ParLen = readUInt32FromStream(Stream, Len);
            // The parameter block's own prefix is taken out of the remaining body.
            Len -= 4;
            if ((ParLen < 0) || (ParLen > Len))
            {
                throw new EElDCEncodingError("Invalid format");
            }
            Processed[0] += 4;
            // unsigned comparison: loop while ParLen > 0 as a 32-bit unsigned value
            while ((ParLen ^ 0x80000000) > 0x80000000)
            {
                int[] processedParam = Processed;
                int[] readParam = new int[1];
                readParam[0] = Read;
                // Each parameter consumes its 4-byte prefix plus its bytes, at least 4 per pass,
                // so the loop ends; a string longer than the remaining ParLen raises an error.
                S = readStringFromStream(Stream, ParLen, readParam);
                Read = readParam[0];
                Node.getParams().add(S);
                ParLen -= Read;
                Len -= Read;
                processedParam[0] += Read;
            }

            ParLen = readUInt32FromStream(Stream, Len);
            // Len was not reduced for this prefix, so the child block must fit in Len - 4.
            if ((ParLen < 0) || (ParLen > Len - 4))
            {
                throw new EElDCEncodingError("Invalid format");
            }
            Processed[0] += 4;
            while ((ParLen ^ 0x80000000) > 0x80000000)
            {
                Idx = Node.addNode();
                InnerNode = Node.getNode(Idx);
                int[] processedSub = Processed;
                int[] readSub = new int[1];
                readSub[0] = Read;
                // Each child may use at most the remaining child-block bytes, and its reported
                // size is subtracted so the loop stops when the block is used up.
                decodeNode(InnerNode, Stream, ParLen, readSub);
                Read = readSub[0];
                ParLen -= Read;
                processedSub[0] += Read;
            }

        }

    }

    /**
     * Read returns 4 plus the string's byte length; a declared length beyond MaxCount - 4, or a
     * short stream read, raises an error.
     */
    protected final String readStringFromStream(TElStream Stream, int MaxCount, int[] Read)
    {
        String result = "";
        byte[] Buf = new byte[0];
        int Len = 0;
        Read[0] = 0;
        Len = readUInt32FromStream(Stream, MaxCount);
        MaxCount -= 4;
        Read[0] += 4;
        if ((Len >= 0) && (MaxCount >= Len))
        {
            Buf = (byte[])(system.fpc_setlength_dynarr_generic(Buf, new byte[Len], false, true));
            if (Stream.read(Buf, 0, (Buf != null) ? Buf.length : 0) == Len)
            {
                Read[0] += Len;
                result = ObnoRix.Base.SBStrUtils.utf8ToStr(Buf);
            }
            else
            {
                throw new EElDCEncodingError("Invalid format");
            }

        }
        else
        {
            throw new EElDCEncodingError("Invalid format");
        }

        return result;
    }

    /**
     * Needs at least 4 bytes of budget; the big-endian value comes back as a signed int, so
     * callers treat negative results as invalid.
     */
    protected final int readUInt32FromStream(TElStream Stream, int MaxCount)
    {
        int result = 0;
        byte[] Buf = new byte[0];
        if (MaxCount >= 4)
        {
            Buf = (byte[])(system.fpc_setlength_dynarr_generic(Buf, new byte[4], false, true));
            if (Stream.read(Buf, 0, (Buf != null) ? Buf.length : 0) == 4)
            {
                result = ObnoRix.Base.SBUtils.getDWordBEFromByteArray(Buf, 0);
            }
            else
            {
                throw new EElDCEncodingError("Invalid format");
            }

        }
        else
        {
            throw new EElDCEncodingError("Invalid format");
        }

        return result;
    }

    /**
     * The whole tree is encoded in memory before a single write to the stream.
     */
    public void encode(TElDCNode Root, TElStream Stream)
    {
        byte[] Buf = new byte[0];
        Buf = encodeNode(Root);
        Stream.write(Buf, 0, (Buf != null) ? Buf.length : 0);
    }

    public void decode(TElDCNode Root, TElStream Stream, int Count)
    {
        int Cnt = 0;
        int Processed = 0;
        {
            // A Count of 0 or less means the rest of the stream from its current position.
            if (Count <= 0)
            {
                Cnt = (int)((Stream.getLength() - Stream.getPosition()));
            }
            else
            {
                Cnt = Count;
            }

            int[] processedHolder = new int[]{ Processed };
            decodeNode(Root, Stream, Cnt, processedHolder);
            Processed = processedHolder[0];
        }

    }

    public String getName()
    {
        String result = "";
        result = "Canonical";
        return result;
    }

    public String getDescription()
    {
        String result = "";
        result = "Canonical DC encoding";
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
