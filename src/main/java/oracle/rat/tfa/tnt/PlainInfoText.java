/*
 * Plain text marked as InfoMessage, so renderAsText shows or hides it by info mode; rendered lines
 * get an "INFO: " prefix.
 */
package oracle.rat.tfa.tnt;

/**
 * <p>Description: Normal Plain text but labelled as info.</p>
 */

public class PlainInfoText extends PlainText implements InfoMessage {


  public PlainInfoText(String text) {
    super(text);
  }
  public String render(int width) {
    return "INFO: " + super.render(width);
  }

  /**
   * The XML form carries only the INFO label, not the text.
   */
  public String renderXML() {
    StringBuffer sb = new StringBuffer();
    sb.append("<message>");
    sb.append("<label>INFO</label>");
    sb.append("</message>");
    return sb.toString();
  }
}
