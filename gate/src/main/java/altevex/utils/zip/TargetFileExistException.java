/*
 * Checked exception used to report that a zip file or extraction directory already exists.
 */
package altevex.utils.zip;

public class TargetFileExistException extends Throwable {
    private static final long serialVersionUID = 1L;

    public TargetFileExistException(String msg) {
	    super(msg);
    }

}
