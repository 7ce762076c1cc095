package oracle.rat.tfa.tnt.util;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BeehiveUtils {
  public static final Pattern ORGN_PATTERN = Pattern.compile(".*,orgn=.*",
      Pattern.CASE_INSENSITIVE);
  public static final Pattern ORGN_TOKEN_PATTERN = Pattern.compile(",orgn=",
      Pattern.CASE_INSENSITIVE);

  /**
   * Builds the argument array for a quota change. Personal workspaces use the name as given. Team
   * workspaces get commas escaped in the name part, and orgn_extra is appended. Index 3 holds the
   * workspace selector, and workspaceSpec replaces it when it has a value.
   */
  public static String[] deriveQuotaCommandArguments(String callertype,
      String workspace, String soft_quota, String hard_quota,
      boolean isPersonal, String orgn_extra, String workspaceSpec) {
    double softFactor = 1.0;

    // With no soft quota, the soft quota is 75% of the hard one. For example, hard "10GB" gives
    // soft "7680" and hard "10240".
    if (soft_quota == null) {
      soft_quota = hard_quota;
      softFactor = 0.75;
    }

    Pattern p = Pattern.compile(",");
    String workspaceVal = workspace;
    String[] orgnArray = null;

    // A single element means no ",orgn=" was found. Each escaped comma gains a backslash, so "a,b"
    // becomes "a\,b".
    orgnArray = splitWorkspaceNameByOrgn(workspace);
    if (orgnArray.length == 1) {
      // individual workspaces that do not contain ",orgn=" will return a
      // String array with only one element.
      workspaceVal = p.matcher(workspace).replaceAll("\\\\,");
    } else {
      // only the workspace part gets its commas escaped, the orgn part is
      // appended unchanged
      workspaceVal = p.matcher(orgnArray[0]).replaceAll("\\\\,") + "," + orgnArray[1];
    }

    String[] retval = null;
    if (isPersonal) {
      retval = new String[] {
        callertype, "modify_personal_workspace", "--workspace",
        "wksp=" + workspace, "--soft_quota", deriveQuota(soft_quota, softFactor),
        "--hard_quota", deriveQuota(hard_quota, 1.0)
      };
    } else {
      retval = new String[] {
        callertype, "modify_team_workspace", "--workspace",
        "wksp=" + workspaceVal + orgn_extra, "--soft_quota",
        deriveQuota(soft_quota, softFactor), "--hard_quota",
        deriveQuota(hard_quota, 1.0)
      };      
    }
    if (StringUtils.hasValue(workspaceSpec)) {
      retval[3] = workspaceSpec;
    }

    return retval;
  }

  /**
   * A value ending in "gb" (any case) becomes whole megabytes times softFactor, so "2.5GB" at 1.0
   * gives "2560". "unlimited" in any case becomes "UNLIMITED". Any other value, null included,
   * comes back unchanged.
   */
  public static String deriveQuota(String quota, double softFactor) {
    if ((quota != null) && quota.toLowerCase().endsWith("gb")) {
      try {
        double sizegb = Double.parseDouble(quota
            .substring(0, quota.length() - 2));
        double sizemb = sizegb * 1024 * softFactor;
        DecimalFormat formatter = new DecimalFormat("#########0");
        return formatter.format(sizemb);
      } catch (Exception e) {
        // unparsable size: fall back to the value as given
      }
    } else if ("unlimited".equalsIgnoreCase(quota)) {
      return "UNLIMITED";
    }

    return quota;
  }

  /*
   * Splits a workspace into an array of String[2] elements, which represent
   * ("<workspace>","<orgn>") if the workspace number is of format
   * <workspace>,orgn=<orgn>. If no 'orgn' exists then only one element of the
   * array will be populated, which represents a normal workspace without 'orgn'
   * specified. If the workspace name does not contain any ",orgn=" text then
   * the workspace name array will be returned with only one element.
   */
  public static String[] splitWorkspaceNameByOrgn(String wkspName) {
    String[] retval = null;
    String orgnAlone = null;
    String wkspAlone = null;
    Matcher m_orgn = ORGN_PATTERN.matcher(wkspName);
    Matcher m_orgn_alone = null;
    int startOrgn = 0;

    // Only the first ",orgn=" splits the name, and a later one stays in the orgn part. The orgn
    // part starts at "orgn=", without the comma.
    if (m_orgn.matches()) {
      m_orgn_alone = ORGN_TOKEN_PATTERN.matcher(wkspName);
      m_orgn_alone.find();
      /*
       * startOrgn is the position of the 'comma' in ",orgn=", so this is the
       * start of the orgn.
       */
      startOrgn = m_orgn_alone.start();
      orgnAlone = wkspName.substring(startOrgn + 1);
      wkspAlone = wkspName.substring(0, startOrgn);
    }

    // What to return for non "orgn=" workspace.
    if (orgnAlone != null) {
      retval = new String[]{
        wkspAlone, orgnAlone
      };
    } else {
      retval = new String[]{
        wkspName
      };
    }

    return retval;
  }
}
