/*
 * Checks a client's PKCS#1 signature over a precomputed hash on the server side. validateSignature
 * takes the signing and extra certificates from hex-encoded signature parameters and falls back to
 * the certificate-needed event when none loads. It verifies the signature with the certificate's
 * RSA key and then hands the certificate and extras to the validate event. Any failure is raised
 * as EElDCServerError. The event fields are shared state that the two do* helpers read and the
 * getters and setters copy.
 */
package ObnoRix.DC;

import ObnoRix.Base.SBDC;
import ObnoRix.Base.SBEncoding;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElRSAPublicKeyCrypto;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBPublicKeyVerificationResult;

public class TElDCServerPKCS1RequestSignatureHandler extends TElDCServerRequestSignatureHandler 
{
    /**
     * Empty until a handler is set; with no handler doCertificateValidate returns false, so
     * validateSignature rejects every request that reaches it.
     */
    protected TSBDCServerCertificateValidateEvent FOnCertificateValidate = new TSBDCServerCertificateValidateEvent();
    /**
     * Consulted only when no signing certificate could be loaded from the signature parameters.
     */
    protected TSBDCServerCertificateNeededEvent FOnCertificateNeeded = new TSBDCServerCertificateNeededEvent();
    
    /**
     * Cert is a one-slot in/out holder. With no handler it is cleared and FreeOnFinish set to
     * false, which makes validateSignature fail with "certificate not found".
     */
    protected final void doCertificateNeeded(TElX509Certificate[] Cert, final TSBBoolean FreeOnFinish)
     {
         
        if (FOnCertificateNeeded.method.code  == null)
        {
            Cert[0] = null;
            TSBBoolean.assign(false).fpcDeepCopy(FreeOnFinish);
        }
        else
        {
            // The event takes its own holder array, and the handler's choice is copied back into
            // Cert[0].
            TElX509Certificate[] certificates = new TElX509Certificate[] { Cert[0] };
            FOnCertificateNeeded.invoke(this, null, certificates, FreeOnFinish);
            Cert[0] = certificates[0];
        }
    	
    }
    
    protected final boolean doCertificateValidate( TElX509Certificate SigningCert,  TElMemoryCertStorage OtherCerts)
     {
		 boolean result;
         TSBBoolean Valid = new TSBBoolean();
         
         // Defaults to false, so a handler must set Valid to true explicitly for the certificate
         // to pass.
         TSBBoolean.assign(false).fpcDeepCopy(Valid);
        if (FOnCertificateValidate.method.code  != null)
            FOnCertificateValidate.invoke(this, SigningCert, OtherCerts, Valid);
		result = TSBBoolean.assign(Valid);
        
		return result;
    }
    
    @Override
    public void validateSignature( byte[] Signature,  byte[] Hash, int HashAlgorithm, TElStringList SigParams) 
    {
        TSBBoolean ReleaseSigningCert = new TSBBoolean();
        byte[] Buf = new byte[0];
        TElRSAPublicKeyCrypto Crypto;
        int I;
        TElX509Certificate SigningCert = null;
        
        Crypto = null;
        SigningCert = null;
        
        // Starts true so that a certificate parsed from the parameters is freed in the finally
        // block; only the certificate-needed handler can switch it off.
        TSBBoolean.assign(true).fpcDeepCopy(ReleaseSigningCert);
        
         TElMemoryCertStorage OtherCerts = new TElMemoryCertStorage(null);
         // One certificate object is reused: each other-certificate entry is loaded into this same
         // instance before being passed to OtherCerts.add.
         TElX509Certificate OtherCert = new TElX509Certificate(null);
        try
        {
        for (I = 0; I <= SigParams.getCount() - 1; I++)
        {
            // The SigningCert == null test keeps the first certificate that loads. A load failure
            // nils it again, so a later signing-certificate entry still gets a chance.
            if (SBStrUtils.stringEquals(SigParams.name(I), SBDC.SB_DC_SIGPARAM_SIGNING_CERTIFICATE) && SigningCert == null)
            {
                Buf = SBEncoding.base16DecodeString(SigParams.value(I));
                SigningCert = new TElX509Certificate(null);
                try
                {
                    SigningCert.loadFromBuffer( Buf, 0, (Buf != null) ? Buf.length : 0);
                }
                catch (Throwable e)
                {
                    Object[] os = new Object[] { SigningCert };
                    // freeAndNil releases the half-loaded certificate and hands back null through
                    // the holder.
                    SBUtils.freeAndNil(os);
                    SigningCert = (TElX509Certificate) os[0];
                }
            }
            else
                if (SBStrUtils.stringEquals(SigParams.name(I), SBDC.SB_DC_SIGPARAM_OTHER_CERTIFICATE))
                {
                    Buf = SBEncoding.base16DecodeString(SigParams.value(I));
                    // An entry that fails to decode or load is skipped silently, leaving the other
                    // certificates intact.
                    try
                    {
                        OtherCert.loadFromBuffer( Buf, 0, (Buf != null) ? Buf.length : 0);
                        OtherCerts.add(OtherCert, true);
                    }
                    catch (Throwable e)
                    {
                    }
                }
        }
        if (SigningCert == null)
        {
            TElX509Certificate[] certificates = new TElX509Certificate[] { SigningCert };
            doCertificateNeeded(certificates, ReleaseSigningCert);
            SigningCert = certificates[0];
        }
        // Reached either when the handler supplied nothing or when there is no handler at all.
        if (SigningCert == null)
            throw new EElDCServerError("Originator's certificate not found");
        // With input marked as a hash, Hash must already be the digest produced by HashAlgorithm;
        // the signature is checked against it without hashing again.
        Crypto = new TElRSAPublicKeyCrypto();
        try
        {
            (Crypto).setInputIsHash(true);
            (Crypto).setHashAlgorithm(HashAlgorithm);
            (Crypto).setKeyMaterial(SigningCert.getKeyMaterial());
            TSBPublicKeyVerificationResult VR = TSBPublicKeyVerificationResult.pkvrSuccess;
            VR = (Crypto).verifyDetached( Hash, 0, (Hash != null) ? Hash.length : 0,  Signature, 0, (Signature != null) ? Signature.length : 0);
            // Any result whose ordinal is not 0 counts as a failed verification.
            if (VR.fpcOrdinal() != 0)
                throw new EElDCServerError("Invalid originator's signature");
        }
        finally
        {
            // Crypto is freed whether or not verification threw, before certificate validation
            // runs.
            Object[] os = new Object[] { Crypto };
            SBUtils.freeAndNil(os);
            Crypto = (TElRSAPublicKeyCrypto) os[0];
        }
        
        // Validation runs only after the signature itself has verified, so the handler never sees
        // a certificate whose signature failed.
        if (!doCertificateValidate(SigningCert, OtherCerts))
            throw new EElDCServerError("Originator's certificate is not valid");
        }
        finally
        {
            Object[] otherCertsHolder = new Object[] { OtherCerts };
            SBUtils.freeAndNil(otherCertsHolder);
            OtherCerts = (TElMemoryCertStorage) otherCertsHolder[0];
            Object[] otherCertHolder = new Object[] { OtherCert };
            SBUtils.freeAndNil(otherCertHolder);
            OtherCert = (TElX509Certificate) otherCertHolder[0];
            // A certificate the needed-handler lent with FreeOnFinish false stays owned by the
            // handler.
            if (TSBBoolean.assign(ReleaseSigningCert))
            {
                Object[] signingCertHolder = new Object[] { SigningCert };
                SBUtils.freeAndNil(signingCertHolder);
                SigningCert = (TElX509Certificate) signingCertHolder[0];
            }
        }
    }
    
    @Override
    public String getName() 
    {
		String result;
        result = "";
        // The fixed identifier by which this handler is selected.
        result = "pkcs1";
        
		return result;
    }
    
    /**
     * Getters and setters deep-copy the event record, so a caller's copy and the stored handler do
     * not share state.
     */
    public TSBDCServerCertificateValidateEvent getOnCertificateValidate() { TSBDCServerCertificateValidateEvent result = new TSBDCServerCertificateValidateEvent(); this.FOnCertificateValidate.fpcDeepCopy(result); return result; }
    public void setOnCertificateValidate(final TSBDCServerCertificateValidateEvent value) { value.fpcDeepCopy(this.FOnCertificateValidate);}
    
    public TSBDCServerCertificateNeededEvent getOnCertificateNeeded() { TSBDCServerCertificateNeededEvent result = new TSBDCServerCertificateNeededEvent(); this.FOnCertificateNeeded.fpcDeepCopy(result); return result; }
    public void setOnCertificateNeeded(final TSBDCServerCertificateNeededEvent value) { value.fpcDeepCopy(this.FOnCertificateNeeded);}
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() 
    {
         
    }
    
}
