/*
 * Drives the tax org form bastax_taxorg through Host and checks the stored records with
 * TestData.load and Store.find, along with the messages each view collected. The jobs cover
 * opening, field locking, saving, entry row actions, F7 lookups, imports, the bastax_taxorgsync
 * form and the bos_org.save event. setUp runs before each job and seeds the same data every time:
 * a country, a root company org of pattern type 1 with credit code 91A, a department under it of
 * pattern type 3, and two enabled tax systems, the first saved under the fixed CHN id. Jobs that
 * need an existing tax org call storedTaxOrg before openStored. overseas(true) changes layout,
 * validation, lookups and import rules; in t7 it takes effect on a form that is already open.
 */
package kd.bamp.bastax.taxorg;

import static kd.bamp.bastax.TestData.id;
import static kd.bamp.bastax.TestData.load;
import static kd.bamp.bastax.TestData.make;
import static kd.bamp.bastax.TestData.row;
import static kd.bamp.bastax.TestData.save;
import static kd.bamp.bastax.TestData.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bamp.bastax.common.constant.OrgConstant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.ShowType;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.workflow.EventServiceHelper;

/** Jobs T1-T11: the tax org form, its import, the sync tool and the org save event. */
public class TaxorgTest {
    private static final String TAXORG = "bastax_taxorg";
    private static final String ROWS = "entryentity";
    /**
     * The first tax system in setUp is saved under this fixed id, so code that looks up the
     * constant finds that record.
     */
    private static final Long CHN = OrgConstant.CHN_TAXATIONSYS;
    /**
     * These ids are set again by setUp before each job and hold the records that setUp saved.
     */
    private long cn;
    private long root;
    private long dept;
    private long sys2;

    @Before
    public void setUp() {
        Host.reset();
        cn = id(save("bd_country", "number", "CN", "name", "中国"));
        long p1 = id(save("bos_org_pattern", "number", "P1", "patterntype", "1"));
        long p3 = id(save("bos_org_pattern", "number", "P3", "patterntype", "3"));
        // Pattern type 1 with a credit code: t1 shows that such an org opens as a taxpayer with
        // its code copied in, while dept (type 3) does not.
        root = id(save("bos_org", "number", "A01", "name", "甲公司", "uniformsocialcreditcode", "91A", "orgpattern", p1));
        dept = id(save("bos_org", "number", "B01", "name", "乙部门", "orgpattern", p3, "parent", root));
        save("bd_taxationsys", "id", CHN, "number", "001", "countryid", cn, "activedate", "2000-01-01", "enable", "1");
        // sys2 has no country, unlike the CHN system; in overseas mode t7 shows that the tax
        // system lookup then offers only sys2.
        sys2 = id(save("bd_taxationsys", "number", "002", "activedate", "2000-01-01", "enable", "1"));
    }

    private static void overseas(boolean on) {
        // The flag is stored on the root org id that OrgUnitServiceHelper returns, under the
        // bastax app; the jobs only ever switch it on.
        Host.setParameter("bastax", kd.bos.servicehelper.org.OrgUnitServiceHelper.getRootOrgId(), "isoverseastax", on);
    }

    private static FormView open(long orgId) {
        // Opens a new record with no pk and passes the org the way a list would, as the listOrgId
        // string; t1 shows the new record is filled from that org.
        return Host.openForm(TAXORG, null, Map.of("listOrgId", String.valueOf(orgId)));
    }

    private FormView openStored() {
        // Opening by pk root works because storedTaxOrg stores the tax org with the same id as its
        // org.
        return Host.openForm(TAXORG, root, null);
    }

    private static String last(FormView v) {
        // Newest message; with no messages the index is -1 and List.get throws
        // IndexOutOfBoundsException.
        return v.getMessages().get(v.getMessages().size() - 1);
    }

    private static boolean must(FormView v, String key) {
        return v.getControl(key).isMustInput();
    }

    private DynamicObject storedTaxOrg(Object... rowValues) {
        // licensestatus B is the state that t3 and t8 show blocks any change of the credit code.
        DynamicObject o = make(TAXORG, "id", root, "org", root, "taxpayer", "甲", "unifiedsocialcode", "91A", "licensestatus", "B");
        // rowValues needs an even length: each pair adds one sys2 row with that field set, so
        // ("entry_taxpayerdetail", "1", "entry_taxpayerdetail", "") gives two rows, the second
        // with an empty detail.
        for (int i = 0; i < rowValues.length; i += 2) {
            row(o, ROWS, "entry_taxationsys", sys2, rowValues[i], rowValues[i + 1]);
        }
        return store(o);
    }

    @Test
    public void t1OpenNewForOrg() {
        long biz = id(save("bos_org_biz", "fnumber", "F1", "fname", "法人"));
        // The org type travels as a second custom parameter, next to the org id.
        FormView v = Host.openForm(TAXORG, null, Map.of("listOrgId", String.valueOf(root), "cmborttypeId", String.valueOf(biz)));
        DynamicObject d = v.getModel().getDataEntity();
        // The new record takes the org's id as its own id, which is how openStored and load find
        // it later by the org id.
        assertEquals(List.of(root, root, biz), List.of(d.getLong("id"), d.getLong("org.id"), d.getLong("cmborgtype.id")));
        // Name, number and taxpayer come from the org, the code from its uniformsocialcreditcode,
        // and istaxpayer is true for a pattern type 1 org.
        assertEquals(List.of("甲公司", "91A", true, "A01", "甲公司"), List.of(d.get("taxpayer"), d.get("unifiedsocialcode"), d.get("istaxpayer"), d.get("number"), d.get("name")));
        assertTrue(must(v, "name") && must(v, "number"));
        assertEquals(ShowType.NonModal, v.getFormShowParameter().getOpenStyle().getShowType());
        // Without overseas mode the form is 650px wide and shows flexinfo; with overseas mode it
        // is 850px wide and shows the row area advconap instead.
        assertEquals("650px", v.getFormShowParameter().getOpenStyle().getInlineStyleCss().getWidth());
        assertTrue(v.getControl("flexinfo").isVisible() && !v.getControl("advconap").isVisible());
        // an org of another pattern type is no taxpayer; overseas mode shows the rows
        overseas(true);
        d = (v = open(dept)).getModel().getDataEntity();
        assertNull(d.get("taxpayer"));
        assertFalse(d.getBoolean("istaxpayer"));
        assertEquals("850px", v.getFormShowParameter().getOpenStyle().getInlineStyleCss().getWidth());
        assertTrue(!v.getControl("flexinfo").isVisible() && v.getControl("advconap").isVisible());
    }

    @Test
    public void t2TaxpayerFlagMakesFieldsRequired() {
        FormView v = open(dept);
        // dept starts unchecked, so this job sees the requirement switched on and then off again.
        Host.setValue(v, "istaxpayer", true);
        assertTrue(must(v, "taxpayer") && must(v, "unifiedsocialcode"));
        Host.setValue(v, "istaxpayer", false);
        assertFalse(must(v, "taxpayer") || must(v, "unifiedsocialcode"));
    }

    @Test
    public void t3Save() {
        FormView v = open(root);
        Host.operate(v, "newentry");
        Host.setValue(v, "entry_taxationsys", CHN, 0);
        // The spaces are trimmed on save: the check below expects plain 甲 in the header and in row
        // 0, which also gets the org's code 91A.
        Host.setValue(v, "taxpayer", " 甲 ");
        assertTrue(Host.operate(v, "save").isSuccess());
        DynamicObject s = load(TAXORG, root);
        DynamicObject r = s.getDynamicObjectCollection(ROWS).get(0);
        assertEquals(List.of("甲", "甲", "91A"), List.of(s.get("taxpayer"), r.get("entry_taxpayer"), r.get("entry_unifiedsocialcode")));
        Host.setValue(v, "isvirtual", true);
        // A refused save returns null, and the message is prefixed with the org number A01.
        assertNull(Host.operate(v, "save"));
        assertEquals("A01：纳税主体不能是虚体税务组织。", last(v));
        // A form opened with no org has neither number nor name, which is what blocks this save.
        assertNull(Host.operate(v = Host.openForm(TAXORG, null, null), "save"));
        assertEquals("编码或名称不能为空。", last(v));
        // a licensed record keeps its code
        storedTaxOrg();
        Host.setValue(v = openStored(), "unifiedsocialcode", "92X");
        assertNull(Host.operate(v, "save"));
        assertEquals("只有未授权的税务组织才可以修改统一社会信用代码", last(v));
        // overseas: at least one row, a taxpayer row needs a tax number, header from the CHN row
        overseas(true);
        // In overseas mode a record with no rows is refused, asking for a tax system.
        assertNull(Host.operate(v = open(dept), "save"));
        assertEquals("请按要求填写：税收制度。", last(v));
        // The stored record has one sys2 row with detail 1; rows 1 (sys2) and 2 (CHN, taxpayer)
        // are added after it.
        storedTaxOrg("entry_taxpayerdetail", "1");
        v = openStored();
        Host.operate(v, "newentry");
        Host.setValue(v, "entry_taxationsys", sys2, 1);
        Host.operate(v, "newentry");
        Host.setValue(v, "entry_taxationsys", CHN, 2);
        Host.setValue(v, "entry_istaxpayer", true, 2);
        Host.setValue(v, "entry_taxpayer", "丙", 2);
        assertNull(Host.operate(v, "save"));
        // Row numbers in messages count from 1, so the third row is index 2.
        assertEquals("第3行的税号不能为空。", last(v));
        Host.setValue(v, "entry_unifiedsocialcode", "91A", 2);
        assertTrue(Host.operate(v, "save").isSuccess());
        s = load(TAXORG, root);
        // After the save both sys2 rows carry detail 1, including the new one, while the CHN row
        // has an empty detail.
        assertEquals(List.of("1", "1", ""), s.getDynamicObjectCollection(ROWS).stream().map(x -> x.get("entry_taxpayerdetail")).collect(Collectors.toList()));
        // The header taxpayer is taken from the CHN row's 丙, and the header flags become taxpayer
        // true and virtual false.
        assertEquals(List.of("丙", true, false), List.of(s.get("taxpayer"), s.get("istaxpayer"), s.get("isvirtual")));
    }

    @Test
    public void t4DeleteEntryKeepsRowsWithTaxpayerDetails() {
        storedTaxOrg("entry_taxpayerdetail", "1", "entry_taxpayerdetail", "");
        FormView v = openStored();
        // The tax system of a stored row is locked on open.
        assertFalse(v.getControl("entry_taxationsys").isEnabled(0));
        Host.selectEntryRows(v, ROWS, 0);
        // A row that has taxpayer details cannot be deleted, while a row with an empty detail can,
        // leaving one row.
        assertNull(Host.operate(v, "deleteentry"));
        assertEquals("第1行已维护纳税主体信息，请先删除纳税主体信息。", last(v));
        Host.selectEntryRows(v, ROWS, 1);
        Host.operate(v, "deleteentry");
        assertEquals(1, v.getModel().getEntryRowCount(ROWS));
    }

    @Test
    public void t5EnableAndDisableRows() {
        storedTaxOrg("entry_status", true, "entry_status", false, "entry_status", false);
        FormView v = openStored();
        Host.selectEntryRows(v, ROWS, 0, 1);
        // Row 0 is already enabled, so the only message is that notice (1-based), no success
        // message appears, and row 1 is still enabled.
        Host.operate(v, "entry_enable");
        assertEquals(List.of("第1行的数据已为可用状态。"), v.getMessages());
        assertTrue(v.getModel().getEntryRowEntity(ROWS, 1).getBoolean("entry_status"));
        Host.selectEntryRows(v, ROWS, 2);
        Host.operate(v, "entry_enable");
        assertEquals("启用成功。", last(v));
        Host.selectEntryRows(v, ROWS);
        // With no rows selected the action returns null and asks for a selection.
        assertNull(Host.operate(v, "entry_disable"));
        assertEquals("请选择要执行的数据。", last(v));
    }

    @Test
    public void t6NewEntryFillsTaxpayerName() {
        FormView v = open(root);
        Host.operate(v, "newentry");
        Host.setValue(v, "entry_istaxpayer", true, 0);
        Host.operate(v, "newentry");
        // After row 0 is checked as a taxpayer and a second row is added, row 0 carries the org
        // name and the new row has none.
        assertEquals("甲公司", v.getModel().getValue("entry_taxpayer", 0));
        assertNull(v.getModel().getValue("entry_taxpayer", 1));
    }

    private static List<Long> ids(ListShowParameter p) {
        // Ids in the order listRows returns them, so the equality checks below also fix the order.
        return Stream.of(Host.listRows(p)).map(o -> o.getLong("id")).collect(Collectors.toList());
    }

    @Test
    public void t7F7Filters() {
        // T1 belongs to CHN and T2 to sys2; only G1 has an area, and that area lies in cn, the
        // country of the CHN system.
        long type1 = id(save("bd_taxcategory", "number", "T1", "taxationsysid", CHN, "activedate", "2000-01-01", "enable", "1"));
        save("bd_taxcategory", "number", "T2", "taxationsysid", sys2, "activedate", "2000-01-01", "enable", "1");
        long group = id(save("bastax_taxareagroup", "number", "G1"));
        save("bastax_taxareagroup", "number", "G2");
        save("bastax_taxarea", "number", "AR1", "group", group, "country", cn);
        FormView v = open(root);
        Host.operate(v, "newentry");
        assertEquals(List.of(CHN, sys2), ids(Host.openF7(v, "entry_taxationsys", 0)));
        Host.pickF7(v, "entry_taxationsys", 0, CHN);
        // Picking CHN copies root's credit code into the row.
        assertEquals("91A", v.getModel().getValue("entry_unifiedsocialcode", 0));
        // Tax types are limited to the row's tax system, and area groups to G1.
        assertEquals(List.of(type1), ids(Host.openF7(v, "entry_applytaxtype", 0)));
        assertEquals(List.of(group), ids(Host.openF7(v, "entry_taxarea", 0)));
        Host.operate(v, "newentry");
        // A row without a tax system gets no lookup: the call returns null and asks for the system
        // first.
        assertNull(Host.openF7(v, "entry_applytaxtype", 1));
        assertEquals("请先选择税收制度。", last(v));
        overseas(true);
        assertEquals(List.of(sys2), ids(Host.openF7(v, "entry_taxationsys", 1)));
    }

    private static ImportLogger importRows(Object... rows) {
        // fastjson's lenient parser accepts the single quotes and unquoted keys used below; the
        // logger keeps messages by 0-based row index.
        return Host.runImport(TAXORG, "new", Stream.of(rows).map(r -> JSON.parseObject(String.valueOf(r))).collect(Collectors.toList()));
    }

    @Test
    public void t8Import() {
        long biz = id(save("bos_org_biz", "fnumber", "F1", "fname", "法人"));
        DynamicObject stored = storedTaxOrg();
        stored.set("cmborgtype", biz);
        store(stored);
        // the import type is locked: the user's "new" runs as the default override
        String head = "{number:'A01',org:{number:'A01'},cmborgtype:{fnumber:'F1'},istaxpayer:true,isvirtual:false,taxpayer:'甲新',unifiedsocialcode:";
        // Row 0 keeps the code, row 1 tries a new code, row 2 adds entryentity outside overseas
        // mode, and row 3 leaves out org type and istaxpayer.
        ImportLogger log = importRows(head + "'91A'}", head + "'92X'}", head + "'91A',entryentity:[]}", "{number:'A01',org:{number:'A01'},taxpayer:'甲新',unifiedsocialcode:'91A'}");
        assertEquals("甲新", load(TAXORG, root).get("taxpayer"));
        // The stored org type survives the import.
        assertEquals(biz, load(TAXORG, root).getLong("cmborgtype.id"));
        assertEquals(List.of("只有未授权的税务组织才可以修改统一社会信用代码"), log.getMessages(1));
        assertEquals(List.of("请选择正确的模板：“税务组织信息导入模板”。"), log.getMessages(2));
        assertEquals(List.of(), log.getMessages(3));
        // 003 is disabled and has no active date; a second T2 under sys2 is added.
        save("bd_taxationsys", "number", "003", "enable", "0");
        save("bd_taxcategory", "number", "T2", "taxationsysid", sys2, "activedate", "2000-01-01", "enable", "1");
        overseas(true);
        // In overseas mode row 0 has no entries and gets the overseas template message; row 1 has
        // a taxpayer entry without a name, CHN paired with T2 (a sys2 type) and disabled 003; row
        // 2 has only 003.
        log = importRows(head + "'91A'}", "{id:" + root + ",org:{number:'A01'},entryentity:[{entry_istaxpayer:true,entry_unifiedsocialcode:'91A',"
                + "entry_taxationsys:{number:'001'},entry_applytaxtype:{number:'T2'}},{entry_istaxpayer:false,entry_taxationsys:{number:'003'}}]}",
                "{id:" + root + ",org:{number:'A01'},entryentity:[{entry_taxationsys:{number:'003'}}]}");
        assertEquals(List.of("模板错误，请选择正确的模板“税务组织信息导入模板（启用海外税）”。"), log.getMessages(0));
        assertEquals(List.of("纳税人名称不能为空。", "税收制度“001”不存在税种“T2”。", "税收制度“003”未启用。"), log.getMessages(1));
        assertEquals(List.of("税收制度“003”未启用。"), log.getMessages(2));
        // All three rows are reported failed, in row order.
        assertEquals(Arrays.asList(0, 1, 2), List.copyOf(log.getFailed()));
    }

    @Test
    public void t9TaxpayerFieldsLockedWithoutPermission() {
        storedTaxOrg();
        // Without the grant the taxpayer field is locked; user 1 and org 100000 are the values
        // RequestContext starts with, and only a newly opened form shows the change.
        assertFalse(openStored().getControl("taxpayer").isEnabled());
        PermissionServiceHelper.grant(1L, 100000L, TAXORG, "4715a0df000000ac");
        assertTrue(openStored().getControl("taxpayer").isEnabled());
    }

    @Test
    public void t10SyncToolCreatesMissingTaxOrgs() {
        FormView form = Host.openForm(TAXORG, null, null);
        // Index -1 sets the header org field, so this saves a tax org for dept only.
        Host.pickF7(form, "org", -1, dept);
        Host.operate(form, "save");
        FormView v = Host.openForm("bastax_taxorgsync", null, null);
        Host.click(v, "upgradebtn");
        // Only root lacked a tax org, so one is created, filled from the org as on a new form.
        assertEquals("新增税务组织1条。", v.getModel().getValue("textareafield"));
        DynamicObject a = load(TAXORG, root);
        assertEquals(List.of("甲公司", true, "91A", root, "A01"), List.of(a.get("taxpayer"), a.get("istaxpayer"), a.get("unifiedsocialcode"), a.getLong("org.id"), a.get("number")));
        assertEquals(1, Store.find(TAXORG, new QFilter("org", "=", dept).toArray()).size());
        // dept already has a tax org, so its save event republishes nothing; a second sync run
        // then creates none.
        Host.fireEvent("bos_org.save", String.valueOf(dept));
        assertTrue(EventServiceHelper.getTriggered().isEmpty());
        Host.click(v, "upgradebtn");
        assertEquals("新增税务组织0条。", v.getModel().getValue("textareafield"));
    }

    @Test
    public void t11OrgSaveEventRepublishesNewOrgs() {
        storedTaxOrg();
        // Of root (which has a tax org) and dept (which has none), only dept's id is republished,
        // and the root-only event that follows adds nothing.
        Host.fireEvent("bos_org.save", String.valueOf(root), String.valueOf(dept));
        Host.fireEvent("bos_org.save", String.valueOf(root));
        List<String[]> events = EventServiceHelper.getTriggered();
        assertEquals(1, events.size());
        // The event carries its number first and a JSON body with an ids array second.
        assertEquals("bastax_bos_org.save", events.get(0)[0]);
        assertEquals(List.of(String.valueOf(dept)), JSON.parseObject(events.get(0)[1]).getJSONArray("ids").toJavaList(String.class));
    }
}
