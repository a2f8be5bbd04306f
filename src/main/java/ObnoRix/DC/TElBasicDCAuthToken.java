/*
 * Implements an authentication token that holds three byte arrays: the data to be signed, a hash
 * algorithm OID and a signature. compose fills them from caller values and maps the hash algorithm
 * number to its OID. saveToTag writes them under a given ASN.1 tag as three fields in a fixed
 * order, and loadFromTag checks that shape and reads the fields back by index. Both methods depend
 * on that order, so they must change together, and clear resets all three fields.
 */
package ObnoRix.DC;

import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBPKCS7Utils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TSBInteger;

import org.freepascal.rtl.system;

public class TElBasicDCAuthToken extends TElDCAuthToken 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
    /**
     * These fields start as empty arrays and are reset to empty arrays by clear, so they are
     * non-null unless a caller sets them otherwise.
     */
    protected byte[] FTBS = new byte[0];
    protected byte[] FHashAlgorithm = new byte[0];
    protected byte[] FSignature = new byte[0];
    
    /**
     * The int hash algorithm is stored as its OID bytes, and loadFromTag later reads that OID form
     * back.
     */
    protected final void compose(byte[] TBS, int HashAlgorithm, byte[] Signature)
    {
        FTBS = SBUtils.cloneArray(TBS);
        FHashAlgorithm = SBConstants.getOIDByHashAlgorithm(HashAlgorithm);
        FSignature = SBUtils.cloneArray(Signature);
    }

    /**
     * Appends three fields in this order: a simple tag 48 (SEQUENCE) with FTBS as its content, a
     * constrained tag 48 holding the algorithm identifier with empty parameters, and a simple tag
     * 4 (OCTET STRING) with FSignature. loadFromTag reads them at indexes 0, 1 and 2.
     */
    @Override
    protected void saveToTag(TElASN1ConstrainedTag Tag)
    {
        TElASN1SimpleTag STag = null;
        TElASN1ConstrainedTag CTag = null;
        STag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
      STag.setTagId((byte)(48));
        STag.setContent(SBUtils.cloneArray(FTBS));
        CTag = (TElASN1ConstrainedTag)(Tag.getField(Tag.addField(true)));
      CTag.setTagId((byte)(48));
        SBPKCS7Utils.saveAlgorithmIdentifier(CTag, FHashAlgorithm, SBUtils.emptyArray(), (byte)(0), true);
        STag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
      STag.setTagId((byte)(4));
        STag.setContent(SBUtils.cloneArray(FSignature));
    }

    @Override
    protected void loadFromTag(TElASN1ConstrainedTag Tag)
    {
        TSBInteger Size = new TSBInteger();
        byte[] Buf = new byte[0];
        // Accepts exactly three fields matching the layout saveToTag writes; any other count or
        // type raises the invalid-auth-token error before any field is changed.
        if (!((Tag.getCount() == 3) && Tag.getField(0).checkType((byte)(48), true) && Tag.getField(1).checkType((byte)(48), true) && Tag.getField(2).checkType((byte)(4), false)))
            throw new EElDCAuthTokenError(SBDCAuth.SB_AUTH_ERROR_INVALID_AUTH_TOKEN,SBDCAuth.SInvalidAuthToken);
        // Two-pass read: the first call with Size 0 reports the needed length, the buffer is
        // resized to it, and the second call fills it before the final trim.
        // saveToTag wrote the bytes as contents, so they are read back without the header.
        Tag.getField(0).setWriteHeader(false);
        TSBInteger.assign(0).fpcDeepCopy(Size);
        Tag.getField(0).saveToBuffer(Buf, Size);
        Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
        Tag.getField(0).saveToBuffer(Buf, Size);
        Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
        FTBS = SBUtils.cloneArray(Buf);
        Buf = SBUtils.emptyArray();
        // the algorithm identifier is returned through single-element holder arrays
        byte[][] hashAlgorithmRef = new byte[1][];
        system.fpc_initialize_array_dynarr(hashAlgorithmRef,0);
        hashAlgorithmRef[0] = FHashAlgorithm;
        byte[][] paramsRef = new byte[1][];
        system.fpc_initialize_array_dynarr(paramsRef,0);
        paramsRef[0] = Buf;
        // The parameters slot is seeded with the emptied Buf, and after the call Buf holds
        // whatever parameters were parsed; these are not stored in a field.
        int processResult = SBPKCS7Utils.processAlgorithmIdentifier(Tag.getField(1), hashAlgorithmRef, paramsRef, false);
        FHashAlgorithm = hashAlgorithmRef[0];
        Buf = paramsRef[0];
        // A nonzero result leaves FTBS already replaced but raises the invalid-token error before
        // FSignature is read.
        if (processResult != 0)
            throw new EElDCAuthTokenError(SBDCAuth.SB_AUTH_ERROR_INVALID_AUTH_TOKEN,SBDCAuth.SInvalidAuthToken);
        Tag.getField(2).setWriteHeader(false);
        // Size must be zeroed again because it still holds the TBS length from the first field;
        // without this, the sizing call for the signature would start from a wrong length.
        TSBInteger.assign(0).fpcDeepCopy(Size);
        Tag.getField(2).saveToBuffer(Buf, Size);
        Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
        Tag.getField(2).saveToBuffer(Buf, Size);
        Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
        FSignature = SBUtils.cloneArray(Buf);
        // The release helper takes a holder array so it can change the reference, and Buf is then
        // set to whatever the helper left in the slot.
        byte[][] releaseHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(releaseHolder,0);
        releaseHolder[0] = Buf;
        SBUtils.releaseArray(releaseHolder);
        Buf = releaseHolder[0];
    }
    
    protected static byte[] getAuthTokenOID__fpcvirtualclassmethod__(Class<? extends TElDCAuthToken> desiredClass)
    {
        byte[] result = new byte[0];
        result = SBUtils.bytesOfString("TODO: Replace with valid OID");
        return result;
    }
    

    /**
     * Destroys the object.
     */
    @Override
    public void Destroy()
    {
        try 
        {
        }
        finally { 
         
           super.Destroy(); 
      
      }
       
    }
    
    /**
     * Resets the internal object state.
     */
    @Override
    public void clear()
    {
        // Resets the fields to new empty arrays instead of null, so a later saveToTag still has
        // non-null contents to write.
        FTBS = new byte[0];
        FHashAlgorithm = new byte[0];
        FSignature = new byte[0];
    }
    
    /**
     * Validates the authentication token.
     *@return Authentication result.
     */
    @Override
    public TSBAuthResult validate()
    {
        TSBAuthResult result = TSBAuthResult.arSuccess;
        result = TSBAuthResult.arFailure;
        return result;
    }
    
    /**
     * Delegates to TElDCAuthToken.getAuthTokenOID with the same class argument and returns its
     * result unchanged.
     */
    protected static byte[] getAuthTokenOID(Class<? extends TElDCAuthToken> desiredClass)
    {
        byte[] result = new byte[0];
        result = TElDCAuthToken.getAuthTokenOID(desiredClass);
        return result;
    }
    
	/**
	 * Called from the static initializer above; its body is empty, so class initialization does no
	 * extra work.
	 */
	public static void fpc_init_typed_consts_helper() {		
	}
}
