/*
 * Declares JNDI LDAP connection constants: context factory, host URL, manager DN and password, and
 * search base. main builds a one-element ModificationItem array and a single-valued
 * BasicAttribute, but does not open a directory context.
 */
package oracle.rat.tfa.spike;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.ModificationItem;

public class SpikeLdapUpdate {

        // default jndi ldap context factory class
        public static String INITCTX = "com.sun.jndi.ldap.LdapCtxFactory";
       // ldap host name
        public static String MY_HOST = "ldap://localhost:1389";
       // directory manager
        public static String MGR_DN = "uid=yourid, ou=People, o=Java.com";
       // manager password
        public static String MGR_PW = "password";
       // search base
        public static String MY_SEARCHBASE = "o=Java.com";

        public static void main (String[] args) throws Exception {

             ModificationItem[] mods = new ModificationItem[1];

             // The attribute id is "orclaccountstatusevent" and it carries exactly one value.
             BasicAttribute mod0 = new BasicAttribute ("orclaccountstatusevent", "Sir");

             }
        }
