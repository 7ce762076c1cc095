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
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.rat.tfa.tnt.util.DatabaseUtils;

/**
 * Command interface implementor. Looks up the provisioning system
 * whose code is supplied in the application properties file under the
 * key "timed.provisioning.system.code" and writes it out as XML.
 */
public class ListProvisioningSystem implements iAction {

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

        // The same audit source is used for both the warning and the info entry.
        final String AUDIT_SOURCE = "webtools.ListProvisioningSystem";

        setUp(params);

        List systems = dao.getSystem(systemCode);
        // No match and several matches are both errors. The status becomes ERROR and a warning is
        // audited, but nothing is written to the writer.
        if (systems.size() != 1) {
            String errMsg = "call to iApplicationsDao.getSystem(" + "\"" + systemCode + "\")" +
                " returned " + systems.size() + " values.  Exactly 1 value was expected.";
            status.setCode("ERROR");
            status.setMessage(errMsg);
            auditor.auditWarning(AUDIT_SOURCE, errMsg);
        } else {
            // Only reached when exactly one entry was returned, so index 0 is that system. It is
            // written as a single line of XML.
            writer.println(((System) systems.get(0)).renderXML());
            auditor.auditInfo(AUDIT_SOURCE, remoteUser + " looked up provisioning status for system code: " + systemCode);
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
        // A fresh OK status on every request, since instance fields persist between calls. Later
        // steps only ever set it to ERROR.
        status = Status.createStatusOk();

        props = new Properties();
        // The properties file is re-read on every request. Try-with-resources closes the stream
        // even when load throws.
        try (FileInputStream in = new FileInputStream(ObjectRegister.getApplicationPropertiesFilename())) {
            props.load(in);
        }
        dataSource = DatabaseUtils.getDataSource(props, "repository");
        dao.setDataSource(dataSource);
        // If the key is absent this is null and is passed to the DAO as is.
        systemCode = (String) props.get("timed.provisioning.system.code");

        // A missing remote_user parameter throws NullPointerException here, before any lookup.
        // Lower-casing and trimming keeps the user name consistent in audit entries.
        remoteUser = ((String) params.get("framework.broker.remote_user")).toLowerCase().trim();
    }


}
