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
 * Command interface implementor. Allows the caller to add or delete
 * members of a role.
 */
public class MaintainRoleMembers implements iAction {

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
     * Processing action (add or delete).
     */
    private String sub;
    /**
     * Member being maintained.
     */
    private String member;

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
        // No DAO call or audit happens unless role, member and sub are all valid.
        if (validateParameters()) {
            int rowCount = 0;
            // Only "add" or "delete" pass validation, in lower case. So the else branch is "add".
            if ("delete".equals(sub)) {
                rowCount = dao.deleteRoleMember(systemCode, role, member);
                auditor.auditInfo("webtools.MaintainRoleMembers", remoteUser + " deleted role member: " +
                    member + " from role: " + role  + ", row count: " + rowCount);
            } else {
                rowCount = dao.addRoleMember(systemCode, role, member);
                auditor.auditInfo("webtools.MaintainRoleMembers", remoteUser + " added role member: " +
                    member + " to role: " + role  + ", row count: " + rowCount);
            }
            // Reuses MaintainRole's format, so member changes are also wrapped in a <role>
            // element.
            MaintainRole.generateDMLReturnXML(writer, rowCount, sub);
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
        // The properties file is re-read on every request. Try-with-resources closes the stream
        // even when load throws.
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
        sub = (String) params.get("sub");
        member = (String) params.get("member");
    }

    /**
     * Validate request parameters.
     *
     * @return true if they are valid, false otherwise.
     */
    private boolean validateParameters() {
        validateRole();
        validateMember();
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
            // Stored lower-cased and trimmed, so the same role is addressed regardless of case or
            // spaces.
            role = role.toLowerCase().trim();
        }
    }

    /**
     * Validate member parameter.
     */
    private void validateMember() {
        if (!StringUtils.hasValue(member)) {
            setParameterFailure("member");
        } else {
            // The member is stored lower-cased and trimmed for both the DAO call and the audit
            // text.
            member = member.toLowerCase().trim();
        }
    }

    /**
     * Validate sub parameter which indicates the action being
     * performed (add or delete).
     */
    private void validateSub() {
        if (!StringUtils.hasValue(sub)) {
            setParameterFailure("sub");
        } else {
            // Accepted ignoring case and surrounding spaces, then stored in lower case so
            // processRequest can compare with equals.
            if ("add".equalsIgnoreCase(sub.trim()) || "delete".equalsIgnoreCase(sub.trim())) {
                sub = sub.toLowerCase().trim();
            } else {
                status.setCode("ERROR");
                status.setMessage("Required parameter \"sub\" must be \"add\" or \"delete\"!");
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
