/*
 * Counts string occurrences in a map of normalized key to Integer count; keys are lowercased and
 * trimmed, so " Foo" and "foo" add to the same count.
 */
package oracle.rat.tfa.tnt;

import java.util.HashMap;
import java.util.Iterator;

import oracle.rat.tfa.tnt.util.StringUtils;

public class HashCounter extends HashMap{




  public HashCounter() {
    super();
  }

  /**
   * Strings rejected by StringUtils.hasValue are not counted.
   */
  public void increment(String s) {
    if (StringUtils.hasValue(s)) {
      if (this.containsKey(s.toLowerCase().trim())) {
        int i = ((Integer) this.get(s.toLowerCase().trim())).intValue();
        ++ i;
        this.put(s.toLowerCase().trim(), new Integer(i));
      }
      else {
        this.put(s.toLowerCase().trim(), new Integer(1));
      }
    }
  }
  public int getCount(String s) {
    if (StringUtils.hasValue(s)) {
      if (this.containsKey(s.toLowerCase().trim())) {
        return ((Integer) this.get(s.toLowerCase().trim())).intValue();
      }
      else {
        return 0;
      }
    }
    else {
      return 0;
    }
  }

  /**
   * Adds every stored count; an empty counter gives 0.
   */
  public int getTotal() {
    int total = 0;
    for (Iterator i = this.keySet().iterator();i.hasNext();){
      String s = (String) i.next();
      total += ((Integer) this.get(s)).intValue();
    }
    return total;
  }
}
