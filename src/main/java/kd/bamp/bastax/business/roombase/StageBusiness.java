/*
 * Reads stage records and builds the stage-building trees shared by the roombase classes.
 * createNode gives every node an id "<flag>_<record id>", its name as text and its number in the
 * data. queryStageByNodeId reverses that form to find the stage behind a stage, building or room
 * node. The root "-1" is the parent of stage nodes both here and in
 * BuildingBusiness.queryBuildTree.
 */
package kd.bamp.bastax.business.roombase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bamp.bastax.common.constant.StageConstant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 分期业务类。树节点 id 为 "stage_分期id"、"building_楼栋id"、"room_房间id"，根节点为 "-1"。
 */
public class StageBusiness {

    /**
     * Package-visible so the building tree can hang its stage node under the same root id.
     */
    static final String ROOT_ID = "-1";

    public static DynamicObject queryStageById(Long id) {
        return id == null ? null : BusinessDataServiceHelper.loadSingle(id, StageConstant.ENTITYNAME);
    }

    public static DynamicObject[] queryStageByIds(List<Long> ids) {
        return BusinessDataServiceHelper.load(StageConstant.ENTITYNAME, "id,number,name,taxorg,taxproject",
                new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * The stage of a tree node: the stage itself, a building's stage or a room's stage; null for the
     * root, an unknown node or a record that no longer exists.
     */
    public static DynamicObject queryStageByNodeId(String nodeId) {
        // The root "-1" and a null id have no "_", so they give null before any split.
        if (nodeId == null || !nodeId.contains("_")) {
            return null;
        }
        String[] values = nodeId.split("_");
        // A part after the flag that is not a number makes Long.valueOf throw
        // NumberFormatException.
        Long id = Long.valueOf(values[1]);
        DynamicObject record;
        switch (values[0]) {
            case "stage":
                return queryStageById(id);
            case "building":
                record = BuildingBusiness.queryBuildById(id);
                break;
            case "room":
                record = RoomBusiness.queryRoomById(id);
                break;
            default:
                return null;
        }
        // Buildings and rooms both carry a stage reference, so one lookup of stage.id serves both;
        // e.g. "room_3001" loads room 3001, then its stage.
        return record == null ? null : queryStageById(record.getLong("stage.id"));
    }

    /**
     * 分期树：根节点 "-1" 下为符合过滤条件的分期，分期下为其楼栋。
     */
    public static TreeNode queryStageTree(QFilter filter) {
        TreeNode root = new TreeNode(null, ROOT_ID, ResManager.loadKDString("全部", "StageBusiness_0", "bamp-bastax-business"));
        root.setIsOpened(true);
        // A null filter becomes a null filter array rather than an array holding null.
        QFilter[] filters = filter == null ? null : new QFilter[]{filter};
        DynamicObject[] stages = BusinessDataServiceHelper.load(StageConstant.ENTITYNAME, "id,number,name", filters);
        for (DynamicObject stage : stages) {
            TreeNode stageNode = createNode(ROOT_ID, "stage", stage);
            // Buildings are read with one query per stage.
            for (DynamicObject building : BuildingBusiness.queryBuildByStageId(stage.getLong("id"))) {
                stageNode.addChild(createNode(stageNode.getId(), "building", building));
            }
            root.addChild(stageNode);
        }
        return root;
    }

    /**
     * A node "<flag>_<id>" for the record, named by it and carrying its number for the tree search.
     */
    static TreeNode createNode(String parentId, String flag, DynamicObject record) {
        TreeNode node = new TreeNode(parentId, flag + "_" + record.getLong("id"), record.getString("name"));
        Map<String, Object> data = new HashMap<>(2);
        data.put("number", record.getString("number"));
        node.setData(data);
        return node;
    }
}
