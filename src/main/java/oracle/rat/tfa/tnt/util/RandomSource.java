/*
 * Pluggable provider of random integers between start and end, selected through
 * RandomNumberFactory.
 */
package oracle.rat.tfa.tnt.util;

public interface RandomSource
{
  public int randomInt(int start, int end);
}
