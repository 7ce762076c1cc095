package oracle.rat.tfa.tnt;

/**
 * Parsers implementing this receive their owning FileSet from setType or setNestedType, before
 * configuration properties are applied.
 */
public interface FileSetAware {

    /**
     * set the FileSet object to the parser
     */
    public void setFileSet(FileSet fileSet);
 
    /**
     * retrieve the FileSet object for accessing its attributes in parsers
     */
    public FileSet getFileSet();

}
