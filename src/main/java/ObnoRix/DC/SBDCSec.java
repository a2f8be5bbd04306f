package ObnoRix.DC;

public final class SBDCSec
{
    /**
     * Message texts for signature errors in the DC security code.
     */
    final static String SUnknownSignatureType = "Unknown or unsupported signature type";
    final static String SNoSigningCertificateFound = "No signing certificate found";
    final static String SUnsupportedOperation = "Unsupported operation";

    //MDC key length, in bytes
    static int SB_DC_MDC_KEY_LEN = 32;
    //MDC salt length, in bytes
    static int SB_DC_MDC_SALT_LEN = 16;
    //MDC MAC algorithm
    static int SB_DC_MDC_MAC_ALGORITHM = ObnoRix.Base.SBConstants.SB_ALG_MAC_HMACSHA256;
    //MDC MAC digest length, in bytes
    static int SB_DC_MDC_MAC_DIGEST_LEN = 32;
    //MDC version
    static short SB_DC_MDC_VER = 2;
}
