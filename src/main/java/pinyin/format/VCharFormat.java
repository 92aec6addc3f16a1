/*
 * Type-safe choices for how ü is written: u plus a colon, v, or the Unicode letter. There are
 * three fixed instances, compared by identity, and each name string is only a label.
 */
package pinyin.format;

public class VCharFormat {
    /**
     * 用u加冒号表示ü
     */
    public static final VCharFormat WITH_U_AND_COLON = new VCharFormat(
            "WITH_U_AND_COLON");

    /**
     * use v用以表示ü
     */
    public static final VCharFormat WITH_V = new VCharFormat("WITH_V");

    /**
     * 使用ü的unicode字符
     */
    public static final VCharFormat WITH_U_UNICODE = new VCharFormat(
            "WITH_U_UNICODE");

    protected String name;

    protected VCharFormat(String formatName) {
        setName(formatName);
    }

    public String getName() {
        return name;
    }

    protected void setName(String formatName) {
        name = formatName;
    }
}
