/*
 * Unlabelled line whose label width is 0, so it never widens the label column that renderAsText
 * computes.
 */
package oracle.rat.tfa.tnt;

import java.io.Serializable;

/**
 * <p>Description: Plain text with no label, basically displays the text.</p>
 */

public class PlainText implements Renderable, Serializable {

  private String text;

  public PlainText(String text) {
    this.text = text;
  }
  public int getLabelWidth() {
    return 0;
  }

  public String getText() {
    return this.text;
  }

  /**
   * Ignores width and returns the text exactly as stored.
   */
  public String render(int width) {
    return this.text;
  }

  public String renderXML() {
    StringBuffer sb = new StringBuffer();
    sb.append("<message>");
    sb.append("</message>");
    return sb.toString();
  }
}
