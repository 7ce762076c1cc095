package oracle.rat.tfa.tnt.records;

import oracle.rat.tfa.tnt.Renderable;

/**
 * Objects of this class map a message to a record type.
 */
public interface iRecordTypeMapper
{
  /**
   * Both mappers here always return a type, falling back to "generic" or a configured default.
   */
  public String mapType(StringBuffer line);
  public Renderable[] getMapperMessages();
}
