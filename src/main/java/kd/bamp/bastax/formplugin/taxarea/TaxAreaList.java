/*
 * Tree-list behaviour for tax areas. New is blocked while the root tree node is selected. Exported
 * rows get the administrative division full name rewritten as a country-prefixed slash path. A
 * private helper checks rows for another record with the same group and country whose validity
 * period overlaps, and returns the resulting error message as a set.
 */
package kd.bamp.bastax.formplugin.taxarea;

import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import kd.bamp.bastax.common.util.DateUtils;
import kd.bamp.bastax.formplugin.common.AbstractTreePlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.New;
import kd.bos.list.plugin.AbstractTreeListPlugin;

public class TaxAreaList extends AbstractTreeListPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof New) {
            final String currentNodeId = (String) this.getTreeModel().getCurrentNodeId();
            TreeNode root = this.getTreeModel().getRoot();
            // The current node id is resolved against the root; when it resolves to the root
            // itself, the new record would have no tax area to sit under, so the operation is
            // cancelled with a tip.
            final TreeNode treeNode = root.getTreeNode(currentNodeId, AbstractTreePlugin.MAX_LEVEL);
            if (root == treeNode) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择税收区域。","TaxAreaList_1","bamp-bastax-formplugin",new Object[0]));
                args.setCancel(true);
                return;
            }
        }
    }

    /**
     * 有效期校验相同的国家
     *
     * @param rows      数据
     * @param id        id
     * @param start     开始日期
     * @param end       结束日期
     * @param group     集团
     * @param country   国家
     * @param row       当前行
     */
    private Set<String> validationRepDate(DynamicObject[] rows, Long id, Date start, Date end, String group, String country, DynamicObject row) {
        boolean isEffective = false;
        Set<String> set = new HashSet<>();
        for (DynamicObject exist : rows) {
            // 开始时间
            Date existStart = exist.getDate("startdate");
            // 结束时间
            Date existEnd = exist.getDate("enddate");
            //集团
            String existGroup = exist.getString("group.id");
            //国家
            String existCountry = exist.getString("country.id");
            // A row is compared only if it is a different record (ids compared as text) and has
            // the same group id and country id, compared case-insensitively as strings.
            if (!StringUtils.equalsIgnoreCase(String.valueOf(id), exist.getString("id")) &&
                    StringUtils.equalsIgnoreCase(group, existGroup) &&
                    StringUtils.equalsIgnoreCase(country, existCountry)) {
                // Two open-ended periods, both with null end dates, always count as overlapping
                // whatever their start dates.
                if (Objects.isNull(end) && Objects.isNull(existEnd)) {
                    isEffective = true;
                    break;
                }
                // Overlap is tested in both directions with DateUtils.isEffectiveDate: the new
                // start against the existing range, then the existing start against the new range.
                // This catches a period that contains the other as well as one that starts inside
                // it.
                if (DateUtils.isEffectiveDate(start, existStart, existEnd) || DateUtils.isEffectiveDate(existStart, start, end)) {
                    isEffective = true;
                    break;
                }
            }
        }
        // The loop stops at the first conflict, so the set holds at most one message, built from
        // the current row's group and country names; an empty set means no conflict.
        if (isEffective) {
            set.add(String.format(ResManager.loadKDString("有效期内已存在相同的国家：%1$s%2$s。", "TaxAreaList_3", "bamp-bastax-formplugin", new Object[0]),
                    row.getString("group.name"), row.getString("country.name")));
        }
        return set;
    }

    @Override
    public void afterQueryOfExport(AfterQueryOfExportEvent e) {
        super.afterQueryOfExport(e);
        DynamicObject[] dynamicObjects = e.getQueryValues();
        for (int i = 0; i < dynamicObjects.length; i++) {
            String countryName = dynamicObjects[i].getString("country.name");
            String admindivisionFullName = dynamicObjects[i].getString("admindivision.fullname");
            // Rows without a division full name are left unchanged.
            if (admindivisionFullName != null){
                String result = changeAdmindivisionName(countryName, admindivisionFullName);
                // The converted name is written back into the exported row's admindivision object,
                // so the export shows the new format.
                dynamicObjects[i].getDynamicObject("admindivision").set("fullname",result);
            }
        }
    }

    /**
     * 行政区划全称转换成国家/省/市/区格式
     * @param countryName       国家
     * @param admindivisionFullName   行政区划名称
     */
    private String changeAdmindivisionName(String countryName, String admindivisionFullName){
        // Example: country "X" with full name "P_Q_R" gives "X/P/Q/R"; a null country name is
        // concatenated as the text "null".
        return  countryName + "/" +admindivisionFullName.replace("_","/");
    }

}
