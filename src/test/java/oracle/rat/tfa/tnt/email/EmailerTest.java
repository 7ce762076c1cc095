/*
 * Sends mail through Emailer to a local GreenMail SMTP server and inspects what arrives. The tests
 * cover the recipient headers and per-recipient copies of a plain message, and the multipart
 * layout that attachments produce. They also check how the four-argument sendMessage passes its
 * values to a replacement iEmailer set with setEmailer.
 */
package oracle.rat.tfa.tnt.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

class EmailerTest {

    private GreenMail smtp;
    private String port;

    @BeforeEach
    void startSmtp() {
        // Port 0 lets the server pick a free port, which is read back after start so that each
        // test sends to it.
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
        smtp.start();
        port = Integer.toString(smtp.getSmtp().getPort());
    }

    @AfterEach
    void stopSmtp() {
        smtp.stop();
    }

    @Test
    void plainMessageReachesEveryToCcAndBccRecipient() throws Exception {
        new Emailer().sendMessage("localhost", port, "disk full", "/u01 is at 98%", "text/plain", "ops@example.com",
            "a@example.com, b@example.com", "c@example.com", "d@example.com,e@example.com");

        // GreenMail keeps one copy per recipient, so two To, one Cc and two Bcc addresses give
        // five messages. Both lists show that a space after a comma is accepted.
        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(5, received.length);
        MimeMessage msg = received[0];
        assertEquals("disk full", msg.getSubject());
        assertEquals(2, msg.getRecipients(Message.RecipientType.TO).length);
        assertEquals("c@example.com", msg.getRecipients(Message.RecipientType.CC)[0].toString());
        // Bcc recipients get the message, but they are not written into its headers.
        assertNull(msg.getHeader("Bcc"));
        assertTrue(msg.getContentType().startsWith("text/plain"), msg.getContentType());
        assertEquals("/u01 is at 98%", msg.getContent());
    }

    @Test
    void attachmentsMakeAMultipartWithTheirOwnContentTypes(@TempDir Path dir) throws Exception {
        Path notes = Files.writeString(dir.resolve("notes.txt"), "see below");
        Path report = Files.writeString(dir.resolve("report.dat"), "a,b");
        Emailer emailer = new Emailer();
        emailer.attachFile(notes.toString());
        // Text after a comma sets the attachment's content type, here text/csv for a .dat file.
        emailer.attachFile(report + ",text/csv");
        // Neither a missing file nor an empty name adds a part, so the message holds the body and
        // the two real files.
        emailer.attachFile(dir.resolve("missing.txt").toString());
        emailer.attachFile("");
        emailer.sendMessage("localhost", port, "report", "<b>done</b>", "text/html", "ops@example.com", "a@example.com", null, null);

        Multipart parts = (Multipart) smtp.getReceivedMessages()[0].getContent();
        assertEquals(3, parts.getCount());
        assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
        assertEquals("<b>done</b>", parts.getBodyPart(0).getContent());
        // Each attachment is named by the last element of its path.
        assertEquals("notes.txt", parts.getBodyPart(1).getFileName());
        assertEquals("see below", parts.getBodyPart(1).getContent());
        assertEquals("report.dat", parts.getBodyPart(2).getFileName());
        assertTrue(parts.getBodyPart(2).isMimeType("text/csv"), parts.getBodyPart(2).getContentType());
    }

    @Test
    void shortOverloadSendsPlainTextThroughTheFullCall() throws Exception {
        Emailer emailer = new Emailer();
        // The replacement receives the full call that the short overload makes. It checks the
        // default host and port it was given, then forwards everything to a real Emailer aimed at
        // the test server.
        emailer.setEmailer(new iEmailer() {
            public void attachFile(String filename) {
            }

            public void sendMessage(String host, String smtpPort, String subject, String message, String type, String from,
                                    String to, String cc, String bcc) throws MessagingException {
                assertEquals("smtp-relay.example:25", host + ":" + smtpPort);
                new Emailer().sendMessage("localhost", port, subject, message, type, from, to, cc, bcc);
            }
        });
        emailer.sendMessage("hello", "hi", "ops@example.com", "a@example.com");

        MimeMessage msg = smtp.getReceivedMessages()[0];
        // The short overload sends plain text and passes no Cc.
        assertTrue(msg.isMimeType("text/plain"));
        assertNull(msg.getRecipients(Message.RecipientType.CC));
    }
}
