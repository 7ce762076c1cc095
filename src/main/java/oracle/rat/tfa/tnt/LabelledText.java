package oracle.rat.tfa.tnt;

import java.io.Serializable;

import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * <p>
 * Description: Text that has a label, the text value is indented so it lines up with the label
 */

public class LabelledText implements Renderable, Serializable {

  private String label;
  private String text;

  public LabelledText(String key, String value) {
    this.label = key;
    this.text = value;
  }

  public String getLabel() {
    return label;
  }

  public String getText() {
    return text;
  }

  /**
   * A null label counts as width 0 here, but render would throw a NullPointerException on it.
   */
  public int getLabelWidth() {
    return this.label == null ? 0 : this.label.length();
  }

  /**
   * Pads the label by width minus its own length so the colons line up. width must be at least the
   * label's length.
   */
  public String render(int width) {
    String indentedLabel = StringUtils.indent(width - this.label.length(),
        this.label);
    return indentedLabel + ": " + text;
  }

  public String renderXML() {
    StringBuffer sb = new StringBuffer();
    sb.append("<message>");
    sb.append("</message>");
    return sb.toString();

  }

}
