/*
 * Holds the package-private message texts that the DC server code uses when it reports errors; the
 * class has only constant strings and no behavior. Most of them are fixed sentences, but the last
 * one carries a {0} placeholder and must be formatted with one argument before it is shown.
 */
package ObnoRix.DC;

public final class SBDCServer
{    
    final static String SUnsupportedStateType = "Unsupported state type";
    final static String SUnsupportedOperation = "Unsupported operation";
    final static String SUnexpectedMessage = "Unexpected message";
    final static String SUnsupportedRequestType = "Unsupported request type";
    final static String SInvalidRequest = "Invalid request";
    final static String SUnsupportedHashAlgorithm = "Unsupported hash algorithm";
    final static String SOriginatorCertificateNotFound = "Originator's certificate not found";
    final static String SInvalidSignature = "Invalid originator's signature";
    final static String SOriginatorCertificateValidationFailed = "Originator's certificate is not valid";
    final static String SUnsupportedSignatureForm = "Unsupported signature form";
    final static String SRequestUnsigned = "Unsigned request received";
    final static String SBadSignatureTarget = "Bad signature target";
    final static String SUnsupportedSignatureFormat = "Unsupported signature format ({0})";

}
