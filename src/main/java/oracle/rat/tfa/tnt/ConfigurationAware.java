/*
 * Contract for components that take and return their configuration both as a Properties object and
 * as a File, through paired setters and getters.
 */
package oracle.rat.tfa.tnt;

import java.io.File;
import java.util.Properties;

public interface ConfigurationAware {

    public void setConfigurationProperties(Properties configurationProperties);

    public void setConfigurationFile(File configurationFile);

    public Properties getConfigurationProperties();

    public File getConfigurationFile();

}
