/*
 * Chooses a type name for each message line by testing regular expressions read from properties
 * under a prefix. prefix.patterns holds groups split by "~", each a comma list of expressions, and
 * group i maps to entry i of the comma list prefix.types. mapType returns the type of the first
 * group with an expression matching the whole line, and otherwise the last listed type.
 * Expressions that fail to compile are left as null slots and reported through getMapperMessages.
 */
package oracle.rat.tfa.tnt.records;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import oracle.rat.tfa.tnt.PlainText;
import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.Toaster;
import oracle.rat.tfa.tnt.util.MiscUtils;

/**
 * A RecordTypeMapper that matches regular expressions against messages, mapping them to the corresponding type
 */
public class PatternMatchingRecordTypeMapper implements iRecordTypeMapper
{
  /**
   * MessageFormat arguments: {0} the bad expression, {1} the property name, {2} the configuration
   * file path, {3} the exception.
   */
  public static final String WARNING_INVALID_REGEX = "Warning, ignoring message type mapping pattern, the regular expression: {0} is not valid, see property {1} in file {2}, Error: {3}";
  
  // Instance variables
  private String   prefix;
  private File     configurationFile;
  private Properties props;
  private String[] types;
  private Pattern[][] typePatterns;
  private ArrayList patternMessages = new ArrayList();

  public PatternMatchingRecordTypeMapper(String prefix, Properties props, File configurationFile)
  {
    this.prefix            = prefix;
    this.configurationFile = configurationFile;

    // With no properties both arrays are empty, so mapType always returns "generic".
    if(props == null)
    {
      types = new String[0];
      typePatterns = new Pattern[0][0];
    }
    else
    {
      this.props = props;

      String key = prefix + ".patterns";
      String valuePatterns = MiscUtils.getStringProperty(props, key, "");

      // An empty or missing patterns property still gives one group holding one empty expression,
      // which matches only an empty line.
      String[] segments = valuePatterns.split("~");

      String valueTypes = MiscUtils.getStringProperty(props, prefix + ".types", "");
      types = "".equals(valueTypes) ? new String[0] : valueTypes.split(",");
  
      typePatterns = new Pattern[segments.length][0];
      for(int i=0; i<segments.length; i++)
      {
        String[] regexes = segments[i].split(",");
        typePatterns[i] = new Pattern[regexes.length];
        for(int j=0; j<regexes.length; j++)
          try
          { typePatterns[i][j] = Pattern.compile(regexes[j], Pattern.DOTALL); }
          catch(PatternSyntaxException e)
          {
            MessageFormat mFormat = new MessageFormat(WARNING_INVALID_REGEX);
            // configurationFile must be non-null when an expression is invalid, since its path
            // goes into the message.
            patternMessages.add(new PlainText(mFormat.format(new Object[] {regexes[j], prefix + ".patterns", configurationFile.getAbsolutePath(), e})));
          }
  
      }
    }
  
  }


  public String getConfigurationPrefix()
  { return prefix; }

  public Pattern[][] getTypePatterns()
  { return typePatterns; }

  public String[] getTypes()
  { return types; }

  public File getConfigurationFile()
  { return configurationFile; }

  public Properties getConfigurationProperties()
  { return props; }


  /**
   * Given the passed StringBuffer, return a type based on matches against a set of regular exressions.
   * @param line the string to check the types of
   */
  public String mapType(StringBuffer line)
  {
    String type = "generic";

    if(types.length == 1)
      type = types[0];

    if(types.length > 1)
      type = types[types.length - 1];

    // With no types the patterns are never tested.
    if(types.length == 0)
      return type;

    // Groups are tried in order and the first match wins. With types "a,b" and patterns "x~y~z", a
    // line matching z has i = 2, which is past the types, so it gets "b".
    for(int i=0; i<typePatterns.length; i++)
    {
      Pattern[] patternsForType = typePatterns[i];
      for(int j=0; j<patternsForType.length; j++)
        if(patternsForType[j] != null)
        {
          Matcher matcher = patternsForType[j].matcher(line.toString());
          if(matcher.matches())
            if(types.length < typePatterns.length && i >= types.length)
              return types[types.length - 1];
            else
              return types[i];
        }
    }
    return type;
  }
  
  @Override
  public Renderable[] getMapperMessages()
  { return Toaster.convertToRenderable(patternMessages); }
}
