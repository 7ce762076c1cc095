/*
 * Counts for one group plus its change ratio; the three-argument getDelta also computes the ratio
 * for given totals.
 */
package oracle.rat.tfa.tnt.provision;

public interface iGroupDelta
{
    public int getMemberCount();
    public int getNewMemberCount();
    public int getDeletedMemberCount();
    public double getDelta( int newMembers, int deletedMembers, int memberCount );
    public double getDelta();
}
