/*
 * Serves sign operations by passing each request's data and parameters to a sign-request event.
 * The bytes that event returns become the operation result of a response message. When processing
 * throws, process returns an error message instead, unless the default exception handler claims
 * the exception. isOperationSupported filters requests by operation ordinal and by the accepted
 * operation IDs. prepareCertificates and addCertToRDN help choose a signing certificate with its
 * chain and store a certificate's encoding in an RDN.
 */
package ObnoRix.DC;

import ObnoRix.Base.EObnoRixError;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElDCBaseMessage;
import ObnoRix.Base.TElDCErrorMessage;
import ObnoRix.Base.TElDCOperationRequestMessage;
import ObnoRix.Base.TElDCOperationResponseMessage;
import ObnoRix.Base.TElRelativeDistinguishedName;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBDCOperation;
import ObnoRix.Base.TSBDCRequestedCertificatesOption;

import org.freepascal.rtl.system;

public class TElDCSignOperationHandler extends TElDCOperationHandler 
{
    /**
     * Without a handler, sign returns an empty byte array.
     */
    protected TSBDCSignRequestEvent FOnSignRequest  = new TSBDCSignRequestEvent();
    
    @Override
    protected TElDCBaseMessage process( TElDCOperationRequestMessage Msg) 
    {
		TElDCBaseMessage result;
        TElDCOperationResponseMessage Resp;
        
        Resp = null;
        result = null;
        try
        {
            // The response is built from the request message. Its keys RDN and output parameters
            // are passed to sign so the handler can fill them directly.
            Resp = new TElDCOperationResponseMessage(Msg);
            Resp.setOperation(Msg.getOperation());
            Resp.setOperationResult( sign(Msg.getSource(), Msg.getHashAlgorithm(), Msg.getRequestedCertificates(), Msg.getSigningCertInfo(), Msg.getPars(), Resp.getKeysRDN(), Resp.getPars()));
            result = Resp;
        }
        catch (Exception e)
        {
            // Exceptions that the default handler claims are rethrown. All others become a
            // TElDCErrorMessage: its code is -1 for foreign exceptions and the library error code
            // for EObnoRixError.
            if (!SBUtils.defaultExceptionHandler(e))
            {
            	// The partly built response is freed before the error message replaces it.
            	Object[] os = new Object[] { Resp };
                SBUtils.freeAndNil(os);
                Resp = (TElDCOperationResponseMessage) os[0];
                result = new TElDCErrorMessage(Msg);
                ((TElDCErrorMessage) result).setErrorMessage(e.getMessage());
                if (!(e instanceof EObnoRixError))
                    ((TElDCErrorMessage) result).setCode(-1);
                else
                    ((TElDCErrorMessage) result).setCode(((EObnoRixError) e).getErrorCode());
            }
            else
            {
                throw e;
            }
        }
        
		return result;
    }
    
    @Override
    protected boolean isOperationSupported( TSBDCOperation Operation,  String OperationID) 
    {
		boolean result;
        // Only the operation with ordinal 1 is accepted.
        result = (Operation.fpcOrdinal() == 1);
        if (result)
            if (((OperationID == null) ? 0 : OperationID.length()) <= 0)
                result = (super.FAcceptedOperationIDs.getCount() == 0) || (super.FAcceptedOperationIDs.indexOf(OperationID) >= 0);
            else
                result = (super.FAcceptedOperationIDs.indexOf(OperationID) >= 0);
        
		return result;
    }
    
    /**
     * The one-slot holder lets the handler replace the result array; whatever it leaves there is
     * returned.
     */
    protected byte[] sign( byte[] Data,  byte[] HashAlg,  TSBDCRequestedCertificatesOption RequestedCertificates,  TElRelativeDistinguishedName SigningCertInfo,  TElRelativeDistinguishedName InputPars,  TElRelativeDistinguishedName Keys,  TElRelativeDistinguishedName OutputPars) 
    {
		byte[] result;
        result = new byte[0];
        if (FOnSignRequest.method.code  != null)
        {
            byte[][] resultHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(resultHolder, 0);
            resultHolder[0] = result;
            FOnSignRequest.invoke(this, Data, HashAlg, RequestedCertificates, SigningCertInfo, InputPars, Keys, OutputPars, resultHolder);
            result = resultHolder[0];
        }
        
		return result;
    }
    
    /**
     * Picks as signing certificate the first stored certificate that has a private key and whose
     * subject contains every attribute of SigningCertInfo; any such certificate matches when
     * SigningCertInfo is empty. SigningCert[0] stays null when none qualifies.
     */
    protected final void prepareCertificates( TSBDCRequestedCertificatesOption RequestedCertificates,  TElRelativeDistinguishedName SigningCertInfo,  TElCustomCertStorage Storage,  TElX509Certificate[] SigningCert,  TElCustomCertStorage OtherCerts)
    {
        int I;
        int Idx;
        TElX509Certificate CurrCert;
        
        
        SigningCert[0] = null;
        OtherCerts.clear();
        
        Idx = -1;
        for (I = 0; I <= Storage.getCount() - 1; I++)
            if (Storage.getCertificate(I).getPrivateKeyExists() && ((SigningCertInfo.getCount() == 0) || Storage.getCertificate(I).getSubjectRDN().contains(SigningCertInfo, true)))
            {
                SigningCert[0] = Storage.getCertificate(I);
                Idx = I;
                break;
            }
        
        // With no signing certificate, or an option ordinal below 2, OtherCerts is left empty.
        if ((SigningCert[0] != null) && (RequestedCertificates.fpcOrdinal() >= 2))
        {
            if (RequestedCertificates.fpcOrdinal() == 2)
            {
                CurrCert = SigningCert[0];
                // Follows issuer links from the signing certificate and adds each issuer found.
                // The loop ends when no issuer is in the storage or after adding a self-signed
                // one, so a root present in the storage is included.
                do
                {
                    Idx = Storage.getIssuerCertificate(CurrCert);
                    if (Idx < 0)
                        CurrCert = null;
                    else
                    {
                        CurrCert = Storage.getCertificate(Idx);
                        OtherCerts.add(CurrCert, false);
                    }
                }
                while (!((CurrCert == null) || CurrCert.getSelfSigned()));
            }
            else
                if (RequestedCertificates.fpcOrdinal() == 3)
                    for (I = 0; I <= Storage.getCount() - 1; I++)
                        if (Idx != I)
                            OtherCerts.add(Storage.getCertificate(I), false);
        }
    }
    
    /**
     * Serializes Cert and appends its encoding to Rdn under OID with tag value 4.
     */
    protected final void addCertToRDN( TElX509Certificate Cert,  TElRelativeDistinguishedName Rdn,  byte[] OID)
    {
        byte[] Buf;
        int Size;
        Buf = new byte[0];
        Size = 0;

        // the first call with an empty buffer only reports the required size
         byte[][] bytesHolder = new byte[1][];
         system.fpc_initialize_array_dynarr(bytesHolder, 0);
         bytesHolder[0] = Buf;
         int[] sizeHolder = new int[1];
         sizeHolder[0] = Size;
        Cert.saveToBuffer(bytesHolder, sizeHolder);
        Buf = bytesHolder[0];
        Size = sizeHolder[0];
        // Allocates the buffer to the size reported by the first call so the second call can fill
        // it.
        Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);

         byte[][] bytesHolder2 = new byte[1][];
         system.fpc_initialize_array_dynarr(bytesHolder2, 0);
         bytesHolder2[0] = Buf;
         int[] sizeHolder1 = new int[1];
         sizeHolder1[0] = Size;
        Cert.saveToBuffer(bytesHolder2, sizeHolder1);
        Buf = bytesHolder2[0];
        Size = sizeHolder1[0];
        // Trims the buffer to the size the second call actually wrote.
        Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
        Rdn.add(OID, Buf, (byte) 4);
        
        byte[][] bytesHolder4 = new byte[1][];
         system.fpc_initialize_array_dynarr(bytesHolder4, 0);
         bytesHolder4[0] = Buf;
        // Releases the local buffer after Rdn.add has received it.
        SBUtils.releaseArray(bytesHolder4);
        Buf = bytesHolder4[0];
    }
    
    public TSBDCSignRequestEvent getOnSignRequest() { TSBDCSignRequestEvent result = new TSBDCSignRequestEvent(); this.FOnSignRequest.fpcDeepCopy(result); return result; }
    public void setOnSignRequest(final TSBDCSignRequestEvent value) { value.fpcDeepCopy(this.FOnSignRequest);}
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() 
    {
         
    }
    
}
