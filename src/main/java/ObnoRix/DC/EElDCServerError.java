/*
 * Gives DC server failures their own exception type: each constructor passes its arguments
 * unchanged to the EObnoRixError constructor of the same shape, so codes and messages are built as
 * in EObnoRixError while a caller can catch server errors apart from other library errors. A
 * static block runs fpc_init_typed_consts_helper once when the class loads, and that helper has an
 * empty body.
 */
package ObnoRix.DC;

import ObnoRix.Base.EObnoRixError;
/** Error raised while the DC server processes a request. */
public class EElDCServerError extends EObnoRixError {

  public EElDCServerError(String AMessage) {
    super(AMessage);
  }
  public EElDCServerError(int AErrorCode, String AMessage) {
    super(AErrorCode, AMessage);
  }
  /**
   * The overloads with ASupplErrorCode hand that extra code to the base in second place, right
   * after AErrorCode.
   */
  public EElDCServerError(int AErrorCode, int ASupplErrorCode, String AMessage) {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }
  public EElDCServerError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage) {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }
  /**
   * The format overloads differ only in how many Param values there are and whether each is an int
   * or a String; Java picks one by the static types of the arguments.
   */
  public EElDCServerError(int AErrorCode, String AMessageFormat, String Param1) {
    super(AErrorCode, AMessageFormat, Param1);
  }
  public EElDCServerError(int AErrorCode, String AMessageFormat, int Param1) {
    super(AErrorCode, AMessageFormat, Param1);
  }
  public EElDCServerError(int AErrorCode, String AMessageFormat, String Param1, int Param2) {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCServerError(int AErrorCode, String AMessageFormat, int Param1, String Param2) {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCServerError(int AErrorCode, String AMessageFormat, int Param1, int Param2) {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCServerError(int AErrorCode, String AMessageFormat, String Param1, String Param2) {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCServerError(int AErrorCode, String AMessageFormat, int Param1, int Param2, int Param3) {
    super(AErrorCode, AMessageFormat, Param1, Param2, Param3);
  }
  public EElDCServerError(int AErrorCode, String AMessageFormat, int Param1, int Param2, int Param3, int Param4) {
    super(AErrorCode, AMessageFormat, Param1, Param2, Param3, Param4);
  }
  public EElDCServerError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1) {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }
  public EElDCServerError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1) {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }
  public EElDCServerError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2) {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCServerError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, String Param2) {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }
  public EElDCServerError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1, String Param2) {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }

  /**
   * Here the message comes before Code, the reverse of the (int, String) form above, so the order
   * of the arguments selects the overload.
   */
  public EElDCServerError(String Message, int Code) {
    super(Message, Code);
  }

  public EElDCServerError(String Message, int Code, boolean InsertCodeToErrorMessage) {
    super(Message, Code, InsertCodeToErrorMessage);
  }
  public EElDCServerError(String Message, Object[] Params) {
    super(Message, Params);
  }

  /**
   * No message or code is given, so the base constructor decides what the error holds.
   */
  public EElDCServerError() {
    super();  
  }

  /**
   * ACause keeps the underlying exception attached, as TElX509Certificate.loadFromBuffer does when
   * it wraps a parse failure.
   */
  public EElDCServerError(String AMessage, Throwable ACause) {
    super(AMessage, ACause);
  }

  public EElDCServerError(Throwable ACause) {
    super(ACause);
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
