package oracle.rat.tfa.tnt.records;

import oracle.rat.tfa.tnt.Renderable;

/**
 * A record message type mapper which maps each message to generic type.
 */
public class GenericRecordTypeMapper implements iRecordTypeMapper
{
  /**
   * Every line maps to "generic", whatever its content. This mapper never produces messages.
   */
  public String mapType(StringBuffer line)
  { return "generic"; }

  @Override
  public Renderable[] getMapperMessages()
  { return new Renderable[0]; }
}
