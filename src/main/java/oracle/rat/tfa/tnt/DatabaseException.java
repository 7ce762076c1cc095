/*
 * Unchecked exception that carries only a message, used for database failures.
 */
package oracle.rat.tfa.tnt;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String msg) {
        super(msg);
    }

}
