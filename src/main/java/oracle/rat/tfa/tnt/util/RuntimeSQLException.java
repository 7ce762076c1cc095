/*
 * Unchecked exception pairing a message with its cause, so checked failures can propagate
 * undeclared.
 */
package oracle.rat.tfa.tnt.util;

public class RuntimeSQLException extends RuntimeException {

  public RuntimeSQLException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
