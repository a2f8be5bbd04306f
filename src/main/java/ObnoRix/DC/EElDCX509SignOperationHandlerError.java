/*
 * Defines the exception type for failures in the DC X.509 sign-operation handler. Unlike the other
 * DC errors it derives from EElDCServerError rather than directly from EObnoRixError, so it sits
 * one level lower in that hierarchy. Each constructor forwards its arguments unchanged to the
 * parent constructor with the same signature, and the class adds no state of its own.
 */
package ObnoRix.DC;

/**
 * Because it extends EElDCServerError, any catch block for that type also catches this handler
 * error, so catches for this type must come before those for its parent.
 */
public class EElDCX509SignOperationHandlerError extends EElDCServerError {

  /**
   * Message-only form, with no code argument.
   */
  public EElDCX509SignOperationHandlerError(String AMessage) {
    super(AMessage);
  }
  public EElDCX509SignOperationHandlerError(int AErrorCode, String AMessage) {
    super(AErrorCode, AMessage);
  }
  /**
   * Passes main and supplementary codes to the parent in that order.
   */
  public EElDCX509SignOperationHandlerError(int AErrorCode, int ASupplErrorCode, String AMessage) {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }
  public EElDCX509SignOperationHandlerError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage) {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }
  /**
   * Format constructors with one to four parameters follow. The static types and order of the
   * arguments decide which one is used, e.g. (code, fmt, 1, 2) binds to the int, int form.
   */
  public EElDCX509SignOperationHandlerError(int AErrorCode, String AMessageFormat, String Param1) {
    super(AErrorCode, AMessageFormat, Param1);
  }
  public EElDCX509SignOperationHandlerError(int AErrorCode, String AMessageFormat, int Param1) {
    super(AErrorCode, AMessageFormat, Param1);
  }
  public EElDCX509SignOperationHandlerError(int AErrorCode, String AMessageFormat, String Param1, int Param2) {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCX509SignOperationHandlerError(int AErrorCode, String AMessageFormat, int Param1, String Param2) {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCX509SignOperationHandlerError(int AErrorCode, String AMessageFormat, int Param1, int Param2) {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCX509SignOperationHandlerError(int AErrorCode, String AMessageFormat, String Param1, String Param2) {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCX509SignOperationHandlerError(int AErrorCode, String AMessageFormat, int Param1, int Param2, int Param3) {
    super(AErrorCode, AMessageFormat, Param1, Param2, Param3);
  }
  public EElDCX509SignOperationHandlerError(int AErrorCode, String AMessageFormat, int Param1, int Param2, int Param3, int Param4) {
    super(AErrorCode, AMessageFormat, Param1, Param2, Param3, Param4);
  }
  /**
   * Same format forms with a supplementary code placed before the format string.
   */
  public EElDCX509SignOperationHandlerError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1) {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }
  public EElDCX509SignOperationHandlerError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1) {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }
  public EElDCX509SignOperationHandlerError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2) {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCX509SignOperationHandlerError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, String Param2) {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCX509SignOperationHandlerError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1, String Param2) {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }

  /**
   * Message-first variant; Code follows the text, opposite to the AErrorCode-first constructors.
   */
  public EElDCX509SignOperationHandlerError(String Message, int Code) {
    super(Message, Code);
  }

  public EElDCX509SignOperationHandlerError(String Message, int Code, boolean InsertCodeToErrorMessage) {
    super(Message, Code, InsertCodeToErrorMessage);
  }

  /**
   * Takes any number of format arguments in an Object array.
   */
  public EElDCX509SignOperationHandlerError(String Message, Object[] Params) {
    super(Message, Params);
  }

  public EElDCX509SignOperationHandlerError() {
    super();  
  }

  /**
   * The cause goes to the parent together with the message, so the lower-level failure travels
   * with this error.
   */
  public EElDCX509SignOperationHandlerError(String AMessage, Throwable ACause) {
    super(AMessage, ACause);
  }

  public EElDCX509SignOperationHandlerError(Throwable ACause) {
    super(ACause);
  }

  static {
    // Calls an empty helper during class initialization, which leaves all state as it was.
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
