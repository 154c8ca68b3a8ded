/*
 * Stand-in for Luban (top.zibin.luban), which no registry serves: the filter that decides which
 * paths are compressed.
 */
package top.zibin.luban;

public interface CompressionPredicate {
    /** True compresses the file at path; false passes it through as it is. */
    boolean apply(String path);
}
