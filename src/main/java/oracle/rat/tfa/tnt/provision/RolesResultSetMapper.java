/*
 * Maps one query row to a Role from name, source and description in columns 1 to 3 and an optional
 * refresh timestamp in column 4.
 */
package oracle.rat.tfa.tnt.provision;

import framework.Role;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import oracle.rat.tfa.tnt.util.iResultSetMapper;

public class RolesResultSetMapper implements iResultSetMapper
{
    @Override
    public Object mapRow( ResultSet rs, int rowNum) throws SQLException {
        Role role = new Role();
        role.setName( rs.getString( 1 ) );
        role.setSource( rs.getString( 2 ) );
        role.setDescription( rs.getString( 3 ) );
        Timestamp refreshTS;
        refreshTS = rs.getTimestamp( 4 );
        // wasNull refers to the column 4 read, and a NULL leaves the date unset.
        if ( !rs.wasNull() )
            role.setLastRefreshedDate( new Date( refreshTS.getTime() ) );

        return role;
    }
}
