/*
 * Produces a detached CMS (PKCS#7) signature over a hash the caller has already computed. The
 * signer is the first certificate in the parameters' certificate storage that has a private key.
 * signHash builds a signed CMS message with the hash as its content and configures one signature
 * with the configured hash algorithm and the current UTC time. It lets the before-sign handler
 * adjust that signature, signs it, lets the after-sign handler see the result, and then serialises
 * the whole message to bytes. Both event fields are set and read by copying, never by sharing the
 * object.
 */
package ObnoRix.DC;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.PKI.TElCMSSignature;
import ObnoRix.PKI.TElSignedCMSMessage;

import org.freepascal.rtl.system;

public class TElDCClientCMSRequestSignatureHandler extends TElDCClientRequestSignatureHandler
{
    protected TSBDCBeforeCMSSignEvent FOnBeforeSign ;

    protected TSBDCAfterCMSSignEvent FOnAfterSign ;

    @Override
    public byte[] signHash(byte[] Hash, TElDCParameters Pars, TElStringList SigParams)
    {
        byte[] result = new byte[0];

        TElX509Certificate SigningCert = null ;
        TElMemoryStream MS = null ;
        TElCMSSignature Sig = null ;
        int i = 0; 

        SigningCert = null ;
        // A null storage and a storage with no private-key certificate both raise the same
        // EElDCSigningError, before any CMS object is created.
        if (Pars.getSecurityParameters().getCertStorage() != null)
        {
            // the first certificate with a private key is used for signing
            for (i = 0; i <= (Pars.getSecurityParameters().getCertStorage().getCount() - 1); i++)
            {
                if (Pars.getSecurityParameters().getCertStorage().getCertificate(i).getPrivateKeyExists())
                {
                    SigningCert = Pars.getSecurityParameters().getCertStorage().getCertificate(i);
                    break;
                }

            }
            if (SigningCert == null)
                throw new EElDCSigningError("No signing certificate found");
        }
        else
            throw new EElDCSigningError("No signing certificate found");



        TElSignedCMSMessage CMS = new TElSignedCMSMessage();

        try
        {
            CMS.createNew(Hash, 0, (Hash == null) ? 0 : (Hash.length) - 0);
            CMS.setDetached(true);
            // addSignature returns an index, and getSignature turns it into the signature object
            // that the following lines configure.
            Sig = CMS.getSignature(CMS.addSignature());
            Sig.setDigestAlgorithm(Pars.getSecurityParameters().getHashAlgorithm());
            // The same configured algorithm serves as both the digest and the fingerprint
            // algorithm.
            Sig.setFingerprintAlgorithm(Pars.getSecurityParameters().getHashAlgorithm());
            Sig.setSigningTime(SBUtils.utcNow());

            // Each event fires only when a method is assigned. The before-sign handler runs after
            // the defaults are set, so it can override the algorithms or the signing time.
            if (!(FOnBeforeSign.method.code == null))
                FOnBeforeSign.invoke(this, Sig);

            // Sign is skipped while the state's ordinal is 0, so whether signing happens depends
            // on the signature's state after the before-sign handler has run.
            if (Sig.getState().fpcOrdinal() != 0)
                Sig.sign(SigningCert, Pars.getSecurityParameters().getCertStorage());

            if (!(FOnAfterSign.method.code == null))
                FOnAfterSign.invoke(this, Sig);

            MS = new TElMemoryStream();
            try
            {
                CMS.save(MS);
                // The result array is sized to the full stream length. The stream is rewound
                // before reading, because save leaves the position at the end.
                result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[(int) MS.getLength()], false, true);
                MS.setPosition(0);
                MS.read(result, 0, (result == null) ? 0 : (result.length) - 0);
            }
            finally
            {
                // The stream is released even if save or read throws. freeAndNil works through a
                // one-element holder so that the local variable can be cleared.
                Object[] holder = new Object[] { MS };
                SBUtils.freeAndNil(holder);
                MS = (TElMemoryStream) holder[0];
            }
        }
        finally
        {
            // The CMS message is freed on every path, including exceptions thrown by either event
            // handler.
            Object[] holder = new Object[] { CMS };
            SBUtils.freeAndNil(holder);
            CMS = (TElSignedCMSMessage) holder[0];
        }

        return result;
    }

    @Override
    public String getName()
    {
        String result = "";

        // The returned name identifies this handler's signature type.
        result = SBDCCMSClient.SB_DC_SIGTYPE_PKCS7;
        return result;
    }

    public TSBDCBeforeCMSSignEvent getOnBeforeCMSSign()
    {
        TSBDCBeforeCMSSignEvent result = new TSBDCBeforeCMSSignEvent() ;
        
        // The caller gets a copy, so changing the returned event does not alter the handler.
        FOnBeforeSign.fpcDeepCopy(result);
    
        return result;
    }

    public void setOnBeforeCMSSign(TSBDCBeforeCMSSignEvent value)
    {
        
        // The value's contents are copied into the existing field rather than replacing it.
        value.fpcDeepCopy(FOnBeforeSign);
    }

    public TSBDCAfterCMSSignEvent getOnAfterCMSSign()
    {
        TSBDCAfterCMSSignEvent result = new TSBDCAfterCMSSignEvent() ;
        
        FOnAfterSign.fpcDeepCopy(result);
    
        return result;
    }

    public void setOnAfterCMSSign(TSBDCAfterCMSSignEvent value)
    {
        
        value.fpcDeepCopy(FOnAfterSign);
    }


    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Both events start empty, so the method.code checks in signHash find null instead of failing
     * on a missing field.
     */
    public TElDCClientCMSRequestSignatureHandler() 
    {
        this.FOnBeforeSign = new TSBDCBeforeCMSSignEvent();
        this.FOnAfterSign = new TSBDCAfterCMSSignEvent();
    }

    public static void fpc_init_typed_consts_helper() 
    {
    }

}
