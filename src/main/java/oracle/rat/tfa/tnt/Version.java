package oracle.rat.tfa.tnt;

/**
 * Reads the Specification attributes of a package from its manifest.
 */
public class Version {
	/**
	 * 
	 * @return The assigned version for the oracle.rat.tfa.tnt package, taken
	 *         from the Specification-Version attribute of the package.
	 */
	public static String getPackageVersion() {
		return getPackageVersion("oracle.rat.tfa.tnt");
	}

	/**
	 * 
	 * @return The assigned description for the oracle.rat.tfa.tnt package,
	 *         taken from the Specification-Title attribute of the package.
	 */
	public static String getPackageDescription() {
		return getPackageDescription("oracle.rat.tfa.tnt");
	}

	/**
	 * @param packageName
	 * @return The assigned version for the named package.
	 */
	public static String getPackageVersion(String packageName) {
		// Package.getPackage returns null when no class of that package has been loaded through
		// the caller's class loader. This line then throws.
		Package pkg = Package.getPackage(packageName);
		// Null when the manifest has no Specification-Version, such as when running from unpacked
		// classes.
		return pkg.getSpecificationVersion();
	}

	/**
	 * @param packageName
	 * @return The description for the named package.
	 */
	public static String getPackageDescription(String packageName) {
		Package pkg = Package.getPackage(packageName);
		return pkg.getSpecificationTitle();
	}

	/**
	 * @param packageName
	 * @return Description of named package, and Version of the package, in a
	 *         format suitable for presentation to human users.
	 */
	public static String getPackageDescriptionAndVersion(String packageName) {
		// Result looks like " (<title>, Version: <version>)". A missing attribute prints as
		// "null".
		return " ("+ getPackageDescription(packageName) + ", Version: " + getPackageVersion(packageName)+")";
	}

	/**
	 * @return Description of this package, and Version of this package, in a
	 *         format suitable for presentation to human users.
	 */
	public static String getPackageDescriptionAndVersion() {
		return getPackageDescriptionAndVersion("oracle.rat.tfa.tnt");
	}
}
// eof Version
