/*
 * Exercises stage, building and room editing, the combined room base edit page, the room base list
 * page and the room import. Each test starts from Host.reset(), two orgs A and B with status "C",
 * and one tax project per org (p1 under A, p2 under B). Permission grants for user 1 on an org
 * decide which org a new form defaults to, what F7 lookups list and which records the list page
 * shows. Child forms opened by a page are read through last(), and tree node ids in the assertions
 * have the form "stage_", "building_" or "room_" plus the record id, with "-1" for the root.
 */
package kd.bamp.bastax.roombase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bamp.bastax.TestData;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.control.TreeView;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

import org.junit.Before;
import org.junit.Test;

/** Jobs R1–R6: stage, building and room edit, the room base edit page, the room list page, the room import. */
public class RoomBaseTest {
    /**
     * Org ids are fixed through the "id" key when seeding, so tests compare them directly with
     * values read back from forms.
     */
    private static final long A = 100000L;
    private static final long B = 200000L;
    /**
     * Permission item id granted on bastax_room in r1, r4 and r6; the tests only pass it to grant.
     */
    private static final String ADD = "47156aff000000ac";
    /**
     * Tax project ids re-seeded per test: p1 belongs to org A, p2 to org B.
     */
    private long p1;
    private long p2;

    @Before
    public void seed() {
        Host.reset();
        TestData.save("bos_org", "id", A, "number", "A", "name", "Org A", "status", "C");
        TestData.save("bos_org", "id", B, "number", "B", "name", "Org B", "status", "C");
        p1 = TestData.id(TestData.save("bastax_taxproject", "number", "P1", "taxorg", A, "status", "C"));
        p2 = TestData.id(TestData.save("bastax_taxproject", "number", "P2", "taxorg", B, "status", "C"));
    }

    /**
     * Builds the object from kv, then sets number and name both to number and taxorg to org before
     * storing. Because set runs after make, these three fields override the same keys in kv.
     */
    private long save(String entity, String number, long org, Object... kv) {
        DynamicObject o = TestData.make(entity, kv);
        return TestData.id(TestData.store(TestData.set(o, "number", number, "name", number, "taxorg", org)));
    }

    /**
     * Reads the id of a reference field; it throws NullPointerException when the field is empty,
     * which is why tests check empty references with assertNull on getValue instead.
     */
    private static long id(FormView view, String key) {
        return ((DynamicObject) view.getModel().getValue(key)).getLong("id");
    }

    /**
     * Most recently shown child form of the view; throws if the view has shown none.
     */
    private static FormView last(FormView view) {
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }

    /**
     * With a grant on A only, a new stage defaults taxorg to A. Its taxorg F7 lists one org, and
     * its taxproject F7 lists only p1.
     */
    @Test
    public void r1StageKeepsPermittedOrgAndLimitsF7s() {
        PermissionServiceHelper.grant(1L, A, "bastax_room", ADD);
        FormView stage = Host.openForm("bastax_stage", null, Map.of("operation", "doadd"));
        assertEquals(A, id(stage, "taxorg"));
        assertEquals(1, Host.listRows(Host.openF7(stage, "taxorg", -1)).length);
        DynamicObject[] projects = Host.listRows(Host.openF7(stage, "taxproject", -1));
        // The ternary yields -1 unless exactly one project is listed, so a wrong count fails the
        // assertion instead of throwing on projects[0].
        assertEquals(p1, projects.length == 1 ? projects[0].getLong("id") : -1);
        // With B as current org and no grant on B, taxorg stays empty and the taxproject F7 is
        // refused with a message. After grantAllOrgs, the current org B becomes the default.
        Host.setOrg(B);
        stage = Host.openForm("bastax_stage", null, Map.of("operation", "doadd"));
        assertNull(stage.getModel().getValue("taxorg"));
        assertNull(Host.openF7(stage, "taxproject", -1));
        assertEquals(List.of("请先录入“税务组织”。"), stage.getMessages());
        PermissionServiceHelper.grantAllOrgs(1L, "bastax_room", ADD);
        assertEquals(B, id(Host.openForm("bastax_stage", null, Map.of("operation", "doadd")), "taxorg"));
    }

    /**
     * The building form copies stage and taxproject from the opener's custom parameters. When only
     * stage is passed, taxorg stays empty rather than being taken from the stage.
     */
    @Test
    public void r2BuildingTakesOpenerValues() {
        long s = save("bastax_stage", "S1", A, "taxproject", p1);
        FormView building = Host.openForm("bastax_building", null, Map.of("stage", s, "taxorg", A, "taxproject", p1));
        assertEquals(s, id(building, "stage"));
        assertEquals(p1, id(building, "taxproject"));
        building = Host.openForm("bastax_building", null, Map.of("stage", s));
        assertNull(building.getModel().getValue("taxorg"));
    }

    /**
     * A new room copies building from the opener and gets sourceType "0". A saved room's roomno
     * stays disabled until the 4715a0df000000ac item is granted on A.
     */
    @Test
    public void r3RoomTakesOpenerValuesAndLocksKeysWithoutPermission() {
        long s = save("bastax_stage", "S1", A);
        long b = save("bastax_building", "B1", A, "stage", s);
        FormView room = Host.openForm("bastax_room", null, Map.of("building", b, "stage", s, "taxorg", A, "taxproject", p1));
        assertEquals(b, id(room, "building"));
        assertEquals("0", room.getModel().getValue("sourceType"));
        long r = save("bastax_room", "R1", A, "building", b);
        assertFalse(Host.openForm("bastax_room", r, null).getControl("roomno").isEnabled());
        PermissionServiceHelper.grant(1L, A, "bastax_room", "4715a0df000000ac");
        assertTrue(Host.openForm("bastax_room", r, null).getControl("roomno").isEnabled());
    }

    @Test
    public void r4EditPageAddsStageBuildingRoomAndRefusesDeletes() {
        PermissionServiceHelper.grant(1L, A, "bastax_room", ADD);
        // nodeId "-1" opens the page on a new stage in a child form. The building tab stays
        // disabled until that stage is saved, and save runs on the page, not on the child form.
        FormView page = Host.openForm("bastax_roombaseedit", null, Map.of("nodeId", "-1"));
        assertFalse(page.getControl("tabbuilding").isEnabled());
        FormView stage = last(page);
        Host.setValue(stage, "number", "S1");
        Host.setValue(stage, "taxproject", p1);
        Host.operate(page, "save");
        assertTrue(page.getControl("tabbuilding").isEnabled());
        // A null filter returns every stage; exactly one exists at this point.
        long s = Store.find("bastax_stage", null).get(0).getLong("id");
        Host.selectTab(page, "tabap", "tabbuilding");
        // The building child form takes taxproject from the stage just saved.
        FormView building = last(page);
        assertEquals(p1, id(building, "taxproject"));
        Host.setValue(building, "number", "B1");
        Host.operate(page, "save");
        TreeView tree = page.getControl("buildingtree");
        // The first child of the stage node is the new building. Comparing it with "building_"
        // plus the room's building id later proves the room saved on the room tab was linked to
        // that building.
        String b = tree.getNode("stage_" + s).getChildren().get(0).getId();
        Host.selectTab(page, "tabap", "tabroom");
        Host.setValue(last(page), "number", "R1");
        Host.operate(page, "save");
        DynamicObject room = Store.find("bastax_room", null).get(0);
        assertEquals(b, "building_" + room.getLong("building.id"));
        assertEquals("room_" + room.getLong("id"), ((TreeView) page.getControl("roomtree")).getTreeState().getFocusNodeId());
        // R2 is written straight to the store, so only the refresh lets the building node show two
        // rooms.
        save("bastax_room", "R2", A, "stage", s, "building", room.getLong("building.id"));
        Host.operate(page, "refresh");
        assertEquals(2, ((TreeView) page.getControl("roomtree")).getNode(b).getChildren().size());
        Host.selectTab(page, "tabap", "tabbuilding");
        // Deleting the building from the building tab is refused because it holds rooms; other
        // messages may also be present, hence contains.
        Host.operate(page, "deletetreenode");
        assertTrue(page.getMessages().contains("该楼栋下已存在房间信息，请先删除房间信息。"));
        // Reopening at the stage node and deleting it is refused because the stage has a building,
        // and that is the page's only message.
        page = Host.openForm("bastax_roombaseedit", null, Map.of("nodeId", "stage_" + s));
        Host.operate(page, "delete");
        assertEquals(List.of("该分期下已存在楼栋信息，请先删除楼栋信息。"), page.getMessages());
        // A new stage S2 with nothing under it is saved and deleted at once, leaving s as the only
        // stage.
        page = Host.openForm("bastax_roombaseedit", null, Map.of("nodeId", "-1"));
        Host.setValue(last(page), "number", "S2");
        Host.setValue(last(page), "taxproject", p1);
        Host.operate(page, "save");
        Host.operate(page, "delete");
        assertEquals(List.of(s), Store.find("bastax_stage", null).stream().map(r -> r.getLong("id")).collect(Collectors.toList()));
    }

    @Test
    public void r5ListPageFiltersByPermissionTreeAndSearch() {
        // Grant on A only, with a different permission item. Org A's two rooms are listed and the
        // stage tree root has one child (SA); B's stage and room stay hidden.
        PermissionServiceHelper.grant(1L, A, "bastax_room", "47150e89000000ac");
        long sa = save("bastax_stage", "SA", A);
        long ba = save("bastax_building", "BA", A, "stage", sa);
        long ba2 = save("bastax_building", "BA2", A, "stage", sa);
        long ra = save("bastax_room", "RA", A, "stage", sa, "building", ba);
        save("bastax_room", "RA2", A, "stage", sa, "building", ba2);
        long sb = save("bastax_stage", "SB", B);
        save("bastax_room", "RB", B, "stage", sb, "building", save("bastax_building", "BB", B, "stage", sb));
        FormView page = Host.openForm("bastax_roombase", null, null);
        BillList list = page.getControl("billlistap");
        TreeView tree = page.getControl("stagetree");
        assertEquals(2, list.getRows().size());
        assertEquals(1, tree.getNode("-1").getChildren().size());
        // Filtering taxorg.id on A and B adds SB to the tree, while the list still shows two rows.
        Host.filterSearch(page, "filtercontainerap", List.of(),
                List.of(Map.of("FieldName", List.of("taxorg.id"), "Value", List.of(String.valueOf(A), String.valueOf(B)))), List.of());
        assertEquals(2, list.getRows().size());
        assertEquals(2, tree.getNode("-1").getChildren().size());
        // The text "ba" matches buildings BA and BA2. The first hit shows only ra; searchnext
        // moves focus to BA2's node, and one row is listed.
        Host.search(page, "searchap", "ba");
        assertEquals(List.of(ra), list.getRows().stream().map(o -> o.getLong("id")).collect(Collectors.toList()));
        Host.click(page, "searchnext");
        assertEquals("building_" + ba2, tree.getTreeState().getFocusNodeId());
        assertEquals(1, list.getRows().size());
        // Deleting the stage node is refused because it holds buildings. Audit with no selected
        // rows adds a second message, and the page's messages are exactly these two in order.
        Host.clickTreeNode(page, "stagetree", "stage_" + sa);
        Host.operate(page, "deletenode");
        Host.operate(page, "audit");
        assertEquals(List.of("该分期下已存在楼栋信息，请先删除楼栋信息。", "请选择要执行的数据。"), page.getMessages());
        // Clicking the number link opens a form whose custom parameter pkId is the clicked room's
        // id.
        Host.clickLink(page, "billlistap", "number", ra);
        assertEquals(ra, (long) last(page).getFormShowParameter().getCustomParam("pkId"));
        Host.selectRows(page, ra);
        // Submitting the selected room changes its stored status from "C" to "B".
        Host.operate(page, "submit");
        assertEquals("B", TestData.load("bastax_room", ra).getString("status"));
        // Seeds the user and the entity objects, then for each log type a log on bastax_room and
        // one on bastax_stage. The replace maps importlog to the importdetails operation and
        // exportlog to exportdetails, and each opened list must show only the room log.
        TestData.save("bos_user", "id", 1L);
        TestData.save("bos_entityobject", "id", "bastax_room", "number", "bastax_room");
        TestData.save("bos_entityobject", "id", "bastax_stage", "number", "bastax_stage");
        for (String log : List.of("importlog", "exportlog")) {
            long mine = TestData.id(TestData.save("bos_" + log, "sourceobj", "bastax_room", "creator", 1L));
            TestData.save("bos_" + log, "sourceobj", "bastax_stage", "creator", 1L);
            Host.operate(page, log.replace("log", "details"));
            DynamicObject[] logs = Host.listRows((ListShowParameter) last(page).getFormShowParameter());
            assertEquals(List.of(mine), Stream.of(logs).map(o -> o.getLong("id")).collect(Collectors.toList()));
        }
    }

    @Test
    public void r6ImportChecksOrgsAndFindsOrCreatesStagesPerOrg() {
        PermissionServiceHelper.grant(1L, A, "bastax_room", ADD);
        // B already owns a stage numbered S1; the imported rows also name stage S1, but for their
        // own org.
        long otherStage = save("bastax_stage", "S1", B);
        // The placeholders are room number and tax org number; single quotes are turned into
        // double quotes before parsing.
        String row = "{'number':'%s','name':'r','taxorg':{'number':'%s'},'taxproject':{'number':'P1'},"
                + "'stage':{'number':'S1','name':'Stage 1'},'building':{'number':'B1','name':'Bldg 1'}}";
        List<JSONObject> rows = List.of("R1,A", "R2,A", "R3,X", "R4,B").stream()
                .map(r -> JSON.parseObject(String.format(row, (Object[]) r.split(",")).replace('\'', '"')))
                .collect(Collectors.toList());
        ImportLogger log = Host.runImport("bastax_room", "new", rows);
        // Row 2 names an unknown org X, and row 3 names B, which lacks the add grant. Neither row
        // is saved.
        assertEquals(List.of("税务组织编码X不存在，请修改。"), log.getMessages(2));
        assertEquals(List.of("请分配税务组织编码B的房间基础信息新增权限，请修改。"), log.getMessages(3));
        // R1 and R2 share one new stage under A instead of B's S1, and only one building B1 is
        // created. B's stage keeps the name "S1" rather than taking the row's "Stage 1".
        List<DynamicObject> rooms = Store.find("bastax_room", null);
        assertEquals(2, rooms.size());
        DynamicObject stage = rooms.get(0).getDynamicObject("stage");
        assertEquals(A, stage.getLong("taxorg.id"));
        assertEquals(stage.getLong("id"), rooms.get(1).getLong("stage.id"));
        assertEquals(1, Store.find("bastax_building", new QFilter[]{new QFilter("number", "=", "B1")}).size());
        assertEquals("S1", TestData.load("bastax_stage", otherStage).getString("name"));
    }
}
