/*
 * Mutable bundle of case, tone and ü-spelling choices. The constructor calls reset, giving
 * lowercase, tone numbers and u-with-colon. Setters store any value, null included, without
 * checking combinations.
 */
package pinyin.format;

public final class HanyuPinyinOutputFormat {

    private CaseFormat caseFormat;
    private ToneFormat toneFormat;
    private VCharFormat vCharFormat;

    public HanyuPinyinOutputFormat() {
        this.reset();
    }

    /**
     * Restores the same defaults the constructor sets, overwriting all three choices.
     */
    public void reset() {
        vCharFormat = VCharFormat.WITH_U_AND_COLON;
        caseFormat = CaseFormat.LOWERCASE;
        toneFormat = ToneFormat.WITH_TONE_NUMBER;
    }

    public void setCaseFormat(CaseFormat caseFormat) {
        this.caseFormat = caseFormat;
    }

    public void setToneFormat(ToneFormat toneFormat) {
        this.toneFormat = toneFormat;
    }

    public void setVCharFormat(VCharFormat vCharFormat) {
        this.vCharFormat = vCharFormat;
    }

    public CaseFormat getCaseFormat() {
        return this.caseFormat;
    }

    public ToneFormat getToneFormat() {
        return this.toneFormat;
    }

    public VCharFormat getVCharFormat() {
        return this.vCharFormat;
    }

}
