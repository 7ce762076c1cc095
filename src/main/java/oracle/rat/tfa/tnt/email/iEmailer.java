/*
 * Contract to which Emailer forwards its short sendMessage overloads, so another implementation
 * can take over queuing attachments and sending.
 */
package oracle.rat.tfa.tnt.email;

import javax.mail.MessagingException;

public interface iEmailer
{
  public void attachFile(String filename);
  public void sendMessage(String smtp_host, String smtp_port, String subject, String message, String type, String from,
                          String to, String cc, String bcc) throws MessagingException;

}
