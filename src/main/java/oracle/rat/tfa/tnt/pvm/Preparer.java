/*
 * Single hook that adjusts a Verifiable in place, as PeopleSchemaChooser does.
 */
package oracle.rat.tfa.tnt.pvm;

public interface Preparer {
	public void prepare(Verifiable verifyable) throws Exception;
}
