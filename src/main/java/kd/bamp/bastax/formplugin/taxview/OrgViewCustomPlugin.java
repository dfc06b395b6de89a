/*
 * Backs the form for editing a custom tax-control org view stored as "tctb_org_view_custom".
 * Creating data fills the model from the "viewid" custom parameter. Binding copies "lockflag" and
 * then builds two trees: one for the default view schema and one for the view being edited. The
 * form's "save" is intercepted and sent to save(IFormView), which checks the number and name and
 * then persists the view. The new id is put into the page cache.
 */
package kd.bamp.bastax.formplugin.taxview;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bamp.bastax.common.util.OrgUtils;
import kd.bamp.bastax.common.util.StringUtil;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgViewCustomPlugin extends AbstractOrgViewPlugin {
    
    private final static Log logger = LogFactory.getLog(OrgViewCustomPlugin.class);
    
    @Override
    public void afterCreateNewData(EventObject e) {
        // "viewid" may be absent or empty for a new view; setModelValueByViewId receives it as is.
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String viewId = (String) customParams.get("viewid");
        setModelValueByViewId(this.getModel(), viewId);
    }
    
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        getModel().setValue("lockflag", customParams.get("lockflag"));
        // Clears the dirty flag so that setting lockflag above does not count as a user edit.
        this.getModel().setDataChanged(false);
    }
    
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String viewId = (String) customParams.get("viewid");
        // The trees are built after binding, so the model fields they lock, such as number, name
        // and enable, already hold values.
        initOrgTreeByViewId(viewId);
    }
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The form's save saves the view through save(IFormView), which also stores the record.
        if ("save".equals(((FormOperate) args.getSource()).getOperateKey())) {
            // Cancelling stops the standard save from running, so persistence happens only through
            // save(view) below.
            args.setCancel(true);
            save(getView());
        }
    }
    
    private void initOrgTreeByViewId(String viewId) {
        // With no viewId the id stays 0, and the view tree below is then built from
        // getAllOrgByViewId(0).
        Long id = 0L;
        if (!StringUtils.isEmpty(viewId)) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(viewId, "tctb_org_view_custom");
            id = Long.parseLong(dynamicObject.getString("id"));
        }
        Long mainViewId = OrgUtils.getDefaultViewSchemaInfoId();
        // The default view schema id is cached as a string for later requests.
        getPageCache().put("mainViewId", mainViewId + "");
        Map<String, Map<String, String>> orgTreemap = OrgUtils.getAllOrgByViewId(mainViewId);
        Map<String, List<Map<String, String>>> flatOrgTreeMap = OrgUtils.getOrgTreeMap(orgTreemap);
        // When a root exists, its descendants are attached from the flattened map starting at the
        // root's id; without a root, createTreeNode is called again on the same map.
        TreeNode unitRoot = OrgUtils.createTreeNode(orgTreemap);
        if (unitRoot == null)
            unitRoot = OrgUtils.createTreeNode(orgTreemap);
        else
            OrgUtils.createChildNodes(flatOrgTreeMap, unitRoot.getId(), unitRoot);
        // If no main root can be built, neither tree is added and no tree mapping is cached.
        if (unitRoot == null)
            return;
        bizunittree.addNode(unitRoot);
        // The full main tree is kept as JSON in the page cache under "bizunittree".
        getPageCache().put("bizunittree", SerializationUtils.toJsonString(unitRoot));
        Map<String, Map<String, String>> viewOrgTreemap = OrgUtils.getAllOrgByViewId(id);
        Map<String, List<Map<String, String>>> viewFlatOrgTreeMap = OrgUtils.getOrgTreeMap(viewOrgTreemap);
        TreeNode viewRoot = OrgUtils.createTreeNode(viewOrgTreemap);
        // When the custom view has no root, its tree falls back to one built from the main view's
        // map; otherwise its children are attached and number, name and enable are locked.
        if (!this.getView().getFormShowParameter().getStatus().toString().equals(OperationStatus.ADDNEW)) {
            if (viewRoot == null)
                viewRoot = OrgUtils.createTreeNode(orgTreemap);
            else {
                OrgUtils.createChildNodes(viewFlatOrgTreeMap, viewRoot.getId(), viewRoot);
                getView().setEnable(false, "number", "name", "enable");
            }
        }
        // "enable" is disabled whether or not the branch above runs.
        getView().setEnable(false, "enable");
        bizviewtree.addNode(viewRoot);
        //设置 主视图树/子视图树  映射
        cacheTreeNode(unitRoot, viewRoot);
    }
    
    public void save(IFormView view) {
        logger.info("【OrgViewCustomPlugin】开始执行税务管控视图保存。。。");
        long start = System.currentTimeMillis();
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String viewId = (String) customParams.get("viewid");
        // The selected view tree is read as JSON from the page cache key "viewtreenode"; the
        // method relies on that key being filled before save.
        TreeNode treeNode = SerializationUtils.fromJsonString(getPageCache().get("viewtreenode"),
                                                                         TreeNode.class);
        List<TreeNode> childList = treeNode.getChildren();
        // At least one child org is required; otherwise the tip at the else branch is shown and
        // nothing is saved.
        if (childList != null && childList.size() > 0) {
            String number = (String) getModel().getValue("number");
            String name = (String) getModel().getValue("name");
            // A combined message is shown when both fields are blank; the single-field messages
            // below cover the other cases.
            if (StringUtil.isEmpty(number) && StringUtil.isEmpty(name)) {
                view.showTipNotification(ResManager.loadKDString("请按要求填写“编码”、“名称”。", "OrgViewCustomPlugin_1",
                                                                 "bamp-bastax-formplugin"));
                return;
            }
            if (StringUtil.isEmpty(number)) {
                view.showTipNotification(ResManager.loadKDString("请按要求填写“编码”。", "OrgViewCustomPlugin_2", "bamp-bastax-formplugin"));
                return;
            }
            if (StringUtil.isEmpty(name)) {
                view.showTipNotification(ResManager.loadKDString("请按要求填写“名称”。", "OrgViewCustomPlugin_3", "bamp-bastax-formplugin"));
                return;
            }
            QFilter filter;
            // One query finds any record that shares either the name or the number.
            filter = new QFilter("name", "=", name).or(new QFilter("number", "=", number));
            // When editing, the record's own id is excluded; for example, saving view 5 with
            // number "A1" does not match view 5 itself.
            if (!StringUtils.isEmpty(viewId))
                filter = filter.and(new QFilter("id", "!=", Long.valueOf(viewId)));
            DynamicObject dynamic = QueryServiceHelper.queryOne("tctb_org_view_custom", "name,number",
                                                                new QFilter[]{filter});
            if (dynamic != null) {
                // The number is checked first and case-insensitively, so a record that clashes on
                // both is reported as a duplicate number.
                if (number.equalsIgnoreCase(dynamic.getString("number"))) {
                    view.showErrorNotification(ResManager.loadKDString("编码不能重复。", "OrgViewCustomPlugin_4", "bamp-bastax-formplugin"));
                    return;
                }
                if (name.equalsIgnoreCase(dynamic.getString("name"))) {
                    view.showErrorNotification(ResManager.loadKDString("名称不能重复。", "OrgViewCustomPlugin_5",
                                                                        "bamp-bastax-formplugin"));
                    return;
                }
            }
            //保存视图和业务职能树
            Long pkId = saveViewAndOrgDuty();
            // The saved id goes into the page cache of the view passed in, so later requests see
            // this record as the current view.
            IPageCache pageCache = view.getService(IPageCache.class);
            pageCache.put("viewid", pkId.toString());
            logger.info("【OrgViewCustomPlugin】结束执行税务管控视图保存，总耗时:" + (System.currentTimeMillis() - start));
        } else {
            view.showTipNotification(ResManager.loadKDString("请选择税务组织。", "OrgViewCustomPlugin_0", "bamp-bastax-formplugin"));
        }
    }
    
}
