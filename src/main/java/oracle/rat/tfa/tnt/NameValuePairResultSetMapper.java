package oracle.rat.tfa.tnt;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.rat.tfa.tnt.util.iResultSetMapper;

import org.apache.commons.httpclient.NameValuePair;

/**
 * <p>
 * Description: Maps a result set row to a NameValuePair built from its first two columns
 */

public class NameValuePairResultSetMapper implements iResultSetMapper {

  public NameValuePairResultSetMapper() {
  }

  /**
   * Column 1 becomes the name and column 2 the value. A row with fewer than two columns makes JDBC
   * throw an SQLException.
   */
  public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
    NameValuePair nvp = new NameValuePair();
    nvp.setName(rs.getString(1));
    nvp.setValue(rs.getString(2));
    return nvp;
  }
}
