/*
 * Defines the exception type for failures in the DC state storage code. Every constructor forwards
 * its arguments unchanged to the EObnoRixError constructor with the matching signature, and the
 * class declares no fields or overrides. A catch on EObnoRixError also catches this type, while a
 * catch on EElDCStateStorageError separates storage failures from other errors of that base.
 * Callers choose an overload by the kinds of code, format and parameters they have.
 */
package ObnoRix.DC;

import ObnoRix.Base.EObnoRixError;

/**
 * Error raised by the DC state storage code; like the signing error it only forwards to
 * EObnoRixError, keeping code and message handling in one place.
 */
public class EElDCStateStorageError extends EObnoRixError {

  public EElDCStateStorageError(String AMessage) {
    super(AMessage);
  }
  /**
   * Code-plus-message form; the code comes before the text.
   */
  public EElDCStateStorageError(int AErrorCode, String AMessage) {
    super(AErrorCode, AMessage);
  }
  /**
   * Main and supplementary codes are both passed through, main first.
   */
  public EElDCStateStorageError(int AErrorCode, int ASupplErrorCode, String AMessage) {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }
  public EElDCStateStorageError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage) {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }
  /**
   * Format constructors start here; Param1 to Param4 are passed in the same positions to fill the
   * base class's format.
   */
  public EElDCStateStorageError(int AErrorCode, String AMessageFormat, String Param1) {
    super(AErrorCode, AMessageFormat, Param1);
  }
  public EElDCStateStorageError(int AErrorCode, String AMessageFormat, int Param1) {
    super(AErrorCode, AMessageFormat, Param1);
  }
  public EElDCStateStorageError(int AErrorCode, String AMessageFormat, String Param1, int Param2) {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  /**
   * Argument order selects the overload, so an int followed by a String lands here, and a String
   * followed by an int lands in the constructor above.
   */
  public EElDCStateStorageError(int AErrorCode, String AMessageFormat, int Param1, String Param2) {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCStateStorageError(int AErrorCode, String AMessageFormat, int Param1, int Param2) {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCStateStorageError(int AErrorCode, String AMessageFormat, String Param1, String Param2) {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCStateStorageError(int AErrorCode, String AMessageFormat, int Param1, int Param2, int Param3) {
    super(AErrorCode, AMessageFormat, Param1, Param2, Param3);
  }
  public EElDCStateStorageError(int AErrorCode, String AMessageFormat, int Param1, int Param2, int Param3, int Param4) {
    super(AErrorCode, AMessageFormat, Param1, Param2, Param3, Param4);
  }
  /**
   * Same format forms as above, with a supplementary code inserted after the main code.
   */
  public EElDCStateStorageError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1) {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }
  public EElDCStateStorageError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1) {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }
  public EElDCStateStorageError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2) {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCStateStorageError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, String Param2) {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCStateStorageError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1, String Param2) {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }

  /**
   * Message-first variant, where Code is the second argument rather than the first.
   */
  public EElDCStateStorageError(String Message, int Code) {
    super(Message, Code);
  }

  public EElDCStateStorageError(String Message, int Code, boolean InsertCodeToErrorMessage) {
    super(Message, Code, InsertCodeToErrorMessage);
  }

  /**
   * Array form for an open-ended list of format parameters.
   */
  public EElDCStateStorageError(String Message, Object[] Params) {
    super(Message, Params);
  }

  public EElDCStateStorageError() {
    super();  
  }

  /**
   * Keeps a Throwable from a lower layer attached by handing it to the base class with the
   * message.
   */
  public EElDCStateStorageError(String AMessage, Throwable ACause) {
    super(AMessage, ACause);
  }

  public EElDCStateStorageError(Throwable ACause) {
    super(ACause);
  }

  static {
    // Runs at class initialization and calls an empty helper, so nothing is set up.
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
