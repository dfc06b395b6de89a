package kd.bamp.bastax.common.enums;

/**
 * 地址条件的行政级次：级次的键（administrativelevel 存的值）、列出该级次数据的单据，以及省级过滤用的级次号。
 * The country level lists the country bill; the levels below it list the admin division bill at their level.
 */
public enum AddressTermsEnum {

    /** 国家或地区 */
    COUNTRY("1", "bd_country", "0"),
    /** 省 */
    PROVINCE("2", "bd_admindivision", "1"),
    /** 市 */
    CITY("3", "bd_admindivision", "2"),
    /** 区县 */
    DISTRICT("4", "bd_admindivision", "3");

    private final String key;
    private final String billFormId;
    private final String level;

    AddressTermsEnum(String key, String billFormId, String level) {
        this.key = key;
        this.billFormId = billFormId;
        this.level = level;
    }

    public String getKey() {
        return key;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public String getLevel() {
        return level;
    }

    /**
     * The level stored under this key, or null for an unknown key.
     */
    public static AddressTermsEnum getEnumByKey(String key) {
        for (AddressTermsEnum value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return null;
    }
}
