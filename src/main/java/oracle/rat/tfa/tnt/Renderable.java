package oracle.rat.tfa.tnt;

/**
 *  Objects that can be rendered as text or XML.
 */
public interface Renderable {
       
    /**
     * SearchStatistics calls render(0) and matches on the text's prefix, so its wording matters.
     */
    public String render(int pad);
     
    public int getLabelWidth();
    
    /**
     * Provide details of message converted to XML format.
     *
     * @return Renderable in XML format.
     */ 
    public String renderXML();
    
}
