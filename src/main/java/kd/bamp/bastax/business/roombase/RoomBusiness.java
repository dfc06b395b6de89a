/*
 * Reads bastax_room records by id, by ids or by building, and adds a third level to the building
 * tree of a stage. BuildingBusiness.queryBuildTree gives the stage node with its buildings, and
 * each building node then receives the rooms read for it.
 */
package kd.bamp.bastax.business.roombase;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 房间业务类
 */
public class RoomBusiness {

    private static final String ENTITYNAME = "bastax_room";

    public static DynamicObject queryRoomById(Long id) {
        return id == null ? null : BusinessDataServiceHelper.loadSingle(id, ENTITYNAME);
    }

    public static DynamicObject[] queryRoomByIds(List<Long> ids) {
        return BusinessDataServiceHelper.load(ENTITYNAME, "id,number,name,stage,building,taxorg,taxproject,status",
                new QFilter[]{new QFilter("id", "in", ids)});
    }

    public static DynamicObject[] queryRoomByBuildingId(Long buildingId) {
        return BusinessDataServiceHelper.load(ENTITYNAME, "id,number,name,stage,building,taxorg,taxproject,status",
                new QFilter[]{new QFilter("building.id", "=", buildingId)});
    }

    /**
     * 房间树：分期节点下为其楼栋，楼栋下为其房间；分期不存在时为 null。
     */
    public static TreeNode queryRoomTree(Long stageId) {
        TreeNode stageNode = BuildingBusiness.queryBuildTree(stageId);
        // A missing stage passes the null straight through.
        if (stageNode == null) {
            return null;
        }
        for (TreeNode buildingNode : stageNode.getChildren()) {
            // Recovers the building id from the node id made by StageBusiness.createNode; e.g.
            // "building_2001" splits into "building" and "2001", giving 2001.
            Long buildingId = Long.valueOf(buildingNode.getId().split("_")[1]);
            for (DynamicObject room : queryRoomByBuildingId(buildingId)) {
                // One room query runs per building.
                buildingNode.addChild(StageBusiness.createNode(buildingNode.getId(), "room", room));
            }
        }
        return stageNode;
    }
}
