package oracle.rat.tfa.tnt.provision;

import framework.SystemTaskSubmitter;
import framework.TaskSubmitter;

import java.util.Properties;

import javax.sql.DataSource;

import oracle.rat.tfa.tnt.util.DatabaseUtils;
import oracle.rat.tfa.tnt.util.NoDataFoundException;

/**
 * Determines if the Db refresh function is ready to run.
 * Works by interrogating the tnt_systems table for the next
 * refresh run date and the status of the last run. If the
 * Db refresh is ready to run, a task is submitted via the
 * task submitter.
 */
public class DbRefreshController implements iDbRefreshController {
	/**
	 * The default DAO and submitter can be replaced through setApplicationsDao and
	 * setTaskSubmitter.
	 */
	private iApplicationsDao dao = new ApplicationsDao();
	private Properties props;
	private String dataSourceName;
	private DataSource dataSource;
	private String reason;
	private String systemCode;
	private TaskSubmitter submitter = new SystemTaskSubmitter();
	
	/**
	 * Gets the task submitter.
	 */
	public TaskSubmitter getTaskSubmitter() {
		return submitter;
	}



	/**
	 * Sets the task submitter.
	 */
	public void setTaskSubmitter(TaskSubmitter submitter) {
		this.submitter = submitter;
	}



	/**
	 * Set after setProperties has been called.
	 */
	public DataSource getDataSource() {
		return dataSource;
	}



	public DbRefreshController() {
		
	}
	
	void setApplicationsDao( iApplicationsDao dao ) {
		this.dao = dao;
	}



	/* (non-Javadoc)
	 * @see oracle.rat.tfa.tnt.provision.iDbRefreshController#getReason()
	 */
	@Override
	public String getReason() {
		return reason;
	}



	/**
	 * Gets the applications Dao.
	 */
	iApplicationsDao getApplicationsDao() {
		return dao;
	}



	/* (non-Javadoc)
	 * @see oracle.rat.tfa.tnt.provision.iDbRefreshController#setProperties(java.util.Properties)
	 */
	@Override
	public void setProperties(Properties props) throws Exception {
		this.props = props;
		//retrieve system code from properties
		this.systemCode = (String)props.get("timed.provisioning.system.code");
		//retrieve the Datasource name from the supplied properties
		this.dataSourceName = (String)props.get("timed.provisioning.datasource.name");
		this.dataSource = DatabaseUtils.getDataSource(props, dataSourceName);
	}



	/* (non-Javadoc)
	 * @see oracle.rat.tfa.tnt.provision.iDbRefreshController#getProperties()
	 */
	@Override
	public Properties getProperties() {
		return props;
	}



	/* (non-Javadoc)
	 * @see oracle.rat.tfa.tnt.provision.iDbRefreshController#runRefresher()
	 */
	@Override
	public boolean runRefresher() throws Exception {
		String status;
		boolean taskSubmitted = false;
		//using the properties, determine if the database refresher can run.
		dao.setDataSource(dataSource);
		try {
			// This default reason stays when the status is anything other than completed, reset or
			// aborted, e.g. 'processing'.
			reason = "Db refresh is already in progress or did not complete successfully last time";
			//check whether the next refresh date has been reached
			if ( dao.isDbRefreshReadyToRun(systemCode) != null ) {
				status = dao.getLastDbRefreshStatus(systemCode);
				// Only these two statuses allow a new run. The submitted task is expected to move
				// the status on through START_REFRESH.
				if ( "completed".equals(status) || "reset".equals(status) ) {
					//last refresh completed or was reset
					submitTask();
					taskSubmitted = true;
				} else if ( "aborted".equals(status) ) {
					//report the error of the aborted run
					reason = "Db refresh is did not complete successfully last time. Error: " + dao.getLastDbRefreshError(systemCode);
				}
			}
		} catch ( NoDataFoundException nex ) {
			//next refresh date not reached yet
			reason = "Current database sysdate is not up to the next db refresh date";
		}
		return taskSubmitted;
	}
	
	
	/**
	 * Submits the long running refresh task to the task pool.
	 */
	private void submitTask() throws Exception {
		// A new task is built per submission, and it shares this controller's properties.
		RefreshLDAPRoles task = new RefreshLDAPRoles();
		task.setProperties(props);
		final long taskId = submitter.submit(task);
		reason = "Db refresh is ready to run and has been submitted to the System Task pool with the task id of " + taskId;
	}
	
}
