/*
 * Produces a CMS signature over a caller-supplied hash for the DC signing framework. sign checks
 * the license and the certificate storage, then resolves the signing and extra certificates. It
 * configures a signed CMS message from the parameters in InputPars, signs it, optionally
 * timestamps it and returns the saved message bytes, then writes the certificates it used into the
 * Keys list. Two events let the caller adjust the message just before signing and supply a
 * timestamping client; the setters deep-copy into the existing event fields. isOperationSupported
 * limits the handler to one operation kind and, optionally, to a list of accepted operation IDs.
 */
package ObnoRix.DC;

import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElCustomTSPClient;
import ObnoRix.Base.TElDCPKCS7SignParameters;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElPKCS7Attributes;
import ObnoRix.Base.TElRelativeDistinguishedName;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBDCOperation;
import ObnoRix.Base.TSBDCRequestedCertificatesOption;
import ObnoRix.Base.TSBLicenseType;
import ObnoRix.PKI.TElSignedCMSMessage;

import org.freepascal.rtl.system;

public class TElDCCMSSignOperationHandler extends TElDCSignOperationHandler
{
    /**
     * Storage holding the signing certificate; sign refuses to run while it is null and passes it
     * both to certificate selection and to the signature's sign call.
     */
    protected TElCustomCertStorage FCertStorage;
    /**
     * Raised after the message is fully configured and before the signature is computed, so a
     * handler can still change the message.
     */
    protected TSBDCCMSPreparedEvent FOnCMSPrepared;
    /**
     * Asked for a timestamping client only when the parameters request a timestamp; it reports
     * failure through its Success argument.
     */
    protected TSBDCCMSTSPClientNeededEvent FOnTSPClientNeeded;
    /**
     * Returns the encoded signed CMS message, or throws on a license, certificate or
     * timestamp-client failure. Data is stored with the content-is-hash flag set, and HashAlg is
     * the OID of its digest algorithm. Keys is an output list: after signing it receives the
     * signing certificate, unless RequestedCertificates has ordinal 0, and every certificate
     * collected in OtherCerts.
     */
    @Override
    protected byte[] sign(byte[] Data, byte[] HashAlg, TSBDCRequestedCertificatesOption RequestedCertificates, TElRelativeDistinguishedName SigningCertInfo, TElRelativeDistinguishedName InputPars, TElRelativeDistinguishedName Keys, TElRelativeDistinguishedName OutputPars)
    {
        byte[] result = new byte[0];
        // Shared with the static helpers: readParameter reads InputPars from it and
        // checkSigningOption edits the signature held in Sig.
        TElDCCMSSignLocals state = new TElDCCMSSignLocals();
        byte[] TSPServiceID = new byte[0];
        int I = 0;
        TElX509Certificate SigningCert = null;
        TElMemoryCertStorage OtherCerts;
        boolean Timestamp;
        TElCustomTSPClient TSPClient;
        TSBBoolean Success = new TSBBoolean();
        TElDCPKCS7SignParameters P7Pars = null;
        TElSignedCMSMessage Cms = null;
        TElMemoryStream Res = null;

        Timestamp = false;
        TSPClient = null;
        P7Pars = null;
        Res = null;
        state.InputPars = InputPars;
        // The license must include the DC type before any other work is done.
        SBUtils.checkLicenseKey();
        if (!(SBUtils.getLicense().contains(TSBLicenseType.ltDC)))
        {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }
        if (FCertStorage == null)
        {
            throw new EElDCCMSSignOperationHandlerError("No signing certificate");
        }
        SigningCert = null;
        // Receives the extra certificates chosen by prepareCertificates; it is freed in the
        // outermost finally block, after its contents are copied into Keys.
        OtherCerts = new TElMemoryCertStorage(null);
        try
        {
            {
                // A one-element array acts as an out parameter so prepareCertificates can hand
                // back the chosen signing certificate.
                TElX509Certificate[] certificates = new TElX509Certificate[1];
                certificates[0] = SigningCert;
                prepareCertificates(RequestedCertificates, SigningCertInfo, FCertStorage, certificates, OtherCerts);
                SigningCert = certificates[0];
                // prepareCertificates may find no certificate for SigningCertInfo, in which case
                // signing stops here.
                if (SigningCert == null)
                {
                    throw new EElDCCMSSignOperationHandlerError("No signing certificate");
                }
                P7Pars = new TElDCPKCS7SignParameters();
                try
                {
                    // Every signing setting below comes from these parameters, loaded from the
                    // input RDN.
                    P7Pars.loadFromRDN(state.InputPars);
                    Cms = new TElSignedCMSMessage();
                    try
                    {
                        {
                            Cms.createNew(Data, 0, (Data != null) ? Data.length : 0);
                            // Marks the stored content as a hash value rather than raw content.
                            Cms.getContent().setContentIsHash(true);
                            Cms.addSignature();
                            state.Sig = Cms.getSignature(0);
                            // The OID in HashAlg is mapped to the library's hash algorithm
                            // constant for the signature.
                            state.Sig.setDigestAlgorithm(ObnoRix.Base.SBConstants.getHashAlgorithmByOID(HashAlg));
                            // Each call sets or clears one option bit, so each option ends up
                            // exactly as the parameters say, whatever the signature's default was.
                            checkSigningOption(state, ObnoRix.PKI.SBCMS.csoInsertMessageDigests, P7Pars.getInsertMessageDigests());
                            checkSigningOption(state, ObnoRix.PKI.SBCMS.csoInsertSigningTime, P7Pars.getInsertSigningTime());
                            checkSigningOption(state, ObnoRix.PKI.SBCMS.csoInsertContentType, P7Pars.getInsertContentType());
                            checkSigningOption(state, ObnoRix.PKI.SBCMS.csoUseGeneralizedTimeFormat, P7Pars.getUseGeneralizedTimeFormat());
                            checkSigningOption(state, ObnoRix.PKI.SBCMS.csoIncludeCertToMessage, P7Pars.getIncludeCertsToSgnData());
                            checkSigningOption(state, ObnoRix.PKI.SBCMS.csoIncludeCertToAttributes, P7Pars.getInsertSigningCertificateAttr());
                            checkSigningOption(state, ObnoRix.PKI.SBCMS.csoForceSigningCertificateV2Usage, P7Pars.getForceSigningCertificateV2Usage());
                            // A version of 0 means none was given, and the message keeps its own
                            // default.
                            if (P7Pars.getSgnDataVersion() != 0)
                            {
                                Cms.setContentVersion(P7Pars.getSgnDataVersion());
                            }

                            // Custom signed and unsigned attributes from the parameters are copied
                            // into the signature's own attribute lists.
                            P7Pars.getCustomSignedAttributes().copy(state.Sig.getCustomSignedAttributes());
                            P7Pars.getCustomUnsignedAttributes().copy(state.Sig.getCustomUnsignedAttributes());
                            state.Sig.setContentType(ObnoRix.Base.SBUtils.cloneArray(P7Pars.getContentType()));
                            state.Sig.setSigningTime(P7Pars.getSigningTime());
                            Cms.setUseUndefSize(P7Pars.getUseUndefSize());
                            // Fired only when a handler is assigned; it receives the configured
                            // message before the signature is computed.
                            if (FOnCMSPrepared.method.code != null)
                            {
                                FOnCMSPrepared.invoke(this, Cms);
                            }

                            // The signature is computed only after all options, attributes and the
                            // prepared event have taken effect.
                            state.Sig.sign(SigningCert, FCertStorage);
                            Timestamp = P7Pars.getTimestamp();
                            if (Timestamp)
                            {
                                TSPServiceID = P7Pars.getTimestampServiceID();
                                // Success starts as true, so a handler that leaves it untouched
                                // counts as success; with no handler assigned, Success stays true
                                // and TSPClient stays null.
                                TSBBoolean.assign(true).fpcDeepCopy(Success);
                                TSPClient = null;
                                if (FOnTSPClientNeeded.method.code != null)
                                {
                                    TElCustomTSPClient[] clients = new TElCustomTSPClient[1];
                                    clients[0] = TSPClient;
                                    FOnTSPClientNeeded.invoke(this, TSPServiceID, clients, Success);
                                    TSPClient = clients[0];
                                }

                                // A handler that sets Success to false aborts the whole signing
                                // with an error.
                                if (TSBBoolean.not(Success))
                                {
                                    throw new EElDCCMSSignOperationHandlerError("Failed to acquire a TSP client object");
                                }

                                // A null client with Success still true skips the timestamp, and
                                // the message is returned without one.
                                if (TSPClient != null)
                                {
                                    // The timestamp's hash algorithm is set separately from the
                                    // signature's digest algorithm.
                                    TSPClient.setHashAlgorithm(P7Pars.getTimestampHashAlgorithm());
                                    state.Sig.addTimestamp(TSPClient);
                                }

                            }

                            Res = new TElMemoryStream();
                            try
                            {
                                Cms.save(Res);
                                // The result is sized to the whole stream and then filled from
                                // position 0.
                                result = (byte[])(system.fpc_setlength_dynarr_generic(result, new byte[(int)(Res.getLength())], false, true));
                                Res.setPosition(0);
                                Res.read(result, 0, (result != null) ? result.length : 0);

                            }
                            finally
                            {
                                {
                                    // freeAndNil takes its argument as a one-element array so it
                                    // can clear the reference; the cleared value is copied back to
                                    // the local.
                                    Object[] os = new Object[1];
                                    os[0] = Res;
                                    SBUtils.freeAndNil(os);
                                    Res = (TElMemoryStream) os[0];
                                }

                            }

                        }

                    }
                    finally
                    {
                        {
                            Object[] os = new Object[1];
                            os[0] = Cms;
                            SBUtils.freeAndNil(os);
                            Cms = (TElSignedCMSMessage) os[0];
                        }

                    }

                }
                finally
                {
                    {
                        Object[] os = new Object[1];
                        os[0] = P7Pars;
                        SBUtils.freeAndNil(os);
                        P7Pars = (TElDCPKCS7SignParameters) os[0];
                    }

                }

                // With ordinal 0 the signing certificate is not added to Keys; the extra
                // certificates below are added in every case.
                if (RequestedCertificates.fpcOrdinal() != 0)
                {
                    addCertToRDN(SigningCert, Keys, ObnoRix.Base.TByteArrayConst.assign(ObnoRix.Base.SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE));
                }

                {
                    I = 0;
                    for (int stop = OtherCerts.getCount() - 1; I <= stop; I++)
                    {
                        addCertToRDN(OtherCerts.getCertificate(I), Keys, ObnoRix.Base.TByteArrayConst.assign(ObnoRix.Base.SBDCPKIConstants.SB_OID_DC_CERTIFICATE));
                    }

                }

            }

        }
        finally
        {
            {
                Object[] os = new Object[1];
                os[0] = OtherCerts;
                SBUtils.freeAndNil(os);
                OtherCerts = (TElMemoryCertStorage) os[0];
            }

        }

        return result;
    }

    /**
     * Linear search of InputPars by OID; the first matching entry wins, and a copy of its value,
     * or of Def when none matches, is returned so callers cannot alter the stored bytes.
     */
    public static final byte[] readParameter(TElDCCMSSignLocals state, byte[] ParamID, byte[] Def)
    {
        byte[] result = new byte[0];
        int I = 0;
        {
            I = 0;
            for (int stop = state.InputPars.getCount() - 1; I <= stop; I++)
            {
                if (ObnoRix.Base.SBUtils.compareContent(ParamID, state.InputPars.getOID(I)))
                {
                    result = ObnoRix.Base.SBUtils.cloneArray(state.InputPars.getValue(I));
                    return result;
                }

            }

        }
        result = ObnoRix.Base.SBUtils.cloneArray(Def);
        return result;
    }

    /**
     * A missing parameter is passed on as an empty array, and dcByteArrayToBool decides with Def
     * what that yields.
     */
    public static final boolean readBooleanParameter(TElDCCMSSignLocals state, byte[] ParamID, boolean Def)
    {
        boolean result = false;
        result = ObnoRix.Base.SBDC.dcByteArrayToBool(readParameter(state, ParamID, ObnoRix.Base.SBUtils.emptyArray()), Def);
        return result;
    }

    /**
     * Attrs is left unchanged when the parameter is absent or empty; otherwise it is loaded from
     * the whole value.
     */
    public static final void readAttributesParameter(TElDCCMSSignLocals state, byte[] ParamID, TElPKCS7Attributes Attrs)
    {
        byte[] Buf = new byte[0];
        Buf = readParameter(state, ParamID, ObnoRix.Base.SBUtils.emptyArray());
        if (((Buf != null) ? Buf.length : 0) > 0)
        {
            Attrs.loadFromBuffer(Buf, 0, (Buf != null) ? Buf.length : 0);
        }

    }

    /**
     * Clears Option when Value is false and sets it otherwise, leaving other bits alone; for
     * example options 0b0110 with Option 0b0010 become 0b0100 on false and stay 0b0110 on true.
     */
    public static final void checkSigningOption(TElDCCMSSignLocals state, int Option, boolean Value)
    {
        if (!Value)
        {
            state.Sig.setSigningOptions(~Option & state.Sig.getSigningOptions());
        }
        else
        {
            state.Sig.setSigningOptions(Option | state.Sig.getSigningOptions());
        }

    }

    /**
     * Only the operation with ordinal 2 is accepted. For it, a non-empty OperationID must appear
     * in FAcceptedOperationIDs, so with an empty list any non-empty ID fails. An empty ID passes
     * when the list is empty, and otherwise only if the list holds an empty entry. With the list
     * holding one ID "x", "x" passes while "y" and "" fail.
     */
    @Override
    protected boolean isOperationSupported(TSBDCOperation Operation, String OperationID)
    {
        boolean result = false;
        if (Operation.fpcOrdinal() != 2)
        {
            result = false;
        }
        else
        {
            result = true;
        }

        if (result)
        {
            if (((OperationID == null) ? 0 : OperationID.length()) <= 0)
            {
                if (FAcceptedOperationIDs.getCount() != 0)
                {
                    result = FAcceptedOperationIDs.indexOf(OperationID) >= 0;
                }
                else
                {
                    result = true;
                }

            }
            else
            {
                result = FAcceptedOperationIDs.indexOf(OperationID) >= 0;
            }

        }

        return result;
    }

    /**
     * Both event holders are created here, so sign can test their method.code without checking the
     * holder itself for null.
     */
    public TElDCCMSSignOperationHandler()
    {
        super();
        FOnCMSPrepared = new TSBDCCMSPreparedEvent();
        FOnTSPClientNeeded = new TSBDCCMSTSPClientNeededEvent();
        FCertStorage = null;
    }

    /**
     * Only drops the reference to the certificate storage; the storage object is not freed here.
     */
    @Override
    public void Destroy()
    {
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

    /**
     * Returns a deep copy, so changing the returned holder leaves the handler's event as it was.
     */
    public TSBDCCMSTSPClientNeededEvent getOnTSPClientNeeded()
    {
        TSBDCCMSTSPClientNeededEvent result = new TSBDCCMSTSPClientNeededEvent();
        FOnTSPClientNeeded.fpcDeepCopy(result);
        return result;
    }

    /**
     * Copies value into the existing field object instead of replacing the field.
     */
    public void setOnTSPClientNeeded(TSBDCCMSTSPClientNeededEvent value)
    {
        value.fpcDeepCopy(FOnTSPClientNeeded);
    }

    public TSBDCCMSPreparedEvent getOnCMSPrepared()
    {
        TSBDCCMSPreparedEvent result = new TSBDCCMSPreparedEvent();
        FOnCMSPrepared.fpcDeepCopy(result);
        return result;
    }

    public void setOnCMSPrepared(TSBDCCMSPreparedEvent value)
    {
        value.fpcDeepCopy(FOnCMSPrepared);
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
