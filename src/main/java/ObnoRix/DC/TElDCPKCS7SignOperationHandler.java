/*
 * Produces a PKCS#7 signature over an already computed hash, using a signing certificate chosen
 * from the assigned certificate storage. sign checks the license and the storage, lets
 * prepareCertificates choose the signing certificate and any extra certificates, and reads options
 * from the input RDN into a parameters object. It then configures a message signer from those
 * options. Timestamping and final adjustments go through the two event fields before the signer
 * runs twice: once to learn the output size and once to fill the buffer. The chosen certificates
 * are then written into the Keys RDN, and the static helpers read input values and toggle signer
 * option bits through a shared locals object.
 */
package ObnoRix.DC;

import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBDC;
import ObnoRix.Base.SBDCPKIConstants;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElCustomTSPClient;
import ObnoRix.Base.TElDCPKCS7SignParameters;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElMessageSigner;
import ObnoRix.Base.TElPKCS7Attributes;
import ObnoRix.Base.TElRelativeDistinguishedName;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBDCOperation;
import ObnoRix.Base.TSBDCRequestedCertificatesOption;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBLicenseType;
import ObnoRix.Base.TSBMessageSignatureType;

import org.freepascal.rtl.system;

public class TElDCPKCS7SignOperationHandler extends TElDCSignOperationHandler
{
  /**
   * Storage searched for the signing certificate and handed to the signer; sign refuses to run
   * while it is null.
   */
  protected TElCustomCertStorage FCertStorage;
  /**
   * Raised after the signer is fully configured, including any timestamp client, so a handler can
   * adjust any setting just before signing.
   */
  protected TSBDCPKCS7SignerPreparedEvent FOnSignerPrepared;
  /**
   * Asked for a timestamping client, given the service ID, only when the parameters request a
   * timestamp.
   */
  protected TSBDCPKCS7TSPClientNeededEvent FOnTSPClientNeeded;
/**
 * Data is treated as a hash made with the algorithm whose OID is HashAlg. Returns the encoded
 * signature sized to the length the signer reports. A signer failure raises an error, and
 * temporary objects are released in the finally blocks, innermost first.
 */
protected byte[] sign(byte[] Data, byte[] HashAlg, 
      TSBDCRequestedCertificatesOption RequestedCertificates, TElRelativeDistinguishedName SigningCertInfo, 
      TElRelativeDistinguishedName InputPars, TElRelativeDistinguishedName Keys, 
      TElRelativeDistinguishedName OutputPars)
  {
    TSBInteger SigSize = new TSBInteger();
    TSBBoolean Success = new TSBBoolean();
    // Shared with the static helpers below, which read InputPars and change Signer through it.
    TElDCPKCS7SignLocals nestedVars = new TElDCPKCS7SignLocals();
    byte[] result = new byte[0];

    byte[] TSPServiceID = new byte[0];
    int I = 0;
    TElX509Certificate SigningCert = null;
    boolean Timestamp = false;
    TElCustomTSPClient TSPClient = null;
    int R = 0;
    TElDCPKCS7SignParameters P7Pars = null;
   
    nestedVars.InputPars = InputPars;
    SBUtils.checkLicenseKey();
    // Stops before any certificate or signer work when the license lacks the DC component.
    if (!(SBUtils.getLicense().contains(TSBLicenseType.ltDC)))throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    if (FCertStorage == null)throw new EElDCPKCS7SignOperationHandlerError("No signing certificate");
    SigningCert = null;
    TElMemoryCertStorage OtherCerts = new TElMemoryCertStorage(null);
    try {
      // A one-element array serves as an out parameter: prepareCertificates writes the chosen
      // certificate into slot 0 and fills OtherCerts.
      TElX509Certificate[] certificates = new TElX509Certificate[] {SigningCert};
      prepareCertificates(RequestedCertificates, SigningCertInfo, FCertStorage, 
        certificates, OtherCerts);
      SigningCert = certificates[0];
      if (SigningCert == null)throw new EElDCPKCS7SignOperationHandlerError("No signing certificate");
      P7Pars = new TElDCPKCS7SignParameters();
      try {
        P7Pars.loadFromRDN(nestedVars.InputPars);
        nestedVars.Signer = new TElMessageSigner(null);
        try {
          nestedVars.Signer.setInputIsHash(true);
          nestedVars.Signer.setSignatureType(TSBMessageSignatureType.mstPublicKey);
          nestedVars.Signer.setCertStorage(FCertStorage);
          nestedVars.Signer.setHashAlgorithm(SBConstants.getHashAlgorithmByOID(HashAlg));
          // Custom attributes from the parameters are copied into the signer's signed and unsigned
          // attribute sets.
          P7Pars.getCustomSignedAttributes().copy(nestedVars.Signer.getAuthenticatedAttributes());
          P7Pars.getCustomUnsignedAttributes().copy
              (nestedVars.Signer.getUnauthenticatedAttributes());
          nestedVars.Signer.setContentType(SBUtils.cloneArray(P7Pars.getContentType()));
          nestedVars.Signer.setSigningTime(P7Pars.getSigningTime());
          nestedVars.Signer.setIncludeCertificates(P7Pars.getIncludeCertsToSgnData());
          nestedVars.Signer.setIncludeChain(P7Pars.getIncludeCertChain());
          nestedVars.Signer.setUseUndefSize(P7Pars.getUseUndefSize());
          
          // Each flag is set or cleared separately, leaving other bits of SigningOptions as they were.
          checkSigningOption(nestedVars,
              TElMessageSigner.soUseGeneralizedTimeFormat, P7Pars.getUseGeneralizedTimeFormat());
          checkSigningOption(nestedVars,
              TElMessageSigner.soInsertMessageDigests, P7Pars.getInsertMessageDigests());
          checkSigningOption(nestedVars,
              TElMessageSigner.soIgnoreTimestampFailure, P7Pars.getIgnoreTimestampFailure());
          checkSigningOption(nestedVars,
              TElMessageSigner.soInsertSigningTime, P7Pars.getInsertSigningTime());
          Timestamp = P7Pars.getTimestamp();
          if (Timestamp) {
            TSPServiceID = P7Pars.getTimestampServiceID();
            // Success starts true, so signing continues when no handler is assigned; a handler can
            // set it false to abort with an error.
            TSBBoolean.assign(true).fpcDeepCopy(Success);
            TSPClient = null;
            if (FOnTSPClientNeeded.method.code != null)
            {
              TElCustomTSPClient[] clients = new TElCustomTSPClient[] {TSPClient};
              FOnTSPClientNeeded.invoke(this, 
            	TSPServiceID, clients, Success);
              TSPClient = clients[0];
            }
            if (TSBBoolean.not(Success))
              throw new EElDCPKCS7SignOperationHandlerError("Failed to acquire a TSP client object");
            // A handler may leave the client null while keeping Success true; the signature is
            // then made without a timestamp.
            if (TSPClient != null)
            {
              TSPClient.setHashAlgorithm(P7Pars.getTimestampHashAlgorithm());
              nestedVars.Signer.setTSPClient(TSPClient);
            }
          }
          if (FOnSignerPrepared.method.code != null)
          {
            FOnSignerPrepared.invoke(this, nestedVars.Signer);
          }
          TSBInteger.assign(0).fpcDeepCopy(SigSize);
          // first call only determines the required signature size
          nestedVars.Signer.sign(Data,0,Data!=null?Data.length:0,result,0,SigSize,true);
          // Allocates the buffer at the size reported by the first call, then signs again into it.
          result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[TSBInteger.assign(SigSize)], false, true);
          R = nestedVars.Signer.sign(Data,0,Data!=null?Data.length:0,result,0,SigSize,true);
          if (R != 0)throw new EElDCPKCS7SignOperationHandlerError
              (SBStrUtils.format("Signing failed (error code: {0})",new Object[] {R}));
          // Resizes the result to the SigSize value left by the second call, so the array length
          // matches the byte count it reports.
          result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[TSBInteger.assign(SigSize)], false, true);
        } finally {
          Object[] os = new Object[] {nestedVars.Signer};
          SBUtils.freeAndNil(os);
          nestedVars.Signer = (TElMessageSigner)os[0];
        }
      } finally {
        Object[] os = new Object[] {P7Pars};
        SBUtils.freeAndNil(os);
        P7Pars = (TElDCPKCS7SignParameters)os[0];
      }
      // A non-zero requested-certificates option publishes the signing certificate in Keys under
      // the signing-certificate OID. Each certificate in OtherCerts is added afterwards under the
      // general certificate OID.
      if (RequestedCertificates.fpcOrdinal() != 0)
        addCertToRDN(SigningCert, Keys,
            TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE));
      for(I = 0; I <= (OtherCerts.getCount() - 1); I++)
        addCertToRDN(OtherCerts.getCertificate(I),
            Keys,
            TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_CERTIFICATE));
    } finally {
      Object[] os = new Object[] {OtherCerts};
      SBUtils.freeAndNil(os);
      OtherCerts = (TElMemoryCertStorage)os[0];
    }
    return result;
	
}


/**
 * Linear search of the input RDN: the first entry whose OID equals ParamID wins, and a copy of its
 * value is returned. If nothing matches, a copy of Def is returned, so callers never get the RDN's
 * own array.
 */
public static final byte[] readParameter(TElDCPKCS7SignLocals parent, byte[] ParamID, 
      byte[] Def)
  {
	byte[] result = new byte[0];
    int I = 0;
    for(I = 0; I <= (parent.InputPars.getCount() - 1); I++)
    {
      if (SBUtils.compareContent(ParamID, parent.InputPars.getOID(I)))
      {
        result = SBUtils.cloneArray(parent.InputPars.getValue(I));
        return result;
      }
    }
    result = SBUtils.cloneArray(Def);
    return result;
}


/**
 * An absent parameter becomes an empty array, and the conversion receives Def along with it.
 */
public static final boolean readBooleanParameter(TElDCPKCS7SignLocals parent, byte[] ParamID,
    boolean Def)
{
  boolean result = SBDC.dcByteArrayToBool
      (readParameter(parent, ParamID, SBUtils.emptyArray()), Def);
  return result;
}


/**
 * Attrs is loaded only when the parameter is present and non-empty; otherwise it keeps its current
 * contents.
 */
public static final void readAttributesParameter(TElDCPKCS7SignLocals parent, byte[] ParamID, 
      TElPKCS7Attributes Attrs)
  {
    byte[] Buf = new byte[0];
    Buf = readParameter(parent, ParamID, SBUtils.emptyArray());
    if ((Buf!=null?Buf.length:0) > 0)
    {
      Attrs.loadFromBuffer(Buf,0,Buf!=null?Buf.length:0);
    }

  }



/**
 * Sets or clears one flag in the signer's option mask. Example: options 0x05 with Option 0x04 and
 * Value false gives 0x05 & ~0x04 = 0x01. With Value true, 0x01 | 0x04 gives 0x05.
 */
public static final void checkSigningOption(TElDCPKCS7SignLocals parent, short Option, 
    boolean Value)
{
  if (!Value)
    parent.Signer.setSigningOptions((short) (parent.Signer.getSigningOptions() & (short) ~Option));
  else 
	  parent.Signer.setSigningOptions((short) (parent.Signer.getSigningOptions() | Option));
}



/**
 * Accepts only the operation kind whose ordinal is 2. For that kind, a non-empty ID must appear in
 * FAcceptedOperationIDs. An empty or null ID is accepted when that list is empty; otherwise the
 * list lookup decides.
 */
protected boolean isOperationSupported(TSBDCOperation Operation, String OperationID)
{
  boolean result = false;
  if (Operation.fpcOrdinal() != 2)
    result = false;
  else 
  {
    result = true;
  }
  if (result)
  {
    if ((OperationID == null ? 0 : OperationID.length()) <= 0)
    {
      if ((FAcceptedOperationIDs.getCount() != 0) && (FAcceptedOperationIDs.
          indexOf(OperationID) < 0))
        result = false;
      else
        result = true;
      return result;
    }
    else if (FAcceptedOperationIDs.indexOf(OperationID) < 0)
      result = false;
    else
      result = true;
  }
  return result;
}



public TElDCPKCS7SignOperationHandler() 
{
FOnSignerPrepared = new TSBDCPKCS7SignerPreparedEvent();
FOnTSPClientNeeded = new TSBDCPKCS7TSPClientNeededEvent();
FCertStorage = null;
}


/**
 * Clears the storage reference without freeing it, then runs the base class teardown.
 */
public void Destroy()
{
  this.FCertStorage = null;
  super.Destroy();

  
}



public TElCustomCertStorage getCertStorage()
{
  TElCustomCertStorage result = null;
  result = this.FCertStorage;
  return result;
}


public void setCertStorage(TElCustomCertStorage value)
{
  this.FCertStorage = value;
}




/**
 * Returns a copy, so changing the result does not alter the stored handler.
 */
public TSBDCPKCS7TSPClientNeededEvent getOnTSPClientNeeded(){
	 TSBDCPKCS7TSPClientNeededEvent result =
			    new TSBDCPKCS7TSPClientNeededEvent();
			FOnTSPClientNeeded.fpcDeepCopy(result);
			return result;
 
}

/**
 * Copies value into the existing field instead of replacing it, so value must not be null.
 */
public void setOnTSPClientNeeded(TSBDCPKCS7TSPClientNeededEvent value){
	value.
 fpcDeepCopy(FOnTSPClientNeeded);
}

/**
 * Like the timestamp-client getter, this hands out a copy rather than the field itself.
 */
public TSBDCPKCS7SignerPreparedEvent getOnSignerPrepared(){
 TSBDCPKCS7SignerPreparedEvent result =  new TSBDCPKCS7SignerPreparedEvent();
FOnSignerPrepared.fpcDeepCopy(result);
return result;
}

   public void setOnSignerPrepared(TSBDCPKCS7SignerPreparedEvent value){
	   value.
    fpcDeepCopy(FOnSignerPrepared);
  }


static
{
  fpc_init_typed_consts_helper();
}




/**
 * Empty initialiser, invoked from the static block.
 */
public static void fpc_init_typed_consts_helper()
{

}




}
