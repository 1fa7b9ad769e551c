/* Stand-in for android.support.v7.widget.OrientationHelper (recyclerview-v7, not on Maven Central): the orientation constants. */
package android.support.v7.widget;

public abstract class OrientationHelper {

	public static final int HORIZONTAL = 0;

	public static final int VERTICAL = 1;
}
