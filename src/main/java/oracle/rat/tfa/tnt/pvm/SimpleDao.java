/*
 * Lets the chooser set a DataSource and run a query, mapping each row with a Spring RowMapper.
 */
package oracle.rat.tfa.tnt.pvm;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;

public interface SimpleDao {
	public void setDataSource(DataSource source);
	public List getResults(String query, RowMapper mapper);
}
