/*
 * Collects the status codes and message texts of the DC authentication code. The seven codes run
 * consecutively from 4352 (0x1100) to 4358, and each code after the first has a matching
 * package-private message. The & 0xFFFF mask widens the short to int and narrows it back, and for
 * these positive values below 32768 the result is unchanged.
 */
package ObnoRix.DC;

public final class SBDCAuth
{
    public  static final short SB_AUTH_ERROR = (short)((short)4352 & 0xFFFF);
    public  static final short SB_AUTH_ERROR_UNSUPPORTED_OPERATION = (short)((short)4353 & 0xFFFF);
    public  static final short SB_AUTH_ERROR_TOKEN_READONLY = (short)((short)4354 & 0xFFFF);
    public  static final short SB_AUTH_ERROR_OBJECT_NOT_INITIALIZED = (short)((short)4355 & 0xFFFF);
    public  static final short SB_AUTH_ERROR_BAD_ASYNC_STATE = (short)((short)4356 & 0xFFFF);
    public  static final short SB_AUTH_ERROR_CANCELLED_BY_USER = (short)((short)4357 & 0xFFFF);
    public  static final short SB_AUTH_ERROR_INVALID_AUTH_TOKEN = (short)((short)4358 & 0xFFFF);

    public  static final byte SB_DC_AUTH_NONCE_LENGTH = 8;
    
    final static String SUnsupportedOperation = "Unsupported operation";
    final static String STokenReadOnly = "The token is read-only";
    final static String SObjectNotInitialized = "Object is not initialized";
    final static String SBadAsyncState = "Bad async state";
    final static String SCancelledByUser = "Cancelled by user";
    final static String SInvalidAuthToken = "Invalid auth token";

}
