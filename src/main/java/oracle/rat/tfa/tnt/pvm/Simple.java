package oracle.rat.tfa.tnt.pvm;

/**
 * A single value read from a query.
 */
public class Simple {
	/**
	 * Null until set; the value is always held as text.
	 */
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
