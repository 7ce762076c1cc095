/*
 * Maps one row of thirteen columns to a System, in order: code, description, three timestamps,
 * status, error and six refresh figures.
 */
package oracle.rat.tfa.tnt.provision;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import oracle.rat.tfa.tnt.util.iResultSetMapper;

public class SystemResultSetMapper  implements iResultSetMapper
{
    @Override
    public Object mapRow( ResultSet rs,int rowNum) throws SQLException {
        System system = new System();

        system.setSystemCode( rs.getString( 1 ) );
        system.setDescription( rs.getString( 2 ) );
        // Each timestamp is read twice; a NULL column leaves the date unset, so renderXML omits
        // that element.
        if ( rs.getTimestamp( 3 ) != null )
            system.setNextDbRefreshTime( new Date( rs.getTimestamp(3 ).getTime() ) );
        if ( rs.getTimestamp( 4 ) != null )
            system.setLastDbRefreshStartTime( new Date( rs.getTimestamp( 4 ).getTime() ) );
        if ( rs.getTimestamp( 5 ) != null )
            system.setLastDbRefreshFinishTime( new Date( rs.getTimestamp( 5 ).getTime() ) );
        system.setLastDbRefreshStatus( rs.getString( 6 ) );
        system.setLastDbRefreshError( rs.getString( 7 ) );
        // Per JDBC, getLong and getDouble return 0 for SQL NULL, so absent figures render as 0 or
        // 0%.
        system.setLastDbRefreshTotalMembers( rs.getLong( 8 ) );
        system.setLastDbRefreshDeletedMembers( rs.getLong( 9 ) );
        system.setLastDbRefreshAddedMembers( rs.getLong( 10 ) );
        system.setLastDbRefreshPercentChange( rs.getDouble( 11 ) );
        system.setLastDbRefreshGroupCount( rs.getLong( 12 ) );
        system.setLastDbRefreshGroupsOverThreshold( rs.getLong( 13 ) );

        return system;
    }
}
