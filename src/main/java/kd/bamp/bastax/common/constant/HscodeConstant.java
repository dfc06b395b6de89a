/*
 * Names of the HS code entity and of its fields, shared by the queries and filters of
 * TaxcHscodeBusiness.
 */
package kd.bamp.bastax.common.constant;

/**
 * 海关编码常量
 */
public class HscodeConstant {
    public static final String ENTITYNAME = "bastax_hscode";
    public static final String ID = "id";
    public static final String NUMBER = "number";
    public static final String ENABLE = "enable";
    public static final String STARTDATE = "startdate";
    public static final String ENDDATE = "enddate";
}
