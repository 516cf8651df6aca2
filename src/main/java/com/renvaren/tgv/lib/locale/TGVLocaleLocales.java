/*
 * Interface languages, each with a fixed int code. TGVLocale.set sends that code to native code
 * together with the constant's name.
 */
package com.renvaren.tgv.lib.locale;

import com.renvaren.tgv.lib.TGVEnum;

/**
 * The languages of the TGV Core's user interface.
 */
public enum TGVLocaleLocales implements TGVEnum {
    /**
     * Codes run from 1 to 42 in declaration order, with no gaps and no zero.
     */
    ENGLISH_UNITED_KINGDOM(1),
    FRENCH_CANADA(2),
    FRENCH_FRANCE(3),
    CHINESE_CHINA(4),
    CHINESE_TAIWAN(5),
    GERMAN_GERMANY(6),
    ITALIAN_ITALY(7),
    JAPANESE_JAPAN(8),
    KOREAN_KOREA(9),
    ENGLISH_UNITED_STATES(10),
    POLISH_POLAND(11),
    RUSSIAN_RUSSIA(12),
    TURKISH_TURKEY(13),
    PORTUGUESE_PORTUGAL(14),
    SPANISH_SPAIN(15),
    /**
     * Because both the name and the code are sent, renaming or renumbering any constant changes
     * what the core receives.
     */
    ARABIC(16),
    BEGALI_INDIA(17),
    CROATIAN_CROATIA(18),
    CZECH_CZECH_REPUBLIC(19),
    DANISH_DENMARK(20),
    DUTCH_THE_NETHERLANDS(21),
    FINNISH_FINLAND(22),
    GREEK_GREECE(23),
    GUJARATI_INDIA(24),
    HEBREW_ISRAEL(25),
    HINDI_INDIA(26),
    HUNGARIAN_HUNGARY(27),
    KANNADA_INDIA(28),
    MALAYALAM_INDIA(29),
    MARATHI_INDIA(30),
    NORWEGIAN(31),
    PORTUGUESE_BRAZIL(32),
    PUNJABI_INDIA(33),
    ROMANIAN_ROMANIA(34),
    SLOVAK_SLOVAKIA(35),
    SPANISH_MEXICO(36),
    SWEDISH_SWEDEN(37),
    TAMIL_INDIA(38),
    TELUGU_INDIA(39),
    THAI_THAILAND(40),
    UKRAINIAN_UKRAINE(41),
    VIETNAMESE_VIETNAM(42);

    private final int value;

    /**
     * The constructor only stores the code, so each constant's code is fixed at compile time.
     */
    TGVLocaleLocales(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
