package oracle.rat.tfa.tnt.processors;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Properties;

import oracle.rat.tfa.tnt.ConfigurationAware;
import oracle.rat.tfa.tnt.HashCounter;
import oracle.rat.tfa.tnt.PathMap;
import oracle.rat.tfa.tnt.PlainText;
import oracle.rat.tfa.tnt.Renderable;

/**
 * AccessMappedProcessor is an abstract class from which
 * Oracle Http Access log processors inherit in order to
 * determine the physical path location associated with a
 * request.
 */
public abstract class AccessMappedProcessor extends TimeRangeMessageProcessor implements ConfigurationAware
{
    public static final String MISSING_MOD_PROPERTY= "Configuration file {0} does not have one of the required \"mod_oc4j.conf.filename\" or \"map.conf.filename\" properties specified";
    public static final String WARNING_IO_ERROR    = "Warning, path mappings incomplete, filename {0} encountered IOException: {1}";

    protected File       configFile;
    protected Properties configProperties;
    protected PathMap    pathMap = new PathMap();

    /**
     * Package-private hooks that swap the counter and expose the path map.
     */
    void setCounter(HashCounter counter)
    {
        this.genericCounter = counter;
    }

    public void setConfigurationProperties(Properties props)
    {
        configProperties = props;
    }

    public Properties getConfigurationProperties()
    {
        return configProperties;
    }

    public void setConfigurationFile(File file)
    {
        configFile = file;
    }

    public File getConfigurationFile()
    {
        return configFile;
    }

    PathMap getPathMap()
    {
        return pathMap;
    }

    /**
     * Loads the mappings in the mod_oc4j.conf and/or map.conf files into
     * memory for later interrogation when processing the log files.
     */
    public Renderable[] init()
    {
        // setConfigurationProperties must be called before init. A null properties object fails
        // here with NullPointerException.
        String modFilename = (String)configProperties.get("mod_oc4j.conf.filename");
        String mapFilename = (String)configProperties.get("map.conf.filename");

        // At least one of the two files is required, and both may be given. configFile is read
        // only for this message, and a null one would throw NullPointerException here.
        if (modFilename == null && mapFilename == null)
        {
            MessageFormat form = new MessageFormat(MISSING_MOD_PROPERTY);

            throw new IllegalArgumentException(form.format(new Object[]{configFile.getAbsolutePath()}));
        }
        else
        {
            // loading tracks the file being read so the warning names the one that failed. If the
            // mod_oc4j file fails, the map file is never loaded.
            String loading = modFilename;
            try
            {
                if (modFilename != null)
                {
                    pathMap.load(modFilename);
                }

                if (mapFilename != null)
                {
                    loading = mapFilename;
                    pathMap.load(mapFilename);
                }
            }
            catch (IOException e)
            {
                // An IO failure is reported as a warning and not thrown. Mappings from a file
                // loaded earlier remain in pathMap.
                MessageFormat form = new MessageFormat(WARNING_IO_ERROR);

                return new Renderable[]{new PlainText(form.format(new Object[]{loading,
                                                                               e.toString()}))};
            }
        }

        // An empty array means both configured files loaded without error.
        return new Renderable[0];
    }
}
