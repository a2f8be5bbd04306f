/*
 * Produces a raw RSA PKCS#1 signature over a hash the caller has already computed. The signer is
 * the first certificate in the certificate storage that has a private key. Optionally, certificate
 * data is appended to SigParams as name=value strings. The RSA object is configured with the key
 * and hash algorithm, the before-sign event may adjust it, and signDetached is then called twice:
 * once to learn the size and once to sign. If certificates are to be included, the signing
 * certificate comes first, followed by every other certificate in the storage.
 */
package ObnoRix.DC;

import ObnoRix.Base.SBDC;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElRSAPublicKeyCrypto;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TElX509Certificate;

import org.freepascal.rtl.system;

public class TElDCClientPKCS1RequestSignatureHandler extends TElDCClientRequestSignatureHandler
{
    protected TSBDCBeforePKCS1SignEvent FOnBeforeSign ;

    @Override
    public byte[] signHash(byte[] Hash, TElDCParameters Pars, TElStringList SigParams)
    {
        byte[] result = new byte[0];

        TElX509Certificate SigningCert = null ;
        int SigSize = 0, i = 0; 

        SigningCert = null ;
        // A null storage and a storage without a private-key certificate both raise
        // EElDCSigningError before any crypto object exists.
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



        TElRSAPublicKeyCrypto Crypto = new TElRSAPublicKeyCrypto();

        try
        {
            // The input is treated as a finished digest, so it is not hashed again. With the
            // algorithm prefix enabled, an identifier for the configured hash algorithm is added
            // to it before the RSA operation.
            Crypto.setInputIsHash(true);
            Crypto.setHashAlgorithm(Pars.getSecurityParameters().getHashAlgorithm());
            Crypto.setUseAlgorithmPrefix(true);
            Crypto.setKeyMaterial(SigningCert.getKeyMaterial());

            // The handler runs after all settings are applied, so it can change any of them before
            // signing.
            if (!(FOnBeforeSign.method.code == null))
                FOnBeforeSign.invoke(this, Crypto);

            // the first call only reports the required signature size
            SigSize = 0;
            // The result array is still empty here, so this first call only returns the required
            // size. The array is then grown to that size.
            SigSize = Crypto.signDetached(Hash, 0, (Hash == null) ? 0 : (Hash.length) - 0, result, 0, SigSize);
            result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[SigSize], false, true);

            // The second call writes into the sized buffer. Its returned length is the actual
            // signature size, and the array is trimmed to that size.
            SigSize = Crypto.signDetached(Hash, 0, (Hash == null) ? 0 : (Hash.length) - 0, result, 0, SigSize);
            result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[SigSize], false, true);

            // The signing certificate is added under SB_DC_SIGPARAM_SIGNING_CERTIFICATE and each
            // other certificate under SB_DC_SIGPARAM_OTHER_CERTIFICATE, with the binary turned
            // into a string. For example, with three certificates where the second one signs, the
            // order is the signer, then the first, then the third.
            if (Pars.getSecurityParameters().getIncludeCertificates())
            {
                String[] param = new String[] { "" };
                system.fpc_unicodestr_concat_multi(param, new String[] { SBDC.SB_DC_SIGPARAM_SIGNING_CERTIFICATE, "=", SBUtils.binaryToString(SigningCert.getCertificateBinary(), 0, SigningCert.getCertificateSize()) });
                SigParams.add(param[0]);
                for (i = 0; i <= (Pars.getSecurityParameters().getCertStorage().getCount() - 1); i++)
                {
                    // Certificates are skipped by equals against the signer, so any certificate
                    // equal to it is not listed a second time as an other certificate.
                    if (!Pars.getSecurityParameters().getCertStorage().getCertificate(i).equals(SigningCert))
                    {
                        String[] otherParam = new String[] { "" };
                        system.fpc_unicodestr_concat_multi(otherParam, new String[] { SBDC.SB_DC_SIGPARAM_OTHER_CERTIFICATE, "=", SBUtils.binaryToString(Pars.getSecurityParameters().getCertStorage().getCertificate(i).getCertificateBinary(), 0, Pars.getSecurityParameters().getCertStorage().getCertificate(i).getCertificateSize()) });
                        SigParams.add(otherParam[0]);
                    }

                }
            }

        }
        finally
        {
            // The RSA object is freed on every path, including a failed signature or a failed
            // handler.
            Object[] holder = new Object[] { Crypto };
            SBUtils.freeAndNil(holder);
            Crypto = (TElRSAPublicKeyCrypto) holder[0];
        }


        return result;
    }

    @Override
    public String getName()
    {
        String result = "";

        result = SBDC.SB_DC_SIGTYPE_PKCS1;
        return result;
    }

    public TSBDCBeforePKCS1SignEvent getOnBeforeSign()
    {
        TSBDCBeforePKCS1SignEvent result = new TSBDCBeforePKCS1SignEvent() ;
        
        // Returns a copy, so editing it does not change the stored handler.
        FOnBeforeSign.fpcDeepCopy(result);
    
        return result;
    }

    public void setOnBeforeSign(TSBDCBeforePKCS1SignEvent value)
    {
        
        // Copies the value into the existing field rather than keeping the caller's object.
        value.fpcDeepCopy(FOnBeforeSign);
    }


    static {
        fpc_init_typed_consts_helper();
    }

    public TElDCClientPKCS1RequestSignatureHandler() 
    {
        this.FOnBeforeSign = new TSBDCBeforePKCS1SignEvent();
    }

    public static void fpc_init_typed_consts_helper() 
    {
    }

}
