/*
 * Type-safe constants for letter case. The protected constructor limits instances to UPPERCASE,
 * LOWERCASE and subclasses, and because equals is not overridden, values compare by identity.
 */
package pinyin.format;

public class CaseFormat {
    /**
     * 全部大写
     */
    public static final CaseFormat UPPERCASE = new CaseFormat("UPPERCASE");

    /**
     * 全部小写
     */
    public static final CaseFormat LOWERCASE = new CaseFormat("LOWERCASE");

    protected String name;

    /**
     * @param formatName 格式名称
     */
    protected CaseFormat(String formatName) {
        setName(formatName);
    }

    /**
     * 获取格式名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置格式名称
     */
    protected void setName(String formatName) {
        name = formatName;
    }
}
