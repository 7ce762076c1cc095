package oracle.rat.tfa.tnt;

/**
 * <p>Description: Includes messages that are mostly informational but can be enabled or disabled</p>
 */

public interface InfoMessage {
}
