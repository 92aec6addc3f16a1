/*
 * Type-safe tone options with three fixed instances. The protected constructor blocks outside
 * creation, and instances compare by identity because equals is not overridden.
 */
package pinyin.format;

public class ToneFormat {
    public static final ToneFormat WITH_TONE_NUMBER = new ToneFormat(
            "WITH_TONE_NUMBER");

    public static final ToneFormat WITHOUT_TONE = new ToneFormat(
            "WITHOUT_TONE");

    public static final ToneFormat WITH_TONE_MARK = new ToneFormat(
            "WITH_TONE_MARK");

    protected String name;

    protected ToneFormat(String formatName) {
        setName(formatName);
    }

    public String getName() {
        return name;
    }

    protected void setName(String formatName) {
        name = formatName;
    }
}
