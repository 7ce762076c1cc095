package pdfdriver;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Stand-in for the pdfdriver report writer: gathers a title, a subtitle and headings, and
 * writes them as a PDF file through OpenPDF.
 */
public class PDFReportWriter {
	private final boolean landscape;
	private final String title;
	private final String subtitle;
	private final String filename;
	private final List<Element> body = new ArrayList<Element>();

	/**
	 * @param columns the layout columns of the original driver (not used by this stand-in)
	 * @param rows the layout rows of the original driver (not used by this stand-in)
	 */
	public PDFReportWriter(int columns, int rows, boolean landscape, String title, String subtitle, String filename) {
		this.landscape = landscape;
		this.title = title;
		this.subtitle = subtitle;
		this.filename = filename;
	}

	public void addH3(String text, boolean bold) {
		body.add(new Paragraph(text, FontFactory.getFont(FontFactory.HELVETICA, 12, bold ? Font.BOLD : Font.NORMAL)));
	}

	public void createPDFFile() throws Exception {
		Document document = new Document(landscape ? PageSize.A4.rotate() : PageSize.A4);
		try (FileOutputStream out = new FileOutputStream(filename)) {
			PdfWriter.getInstance(document, out);
			document.addTitle(title);
			document.open();
			document.add(new Paragraph(title, FontFactory.getFont(FontFactory.HELVETICA, 18, Font.BOLD)));
			if (subtitle != null && subtitle.length() > 0)
				document.add(new Paragraph(subtitle, FontFactory.getFont(FontFactory.HELVETICA, 14)));
			for (Element element : body)
				document.add(element);
			document.close();
		}
	}
}
