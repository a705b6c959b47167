/*
 * Unchecked exception that carries any object as detail; getMessage returns its toString, or "nil"
 * when it is null.
 */
package unnamed;

public final class WrappedException extends RuntimeException {

	public Object detail;

	public WrappedException(Object detail) {
		this.detail = detail;
	}

	public final String getMessage() {
		if (this.detail == null) {
			return "nil";
		}

		return this.detail.toString();
	}
}
