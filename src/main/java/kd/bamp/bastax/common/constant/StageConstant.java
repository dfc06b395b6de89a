/*
 * Entity name of stage records, used by StageBusiness queries.
 */
package kd.bamp.bastax.common.constant;

/**
 * 分期常量
 */
public class StageConstant {
    public static final String ENTITYNAME = "bastax_stage";
}
