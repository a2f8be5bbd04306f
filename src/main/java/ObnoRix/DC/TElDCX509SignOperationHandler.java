/*
 * Signs an already computed hash with the RSA key of a certificate chosen from an assigned
 * certificate storage, and then adds certificates to the Keys name. sign checks the license and
 * the storage, lets prepareCertificates pick the signing certificate and collect the others, and
 * signs with PKCS#1. It then adds the signing certificate under its own OID when asked and every
 * other certificate under a general certificate OID. The storage is only referenced: Destroy
 * clears the field and leaves the storage to its owner.
 */
package ObnoRix.DC;

import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBDCPKIConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElRSAKeyMaterial;
import ObnoRix.Base.TElRSAPublicKeyCrypto;
import ObnoRix.Base.TElRelativeDistinguishedName;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBDCRequestedCertificatesOption;
import ObnoRix.Base.TSBLicenseType;
import ObnoRix.Base.TSBRSAPublicKeyCryptoType;

import org.freepascal.rtl.system;

public class TElDCX509SignOperationHandler extends TElDCSignOperationHandler
{
    /**
     * Must be set through setCertStorage before sign is called, otherwise sign raises "No signing
     * certificate".
     */
    protected TElCustomCertStorage FCertStorage = null;

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    protected byte[] sign(byte[] Data, byte[] HashAlg, TSBDCRequestedCertificatesOption RequestedCertificates, TElRelativeDistinguishedName SigningCertInfo, TElRelativeDistinguishedName InputPars, TElRelativeDistinguishedName Keys, TElRelativeDistinguishedName OutputPars)
    {
        byte[] result = new byte[0];
        int index = 0;
        TElX509Certificate SigningCert = null;
        int Sz = 0;
        TElRSAKeyMaterial KM = null;
        TElRSAPublicKeyCrypto Crypto = null;
        int SigSize = 0;
        SBUtils.checkLicenseKey();
        if (!SBUtils.getLicense().contains(TSBLicenseType.ltDC))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        if (FCertStorage == null)
            throw new EElDCX509SignOperationHandlerError("No signing certificate");
        SigningCert = null;
        TElMemoryCertStorage OtherCerts = new TElMemoryCertStorage(null);
        try
        {
            // The one-slot array lets prepareCertificates hand back the certificate it picks. A
            // null result means nothing suitable was found, and that raises an error below.
            TElX509Certificate[] signingCertRef = new TElX509Certificate[1];
            signingCertRef[0] = SigningCert;
            prepareCertificates(RequestedCertificates, SigningCertInfo, FCertStorage, signingCertRef, OtherCerts);
            SigningCert = signingCertRef[0];
            if (SigningCert == null)
                throw new EElDCX509SignOperationHandlerError("No signing certificate");
            // Both the algorithm value and RSA key material are required. Any other certificate
            // raises "Only RSA certificates are supported" before any signing is done.
            if (SigningCert.getPublicKeyAlgorithm() == 0 &&
                (SigningCert.getKeyMaterial() instanceof TElRSAKeyMaterial))
            {
                KM = (TElRSAKeyMaterial)SigningCert.getKeyMaterial();
            }
            else
                throw new EElDCX509SignOperationHandlerError("Only RSA certificates are supported");
            // do the actual signing 
            Crypto = new TElRSAPublicKeyCrypto();
            try
            {
                Crypto.setKeyMaterial(KM);
                // PKCS#1 with the algorithm prefix and the hash OID means the input hash is
                // wrapped with its algorithm identifier before the RSA operation. InputIsHash
                // makes Data be used as that hash and not hashed again.
                Crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                Crypto.setUseAlgorithmPrefix(true);
                Crypto.setHashFuncOID(HashAlg);
                Crypto.setInputIsHash(true);
                Crypto.setHashAlgorithm(SBConstants.getHashAlgorithmByOID(HashAlg));
                Sz = 0;
                // Two-pass sizing: the first call, with an empty buffer and a size of 0, returns
                // the needed signature length. The buffer is then grown to that length and signed
                // into, and the finally block trims it to the length the second call reports, even
                // when that call throws.
                SigSize = Crypto.signDetached(Data, 0, Data != null ? Data.length : 0, result, 0, Sz);
                try
                {
                    result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[SigSize], false, true);
                    SigSize = Crypto.signDetached(Data, 0, Data != null ? Data.length : 0, result, 0, SigSize);
                }
                finally
                {
                    result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[SigSize], false, true);
                }
            }
            finally
            {
                Object[] cryptoHolder = new Object[1];
                cryptoHolder[0] = Crypto;
                SBUtils.freeAndNil(cryptoHolder);
                Crypto = (TElRSAPublicKeyCrypto)cryptoHolder[0];
            }
            // The signing certificate is added under the signing-certificate OID only when the
            // requested-certificates option has a nonzero ordinal. The certificates collected in
            // OtherCerts are always added, in storage order.
            if (RequestedCertificates.fpcOrdinal() != 0)
                addCertToRDN(SigningCert, Keys, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE));
            // put certs into output
           
            for (index = 0; (index) <= (OtherCerts.getCount() - 1); index++)
                addCertToRDN(OtherCerts.getCertificate(index), Keys, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_CERTIFICATE));
        }
        finally
        {
            // Frees the temporary storage that prepareCertificates filled, on success and on
            // failure alike.
            Object[] otherCertsHolder = new Object[1];
            otherCertsHolder[0] = OtherCerts;
            SBUtils.freeAndNil(otherCertsHolder);
            OtherCerts = (TElMemoryCertStorage)otherCertsHolder[0];
        }
        return result;
    }

    @Override
    public void Destroy()
    {
        // Only drops the reference, because the storage belongs to whoever assigned it.
        FCertStorage = null;
        super.Destroy();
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


	 public static void fpc_init_typed_consts_helper()
    {
    };
};
