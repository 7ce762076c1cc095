/*
 * Tests how BeehiveUtils builds beectl quota arguments: team workspaces get their name's commas
 * escaped, gigabyte quotas become megabytes, a missing soft quota is derived from the hard one,
 * and a given workspace spec replaces the derived one.
 */
package oracle.rat.tfa.tnt.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BeehiveUtilsTest {

    @Test
    void teamWorkspaceEscapesOnlyItsNameAndDerivesTheSoftQuota() {
        // Only the team name's comma is escaped, not the ",orgn=" part; hard 2GB gives 2048 (2 x
        // 1024) and the missing soft quota gives 1536, three quarters of 2048.
        assertArrayEquals(new String[] { "beectl", "modify_team_workspace", "--workspace", "wksp=Ops\\, Team,orgn=Ops Org",
            "--soft_quota", "1536", "--hard_quota", "2048" },
            BeehiveUtils.deriveQuotaCommandArguments("beectl", "Ops, Team,orgn=Ops Org", null, "2GB", false, "", null));
        // The sixth argument, ",orgn=X", is appended after the escaped name.
        assertEquals("wksp=Ops\\, Team,orgn=X",
            BeehiveUtils.deriveQuotaCommandArguments("beectl", "Ops, Team", "1GB", "1GB", false, ",orgn=X", null)[3]);
    }

    @Test
    void personalWorkspaceKeepsItsNameAndTheSpecWins() {
        // A personal workspace keeps its comma unescaped; 1.5gb gives 1536 in any letter case and
        // unlimited becomes UNLIMITED.
        assertArrayEquals(new String[] { "beectl", "modify_personal_workspace", "--workspace", "wksp=Pat,enpr=pat",
            "--soft_quota", "1536", "--hard_quota", "UNLIMITED" },
            BeehiveUtils.deriveQuotaCommandArguments("beectl", "Pat,enpr=pat", "1.5gb", "unlimited", true, "", null));
        // The last argument, when given, is used as the workspace as it stands.
        assertEquals("wksp=Ops Team",
            BeehiveUtils.deriveQuotaCommandArguments("beectl", "Ops", "1GB", "1GB", false, "", "wksp=Ops Team")[3]);
    }

    @Test
    void quotaOtherThanGigabytesIsPassedAsGiven() {
        // A value without a GB suffix, or one whose number cannot be read, is returned unchanged
        // whatever the factor.
        assertEquals("500", BeehiveUtils.deriveQuota("500", 0.75));
        assertEquals("xGB", BeehiveUtils.deriveQuota("xGB", 1.0));
    }
}
