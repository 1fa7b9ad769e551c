/* Stand-in for android.support.v4.util.ArrayMap (support-v4 later than r7, the last one on Maven Central): a Map. */
package android.support.v4.util;

import java.util.HashMap;

/**
 * A HashMap here, unlike the array-backed support-library ArrayMap.
 */
public class ArrayMap<K, V> extends HashMap<K, V> {
}
