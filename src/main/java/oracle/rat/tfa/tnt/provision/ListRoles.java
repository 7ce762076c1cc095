package oracle.rat.tfa.tnt.provision;

import framework.ObjectRegister;
import framework.Role;
import framework.broker.Status;
import framework.broker.iAction;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.rat.tfa.tnt.util.DatabaseUtils;
import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * Command interface implementor. List the roles (or a single role)
 * defined for the system set in the application properties file under
 * the key "timed.provisioning.system.code". Output is written to the
 * Print Writer handle provided to the method processRequest(), one
 * line of XML per role.
 */
public class ListRoles implements iAction{

    /**
     * Handle to a DAO implementation.
     */
    private iApplicationsDao dao = new ApplicationsDao();

    /**
     * Handle to a Properties object for application specific
     * properties.
     */
    private Properties props;
    /**
     * Database connection pool handle.
     */
    private DataSource dataSource;
    /**
     * Generic status object which reflects the result of processing.
     */
    private Status status;
    /**
     * Code of the system in question.
     */
    private String systemCode;
    /**
     * Role name to filter on, i.e. the role name supplied by the
     * caller of the request.
     */
    private String role;
    /**
     * Indicator as to whether to list a single role only (sub = "one"),
     * or all roles for the system (sub = "list").
     */
    private String sub;

    /**
     * Getter for applications dao object.
     *
     * @return handle.
     */
    iApplicationsDao getApplicationsDao() {
        return dao;
    }

    /**
     * Setter for applications dao object.
     *
     * @param applicationsDao a dao implementation.
     */
    void setApplicationsDao(iApplicationsDao applicationsDao) {
        dao = applicationsDao;
    }

    /**
     * Getter for application properties handle.
     *
     * @return handle.
     */
    Properties getProperties() {
        return props;
    }

    /**
     * Getter for application data source handle.
     *
     * @return handle.
     */
    DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Processing entry point.
     *
     * @param params servlet style request parameters. Must contain
     * the keys sub and role.
     * @param writer to dump the response to.
     * @return Status object to be utilised by Broker.
     * @throws Exception in the case of general or application
     * failure.
     */
    public Status processRequest(HashMap params, PrintWriter writer) throws Exception {

        setUp(params);
        // Both parameters are checked before any DAO call. On failure nothing is written and the
        // ERROR status is returned.
        if (validateParameters()) {
            List r = null;
            // validateSub has already lower-cased and trimmed sub, so an exact comparison
            // suffices. Anything else reaching here is "list".
            if ("one".equals(sub)) {
                r = dao.getRole(systemCode, role);
            } else {
                r = dao.getRoles(systemCode, role);
            }
            renderRoles(writer, r);
        }

        return status;
    }

    /**
     * Writes one XML line per role. An empty list writes nothing.
     */
    private void renderRoles(PrintWriter writer, List roles) {
        Iterator i = roles.iterator();
        while (i.hasNext()) {
            Role r = (Role) i.next();
            writer.println(r.renderXML());
        }
    }

    /**
     * Perform initialisation at each request start.
     *
     * @param params HTTP style parameters. Must have the keys sub and
     * role.
     * @throws IOException on IO failure
     * @throws SQLException on database failure
     */
    private void setUp(HashMap params) throws IOException, SQLException {
        // A fresh OK status on every request, since instance fields persist between calls.
        status = Status.createStatusOk();

        props = new Properties();
        try (FileInputStream in = new FileInputStream(ObjectRegister.getApplicationPropertiesFilename())) {
            props.load(in);
        }
        dataSource = DatabaseUtils.getDataSource(props, "repository");
        dao.setDataSource(dataSource);
        systemCode = (String) props.get("timed.provisioning.system.code");

        sub = (String) params.get("sub");
        // Values are kept as supplied. role is never trimmed or lower-cased in this class before
        // reaching the DAO.
        role = (String) params.get("role");
    }

    /**
     * Validate request parameters.
     *
     * @return true if they are valid, false otherwise.
     */
    private boolean validateParameters() {
        validateRole();
        validateSub();
        // Validators only ever set ERROR and never reset it, so a single failure fails the
        // request. When several checks fail, the message of the last one wins.
        return status.getCode().equals("OK");
    }

    /**
     * Validate role parameter.
     */
    private void validateRole() {
        if (!StringUtils.hasValue(role)) {
            setParameterFailure("role");
        }
    }

    /**
     * sub must be "one" or "list", ignoring case and surrounding spaces. On success it is stored
     * trimmed and lower-cased.
     */
    private void validateSub() {
        if (!StringUtils.hasValue(sub)) {
            setParameterFailure("sub");
        } else {
            if ("one".equalsIgnoreCase(sub.trim()) || "list".equalsIgnoreCase(sub.trim())) {
                sub = sub.toLowerCase().trim();
            } else {
                status.setCode("ERROR");
                status.setMessage("Required parameter \"sub\" must be \"one\" or \"list\"!");
            }
        }
    }
    /**
     * Set Broker status for parameter failure.
     *
     * @param parameterName on which validation failed.
     */
    private void setParameterFailure(String parameterName) {
        status.setCode("ERROR");
        status.setMessage("Required parameter \"" + parameterName + "\" has no value!");
    }

}
