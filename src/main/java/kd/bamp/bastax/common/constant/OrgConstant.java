package kd.bamp.bastax.common.constant;

/**
 * 组织常量
 */
public class OrgConstant {
    /**
     * 中国大陆税收制度（编码 001）的 id
     */
    public static final Long CHN_TAXATIONSYS = 1L;
}
