/*
 * Batch-imports rooms, resolving each row's tax organization, tax project, stage and building
 * before saving and replacing their JSON with an id reference. beforeSave hands the row list to
 * queryGatherMap, which walks it with an iterator. Any row that cannot be resolved is logged as
 * failed against its start index and removed, so only the remaining rows are saved. Four maps that
 * last for one call cache validated orgs and projects by number, and stages and buildings by
 * number plus org number, so repeated values in a batch are looked up once. Stages are handled
 * before buildings because a new building stores its stage id.
 */
package kd.bamp.bastax.formplugin.roombase;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bamp.bastax.common.util.PermissionUtils;
import kd.bamp.bastax.common.util.StringUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class RoomImportPlugin extends BatchImportPlugin {

    @Override
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        return super.save(rowdatas, logger);
    }

    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        super.beforeSave(billdatas, logger);
        // Must run after the parent's beforeSave and before saving, since it edits and prunes
        // billdatas in place.
        queryGatherMap(billdatas, logger);
    }

    /**
     * 校验税务组织、税务项目，获取或新建分期、楼栋，并以ID回填导入数据
     *
     */
    private void queryGatherMap(List<ImportBillData> billdatas, ImportLogger logger) {
        //税务组织、税务项目、分期、楼栋缓存
        Map<String, Object> taxOrgMap = new HashMap<>(4);
        Map<String, Object> taxProjectMap = new HashMap<>(4);
        Map<String, Object> stageMap = new HashMap<>(4);
        Map<String, Object> buildingMap = new HashMap<>(4);
        //遍历房间基础信息
        Iterator<ImportBillData> it = billdatas.iterator();
        while (it.hasNext()) {
            ImportBillData importBillData = it.next();
            // Start index of the row in the import file; every failure below is logged against it.
            int index = importBillData.getStartIndex();
            JSONObject data = importBillData.getData();
            // Each of building, stage, taxorg and taxproject is read as a JSON object from the row
            // data.
            JSONObject buildingJson = (JSONObject) data.get("building");
            JSONObject stageJson = (JSONObject) data.get("stage");
            String buildingNumber = buildingJson.getString("number");
            String buildingName = buildingJson.getString("name");
            String stageNumber = stageJson.getString("number");
            String stageName = stageJson.getString("name");
            //获取税务组织编码和税务项目编码
            JSONObject taxorgJson = (JSONObject) data.get("taxorg");
            String taxorgNumber = taxorgJson.getString("number");
            JSONObject taxprojectJson = (JSONObject) data.get("taxproject");
            String taxprojectNumber = taxprojectJson.getString("number");
            //根据组织编码查询是否存在数据
            QFilter numberfilter = new QFilter("number", "=", taxorgNumber);
            // Only an org number not yet in the cache is checked. An org that failed a check is
            // never cached, so a later row with the same number is queried and logged again.
            if (!taxOrgMap.containsKey(taxorgNumber)) {
                DynamicObject taxOrgObj = BusinessDataServiceHelper.loadSingle("bos_org",
                        "id,status", new QFilter[]{numberfilter});
                //判断是组织编码是否存在
                if (taxOrgObj == null) {
                    // Null becomes an empty string, so the message shows a blank code rather than
                    // the word null.
                    taxorgNumber = taxorgNumber == null ? "" : taxorgNumber;
                    logger.log(index, String.format(ResManager.loadKDString("税务组织编码%1$s不存在，请修改。", "RoomImportPlugin_0",
                            "bamp-bastax-formplugin", new Object[0]), taxorgNumber)).fail();
                    it.remove();
                    continue;
                }
                //判断组织使用状态
                String status = taxOrgObj.getString("status");
                // Any status other than C rejects the row.
                if (!"C".equals(status)) {
                    logger.log(index, String.format(ResManager.loadKDString("税务组织编码%1$s使用状态不可用，请修改。", "RoomImportPlugin_1",
                            "bamp-bastax-formplugin", new Object[0]), taxorgNumber)).fail();
                    it.remove();
                    continue;
                }
                Object taxorgid = taxOrgObj.get("id");
                //判断当前用户是否房间基础信息的新增权限
                HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs("basedata", "bastax_room",
                        "47156aff000000ac");
                // Users with rights on every org skip the list lookup; everyone else needs this
                // org's id in their permitted list.
                if (!hasPermOrgResult.hasAllOrgPerm()) {
                    List<Long> list = hasPermOrgResult.getHasPermOrgs();
                    if (!list.contains(taxorgid)) {
                        logger.log(index, String.format(ResManager.loadKDString("请分配税务组织编码%1$s的房间基础信息新增权限，请修改。",
                                "RoomImportPlugin_2", "bamp-bastax-formplugin", new Object[0]), taxorgNumber)).fail();
                        it.remove();
                        continue;
                    }
                }
                // Caching happens only after all three org checks pass, so a cached number has
                // already been accepted.
                taxOrgMap.put(taxorgNumber, taxorgid);
            }
            //判断税务项目中是否存在数据
            numberfilter = new QFilter("number", "=", taxprojectNumber);
            // Same pattern for the project: load by number, reject if missing or if the status is
            // not C, then cache the id.
            if (!taxProjectMap.containsKey(taxprojectNumber)) {
                DynamicObject taxProjectObj = BusinessDataServiceHelper.loadSingle("bastax_taxproject",
                        "id,status", new QFilter[]{numberfilter});
                if (taxProjectObj == null) {
                    taxprojectNumber = taxprojectNumber == null ? "" : taxprojectNumber;
                    logger.log(index, String.format(ResManager.loadKDString("税务项目编码%1$s不存在，请修改。",
                            "RoomImportPlugin_3", "bamp-bastax-formplugin", new Object[0]), taxprojectNumber)).fail();
                    it.remove();
                    continue;
                }
                String status = taxProjectObj.getString("status");
                if (!"C".equals(status)) {
                    logger.log(index, String.format(ResManager.loadKDString("税务项目编码%1$s使用状态非审核，请修改。",
                            "RoomImportPlugin_4", "bamp-bastax-formplugin", new Object[0]), taxprojectNumber)).fail();
                    it.remove();
                    continue;
                }
                taxProjectMap.put(taxprojectNumber, taxProjectObj.get("id"));
            }
            //根据“分期编码”+“组合税务组织编码”字段获取分期数据，不存在分期数据，则新建。
            QFilter[] stageFilter = new QFilter[]{new QFilter("number", "=", stageNumber),
                    new QFilter("taxorg.number", "=", taxorgNumber)};
            DynamicObject stageObj = null;
            // The cache key is the stage number and the org number on two lines. For example, stage
            // 01 in org A1 gives "01\nA1", so the same stage number in two orgs maps to two stages.
            String stageKey = stageNumber + "\n" + taxorgNumber;
            // A cache hit reuses the stage object from an earlier row, including any name that row
            // set, without querying again.
            if (stageMap.get(stageKey) == null) {
                // 未根据key从缓存中获取到数据，这时候从数据库中查询是否存在符合条件的分期信息
                stageObj = BusinessDataServiceHelper.loadSingle("bastax_stage", "id", stageFilter);
            } else {
                //缓存中存在数据
                stageObj = (DynamicObject) stageMap.get(stageKey);
            }
            if (stageObj == null) {
                //构建分期实体
                stageObj = new DynamicObject(EntityMetadataCache.getDataEntityType("bastax_stage"));
                if (StringUtil.isEmpty(stageName)) {
                    logger.log(index, String.format(ResManager.loadKDString("新增分期时，分期名称不能为空，请修改。",
                            "RoomImportPlugin_5", "bamp-bastax-formplugin", new Object[0]))).fail();
                    it.remove();
                    continue;
                }
                structure(taxOrgMap, taxProjectMap, stageNumber, stageName, stageObj);
                // The cached org and project ids become the references; number and name come from
                // the row through structure.
                stageObj.set("taxorg", taxOrgMap.get(taxorgNumber));
                stageObj.set("taxproject", taxProjectMap.get(taxprojectNumber));
                DynamicObject[] saveStages = SaveServiceHelper.save(new DynamicObject[]{stageObj});
                // The saved copy is kept so that its id can fill the row and link a new building
                // below.
                stageObj = saveStages[0];
            } else if (StringUtil.isNotEmpty(stageName)) {
                //存在分期数据且导入名称非空，则更新名称
                stageObj.set("name", stageName);
                DynamicObject[] saveStages = SaveServiceHelper.save(new DynamicObject[]{stageObj});
                stageObj = saveStages[0];
            }
            // Cached whether new, renamed or unchanged, so later rows with the same key skip the
            // query.
            stageMap.put(stageKey, stageObj);
            //以分期ID回填导入数据
            JSONObject stageImportJson = new JSONObject();
            // The stage entry is replaced by an id reference built from the resolved stage.
            stageImportJson.put("importprop", "id");
            stageImportJson.put("id", stageObj.getLong("id"));
            importBillData.getData().put("stage", stageImportJson);

            //根据“楼栋编码”+“组合税务组织编码”字段获取楼栋数据，不存在楼栋数据，则新建。
            QFilter[] buildingFilter = new QFilter[]{new QFilter("number", "=", buildingNumber),
                    new QFilter("taxorg.number", "=", taxorgNumber)};
            String buildingKey = buildingNumber + "\n" + taxorgNumber;
            DynamicObject buildingObj = null;
            if (buildingMap.get(buildingKey) == null) {
                //未根据key从缓存中获取到数据，这时候从数据库中查询是否存在符合条件的楼栋信息
                buildingObj = BusinessDataServiceHelper.loadSingle("bastax_building", "id", buildingFilter);
            } else {
                //缓存中存在数据
                buildingObj = (DynamicObject) buildingMap.get(buildingKey);
            }
            if (buildingObj == null) {
                //构建楼栋实体
                buildingObj = new DynamicObject(EntityMetadataCache.getDataEntityType("bastax_building"));
                // Dropping the row here leaves in place any stage saved or renamed for it earlier
                // in this iteration.
                if (StringUtil.isEmpty(buildingName)) {
                    logger.log(index, String.format(ResManager.loadKDString("新增楼栋时，楼栋名称不能为空，请修改。",
                            "RoomImportPlugin_6", "bamp-bastax-formplugin", new Object[0]))).fail();
                    it.remove();
                    continue;
                }
                structure(taxOrgMap, taxProjectMap, buildingNumber, buildingName, buildingObj);
                if (stageObj != null) {
                    buildingObj.set("stage", stageObj.get("id"));
                }
                buildingObj.set("taxorg", taxOrgMap.get(taxorgNumber));
                buildingObj.set("taxproject", taxProjectMap.get(taxprojectNumber));
                // Unlike the stage, the building object itself is kept after saving, and its id is
                // read from it at the end of the loop.
                SaveServiceHelper.save(new DynamicObject[]{buildingObj});
                //缓存楼栋
                buildingMap.put(buildingKey, buildingObj);
            } else {
                //存在楼栋数据且导入名称非空，则更新名称
                if (StringUtil.isNotEmpty(buildingName)) {
                    buildingObj.set("name", buildingName);
                    SaveServiceHelper.save(new DynamicObject[]{buildingObj});
                }
                //缓存楼栋
                buildingMap.put(buildingKey, buildingObj);
            }
            //以楼栋ID回填导入数据
            JSONObject buildingImportJson = new JSONObject();
            buildingImportJson.put("importprop", "id");
            // Replaces the building entry with an id reference, as was done for the stage.
            buildingImportJson.put("id", buildingObj.getLong("id"));
            importBillData.getData().put("building", buildingImportJson);
        }
    }

    //构建数据
    private void structure(Map<String, Object> taxOrgMap, Map<String, Object> taxProjectMap, String number,
                           String name, DynamicObject object) {
        // Shared by new stages and buildings: sets name and number from the row, status to C and
        // enable to 1.
        object.set("name", name);
        object.set("number", number);
        object.set("status", "C");
        object.set("enable", "1");
    }

    //获取唯一标识的字段，多字段以逗号间隔
    public String getDefaultKeyFields() {
        // Fields that identify a room on import, separated by commas: its number together with its
        // org, project, stage and building.
        return "number,taxorg,taxproject,stage,building";
    }

}
