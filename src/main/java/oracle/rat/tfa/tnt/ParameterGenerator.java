/*
 * Resolves the search parameter from the -u and -p command options. A -u username is looked up
 * with the configured query through a pooled connection, and its result becomes a regex
 * alternation. When -u has no value, the -p value is returned unchanged and may be null. Bad input
 * or configuration surfaces as IllegalArgumentException or IllegalStateException carrying the
 * message constants below.
 */
package oracle.rat.tfa.tnt;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Properties;

import oracle.rat.tfa.tnt.util.ConnectionFactory;
import oracle.rat.tfa.tnt.util.JdbcQuery;
import oracle.rat.tfa.tnt.util.NoDataFoundException;
import oracle.rat.tfa.tnt.util.StringUtils;
import oracle.rat.tfa.tnt.util.TooManyRowsException;
import oracle.rat.tfa.tnt.util.iConnectionFactory;
import oracle.rat.tfa.tnt.util.iQuery;

/**
 * <p>Description: Takes an input string and if an alter parameter exists then
 * queries the specified database for the alter value.
 * </p>
 */

public class ParameterGenerator implements iParameterGenerator {
  public static final String ARGUMENT_CLASH = "Error: you have specified a parameter value using the -p option as well as a username value using the -u option.  You cannot use -p option at the same time as -u option.";
  public static final String CONFIG_NO_QUERY = "Error: configuration file is not set up for username query, missing or incorrect value for property: parameter.generator.query";
  public static final String CONFIG_NO_DB = "Error: configuration file is not set up for username query, missing or incorrect value for property: parameter.generator.database";
  public static final String USER_NO_VALUE = "Error: no value was returned for the user in the database, check username carefully or run search without -u option, use -p option instead";
  public static final String USER_QUERY_ERROR = "Error: database query for user failed, check username carefully or run search without -u option, use -p option instead. Exception: ";

  /**
   * Default collaborators, which code in this package can replace through the package-private
   * setters before generateParameter runs.
   */
  private iConnectionFactory connectionFactory = new ConnectionFactory();
  private iQuery dbQuery = new JdbcQuery();
  /**
   * Holds the connection from the most recent lookup.
   */
  private Connection connection;

  /**
   * getConnectionFactory
   *
   * @return iConnectionFactory
   */
  iConnectionFactory getConnectionFactory() {
    return this.connectionFactory;
  }

  /**
   * getJdbcQuery
   *
   * @return iQuery
   */
  iQuery getJdbcQuery() {
    return this.dbQuery;
  }

  /**
   * setQuery
   *
   * @param dbQuery iQuery
   */
  void setQuery(iQuery dbQuery) {
    this.dbQuery = dbQuery;
  }

  /**
   * setConnectionFactory
   *
   * @param connectionFactory iConnectionFactory
   */
  void setConnectionFactory(iConnectionFactory connectionFactory) {
    this.connectionFactory = connectionFactory;
  }

  public ParameterGenerator() {
  }

  /**
   * Validation runs before any database work, so an option clash or missing configuration fails
   * without opening a connection.
   */
  public String generateParameter(HashMap<String, String> commandOptions, Properties configOptions) {
    String username = commandOptions.get("-u");
    String alterParameter = commandOptions.get("-p");

    if (StringUtils.hasValue(username) ) {
      String query = this.validateOptions(configOptions, alterParameter);      
      if ((username.indexOf("@") == -1) ) {
        username += "";
      }
      // The username is the only bind value passed to the configured query.
      String pk = this.queryPrimaryKey(configOptions, query, new String[] {
          username});
      if (!StringUtils.hasValue(pk)) {
        throw new IllegalArgumentException(USER_NO_VALUE);
      }

      // Only the part before the first @ is kept for the pattern, while the full username was used
      // in the lookup.
      int atIndex = username.indexOf("@");
      String shortenedUsername = atIndex == -1 ? username : username.substring(0, atIndex);

      // Builds a regex alternation; username abc with key 42 gives (abc|42), so a later match
      // accepts either form.
      alterParameter = "(" + shortenedUsername + "|" + pk + ")";
    }
    return alterParameter;
  }

  /**
   * Lookup failures from too many rows or no rows become IllegalArgumentException with
   * USER_QUERY_ERROR prefixed; any other exception becomes IllegalStateException carrying only its
   * message.
   */
  private String queryPrimaryKey(Properties configOptions, String query, String[] params) {
    String pk;
    try {
      this.connection = this.connectionFactory.getPooledConnection(configOptions,
          "parameter.generator.database");
      pk = dbQuery.querySingleValue(this.connection,
                                    query, params, "Lookup username",
                                    false);
    }
    catch (TooManyRowsException e) {
      throw new IllegalArgumentException(this.USER_QUERY_ERROR + e.getMessage());
    }
    catch (NoDataFoundException e) {
      throw new IllegalArgumentException(this.USER_QUERY_ERROR + e.getMessage());
    }
    catch (Exception e) {
      throw new IllegalStateException(e.getMessage());
    }
    return pk;
  }



  /**
   * Check that configuration options have username query options
   * @param options Properties
   * @param parameter String
   * @return the configured username query
   */
  private String validateOptions(Properties options, String parameter) {
    // Any -p value alongside -u counts as a clash.
    boolean argumentClash = StringUtils.hasValue(parameter);
    if (argumentClash) {
      throw new IllegalArgumentException(ParameterGenerator.ARGUMENT_CLASH);
    }

    String query = (String) options.get("parameter.generator.query");
    if (!StringUtils.hasValue(query)) {
      throw new IllegalStateException(ParameterGenerator.CONFIG_NO_QUERY);
    }

    // Only the username property is checked here, and its absence is reported with CONFIG_NO_DB.
    String usernameProperty = (String) options.get("parameter.generator.database.username");
    if (!StringUtils.hasValue(usernameProperty)) {
      throw new IllegalStateException(ParameterGenerator.CONFIG_NO_DB);
    }

    return query;
  }
}
