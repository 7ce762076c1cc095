/*
 * Runs the Runner end to end with a settings file naming DataQuality as worker and an in-memory
 * database as report.url. It checks that the console output names the worker and that page 1 of
 * the written PDF carries the report title with today's date and a SUMMARY heading, then deletes
 * the PDF.
 */
package oracle.rat.tfa.tnt.reports.dq;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import oracle.rat.tfa.tnt.Runner;

class DataQualityTest {

    @Test
    void runnerWritesTheWeeklyReport(@TempDir Path dir) throws Exception {
        Path settings = dir.resolve("dq.properties");
        // report.url points at an Oracle-syntax in-memory database for the report.
        Files.writeString(settings, "worker=oracle.rat.tfa.tnt.reports.dq.DataQuality\nreport.url=jdbc:hsqldb:mem:dq;sql.syntax_ora=true\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Path pdf = Path.of(DataQuality.DEFAULT_REPORT_OUTPUT_FILENAME); // DataQuality reads no settings: it writes here
        try {
            // -c names the settings file; stdout goes to a buffer so the worker line can be
            // checked.
            new Runner().start(new String[] { "-q", "-c", settings.toString() }, new PrintStream(out, true), System.err);
            assertTrue(out.toString().contains("worker: oracle.rat.tfa.tnt.reports.dq.DataQuality"), out.toString());
            PdfReader reader = new PdfReader(pdf.toString());
            String text = new PdfTextExtractor(reader).getTextFromPage(1);
            reader.close();
            // The title is DEFAULT_REPORT_TITLE directly followed by today's date in dd-MMM-yy
            // form.
            String title = DataQuality.DEFAULT_REPORT_TITLE + new SimpleDateFormat("dd-MMM-yy").format(new Date());
            assertTrue(text.contains(title) && text.contains("SUMMARY"), text);
        } finally {
            // The PDF is written to the working directory, so it is removed even when an assertion
            // fails.
            Files.deleteIfExists(pdf);
        }
    }
}
