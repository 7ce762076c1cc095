package oracle.rat.tfa.tnt.provision;

import framework.GenericAuditor;
import framework.ObjectRegister;
import framework.broker.Status;
import framework.broker.iAction;
import framework.iGenericAuditor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.rat.tfa.tnt.util.DatabaseUtils;
import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * Command interface implementor. Allows the caller to create, amend or
 * delete a single role.
 */
public class MaintainRole implements iAction {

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
     * User name of the user making the request.
     */
    private String remoteUser;
    /**
     * Role name of the role being maintained.
     */
    private String role;
    /**
     * Either ldap or db depending on whether the role members are to be
     * maintained in the ldap or are to be stored in the db.
     */
    private String source;
    /**
     * Description of the role.
     */
    private String description;
    /**
     * Processing action (create, amend or delete).
     */
    private String sub;

    /**
     * Generic auditor handle.
     */
    protected iGenericAuditor auditor = new GenericAuditor();


    /**
     * Getter for generic auditor handle.
     *
     * @return auditor handle.
     */
    iGenericAuditor getGenericAuditor() {
        return auditor;
    }
    
    /**
     * Setter for generic auditor handle.
     * 
     * @param auditor auditor to use for this object.
     */
    void setGenericAuditor(iGenericAuditor auditor) {
        this.auditor = auditor;
    }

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
     * the key framework.broker.remote_user with the user name of the
     * tool user.
     * @param writer to dump the response to.
     * @return Status object to be utilised by Broker.
     * @throws Exception in the case of general or application
     * failure.
     */
    public Status processRequest(HashMap params, PrintWriter writer) throws Exception {

        setUp(params);
        // No DAO call or audit happens unless all of role, source and sub are valid.
        if (validateParameters()) {
            int rowCount = 0;
            // Only "create", "amend" or "delete" pass validation, in lower case. So the final else
            // branch is "create".
            if ("delete".equals(sub)) {
                // source is still required and audited for a delete, although deleteRole does not
                // take it.
                rowCount = dao.deleteRole(systemCode, role);
                auditor.auditInfo("webtools.MaintainRole", remoteUser + " deleted role: " +
                    role  + ", row count: " + rowCount + ", source: " + source +
                    ", description: " + description);
            } else
            if ("amend".equals(sub)) {
                rowCount = dao.updateRole(systemCode, role, source, description);
                auditor.auditInfo("webtools.MaintainRole", remoteUser + " updated role: " +
                    role + ", row count: " + rowCount + ", source: " + source +
                    ", description: " + description);
            } else {
                rowCount = dao.addRole(systemCode, role, source, description);
                auditor.auditInfo("webtools.MaintainRole", remoteUser + " created role: " +
                    role + ", row count: " + rowCount + ", source: " + source +
                    ", description: " + description);
            }
            // The row count is reported as returned; zero rows is not treated as an error.
            generateDMLReturnXML(writer, rowCount, sub);
        }

        return status;
    }

    /**
     * Perform initialisation at each request start.
     *
     * @param params HTTP style parameters. Must have the key
     * framework.broker.remote_user with the user name of the person
     * initiating the request.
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

        // A missing remote_user parameter throws NullPointerException here, before validation
        // runs.
        remoteUser = ((String) params.get("framework.broker.remote_user")).toLowerCase().trim();
        role = (String) params.get("role");
        // description is never validated. It may be null, and then appears as "null" in the audit
        // text.
        description = (String) params.get("description");
        source = (String) params.get("source");
        sub = (String) params.get("sub");
    }

    /**
     * Validate request parameters.
     *
     * @return true if they are valid, false otherwise.
     */
    private boolean validateParameters() {
        validateRole();
        validateSource();
        validateSub();
        // Validators only set ERROR, so any failure fails the request. When several fail, the last
        // message wins.
        return status.getCode().equals("OK");
    }

    /**
     * Validate the role parameter.
     */
    private void validateRole() {
        if (!StringUtils.hasValue(role)) {
            setParameterFailure("role");
        } else {
            // The role is stored lower-cased and trimmed, so "Admin " and "admin" name the same
            // role.
            role = role.toLowerCase().trim();
        }
    }

    /**
     * Validate source. Source should be either ldap or db. This
     * indicates whether the members of the associated role are
     * maintained in ldap or are to be stored in the db.
     */
    private void validateSource() {
        if (!StringUtils.hasValue(source)) {
            setParameterFailure("source");
        } else {
            // Accepted ignoring case and surrounding spaces, then stored in lower case for the DAO
            // and the audit.
            if ("ldap".equalsIgnoreCase(source.trim()) || "db".equalsIgnoreCase(source.trim())) {
                source = source.toLowerCase().trim();
            } else {
                status.setCode("ERROR");
                status.setMessage("Required parameter \"source\" must be \"ldap\" or \"db\"!");
            }
        }
    }

    /**
     * Validate the action being performed (create, amend or delete).
     */
    private void validateSub() {
        if (!StringUtils.hasValue(sub)) {
            setParameterFailure("sub");
        } else {
            if ("create".equalsIgnoreCase(sub.trim()) || "amend".equalsIgnoreCase(sub.trim()) || "delete".equalsIgnoreCase(sub.trim())) {
                // Normalised so that processRequest can compare with equals.
                sub = sub.toLowerCase().trim();
            } else {
                status.setCode("ERROR");
                status.setMessage("Required parameter \"sub\" must be \"create\", \"amend\" or \"delete\"!");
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

    /**
     * Generate a very basic XML message detailing the number of
     * rows affected by the specified action.
     *
     * @param writer to use to dump the message out.
     * @param rows number of rows affected.
     * @param action action performed.
     */
    public static void generateDMLReturnXML(PrintWriter writer, int rows, String action) {
        // Example: rows 1 and action "delete" give
        // <role><action>delete</action><rows>1</rows></role>. MaintainRoleMembers also calls this
        // method.
        StringBuffer s = new StringBuffer();
        s.append("<role>");
        s.append("<action>");
        s.append(action);
        s.append("</action>");
        s.append("<rows>");
        s.append(rows);
        s.append("</rows>");
        s.append("</role>");
        writer.println(s.toString());
    }

}
