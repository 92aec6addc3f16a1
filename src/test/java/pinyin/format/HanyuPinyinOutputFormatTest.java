package pinyin.format;

import org.junit.Test;

import static org.junit.Assert.*;

public class HanyuPinyinOutputFormatTest {

    @Test
    public void resetsToLowercaseToneNumberAndUColon() {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseFormat(CaseFormat.UPPERCASE);
        format.setToneFormat(ToneFormat.WITH_TONE_MARK);
        format.setVCharFormat(VCharFormat.WITH_V);
        format.reset();
        assertSame(CaseFormat.LOWERCASE, format.getCaseFormat());
        assertSame(ToneFormat.WITH_TONE_NUMBER, format.getToneFormat());
        assertSame(VCharFormat.WITH_U_AND_COLON, format.getVCharFormat());
    }
}
