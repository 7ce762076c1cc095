/*
 * Works out which of two people tables is active and points the verifiable's pvmparams at the
 * matching query prefix. prepare first checks that pvmparams and the configuration properties
 * exist, and returns early when pvmparams ends in cache. Otherwise loadInstanceVariables reads the
 * prefixes and properties into fields, the DAO runs the configured query, and replacePvmParam
 * rewrites pvmparams. The fields carry state from one step to the next, so the steps must run in
 * this order on each call.
 */
package oracle.rat.tfa.tnt.pvm;

import java.text.MessageFormat;
import java.util.List;

import oracle.rat.tfa.tnt.util.DatabaseUtils;
import oracle.rat.tfa.tnt.util.StringUtils;

public class PeopleSchemaChooser implements Preparer{

	public static final String ERROR_NO_PVMPARAM = "Error, attribute-rule specified pvmpreparer of "+PeopleSchemaChooser.class.getName()+" but did not supply value for pvmparams.  The value for pvmparams is the prefix within the configuration properties for the database connection and related query.";
	public static final String ERROR_NO_PROPS = "Error, attribute-rule specified pvmpreparer of "+PeopleSchemaChooser.class.getName()+" but the configuration properties are null.  This is an internal error, contact support.";
	public static final String ERROR_NO_QUERY = "Error, could not find required configuration parameter: {0} which is used to specify the sql query for the "+PeopleSchemaChooser.class.getName()+".";
	public static final String ERROR_NO_PEOPLEA = "Error, could not find required configuration parameter: {0} which is used to specify the query property prefix for the "+PeopleSchemaChooser.class.getName()+" if the active table is PEOPLEA.";
	public static final String ERROR_NO_PEOPLEB = "Error, could not find required configuration parameter: {0} which is used to specify the query property prefix for the "+PeopleSchemaChooser.class.getName()+" if the active table is PEOPLEB.";
	public static final String ERROR_RESULT_NOT1ROW  = "Error, query {0} did not return 1 row, cannot determine active people table.";
	public static final String ERROR_UNKNOWN_RESULT  = "Error, query {0} returned value of {1}, "+PeopleSchemaChooser.class.getName()+" does not know what to do with  values that are not \"PEOPLEA\" or \"PEOPLEB\".";
	
	// helper variables
	private String databasePrefix;
	/**
	 * SQL whose single row names the active table; peoplea and peopleb hold the query prefixes
	 * substituted for each answer. All three are overwritten on every call that is not bypassed.
	 */
	private String query;
	private String peoplea;
	private String peopleb;

	/**
	 * Can be replaced through setSimpleDao before prepare runs, so results can come from something
	 * other than the default DAO.
	 */
	private SimpleDao dao = new DefaultSimpleDao();
	
	public void prepare(Verifiable verifyable) throws Exception{
		confirmStateOfPvmIsValid(verifyable);
		if(DatabaseVerifier.doesPvmparamEndInCache(verifyable.getPvmparams())){
			return; // bypassed if the pvmparams has cache as the last param...
		}
		loadInstanceVariables(verifyable);
		// Needs databasePrefix, so loadInstanceVariables must run before this line.
		dao.setDataSource(DatabaseUtils.getDataSource(verifyable.getConfigurationProperties(), this.databasePrefix));
		List results = dao.getResults(query, new SimpleMapper());
		// Both zero rows and several rows are rejected; no attempt is made to choose among them.
		if(results.size()!=1){
			MessageFormat f = new MessageFormat(ERROR_RESULT_NOT1ROW);
			throw new IllegalStateException(f.format(new String[]{this.query}));
		}
		replacePvmParam(verifyable, results);
	}
	private void replacePvmParam(Verifiable verifyable, List results){
		// Only column 1 of the single row, as mapped by SimpleMapper, is read. The match ignores
		// case: with databasePrefix "hr" and peoplea "qa", a value of "PeopleA" gives pvmparams
		// "hr,qa". A null value matches neither branch and ends in the exception.
		Simple simple = (Simple)results.get(0);
		if("peoplea".equalsIgnoreCase(simple.getValue())){
			verifyable.setPvmparams(databasePrefix+","+this.peoplea);
		}else if("peopleb".equalsIgnoreCase(simple.getValue())){
			verifyable.setPvmparams(databasePrefix+","+this.peopleb);
		}else{
			MessageFormat f = new MessageFormat(ERROR_UNKNOWN_RESULT);
			throw new IllegalStateException(
					f.format(new String[]{this.query, simple.getValue()}));
		}
	}
	void setSimpleDao(SimpleDao simpleDao){
		this.dao = simpleDao;
	}
	SimpleDao getSimpleDao(){
		return this.dao;
	}
	private void loadInstanceVariables(Verifiable verifyable){
		// Positions 0 and 1 of pvmparams give the database prefix and the prefix under which
		// query, peoplea and peopleb are looked up. Each lookup is paired with the error template
		// that names the missing parameter.
		this.databasePrefix = DatabaseVerifier.derivePrefixFromParams(verifyable.getPvmparams(), 0);
		String queryPrefix = DatabaseVerifier.derivePrefixFromParams(verifyable.getPvmparams(), 1);
		
		this.query = DatabaseVerifier.assertThatPropertyIsDefined(
			queryPrefix, 
			"query", 
			verifyable.getConfigurationProperties(),
			ERROR_NO_QUERY);
		this.peoplea = DatabaseVerifier.assertThatPropertyIsDefined(
			queryPrefix, 
			"peoplea", 
			verifyable.getConfigurationProperties(), 
			ERROR_NO_PEOPLEA);
		this.peopleb = DatabaseVerifier.assertThatPropertyIsDefined(
			queryPrefix, 
			"peopleb", 
			verifyable.getConfigurationProperties(), 
			ERROR_NO_PEOPLEB);
	}
	private void confirmStateOfPvmIsValid(Verifiable verifyable){ 
		// Runs before the cache bypass, so even bypassed calls need non-empty pvmparams and
		// non-null properties.
		if (!StringUtils.hasValue(verifyable.getPvmparams())){
			throw new IllegalStateException(ERROR_NO_PVMPARAM);
		}
		if(verifyable.getConfigurationProperties()==null){
			throw new IllegalStateException(ERROR_NO_PROPS);
		}
	}	
}
