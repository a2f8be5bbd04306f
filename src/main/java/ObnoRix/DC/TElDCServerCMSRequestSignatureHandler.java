/*
 * Checks a CMS (PKCS#7) signature over a hash and has the application approve the signer's
 * certificate. validateSignature loads the signature, with the hash as detached content, into a
 * signed-message object and demands exactly one signature. If the message carries no signing
 * certificate, it falls back to the certificate-needed event. After cryptographic validation, the
 * signer's certificate and every certificate in the message go to the certificate-validate event,
 * whose answer decides acceptance. Any failure surfaces as an exception, and temporary objects are
 * freed in nested finally blocks.
 */
package ObnoRix.DC;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBCMSSignatureValidity;
import ObnoRix.PKI.TElSignedCMSMessage;


public class TElDCServerCMSRequestSignatureHandler 
      extends TElDCServerRequestSignatureHandler
{
  /**
   * Decides whether the signing certificate is acceptable; with no handler assigned, every
   * signature is rejected.
   */
  protected TSBDCServerCertificateValidateEvent FOnCertificateValidate;
  /**
   * Supplies the signing certificate when the message does not include one.
   */
  protected TSBDCServerCertificateNeededEvent FOnCertificateNeeded;

static
{
  fpc_init_typed_consts_helper();
}

/**
 * With no handler, this reports no certificate and nothing to free. Otherwise the handler fills
 * Cert[0] and sets FreeOnFinish when the caller should release that certificate afterwards.
 */
protected final void doCertificateNeeded(TElX509Certificate[] Cert, TSBBoolean FreeOnFinish)
  {
    if (FOnCertificateNeeded.method.code == null)
    {
      Cert[0] = null;
      TSBBoolean.assign(false).fpcDeepCopy(FreeOnFinish);
    }
    else 
    {
      FOnCertificateNeeded.invoke(this, null, 
          Cert, FreeOnFinish);
    }

  }


protected final boolean doCertificateValidate(TElX509Certificate SigningCert, 
      TElMemoryCertStorage OtherCerts)
  {
	  // Valid starts false, so the result stays false unless a handler sets it true.
	  TSBBoolean Valid = new TSBBoolean();
    TSBBoolean.assign(false).fpcDeepCopy(Valid);

    if (FOnCertificateValidate.method.code != null)
    {
      FOnCertificateValidate.invoke(this, SigningCert, OtherCerts, Valid);
    }
    return TSBBoolean.assign(Valid);
}


/**
 * Returns normally only when the signature verifies and the certificate is approved; otherwise an
 * exception is thrown.
 */
public void validateSignature(byte[] Signature, byte[] Hash, 
      int HashAlgorithm, TElStringList SigParams)
  {
    TSBBoolean ReleaseSigningCert = new TSBBoolean();
    TElX509Certificate SigningCert = null;
    TElMemoryStream DataStream = null;
    TElMemoryStream CMSStream  = null;
    TElMemoryCertStorage CertStorage = null;
    TElMemoryCertStorage OtherCerts = null;
    TSBCMSSignatureValidity VR;
    TSBBoolean.assign(false).fpcDeepCopy(ReleaseSigningCert);
    VR = TSBCMSSignatureValidity.csvValid;
    TElSignedCMSMessage CMS = new TElSignedCMSMessage();
    try {
      DataStream = new TElMemoryStream();
      try {
        CMSStream = new TElMemoryStream();
        try {
          DataStream.write(Hash,0,Hash!=null?Hash.length:0);
          CMSStream.write(Signature,0,Signature!=null?Signature.length:0);
          // Both streams are rewound so the message reads them from the start.
          DataStream.setPosition(0L);
          CMSStream.setPosition(0L);
          CMS.open(CMSStream, DataStream, 0L, 0L);
          // Messages with zero or several signatures are rejected.
          if (CMS.getSignatureCount() != 1)throw new EElDCServerError("Unsupported signature form");
          CertStorage = new TElMemoryCertStorage(null);
          try {
            SigningCert = CMS.getSignature(0).findSigningCertificate();
            // Only a certificate obtained from the handler is placed in a temporary storage
            // attached to the message, so validation can find it.
            if (SigningCert == null)
            {
              TElX509Certificate[] certificates = new TElX509Certificate[] {SigningCert};
              doCertificateNeeded(certificates, ReleaseSigningCert);
              SigningCert = certificates[0];
              if (SigningCert == null)throw new 
                  EElDCServerError("Originator's certificate was not found");
              CertStorage.add(SigningCert, true);
              CMS.setCertStorage(CertStorage);
            }
            try {
              // VR starts as csvValid, and any result with a non-zero ordinal is treated as
              // invalid.
              VR = CMS.getSignature(0).validate();
              if (VR.fpcOrdinal() != 0)throw new EElDCServerError("Invalid signature");
              OtherCerts = new TElMemoryCertStorage(null);
              try {
                CMS.extractAllCertificates(OtherCerts);
                // Every certificate embedded in the message goes to the handler along with the
                // signer's.
                if (!doCertificateValidate(SigningCert, OtherCerts)) 	
                	throw new EElDCServerError("Failed to validate the originator's certificate");
              } finally {
                Object[] os = new Object[] {OtherCerts};
                SBUtils.freeAndNil(os);
                OtherCerts = (TElMemoryCertStorage)os[0];
              }
            } finally {
              // Frees the signing certificate only when the handler asked for it. A certificate
              // found inside the message is not freed here, because the flag stays false.
              if (TSBBoolean.assign(ReleaseSigningCert))
              {
                  Object[] os = new Object[] {SigningCert};
                  SBUtils.freeAndNil(os);
                  SigningCert = (TElX509Certificate)os[0];
              }
            }
          } finally {
            Object[] os = new Object[] {CertStorage};
            SBUtils.freeAndNil(os);
            CertStorage = (TElMemoryCertStorage)os[0];
          }
        } finally {
          Object[] os = new Object[] {CMSStream};
          SBUtils.freeAndNil(os);
          CMSStream = (TElMemoryStream)os[0];
        }
      } finally {
        Object[] os = new Object[] {DataStream};
        SBUtils.freeAndNil(os);
        DataStream = (TElMemoryStream)os[0];
      }
    } finally {
      Object[] os = new Object[] {CMS};
      SBUtils.freeAndNil(os);
      CMS = (TElSignedCMSMessage)os[0];
    }
}


public String getName()
{
  String result = "";
  result = "pkcs7";
  return result;
}




/**
 * Returns a copy; the setters copy into the existing fields, so they must not receive null.
 */
public TSBDCServerCertificateValidateEvent getOnCertificateValidate(){
	 TSBDCServerCertificateValidateEvent result =  
			 new TSBDCServerCertificateValidateEvent();
	FOnCertificateValidate.
fpcDeepCopy(result);
return result;
 
}


public void setOnCertificateValidate(TSBDCServerCertificateValidateEvent value){
	value.
 fpcDeepCopy(FOnCertificateValidate);
}

public TSBDCServerCertificateNeededEvent getOnCertificateNeeded(){
	TSBDCServerCertificateNeededEvent result = new  
			TSBDCServerCertificateNeededEvent();
	FOnCertificateNeeded.fpcDeepCopy(result);
return result;
}


public void setOnCertificateNeeded(TSBDCServerCertificateNeededEvent value){
	value.
 fpcDeepCopy(FOnCertificateNeeded);
}


public TElDCServerCMSRequestSignatureHandler() 
{
TElDCServerCMSRequestSignatureHandler handler = this;
handler.FOnCertificateValidate = new TSBDCServerCertificateValidateEvent();
handler.FOnCertificateNeeded = new TSBDCServerCertificateNeededEvent();

}


public static void fpc_init_typed_consts_helper()
{

}




}
