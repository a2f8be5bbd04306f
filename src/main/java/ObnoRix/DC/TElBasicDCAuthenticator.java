/*
 * Runs a one-round signed authentication. createFirstState builds a DER record holding version 0,
 * the current UTC time, a random nonce and optional caller data. It hashes the record with
 * FHashAlgorithm and wraps hash and record in a PKCS#1 sign request. processState unpacks the
 * signed response and re-parses the returned record, then lets the OnAuthStart handler approve it.
 * It picks a signing certificate from the storage index, from the OnSigningCertNeeded handler or
 * from the response, verifies the signature with RSA or ECDSA, and builds a TElBasicDCAuthToken.
 * Both events are held as private copies.
 */
package ObnoRix.DC;

import ObnoRix.Base.EElDCProcessingError;
import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBDCDef;
import ObnoRix.Base.SBRandom;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElByteArrayList;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElDCAsyncState;
import ObnoRix.Base.TElECDSAPublicKeyCrypto;
import ObnoRix.Base.TElECKeyMaterial;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElRSAKeyMaterial;
import ObnoRix.Base.TElRSAPublicKeyCrypto;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBRSAPublicKeyCryptoType;
import ObnoRix.Base.TSBString;

import java.util.Date;

import org.freepascal.rtl.system;

public class TElBasicDCAuthenticator
    extends TElCustomAuthenticator
{


    /**
     * Algorithm id used to hash the record in createFirstState; verification in processState uses
     * the algorithm reported by the response, not this field.
     */
    protected int FHashAlgorithm;

    protected TElCustomCertStorage FCertStorage;

    /**
     * Index into FCertStorage; a negative or out-of-range value makes processState fall back to
     * the OnSigningCertNeeded event.
     */
    protected int FSigningCertIndex;

    /**
     * The event is invoked only when handler code is assigned.
     */
    protected TSBDCAuthStartEvent FOnAuthStart;

    protected TSBDCAuthSigningCertNeededEvent FOnSigningCertNeeded;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * The hash covers the whole encoded record, and the record itself travels as additional data
     * so the response returns it for processState to re-parse and verify against.
     */
    protected TElDCAsyncState createFirstState(byte[] Data)
    {
        TElDCAsyncState result = null;
        TSBString TransactionID = new TSBString();
        byte[] AuthRec = new byte[0];
        byte[] AuthRecHash = new byte[0];
        AuthRec = createTBSRequest(SBUtils.utcNow(), Data);
        AuthRecHash = TElHashFunction.hash(TElHashFunction.class, FHashAlgorithm, AuthRec, (0), (AuthRec != null ? AuthRec.length : 0));
        result = SBDCDef.defaultDCRequestFactory().createPKCS1SignRequest("", AuthRecHash, FHashAlgorithm, true, AuthRec, null, TransactionID);
        return result;
    }

    /**
     * Returns arFailure unless every step succeeds. A processing error from the request factory
     * yields a quiet arFailure, while a malformed record or a refused start throws
     * EElAuthenticatorError instead.
     */
    protected TSBAuthResult processState(TElDCAsyncState State, TElDCAsyncState[] NextState, TElDCAuthToken[] AuthToken)
    {
        TSBInteger HashAlgorithm = new TSBInteger();
        byte[] Source = new byte[0];
        byte[] Signature = new byte[0];
        byte[] AdditionalData = new byte[0];
        byte[] CertBuf = new byte[0];
        byte[] Data = new byte[0];
        TSBAuthResult result = TSBAuthResult.arSuccess;
        TElByteArrayList SigningKeys = null;
        TElByteArrayList Keys = null;
        TElX509Certificate SigningCert = null;
        boolean ReleaseSigningCert = false;
        Date Time = null;
        result = TSBAuthResult.arFailure;
        // NextState is never set beyond this point, so authentication ends after this single
        // response whatever the result.
        NextState[0] = null;
        AuthToken[0] = null;
        ReleaseSigningCert = false;
        Keys = new TElByteArrayList();
        SigningKeys = new TElByteArrayList();
        try
        {
            try
            {
                byte[][] SourceRef = new byte[][]{Source};
                byte[][] SignatureRef = new byte[][]{Signature};
                byte[][] AdditionalDataRef = new byte[][]{AdditionalData};
                // The single-element arrays act as by-reference out parameters; HashAlgorithm is a
                // mutable holder filled in place.
                SBDCDef.defaultDCRequestFactory().processPKCS1SignResponse(State, SourceRef, HashAlgorithm, SignatureRef, AdditionalDataRef, Keys, SigningKeys);
                Source = SourceRef[0];
                Signature = SignatureRef[0];
                AdditionalData = AdditionalDataRef[0];
            }
            catch (EElDCProcessingError e)
            {
                return result;
            }
            
            Date[] TimeRef = new Date[]{Time};
            byte[][] DataRef = new byte[][]{Data};
            boolean RequestValid = processTBSRequest(AdditionalData, TimeRef, DataRef);
            Time = TimeRef[0];
            Data = DataRef[0];
            if (!RequestValid)
                throw new EElAuthenticatorError(SBDCAuth.SB_AUTH_ERROR_BAD_ASYNC_STATE, SBDCAuth.SBadAsyncState);
            
            if (!doAuthStart(Data, Time))
                throw new EElAuthenticatorError(SBDCAuth.SB_AUTH_ERROR_CANCELLED_BY_USER, SBDCAuth.SCancelledByUser);
            
            // The configured index is used only when it lies in 0..Count-1, e.g. with two stored
            // certificates an index of 2 skips straight to the event.
            if ((FCertStorage != null) && (FSigningCertIndex >= 0) && (FCertStorage.getCount() > FSigningCertIndex))
                SigningCert = FCertStorage.getCertificate(FSigningCertIndex);
            
            if (SigningCert == null)
                SigningCert = doSigningCertNeeded(Data, Time);
            
            // the certificate that the response carries is trusted only when the storage holds it
            if ((SigningCert == null) && (SigningKeys.getCount() > 0) && (FCertStorage != null))
            {
                // Only the first certificate carried by the response is tried.
                CertBuf = SigningKeys.getItem(0);
                SigningCert = new TElX509Certificate(null);
                try
                {
                    SigningCert.loadFromBuffer(CertBuf, (0), (CertBuf != null ? CertBuf.length : 0));
                    ReleaseSigningCert = true;
                }
                catch (Exception e)
                {
                    // On a parse failure the partly built certificate is freed and nulled; unless
                    // the default handler asks to rethrow, SigningCert stays null and the result
                    // remains arFailure.
                    Object[] CertRef = new Object[]{SigningCert};
                    SBUtils.freeAndNil(CertRef);
                    SigningCert = (TElX509Certificate)CertRef[0];
                    if (SBUtils.defaultExceptionHandler(e))
                        throw e;
                    
                }
                
            }
            
            // Certificates from storage or the event are accepted as they are, while one loaded
            // from the response must also be found by indexOf; FCertStorage is non-null whenever
            // ReleaseSigningCert is true because of the guard above. The signature is checked over
            // AdditionalData, the encoded record, and Source goes into the Hash parameter, which
            // neither validator reads.
            if ((SigningCert != null) && (!ReleaseSigningCert || (FCertStorage.indexOf(SigningCert) >= 0)) && validateAuthSignature(SigningCert, AdditionalData, TSBInteger.assign(HashAlgorithm), Source, Signature))
            {
                AuthToken[0] = new TElBasicDCAuthToken();
                ((TElBasicDCAuthToken)AuthToken[0]).compose(AdditionalData, TSBInteger.assign(HashAlgorithm), Signature);
                result = TSBAuthResult.arSuccess;
            }
            
        }
        finally
        {
            // Only a certificate loaded by this method is freed; ones from storage or the event
            // stay with their owners.
            SBUtils.freeAndNil(new Object[]{Keys});
            SBUtils.freeAndNil(new Object[]{SigningKeys});
            if (ReleaseSigningCert)
                SBUtils.freeAndNil(new Object[]{SigningCert});
            
        }
        return result;
    }

    /**
     * Builds SEQUENCE { INTEGER 0, GeneralizedTime, OCTET STRING nonce, optional OCTET STRING Data
     * } using universal tag ids 48, 2, 24 and 4. The nonce is SB_DC_AUTH_NONCE_LENGTH random
     * bytes, so equal inputs still give different records. A null or empty Data omits the fourth
     * element, giving the three-element form processTBSRequest maps back to an empty array.
     */
    protected final byte[] createTBSRequest(Date Time, byte[] Data)
    {
        TSBInteger Size = new TSBInteger();
        byte[] result = new byte[0];
        byte[] Nonce = new byte[0];
        TElASN1ConstrainedTag Tag = null;
        TElASN1SimpleTag STag = null;
        Nonce = ((byte[])system.fpc_setlength_dynarr_generic(Nonce, (new byte[SBDCAuth.SB_DC_AUTH_NONCE_LENGTH]), false, true));
        SBRandom.sbRndGenerate(Nonce, (0), (Nonce != null ? Nonce.length : 0));
        Tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            Tag.setTagId((byte)48);
            STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
            STag.setTagId((byte)2);
            STag.setContent(SBUtils.getByteArrayFromByte((byte)0));
            STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
            STag.setTagId((byte)24);
            STag.setContent(SBASN1.writeGeneralizedTime(Time));
            STag.setWriteHeader(false);
            STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
            STag.setTagId((byte)4);
            STag.setContent(Nonce);
            if ((Data != null ? Data.length : 0) > 0)
            {
                STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
                STag.setTagId((byte)4);
                STag.setContent(SBUtils.cloneArray(Data));
            }
            
            // the first save into an empty buffer only determines the required size
            TSBInteger.assign(0).fpcDeepCopy(Size);
            Tag.saveToBuffer(result, (0), Size);
            // The second save fills the sized buffer, and the final resize trims it to the length
            // actually written.
            result = ((byte[])system.fpc_setlength_dynarr_generic(result, (new byte[TSBInteger.assign(Size)]), false, true));
            Tag.saveToBuffer(result, (0), Size);
            result = ((byte[])system.fpc_setlength_dynarr_generic(result, (new byte[TSBInteger.assign(Size)]), false, true));
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{Tag});
        }
        return result;
    }

    /**
     * Inverse of createTBSRequest. It accepts only a buffer holding exactly one SEQUENCE of 3 or 4
     * children typed INTEGER, GeneralizedTime, OCTET STRING and an optional OCTET STRING, with the
     * integer equal to 0. On a match it sets Time from the UTF-8 time text and Data to a copy of
     * the fourth element or an empty array. On any mismatch it returns false and leaves both out
     * parameters untouched. The nonce is neither checked nor returned.
     */
    protected final boolean processTBSRequest(byte[] Request, Date[] Time, byte[][] Data)
    {
        boolean result = false;
        TElASN1ConstrainedTag Tag = null;
        TElASN1ConstrainedTag Root = null;
        result = false;
        Tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            if (Tag.loadFromBuffer(Request, (0), (Request != null ? Request.length : 0)) && ((Tag.getCount() == 1) && Tag.getField(0).checkType((byte)48, true)))
            {
                Root = (TElASN1ConstrainedTag)Tag.getField(0);
                if ((Root.getCount() >= 3) && (Root.getCount() <= 4) && Root.getField(0).checkType((byte)2, false) && Root.getField(1).checkType((byte)24, false) && Root.getField(2).checkType((byte)4, false) && ((Root.getCount() != 4) || Root.getField(3).checkType((byte)4, false)) && (SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)Root.getField(0))) == 0)
                {
                    Time[0] = SBUtils.generalizedTimeToDateTime(SBStrUtils.utf8ToStr(((TElASN1SimpleTag)Root.getField(1)).getContent()));
                    if (Root.getCount() != 4)
                        Data[0] = SBUtils.emptyArray();
                    else
                        Data[0] = SBUtils.cloneArray(((TElASN1SimpleTag)Root.getField(3)).getContent());
                    
                    result = true;
                }
                
            }
            
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{Tag});
        }
        return result;
    }

    /**
     * Starts at true, so with no handler every request proceeds; a handler that sets false makes
     * processState throw the cancelled-by-user error.
     */
    protected final boolean doAuthStart(byte[] Data, Date StartTime)
    {
        TSBBoolean Res = new TSBBoolean();
        boolean result;
        TSBBoolean.assign(true).fpcDeepCopy(Res);
        if (FOnAuthStart.method.code != null)
            FOnAuthStart.invoke(this, Data, StartTime, Res);
        
        result = TSBBoolean.assign(Res);
        return result;
    }

    /**
     * Returns null when no handler is assigned or the handler leaves the slot empty; processState
     * does not free what is returned here.
     */
    protected final TElX509Certificate doSigningCertNeeded(byte[] Data, Date StartTime)
    {
        TElX509Certificate result = null;
        result = null;
        if (FOnSigningCertNeeded.method.code != null)
        {
            TElX509Certificate[] CertRef = new TElX509Certificate[]{result};
            FOnSigningCertNeeded.invoke(this, Data, StartTime, CertRef);
            result = CertRef[0];
        }
        
        return result;
    }

    /**
     * Verifies a PKCS#1 signature over the whole TBS, which the crypto object hashes itself with
     * HashAlgorithm because input is not marked as a hash; Hash is unused. A verifyDetached
     * ordinal of 0 counts as success. An exception yields false unless the default handler asks to
     * rethrow.
     */
    protected final boolean validateAuthSignatureRSA(TElX509Certificate Cert, byte[] TBS, int HashAlgorithm, byte[] Hash, byte[] Signature)
    {
        boolean result = false;
        TElRSAPublicKeyCrypto Crypto = null;
        result = false;
        try
        {
            Crypto = new TElRSAPublicKeyCrypto();
            try
            {
                Crypto.setKeyMaterial(Cert.getKeyMaterial());
                Crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                Crypto.setHashAlgorithm(HashAlgorithm);
                Crypto.setInputIsHash(false);
                if (Crypto.verifyDetached(TBS, (0), (TBS != null ? TBS.length : 0), Signature, (0), (Signature != null ? Signature.length : 0)).fpcOrdinal() != 0)
                    result = false;
                else
                    result = true;
                
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{Crypto});
            }
        }
        catch (Exception e)
        {
            if (SBUtils.defaultExceptionHandler(e))
                throw e;
            
        }
        return result;
    }

    /**
     * Copies the certificate's key into a fresh TElECKeyMaterial owned and freed here;
     * verification and error handling then match the RSA path.
     */
    protected final boolean validateAuthSignatureECDSA(TElX509Certificate Cert, byte[] TBS, int HashAlgorithm, byte[] Hash, byte[] Signature)
    {
        boolean result = false;
        TElECDSAPublicKeyCrypto Crypto = null;
        TElECKeyMaterial KeyMaterial = null;
        result = false;
        try
        {
            Crypto = new TElECDSAPublicKeyCrypto();
            try
            {
                KeyMaterial = new TElECKeyMaterial();
                try
                {
                    KeyMaterial.assign(Cert.getKeyMaterial());
                    Crypto.setInputIsHash(false);
                    Crypto.setKeyMaterial(KeyMaterial);
                    Crypto.setHashAlgorithm(HashAlgorithm);
                    if (Crypto.verifyDetached(TBS, (0), (TBS != null ? TBS.length : 0), Signature, (0), (Signature != null ? Signature.length : 0)).fpcOrdinal() != 0)
                        result = false;
                    else
                        result = true;
                    
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[]{KeyMaterial});
                }
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{Crypto});
            }
        }
        catch (Exception e)
        {
            if (SBUtils.defaultExceptionHandler(e))
                throw e;
            
        }
        return result;
    }

    /**
     * Dispatches on the certificate's key material; any key that is neither RSA nor EC returns
     * false without throwing.
     */
    protected final boolean validateAuthSignature(TElX509Certificate Cert, byte[] TBS, int HashAlgorithm, byte[] Hash, byte[] Signature)
    {
        boolean result = false;
        if (!(Cert.getKeyMaterial() instanceof TElRSAKeyMaterial))
        {
            if (!(Cert.getKeyMaterial() instanceof TElECKeyMaterial))
                result = false;
            else
                result = validateAuthSignatureECDSA(Cert, TBS, HashAlgorithm, Hash, Signature);
            
        }
        else
            result = validateAuthSignatureRSA(Cert, TBS, HashAlgorithm, Hash, Signature);
        
        return result;
    }

    /**
     * Defaults are SHA-1 and index 0, so once a storage is set its first certificate is used.
     */
    public TElBasicDCAuthenticator()
    {
        super();
        FOnAuthStart = new TSBDCAuthStartEvent();
        FOnSigningCertNeeded = new TSBDCAuthSigningCertNeededEvent();
        FHashAlgorithm = SBConstants.SB_ALG_SHA1;
        FSigningCertIndex = 0;
    }

    @Override
	public void Destroy()
    {
        super.Destroy();
    }

    public int getHashAlgorithm()
    {
        int result = 0;
        result = FHashAlgorithm;
        return result;
    }

    public void setHashAlgorithm(int value)
    {
        FHashAlgorithm = value;
    }

    public TElCustomCertStorage getCertStorage()
    {
        TElCustomCertStorage result = null;
        result = FCertStorage;
        return result;
    }

    public void setCertStorage(TElCustomCertStorage value)
    {
        FCertStorage = value;
    }

    public int getSigningCertIndex()
    {
        int result = 0;
        result = FSigningCertIndex;
        return result;
    }

    public void setSigningCertIndex(int value)
    {
        FSigningCertIndex = value;
    }

    /**
     * Returns a copy, so changing it does not alter the handler held here; the setter likewise
     * copies into the field.
     */
    public TSBDCAuthStartEvent getOnAuthStart()
    {
        TSBDCAuthStartEvent result = new TSBDCAuthStartEvent();
        FOnAuthStart.fpcDeepCopy(result);
        return result;
    }

    public void setOnAuthStart(TSBDCAuthStartEvent value)
    {
        value.fpcDeepCopy(FOnAuthStart);
    }

    public TSBDCAuthSigningCertNeededEvent getOnSigningCertNeeded()
    {
        TSBDCAuthSigningCertNeededEvent result = new TSBDCAuthSigningCertNeededEvent();
        FOnSigningCertNeeded.fpcDeepCopy(result);
        return result;
    }

    public void setOnSigningCertNeeded(TSBDCAuthSigningCertNeededEvent value)
    {
        value.fpcDeepCopy(FOnSigningCertNeeded);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
