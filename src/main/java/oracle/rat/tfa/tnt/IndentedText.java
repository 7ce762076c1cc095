package oracle.rat.tfa.tnt;

import java.io.Serializable;

import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * <p>
 * Description: Represents text with a label; lines after the first are indented so they line up after the label.
 */

public class IndentedText implements Renderable, Serializable {
  private String label;
  private String text;

  IndentedText(String label, String text) {
    this.label = label;
    this.text = text;
  }

  public String render(int width) {
    // Each NEW_LINE-separated part of the text becomes its own output line.
    String[] words = this.text.split(StringUtils.NEW_LINE);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < words.length; i++) {
      if (i == 0) {
        sb.append(this.label);
        sb.append(" ");
        sb.append(words[i]);
      } else {
        sb.append(StringUtils.NEW_LINE);
        // Continuation lines are indented by the label length plus one. With the label "Note:"
        // that is 6, which lines them up under the text after "Note: ".
        sb.append(StringUtils.indent(label.length() + 1, words[i]));
      }
    }
    return sb.toString();
  }

  /**
   * Returns 0 so this text never widens the alignment of LabelledText lines.
   */
  public int getLabelWidth() {
    return 0;
  }

  public String renderXML() {
    StringBuffer sb = new StringBuffer();
    sb.append("<message>");
    sb.append("</message>");
    return sb.toString();
  }
}
