package oracle.rat.tfa.tnt.provision;

import framework.Role;
import framework.ldap.LDAPGroup;

/**
 * Factory for group delta instances.
 */
public class GroupDeltaFactory implements iGroupDeltaFactory {
    
    /**
     * Create a new instance.
     * 
     * @param dbRole role stored in the database prior to the refresh
     * operation.
     * @param ldapGroup LDAP group under consideration.
     * @return a new instance.
     */
    public iGroupDelta createInstance(Role dbRole, LDAPGroup ldapGroup) {
        // Each call builds a new delta, which computes and logs the membership changes in its
        // constructor.
        return new GroupDelta(dbRole, ldapGroup);
    }
    

}
