/*
 * Contract for a refresher that is configured through properties before runRefresher; getReason
 * returns a text reason.
 */
package oracle.rat.tfa.tnt.provision;

import java.util.Properties;

public interface iDbRefreshController
{
    public void setProperties( Properties props ) throws Exception;
    public Properties getProperties();

    public boolean runRefresher() throws Exception;
    public String getReason();
}
