/*
 * Static entry point for bounded random integers that delegates to a swappable RandomSource and
 * falls back to a built-in generator while none is set.
 */
package oracle.rat.tfa.tnt.util;

import java.util.Random;

public class RandomNumberFactory
{
  private static final RandomSource defaultSrc = new RandomSource()
  {
    private Random random = new Random();

    @Override
    public int randomInt(int a_start, int a_end)
    {
      if (a_start > a_end)
        throw new IllegalArgumentException("Bad range, start must not be more than end.");
      // The range is computed in long so that a full int span of 2^32 values does not overflow.
      long range = (long)a_end - (long)a_start + 1;
      // nextDouble is in [0,1), so fraction runs from 0 to range-1; for example, start 3 and end 5
      // give range 3 and results 3 to 5.
      long fraction = (long)(range * random.nextDouble());
      return (int)(fraction + a_start);
    }
  };

  private static RandomSource source = null;

  public static int randomInt(int a_start, int a_end)
  {
    return getRandomSource().randomInt(a_start, a_end);
  }

  public static void reset()
  {
    // A null source makes getRandomSource return the default generator again.
    setRandomSource(null);
  }

  public static void setFakeRandom(final int a_value)
  {
    setRandomSource(new RandomSource()
    {
      @Override
      public int randomInt(int a_start, int a_end)
      {
        // The bounds are ignored, so the fixed value is returned even when it lies outside them.
        return a_value;
      }
    });
  }

  public static void setRandomSource(RandomSource a_source)
  {
    source = a_source;
  }

  private static RandomSource getRandomSource()
  {
    return source == null ? defaultSrc : source;
  }
}
