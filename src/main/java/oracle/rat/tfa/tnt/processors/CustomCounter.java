package oracle.rat.tfa.tnt.processors;

import java.util.ArrayList;

/**
 *  Interface to grab errors to process.
 */
public interface CustomCounter {
  /**
   * The list is a raw ArrayList, so element types go unchecked.
   */
  public void generateMessages(ArrayList lineMessages);
}
