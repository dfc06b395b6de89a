/*
 * Drives the edit forms and list views for tax areas, parties, processes, tax organs and tax
 * projects through Host. The tests open forms and lists, set values, click tree nodes, run
 * operations and open F7 lookups, then assert on messages, shown forms, tree contents and control
 * states. Wherever a plug-in refuses an operation or lookup, the tests expect a null result and
 * read the reason from the view's last message via last(). Each test starts from Host.reset() plus
 * a seeded country CN, whose id is kept in cn.
 */
package kd.bamp.bastax.lists;

import static kd.bamp.bastax.TestData.id;
import static kd.bamp.bastax.TestData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.host.Host;
import kd.bos.list.BillList;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** Jobs F12-F15, F18, F20, F21: tax area edit and list, party, process, tax organ and tax project lists. */
public class ListsTest {
    /**
     * Primary key of the country CN, re-seeded before every test and used as the country value for
     * divisions and tax areas.
     */
    private long cn;

    @Before
    public void setUp() {
        Host.reset();
        cn = id(save("bd_country", "number", "CN", "name", "中国"));
    }

    /**
     * Returns the newest message the view showed; it throws if the view showed none, so call it
     * only after a step expected to produce one.
     */
    private static String last(FormView v) {
        return v.getMessages().get(v.getMessages().size() - 1);
    }

    /**
     * Keeps stream order, so assertions compare against exact ordered lists of primary keys.
     */
    private static List<Object> pks(Stream<DynamicObject> rows) {
        return rows.map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    private static List<String> texts(List<TreeNode> nodes) {
        return nodes.stream().map(TreeNode::getText).collect(Collectors.toList());
    }

    /**
     * The admin-division F7 on a tax area requires a country first; once one is set, it lists only
     * divisions of that country. The 加州 division under US is therefore excluded.
     */
    @Test
    public void f12TaxAreaAdminDivisionAndLock() {
        long gd = id(save("bd_admindivision", "name", "广东", "country", cn));
        save("bd_admindivision", "name", "加州", "country", id(save("bd_country", "number", "US", "name", "美国")));
        FormView v = Host.openForm("bastax_taxarea", null, null);
        assertNull(Host.openF7(v, "admindivision", -1));
        assertEquals("请先选择国家或地区。", last(v));
        Host.setValue(v, "country", cn);
        assertEquals(List.of(gd), pks(Stream.of(Host.listRows(Host.openF7(v, "admindivision", -1)))));
        long area = id(save("bastax_taxarea", "number", "A1", "name", "区域", "country", cn));
        FormView saved = Host.openForm("bastax_taxarea", area, null);
        // The key is passed as the assertion message, so a failure names the control that was
        // still enabled.
        for (String key : new String[]{"group", "country", "startdate", "enddate", "buttonap1"}) {
            assertFalse(key, saved.getControl(key).isEnabled());
        }
        // After this grant for user 1 on org 100000 for bastax_taxarea, the saved form reopens
        // with country enabled. The other locked keys are not rechecked.
        PermissionServiceHelper.grant(1L, 100000L, "bastax_taxarea", "4715a0df000000ac");
        assertTrue(Host.openForm("bastax_taxarea", area, null).getControl("country").isEnabled());
    }

    /**
     * New on the tax area list is refused until a group node is selected. The export renders
     * admindivision.fullname with the country name prefixed and underscores turned into slashes:
     * 广东_深圳_南山 becomes 中国/广东/深圳/南山.
     */
    @Test
    public void f13TaxAreaListNewAndExport() {
        long g = id(save("bastax_taxareagroup", "number", "G1", "name", "华南"));
        long sz = id(save("bd_admindivision", "name", "南山", "fullname", "广东_深圳_南山", "country", cn));
        save("bastax_taxarea", "number", "A1", "name", "区域", "group", g, "country", cn, "admindivision", sz);
        ListView l = Host.openList("bastax_taxarea", null);
        assertNull(Host.operate(l, "new"));
        assertEquals("请先选择税收区域。", last(l));
        // Tree node ids are the group's primary key as a string.
        Host.clickTreeNode(l, "treeview", String.valueOf(g));
        Host.operate(l, "new");
        assertEquals("bastax_taxarea", l.getShownForms().get(0).getEntityId());
        assertEquals("中国/广东/深圳/南山", Host.exportList(l)[0].getString("admindivision.fullname"));
    }

    /**
     * Once a party type node is selected, new passes the node to the opened form as custom
     * parameter tree_parent_id: a map whose "value" is the type id as a string.
     */
    @Test
    public void f14PartyListNewUnderType() {
        long t = id(save("bastax_party_type", "number", "T1", "name", "资质"));
        ListView l = Host.openList("bastax_party", null);
        assertNull(Host.operate(l, "new"));
        assertEquals("请选中一个【交易方资质类型】进行新增", last(l));
        Host.clickTreeNode(l, "treeview", String.valueOf(t));
        Host.operate(l, "new");
        assertEquals(String.valueOf(t), ((Map<?, ?>) l.getShownForms().get(0).getFormShowParameter().getCustomParam("tree_parent_id")).get("value"));
    }

    /**
     * A process type with processtype "0" refuses new with the value-type message, while
     * processtype "1" opens exactly one form. Without a selected node, new is refused with a
     * separate message.
     */
    @Test
    public void f15ProcessListNewByType() {
        long basedata = id(save("bastax_process_type", "number", "P0", "name", "基础资料", "processtype", "0"));
        long manual = id(save("bastax_process_type", "number", "P1", "name", "手工", "processtype", "1"));
        ListView l = Host.openList("bastax_process", null);
        assertNull(Host.operate(l, "new"));
        assertEquals("请选中一个【自定义税要素类型】进行新增", last(l));
        Host.clickTreeNode(l, "treeview", String.valueOf(basedata));
        assertNull(Host.operate(l, "new"));
        assertEquals("“自定义税要素类型”值类型为基础资料或数值时，不能进行新增。", last(l));
        Host.clickTreeNode(l, "treeview", String.valueOf(manual));
        Host.operate(l, "new");
        assertEquals(1, l.getShownForms().size());
    }

    /**
     * The tax organ tree sorts siblings by number, not by save order. 002 is saved before 001, yet
     * 甲局 (001) comes first; 0022 is saved before 0021, yet 乙一所 is listed first. Children of b are
     * read only after its node is clicked.
     */
    @Test
    public void f18TaxOrganTreeOrderedByNumber() {
        long b = id(save("bastax_taxorgan", "number", "002", "name", "乙局"));
        save("bastax_taxorgan", "number", "001", "name", "甲局");
        save("bastax_taxorgan", "number", "0022", "name", "乙二所", "parent", b);
        save("bastax_taxorgan", "number", "0021", "name", "乙一所", "parent", b);
        ListView l = Host.openList("bastax_taxorgan", null);
        TreeNode root = l.getTreeModel().getRoot();
        assertEquals(List.of("甲局", "乙局"), texts(root.getChildren()));
        Host.clickTreeNode(l, "treeview", String.valueOf(b));
        assertEquals(List.of("乙一所", "乙二所"), texts(root.getTreeNode(String.valueOf(b)).getChildren()));
    }

    /**
     * Org A is delegated to tax org T (view types 10 to 40) and set as current org. A new tax
     * project under group 001 then defaults taxorg to T and group to the clicked node, makes
     * syslzsl mandatory, and its taxorg F7 lists only T, excluding A and X.
     */
    @Test
    public void f20TaxprojectEdit() {
        long acct = id(save("bos_org", "number", "A", "name", "核算"));
        long taxorg = id(save("bos_org", "number", "T", "name", "税务"));
        save("bos_org", "number", "X", "name", "其他");
        save("bos_org_delegation", "fromorg", acct, "toorg", taxorg, "fromviewtype", "10", "toviewtype", "40");
        long g = id(save("bastax_taxprojectgroup", "number", "001", "name", "土增"));
        Host.setOrg(acct);
        ListView l = Host.openList("bastax_taxproject", null);
        Host.clickTreeNode(l, "treeview", String.valueOf(g));
        Host.operate(l, "new");
        FormView f = l.getShownForms().get(0);
        assertEquals(taxorg, f.getModel().getDataEntity().getLong("taxorg.id"));
        assertEquals(g, f.getModel().getDataEntity().getLong("group.id"));
        assertTrue(((FieldEdit) f.getControl("syslzsl")).isMustInput());
        assertEquals(List.of(taxorg), pks(Stream.of(Host.listRows(Host.openF7(f, "taxorg", -1)))));
        // Adding an swyt entry is refused until swqsytfl is chosen. The swyt combo then holds 3
        // items for "0" and 4 for "1".
        assertNull(Host.operate(f, "newswytentry"));
        assertEquals("请先选择税务清算业态分类。", last(f));
        Host.setValue(f, "swqsytfl", "0");
        assertEquals(3, ((ComboEdit) f.getControl("swyt")).getComboItems().size());
        Host.setValue(f, "swqsytfl", "1");
        assertEquals(4, ((ComboEdit) f.getControl("swyt")).getComboItems().size());
        Host.operate(f, "newswytentry");
        // With one entry added under "1", switching back to "0" asks for confirmation. Cancel
        // restores "1", clears the pending confirmation and keeps the entry; Yes applies the
        // change and empties tdzzsentryentity.
        Host.setValue(f, "swqsytfl", "0");
        Host.answer(f, MessageBoxResult.Cancel);
        assertEquals("1", f.getModel().getValue("swqsytfl"));
        assertNull(f.getConfirmMessage());
        assertEquals(1, f.getModel().getEntryEntity("tdzzsentryentity").size());
        Host.setValue(f, "swqsytfl", "0");
        Host.answer(f, MessageBoxResult.Yes);
        assertEquals(0, f.getModel().getEntryEntity("tdzzsentryentity").size());
        // Whether taxorgan is mandatory depends on the group: under group 003 it is optional, and
        // with no group at all it is required.
        long p3 = id(save("bastax_taxproject", "number", "P3", "group", id(save("bastax_taxprojectgroup", "number", "003"))));
        assertFalse(((FieldEdit) Host.openForm("bastax_taxproject", p3, null).getControl("taxorgan")).isMustInput());
        long p4 = id(save("bastax_taxproject", "number", "P4"));
        assertTrue(((FieldEdit) Host.openForm("bastax_taxproject", p4, null).getControl("taxorgan")).isMustInput());
    }

    /**
     * Only org O1 is granted, so the list's single common filter offers O1 first. The enable
     * column and btnnew are hidden, new needs a concrete group node, and submitting P1 is refused
     * with a message naming P1 for missing required fields.
     */
    @Test
    public void f21TaxprojectList() {
        long o1 = id(save("bos_org", "number", "O1", "name", "甲"));
        save("bos_org", "number", "O2", "name", "乙");
        PermissionServiceHelper.grant(1L, o1, "bastax_taxproject", "47150e89000000ac");
        long g1 = id(save("bastax_taxprojectgroup", "number", "001", "name", "土增"));
        long g2 = id(save("bastax_taxprojectgroup", "number", "002", "name", "所得"));
        long p1 = id(save("bastax_taxproject", "number", "P1", "group", g1));
        long p2 = id(save("bastax_taxproject", "number", "P2", "group", g2));
        ListView l = Host.openList("bastax_taxproject", null);
        assertFalse(l.getListColumns().stream().anyMatch(c -> "enable".equals(c.getListFieldKey())));
        FilterContainer filters = l.getControl("filtercontainerap");
        assertEquals(1, filters.getCommonFilterColumns().size());
        assertEquals(String.valueOf(o1), ((CommonFilterColumn) filters.getCommonFilterColumns().get(0)).getComboItems().get(0).getValue());
        assertFalse(l.getControl("btnnew").isVisible());
        assertNull(Host.operate(l, "new"));
        assertEquals("请选择具体税费项目类别。", last(l));
        Host.selectRows(l, p1);
        assertNull(Host.operate(l, "submit"));
        assertEquals("提交失败，存在必录字段未维护:P1。", last(l));
        // Opening with focusNodeId g2 limits the tree root's children to group g2. Clicking root
        // node "0" leaves the current node on g2, and the list shows only p2.
        ListView pinned = Host.openList("bastax_taxproject", Map.of("focusNodeId", String.valueOf(g2)));
        assertEquals(List.of("所得"), texts(pinned.getTreeModel().getRoot().getChildren()));
        Host.clickTreeNode(pinned, "treeview", "0");
        assertEquals(String.valueOf(g2), pinned.getTreeModel().getCurrentNodeId());
        assertEquals(List.of(p2), pks(((BillList) pinned.getControl("billlistap")).getRows().stream()));
    }
}
