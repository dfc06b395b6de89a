/*
 * Drives the tax control org view form: its left tree shows the orgs of a source view, and its
 * right tree shows the view being built. Checked nodes and buttons add, move and remove orgs on
 * the right. Save writes the form record, a bos_org_viewschema with the same id and one
 * bos_org_structure row per org. setUp seeds orgs R(A(A1),B) and a default view 40 with that
 * structure, and seedV1 adds a saved view V1 of the same shape. The helpers turn trees into
 * name(children) strings and turn stored structures into org<parent pairs, so each check is a
 * single string comparison.
 */
package kd.bamp.bastax.taxview;

import static java.util.stream.Collectors.joining;
import static kd.bamp.bastax.TestData.load;
import static kd.bamp.bastax.TestData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.TreeView;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

/** Jobs V1-V4: the tax control org view form, opened and used through the stand-in host. */
public class OrgViewTest {
    private static final String F = "tctb_org_view_custom";
    private static final String LEFT = "bizunittree";
    private static final String RIGHT = "bizviewtree";
    /**
     * Fixed ids make the stored() strings and the checked node id lists predictable.
     */
    private static final long R = 100000L, A = 101L, A1 = 102L, B = 103L, MAIN = 40L, V1 = 901L;

    @Before
    public void setUp() {
        Host.reset();
        save("bos_org", "id", R, "number", "01", "name", "集团");
        save("bos_org", "id", A, "number", "0101", "name", "华东", "parent", R);
        save("bos_org", "id", A1, "number", "010101", "name", "上海", "parent", A);
        save("bos_org", "id", B, "number", "0102", "name", "华南", "parent", R);
        save("bos_org_viewschema", "id", MAIN, "number", "tax", "name", "税务视图", "viewtype", "40", "isdefault", true);
        structure(MAIN, R, 0, A, R, A1, A, B, R);
    }

    /** Org structure rows of a view: pairs of org and parent (0 for the top org). */
    private static void structure(long view, long... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            // A parent of 0 is saved as null; stored() reads it back as 0 through getLong, which
            // gives "100000<0".
            save("bos_org_structure", "view", view, "org", pairs[i], "parent", pairs[i + 1] == 0 ? null : pairs[i + 1]);
        }
    }

    /** The saved view V1 with R(A(A1),B). */
    private static void seedV1() {
        save(F, "id", V1, "number", "V1", "name", "视图一");
        // The form record and the schema share V1's id, and openV1 passes that id again as viewid.
        save("bos_org_viewschema", "id", V1, "number", "V1", "name", "视图一", "viewtype", "40");
        structure(V1, R, 0, A, R, A1, A, B, R);
    }

    private static FormView openV1() {
        // A mutable map, unlike the one Map.of returns.
        return Host.openForm(F, V1, new HashMap<>(Map.of("viewid", String.valueOf(V1))));
    }

    private static FormView openNew() {
        return Host.openForm(F, null, new HashMap<>());
    }

    private static String tree(FormView v, String key) {
        return ((TreeView) v.getControl(key)).getRoots().stream().map(OrgViewTest::text).collect(joining(","));
    }

    private static String text(TreeNode n) {
        List<TreeNode> c = n.getChildren();
        // Children follow a name in parentheses, joined by commas, giving for example
        // 集团(华东(上海),华南).
        return n.getText() + (c == null || c.isEmpty() ? "" : c.stream().map(OrgViewTest::text).collect(joining(",", "(", ")")));
    }

    private static void check(FormView v, String tree, long id, boolean on) {
        Host.checkTreeNode(v, tree, String.valueOf(id), on);
    }

    private static List<String> checked(FormView v, String tree) {
        return ((TreeView) v.getControl(tree)).getTreeState().getCheckedNodeIds();
    }

    private static String last(FormView v) {
        return v.getMessages().get(v.getMessages().size() - 1);
    }

    /** The org and parent ids of a view's structure, as "org<parent" in org id order. */
    private static String stored(long view) {
        // Sorted as strings; for the ids used here that matches id order, since "100000" sorts
        // before "101".
        return Store.find("bos_org_structure", new QFilter("view", "=", view).toArray()).stream()
                .map(r -> r.getLong("org") + "<" + r.getLong("parent")).sorted().collect(joining(","));
    }

    @Test
    public void v1Open() {
        // A new view lists the whole default view on the left and only the root on the right, and
        // leaves number editable but enable locked.
        FormView v = openNew();
        assertEquals("集团(华东(上海),华南)", tree(v, LEFT));
        assertEquals("集团", tree(v, RIGHT));
        assertEquals("40", v.getPageCache().get("mainViewId"));
        assertTrue(v.getPageCache().get("viewtreenode").contains("集团"));
        assertTrue(v.getPageCache().get("unittreenode").contains("上海"));
        assertTrue(v.getControl("number").isEnabled());
        assertFalse(v.getControl("enable").isEnabled());

        seedV1();
        // An opened saved view shows its structure on the right and locks number and name.
        v = openV1();
        assertEquals("集团(华东(上海),华南)", tree(v, RIGHT));
        assertFalse(v.getControl("number").isEnabled());
        assertFalse(v.getControl("name").isEnabled());
        assertFalse(v.getControl("enable").isEnabled());
    }

    @Test
    public void v2AddRemoveClear() {
        FormView v = openNew();
        // Adding needs checked orgs on the left and exactly one checked parent on the right; each
        // missing step gets its own message.
        Host.click(v, "btn_addnode");
        assertEquals("请从左树选择要添加的组织", last(v));
        check(v, LEFT, A, true);
        check(v, LEFT, A1, true);
        check(v, LEFT, B, true);
        Host.click(v, "btn_addnode");
        assertEquals("请从右树选择一个组织作为上级", last(v));
        check(v, RIGHT, R, true);
        // A1 lands under A, as in the left tree, and afterwards only A1 is still checked on the
        // left.
        Host.click(v, "btn_addnode");
        assertEquals("集团(华东(上海),华南)", tree(v, RIGHT));
        assertEquals(List.of(String.valueOf(A1)), checked(v, LEFT));
        check(v, RIGHT, B, true);
        Host.click(v, "btn_addnode");
        assertEquals("请从右树选择一个组织作为上级，当前已选数量：2", last(v));
        // 上海, still checked on the left, moves under 华南.
        check(v, RIGHT, R, false);
        // With only B checked on the right, the still-checked A1 moves under B.
        Host.click(v, "btn_addnode");
        assertEquals("集团(华东,华南(上海))", tree(v, RIGHT));
        // Deleting B takes its child with it, and the removed nodes are cached under _deleteNode_.
        Host.click(v, "btn_deletenode");
        assertEquals("集团(华东)", tree(v, RIGHT));
        assertTrue(v.getPageCache().get("_deleteNode_").contains("上海"));
        // Clear leaves only the root.
        Host.click(v, "clear");
        assertEquals("集团", tree(v, RIGHT));
    }

    @Test
    public void v3ChecksSearchAndProperty() {
        seedV1();
        FormView v = openV1();
        check(v, RIGHT, B, true);
        check(v, LEFT, R, true);
        // The left root is refused while B is checked on the right.
        assertEquals("集团:根组织不允许直接修改上级！修改根组织需要先移除全部组织！", last(v));
        check(v, LEFT, R, false);
        // With ischeckunitchild set, checking or unchecking A also changes A1.
        Host.setValue(v, "ischeckunitchild", true);
        check(v, LEFT, A, true);
        assertEquals(List.of(String.valueOf(A), String.valueOf(A1)), checked(v, LEFT));
        check(v, LEFT, A, false);
        assertEquals(List.of(), checked(v, LEFT));

        // Search checks the matching node in its tree.
        Host.search(v, "orgsearchap", "上海");
        assertEquals(List.of(String.valueOf(A1)), checked(v, LEFT));
        Host.search(v, "viewsearchap", "华东");
        assertEquals(List.of(String.valueOf(A)), checked(v, RIGHT));

        save("bos_org_viewschema", "id", 902L, "number", "east", "name", "华东视图", "masterid", 902L);
        structure(902L, A, 0, A1, A);
        // Choosing another schema rebuilds the left tree from that schema's structure, here rooted
        // at A.
        Host.setValue(v, "orgproperty", 902L);
        assertEquals("华东(上海)", tree(v, LEFT));
    }

    @Test
    public void v4Save() {
        FormView v = openNew();
        // An empty right tree is refused before number and name are checked.
        Host.operate(v, "save");
        assertEquals("请选择税务组织。", last(v));
        check(v, LEFT, A, true);
        check(v, LEFT, A1, true);
        check(v, RIGHT, R, true);
        Host.click(v, "btn_addnode");
        Host.operate(v, "save");
        assertEquals("请按要求填写“编码”、“名称”。", last(v));
        seedV1();
        Host.setValue(v, "number", "V1");
        Host.setValue(v, "name", "视图二");
        Host.operate(v, "save");
        // A number already used by V1 is refused.
        assertEquals("编码不能重复。", last(v));
        Host.setValue(v, "number", "V2");
        Host.operate(v, "save");
        // The new id is read from the page cache; both records are stored under it with the added
        // structure.
        long id = Long.parseLong(v.getPageCache().get("viewid"));
        assertEquals("V2", load(F, id).getString("number"));
        assertEquals("V2", load("bos_org_viewschema", id).getString("number"));
        assertEquals("100000<0,101<100000,102<101", stored(id));

        // V1: 上海 moves under 集团, 华南 is removed with its tax org.
        save("bastax_taxorg", "org", B);
        // B and A each get a tax org, so the removal of B below can be checked.
        save("bastax_taxorg", "org", A);
        v = openV1();
        check(v, LEFT, A1, true);
        check(v, RIGHT, R, true);
        Host.click(v, "btn_addnode");
        check(v, RIGHT, R, false);
        check(v, RIGHT, B, true);
        Host.click(v, "btn_deletenode");
        Host.operate(v, "save");
        // A1 now hangs under R, B has no row, and only A's tax org remains.
        assertEquals("100000<0,101<100000,102<100000", stored(V1));
        assertEquals(List.of(A), Store.find("bastax_taxorg", new QFilter[0]).stream().map(o -> o.getLong("org.id")).toList());

        // A disabled org fails its step: the error is thrown and the new schema dropped.
        save("bos_org", "id", B, "number", "0102", "name", "华南", "parent", R, "enable", "0");
        FormView n = openNew();
        check(n, LEFT, B, true);
        check(n, RIGHT, R, true);
        Host.click(n, "btn_addnode");
        Host.setValue(n, "number", "V3");
        Host.setValue(n, "name", "视图三");
        // The disabled org throws instead of adding a message, and neither the schema under pkId
        // nor a V3 form record remains.
        assertEquals("组织已禁用：华南", assertThrows(KDBizException.class, () -> Host.operate(n, "save")).getMessage());
        assertNull(load("bos_org_viewschema", Long.parseLong(n.getPageCache().get("pkId"))));
        assertTrue(Store.find(F, new QFilter("number", "=", "V3").toArray()).isEmpty());
    }
}
