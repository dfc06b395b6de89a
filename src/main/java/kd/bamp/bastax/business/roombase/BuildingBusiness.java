/*
 * Reads bastax_building records by id, by ids or by stage, and builds the one-level tree of a
 * stage. It uses StageBusiness.createNode, so node ids keep the "flag_id" form that
 * RoomBusiness.queryRoomTree later splits.
 */
package kd.bamp.bastax.business.roombase;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 楼栋业务类
 */
public class BuildingBusiness {

    private static final String ENTITYNAME = "bastax_building";

    public static DynamicObject queryBuildById(Long id) {
        // A null id gives null without a query.
        return id == null ? null : BusinessDataServiceHelper.loadSingle(id, ENTITYNAME);
    }

    public static DynamicObject[] queryBuildByIds(List<Long> ids) {
        return BusinessDataServiceHelper.load(ENTITYNAME, "id,number,name,stage,taxorg,taxproject",
                new QFilter[]{new QFilter("id", "in", ids)});
    }

    public static DynamicObject[] queryBuildByStageId(Long stageId) {
        return BusinessDataServiceHelper.load(ENTITYNAME, "id,number,name,stage,taxorg,taxproject",
                new QFilter[]{new QFilter("stage.id", "=", stageId)});
    }

    /**
     * 楼栋树：分期节点下为其楼栋；分期不存在时为 null。
     */
    public static TreeNode queryBuildTree(Long stageId) {
        DynamicObject stage = StageBusiness.queryStageById(stageId);
        if (stage == null) {
            return null;
        }
        // The stage node gets the root id "-1" as its parent, matching the stage nodes of
        // StageBusiness.queryStageTree.
        TreeNode stageNode = StageBusiness.createNode(StageBusiness.ROOT_ID, "stage", stage);
        stageNode.setIsOpened(true);
        for (DynamicObject building : queryBuildByStageId(stageId)) {
            // Building nodes take the stage node's id, e.g. "stage_101", as their parent.
            stageNode.addChild(StageBusiness.createNode(stageNode.getId(), "building", building));
        }
        return stageNode;
    }
}
