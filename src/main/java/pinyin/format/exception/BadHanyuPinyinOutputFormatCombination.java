/*
 * Checked exception that carries only a message; serialVersionUID is fixed so serialized instances
 * stay compatible.
 */
package pinyin.format.exception;

public class BadHanyuPinyinOutputFormatCombination extends Exception {
    private static final long serialVersionUID = -8500822088036526862L;

    public BadHanyuPinyinOutputFormatCombination(String message) {
        super(message);
    }

}
