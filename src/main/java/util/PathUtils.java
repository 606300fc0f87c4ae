package util;

/**
 * Joins a base URL and a path with exactly one slash between them.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /** Appends base and path to sb (one "/" between them) and returns the whole URL. */
    public static String appendPath(StringBuilder sb, String base, String path) {
        sb.append(base);
        boolean baseSlash = base.endsWith("/");
        boolean pathSlash = path.startsWith("/");
        if (baseSlash && pathSlash) {
            sb.append(path, 1, path.length());
        } else if (!baseSlash && !pathSlash) {
            sb.append('/').append(path);
        } else {
            sb.append(path);
        }
        return sb.toString();
    }
}
