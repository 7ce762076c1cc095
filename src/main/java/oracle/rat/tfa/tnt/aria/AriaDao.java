/*
 * Resolves a user's direct manager and the first VP above them from a people directory reached
 * through JDBC. getManagerToVp opens one connection from the injected DataSource and runs a
 * chooser query for the active schema name. It substitutes that name into the configured employee
 * and manager queries, runs the employee query once, then runs the manager query once per step up
 * the chain. The connection and the list of visited manager ids live in fields for the length of
 * one call, so setDataSource and setProperties must come first, and overlapping calls on one
 * instance would share that state.
 */
package oracle.rat.tfa.tnt.aria;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.rat.tfa.tnt.util.JdbcQuery;
import oracle.rat.tfa.tnt.util.StringUtils;
import oracle.rat.tfa.tnt.util.iQuery;

public class AriaDao implements iAriaDao
{

	private Properties props;
	private DataSource dataSource;
	private iQuery query = new JdbcQuery();
	private Connection conn;
	private String activeSchemaName;
	private String employeeQuery;
	private String managerQuery;
	private int hopCount;
	private ArrayList longBinds;

	iQuery getQuery()
	{
		return query;
	}

	public void setQuery(iQuery query)
	{
		this.query = query;
	}

	@Override
	public AriaUser getManagerToVp(String userName) throws Exception
	{
		loadDataSource();

		try
		{
			activeSchemaName = queryActiveSchemaName();
			loadManagerAndEmployeeQueries();

			// The user name is lowercased before binding, and exactly one matching row is
			// required; any other count fails the lookup.
			final List employees = query.query(conn, employeeQuery, new String[] { userName.toLowerCase() }, "aria for user", new AriaUserResultSetMapper(),
					true);

			if (employees.size() != 1)
			{
				throw new RuntimeException("Querying aria for user " + userName.toLowerCase() + " failed, " + employees.size()
						+ " rows returned instead of the expected 1.");
			}

			AriaUser employee = (AriaUser) employees.get(0);
			final List managers = query.query(conn, managerQuery, new long[] { employee.getManagerPersonID() }, "aria for manager",
					new AriaUserResultSetMapper(), true);

			if (managers.size() != 1)
			{
				throw new RuntimeException("Querying aria for manager with person id of " + employee.getManagerPersonID() + " failed, " + managers.size()
						+ " rows returned instead of the expected 1.");
			}

			AriaUser mgr = (AriaUser) managers.get(0);

			// store the direct manager's email
			employee.setManagerEmail(mgr.getEmail());

			// hopCount counts managers fetched above the direct one, and the loop ends at the
			// first manager that AriaUser.isVP accepts.
			hopCount = 0;

			// walk up the management chain until a vp is reached
			while (!mgr.isVP())
			{
				// Each manager id about to be queried is recorded; meeting the same id again means
				// the chain cycles, so the call fails instead of looping forever.
				assertNoRecursiveLoop(mgr.getManagerPersonID(), userName.toLowerCase());

				final List vps = query.query(conn, managerQuery, new long[] { mgr.getManagerPersonID() }, "aria for manager", new AriaUserResultSetMapper(),
						true);

				if (vps.size() != 1)
				{
					throw new RuntimeException("Querying aria for manager with person id of " + mgr.getManagerPersonID() + " failed, " + vps.size()
							+ " rows returned instead of the expected 1.");
				}

				mgr = (AriaUser) vps.get(0);
				hopCount++;

				// When the 25th manager above the direct one is fetched, the call fails before
				// that manager is tested for VP status, which bounds the walk even without a
				// cycle.
				if (hopCount > 24)
				{
					throw new RuntimeException("Querying aria for user " + userName.toLowerCase()
							+ " failed, too many hops (25) while looking for vp.");
				}
			}
			
			employee.setVPEmail(mgr.getEmail());
			return employee;
		}
		finally
		{
			// Runs on success and on every exception, so the connection opened by loadDataSource
			// is released either way.
			query.closeQuietly(conn);
		}
	}

	private void loadDataSource() throws SQLException
	{
		// A fresh connection and an empty visited-id list are set up for each lookup, so ids from
		// an earlier call cannot trip the loop check.
		conn = dataSource.getConnection();
		longBinds = new ArrayList();
	}

	private void assertNoRecursiveLoop(long managerPersonId, String email)
	{
		for (int i = 0; i < longBinds.size(); i++)
		{
			if (((Long) longBinds.get(i)).longValue() == managerPersonId)
			{
				throw new RuntimeException("Querying aria for user " + email + " failed, recursive loop encountered");
			}
		}

		longBinds.add(new Long(managerPersonId));
	}

	private void loadManagerAndEmployeeQueries()
	{
		// Both queries are rebuilt on every lookup because the active schema name is read again
		// each time; the schema placeholder is located by the given regular expression.
		employeeQuery = StringUtils.replaceToken(props.getProperty("aria.employee.query"), activeSchemaName, "\\$\\{schema\\}", 2);

		managerQuery = StringUtils.replaceToken(props.getProperty("aria.manager.query"), activeSchemaName, "\\$\\{schema\\}", 2);
	}

	private String queryActiveSchemaName()
	{
		try
		{
			// The chooser query takes no bind values, and any failure is rethrown as a
			// RuntimeException carrying the original message text.
			return query.querySingleValue(conn, (String) props.get("aria.schema.chooser.query"), new String[] {}, "aria for active schema", true);
		}
		catch (Exception e)
		{
			throw new RuntimeException("Unable to query aria to determine active people schema: " + e.getMessage());
		}
	}

	Connection getConnection()
	{
		return conn;
	}

	@Override
	public void setDataSource(DataSource datasource)
	{
		this.dataSource = datasource;
	}

	@Override
	public void setProperties(Properties props)
	{
		this.props = props;
	}

	DataSource getDataSource()
	{
		return dataSource;
	}

	Properties getProperties()
	{
		return props;
	}
}
