/*
 * Gives the size of a list, and treats a null list as empty, with size 0.
 */
package cn.elbelor.android.common.util;

import java.util.List;

public class ListUtils {
	public static <V> int getSize(List<V> list) {
		return list == null ? 0 : list.size();
	}
}
