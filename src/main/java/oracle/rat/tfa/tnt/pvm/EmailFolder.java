package oracle.rat.tfa.tnt.pvm;

/**
 * An e-mail folder, known by its ID.
 */
public class EmailFolder {
	/**
	 * Zero until set; any long is accepted.
	 */
	private long id;

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}
}
