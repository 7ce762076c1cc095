/*
 * Abstracts a millisecond clock behind one method that implementations supply.
 */
package oracle.rat.tfa.tnt.util;

public interface TimeSource {

    long millis();

}
