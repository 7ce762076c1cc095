package oracle.rat.tfa.tnt.provision;

import framework.Member;
import framework.Role;
import framework.ldap.LDAPGroup;
import framework.ldap.LDAPGroupMember;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Logger;

import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * Provide details on the membership changes when refreshing an LDAP
 * group.
 */
public class GroupDelta implements iGroupDelta {

    private Logger log = Logger.getLogger("webtools.GroupDelta");

    /**
     * Members stored in the database (i.e. the database representation
     * of the user role under consideration) prior to the refresh.
     */
    private Set dbMembers = new TreeSet(new ArrayList());
    /**
     * Members stored in the LDAP directory for the group being
     * refreshed.
     */
    private Set ldapMembers = new TreeSet(new ArrayList());
    /**
     * Members that were not present in the database but were in LDAP
     * and required insertion.
     */
    private Set newMembers = new TreeSet(new ArrayList());
    /**
     * Members that were present in the database but not present in LDAP
     * and required deletion.
     */
    private Set delMembers = new TreeSet(new ArrayList());

    /**
     * Constructor.
     *
     * @param dbRole role stored in the database prior to the refresh
     * operation.
     * @param ldapGroup LDAP group under consideration.
     */
    public GroupDelta(Role dbRole, LDAPGroup ldapGroup) {
        // Both member sets must be loaded before the differences are derived, and the differences
        // before logging, because logChanges prints their sizes and getDelta reads them.
        loadDbMembers(dbRole);
        loadLdapMembers(ldapGroup);
        deriveNewMembers();
        deriveDeleteMembers();
        logChanges(ldapGroup);
    }

    private void logChanges(LDAPGroup ldapGroup) {
        // A null group skips all logging. In that case loadLdapMembers leaves the LDAP set empty,
        // so every database member is counted as deleted.
        if (ldapGroup != null) {
            // Groups thousands with the default locale's separator, e.g. 12345 prints as 12,345.
            DecimalFormat formatter = new DecimalFormat("###,###");
            NumberFormat percentage = NumberFormat.getPercentInstance();
            // One fraction digit, so a delta of 0.125 is logged as 12.5%.
            percentage.setMinimumFractionDigits(1);
            log.info("Group: " + ldapGroup.getName() + " refreshed. " +
                formatter.format(ldapMembers.size()) + " total members. " +
                formatter.format(delMembers.size()) + " deleted, " +
                formatter.format(newMembers.size()) + " added. Percent change: " +
                percentage.format(getDelta()));
            logMembers(ldapGroup, delMembers.iterator(), "deleted");
            logMembers(ldapGroup, newMembers.iterator(), "added");
        }
    }

    private void logMembers(LDAPGroup ldapGroup, Iterator members, String changes) {
        while (members.hasNext()) {
            // The cast holds because the sets only ever contain the lower-cased email strings
            // built by the load methods.
            String email = (String) members.next();
            log.info("Group: " + ldapGroup.getName() + ", " + changes + " member: " + email);
        }
    }

    private void deriveDeleteMembers() {
        // These are members in the database but absent from LDAP. Both sets hold lower-cased
        // emails, so a difference in case alone is never reported as a change.
        delMembers = runMinusOperation(dbMembers, ldapMembers);
    }

    private void deriveNewMembers() {
        newMembers = runMinusOperation(ldapMembers, dbMembers);
    }

    /**
     * Equivalent to set subtraction.
     *
     * @param set1 the set from which the subtract operation is
     * performed.
     * @param set2 the set subtracted from <code>set1</code>
     * @return the result of <code>set1</code> minus <code>set2</code>.
     * The result will be <code>set1</code> minus all items in
     * <code>set2</code> that are present in <code>set1</code>. This
     * method will return an empty (zero cardinality object) when the
     * two arguments are equal or when <code>set1</code> is a subset of
     * <code>set2</code>.
     */
    private Set runMinusOperation(Set set1, Set set2) {
        // Copying set1 first leaves the caller's set untouched. Example: {a,b,c} minus {b,d} gives
        // {a,c}.
        Set result = new TreeSet(set1);
        result.removeAll(set2);
        return result;
    }

    /**
     * Load the internal set of group members for ready comparison.
     *
     * @param ldapGroup LDAP group under consideration.
     */
    private void loadLdapMembers(LDAPGroup ldapGroup) {
        ArrayList l = new ArrayList();
        if (ldapGroup != null) {
            Vector v = ldapGroup.getMembers();
            for (int i = 0; i < v.size(); i++) {
                LDAPGroupMember m = (LDAPGroupMember) v.get(i);
                // Members without an email are skipped, so they are never reported as added or
                // deleted. Emails that repeat in the group collapse into one entry of the TreeSet.
                if (StringUtils.hasValue(m.getEmail())) {
                    l.add(m.getEmail().toLowerCase());
                }
            }
        }
        ldapMembers = new TreeSet(l);
    }

    /**
     * Load the list of the group members taken from the database for
     * comparison against the contents of the LDAP directory.
     *
     * @param dbRole role stored in the database prior to the refresh
     * operation being executed.
     */
    private void loadDbMembers(Role dbRole) {
        ArrayList l = new ArrayList();
        if (dbRole != null) {
            Vector v = dbRole.getMembers();
            for (int i = 0; i < v.size(); i++) {
                Member m = (Member) v.get(i);
                if (StringUtils.hasValue(m.getEmail())) {
                    l.add(m.getEmail().toLowerCase());
                }
            }
        }
        dbMembers = new TreeSet(l);
    }

    /* (non-Javadoc)
     * @see oracle.rat.tfa.tnt.provision.iGroupDelta#getMemberCount()
     */
    public int getMemberCount() {
        return ldapMembers.size();
    }

    /* (non-Javadoc)
     * @see oracle.rat.tfa.tnt.provision.iGroupDelta#getNewMemberCount()
     */
    public int getNewMemberCount() {
        return newMembers.size();
    }

    /* (non-Javadoc)
     * @see oracle.rat.tfa.tnt.provision.iGroupDelta#getDeletedMemberCount()
     */
    public int getDeletedMemberCount() {
        return delMembers.size();
    }

    /* (non-Javadoc)
     * @see oracle.rat.tfa.tnt.provision.iGroupDelta#getDelta(int, int, int)
     */
    public double getDelta(int addedMembers, int removedMembers, int totalMembers) {
        if (totalMembers == 0) { // an emptied group has lost all (100%) of its members
            return removedMembers == 0 ? 0 : 1;
        }
        // The ratio is taken against the LDAP size after refresh, so it can exceed 1. Example: 3
        // added, 2 removed, 10 total gives 0.5, logged as 50.0%.
        return (double) (addedMembers + removedMembers) / (double) totalMembers;
    }

    /* (non-Javadoc)
     * @see oracle.rat.tfa.tnt.provision.iGroupDelta#getDelta()
     */
    public double getDelta() {
        return getDelta(newMembers.size(), delMembers.size(), ldapMembers.size());
    }

}
