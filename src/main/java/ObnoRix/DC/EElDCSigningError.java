/*
 * Defines the exception type for failures in the DC signing code as a thin subclass of
 * EObnoRixError. Each constructor passes its arguments, in the same order, to the base constructor
 * with the same parameter list. The error code, optional supplementary code, message or format,
 * format parameters and cause are therefore all handled by the base class, and this class adds no
 * fields or logic.
 */
package ObnoRix.DC;

import ObnoRix.Base.EObnoRixError;

/**
 * Error raised by the DC signing code; it adds no state, and every constructor passes its
 * arguments unchanged to EObnoRixError so codes and message formatting match the base
 * class.
 */
public class EElDCSigningError extends EObnoRixError {

  /**
   * Message-only form, with no error code argument.
   */
  public EElDCSigningError(String AMessage) {
    super(AMessage);
  }
  public EElDCSigningError(int AErrorCode, String AMessage) {
    super(AErrorCode, AMessage);
  }
  /**
   * Takes a supplementary code as well as the main code, and both go to the base class in that
   * order.
   */
  public EElDCSigningError(int AErrorCode, int ASupplErrorCode, String AMessage) {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }
  public EElDCSigningError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage) {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }
  /**
   * The format variants that follow take one to four String or int parameters. The overload is
   * chosen at compile time from the static argument types, so (code, fmt, 5, "x") binds to the
   * int-then-String form and (code, fmt, "x", 5) binds to the String-then-int form.
   */
  public EElDCSigningError(int AErrorCode, String AMessageFormat, String Param1) {
    super(AErrorCode, AMessageFormat, Param1);
  }
  public EElDCSigningError(int AErrorCode, String AMessageFormat, int Param1) {
    super(AErrorCode, AMessageFormat, Param1);
  }
  public EElDCSigningError(int AErrorCode, String AMessageFormat, String Param1, int Param2) {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCSigningError(int AErrorCode, String AMessageFormat, int Param1, String Param2) {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCSigningError(int AErrorCode, String AMessageFormat, int Param1, int Param2) {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCSigningError(int AErrorCode, String AMessageFormat, String Param1, String Param2) {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCSigningError(int AErrorCode, String AMessageFormat, int Param1, int Param2, int Param3) {
    super(AErrorCode, AMessageFormat, Param1, Param2, Param3);
  }
  public EElDCSigningError(int AErrorCode, String AMessageFormat, int Param1, int Param2, int Param3, int Param4) {
    super(AErrorCode, AMessageFormat, Param1, Param2, Param3, Param4);
  }
  /**
   * These forms are the same format variants with a supplementary code placed between the main
   * code and the format.
   */
  public EElDCSigningError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1) {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }
  public EElDCSigningError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1) {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }
  public EElDCSigningError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2) {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCSigningError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, String Param2) {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCSigningError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1, String Param2) {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }

  /**
   * Here the message comes first and the code second, the reverse of the AErrorCode-first forms
   * above.
   */
  public EElDCSigningError(String Message, int Code) {
    super(Message, Code);
  }

  public EElDCSigningError(String Message, int Code, boolean InsertCodeToErrorMessage) {
    super(Message, Code, InsertCodeToErrorMessage);
  }

  /**
   * Takes format arguments as an Object array, so any number of values can be passed.
   */
  public EElDCSigningError(String Message, Object[] Params) {
    super(Message, Params);
  }

  public EElDCSigningError() {
    super();  
  }

  /**
   * Passes the cause to the base class along with the message.
   */
  public EElDCSigningError(String AMessage, Throwable ACause) {
    super(AMessage, ACause);
  }

  public EElDCSigningError(Throwable ACause) {
    super(ACause);
  }

  static {
    // Runs once when the class is initialized; the helper it calls has an empty body, so the call
    // changes no state.
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
