/*
 * Builds and sends a MIME mail through javax.mail, attaching any files queued with attachFile. The
 * nine-argument sendMessage does the work; the shorter overloads fill in a fixed relay host, port
 * 25 and absent cc or bcc, and pass the call to the emailer field, which is this object unless
 * setEmailer put another iEmailer there. Queued file names stay in the list for every later send
 * on the same instance.
 */
package oracle.rat.tfa.tnt.email;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import oracle.rat.tfa.tnt.util.StringUtils;

public class Emailer implements iEmailer {

  /**
   * Target of the short overloads; it defaults to this, so they reach the local nine-argument
   * sendMessage.
   */
  private iEmailer emailer = this;
  private ArrayList filenames = new ArrayList();

  iEmailer getEmailer() {
    return emailer;
  }

  public void attachFile(String filename) {
    filenames.add(filename);
  }

  public void setEmailer(iEmailer emailer) {
    this.emailer = emailer;
  }

  /**
   * The Session is built from only a host and port property with no authenticator. Blank to, cc or
   * bcc lists add no recipients of that kind.
   */
  public void sendMessage(String smtp_host, String smtp_port, String subject, String message, String type, String from,
                          String to, String cc, String bcc) throws MessagingException
  {
    Session session = Session.getInstance(setUpProperties(smtp_host, smtp_port), null);
    Message msg = new MimeMessage(session);

    msg.setFrom(new InternetAddress(from));
    setMessageRecipients(to, msg, Message.RecipientType.TO);
    setMessageRecipients(cc, msg, Message.RecipientType.CC);
    setMessageRecipients(bcc, msg, Message.RecipientType.BCC);
    msg.setSubject(subject);

    // Without attachments the text becomes the whole content; otherwise it becomes the first part
    // of a multipart and each readable file follows it.
    if (filenames.size() == 0)
    {
      msg.setContent(message, type);
    } else
    {
      BodyPart messageBodyPart = new MimeBodyPart();
      messageBodyPart.setContent(message, type);

      Multipart multipart = new MimeMultipart();
      multipart.addBodyPart(messageBodyPart);

      for (int i = 0; i < filenames.size(); i++)
      {
        String filename = (String)filenames.get(i);
        if (StringUtils.hasValue(filename))
        {
          // entry format: path[,content type]
          String[] parts = filename.split(",");
          File file = new File(parts[0]);
          // Paths that do not exist or cannot be read are skipped without any error.
          if (file.exists() && file.canRead())
          {

            messageBodyPart = new MimeBodyPart();
            FileDataSource fileDataSource;
            // A second field overrides the content type FileDataSource would report: for an entry
            // such as report.csv,text/csv the part is labelled text/csv. Any further comma fields
            // are ignored.
            if (parts.length > 1 && StringUtils.hasValue(parts[1]))
            {
              fileDataSource = new FileDataSource(file)
              {
                public String getContentType()
                {
                  return parts[1];
                }
              };
            } else
            {
              fileDataSource = new FileDataSource(file);
            }
            messageBodyPart.setDataHandler(new DataHandler(fileDataSource));
            // Only the base name is sent as the attachment name, not the directory path.
            messageBodyPart.setFileName(file.getName());
            multipart.addBodyPart(messageBodyPart);
          }

        }

      }
      msg.setContent(multipart);
    }
    Transport.send(msg);
  }

  public void sendMessage(String subject, String message, String type, String from, String to, String cc, String bcc)
      throws MessagingException
  {
    emailer.sendMessage("smtp-relay.example", "25", subject, message, type, from, to, cc, bcc);
  }

  public void sendMessage(String subject, String message, String type, String from, String to, String cc) throws MessagingException
  {
    emailer.sendMessage("smtp-relay.example", "25", subject, message, type, from, to, cc, null);
  }

  public void sendMessage(String subject, String message, String type, String from, String to) throws MessagingException
  {
    emailer.sendMessage("smtp-relay.example", "25", subject, message, type, from, to, null, null);
  }

  public void sendMessage(String subject, String message, String from, String to) throws MessagingException
  {
    emailer.sendMessage("smtp-relay.example", "25", subject, message, "text/plain", from, to, null, null);
  }

  /**
   * Splits the list on commas and adds one recipient per piece; a malformed piece makes
   * InternetAddress throw AddressException, a MessagingException, which aborts the send.
   */
  private void setMessageRecipients(String addresses, Message msg, Message.RecipientType type) throws MessagingException
  {
    if (StringUtils.hasValue(addresses))
    {
      String[] to = addresses.split(",");
      for (int i = 0; i < to.length; i++)
      {
        msg.addRecipient(type, new InternetAddress(to[i]));
      }
    }

  }

  /**
   * mail.host names the SMTP server and mail.smtp.port its port; both values are passed through as
   * given.
   */
  private Properties setUpProperties(String smtp_host, String smtp_port)
  {
    Properties properties = new Properties();
    properties.put("mail.host", smtp_host);
    properties.put("mail.smtp.port", smtp_port);
    return properties;
  }

}
