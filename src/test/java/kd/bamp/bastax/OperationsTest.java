/*
 * Runs the save, enable, submit and delete operations of the tax basedata entities through the
 * operation service, then checks each record's messages and what ended up in storage. Each test
 * starts from an emptied store holding two countries, and their ids cn and de are used as
 * references. Several tests send a batch of new records with fixed ids in one run, so that
 * errorsOf can pick out each record's messages by id, and load shows which records were written.
 * checkDatedSave holds the checks shared by the two entities whose save rules match.
 */
package kd.bamp.bastax;

import static kd.bamp.bastax.TestData.errorsOf;
import static kd.bamp.bastax.TestData.id;
import static kd.bamp.bastax.TestData.load;
import static kd.bamp.bastax.TestData.make;
import static kd.bamp.bastax.TestData.row;
import static kd.bamp.bastax.TestData.run;
import static kd.bamp.bastax.TestData.save;
import static kd.bamp.bastax.TestData.set;
import static kd.bamp.bastax.TestData.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/** Jobs O1-O10: each operation run through the operation service with the op plug-ins that the form metadata names. */
public class OperationsTest {
    /**
     * Entity key shared by O1 to O3.
     */
    private static final String DRC = "bastax_drccountry";
    /**
     * Expected text when a record's validity overlaps an enabled record of the same country; it
     * names the country seeded as cn.
     */
    private static final String CLASH = "有效期内已存在相同的国家或地区：中国。";
    /**
     * Expected text when the end date is not after the start date; the dated entities and the
     * customs code use the same text.
     */
    private static final String ORDER = "失效日期必须大于生效日期。";
    /**
     * Ids of the seeded countries, set again in every setUp because reset empties the store.
     */
    private long cn;
    private long de;

    @Before
    public void setUp() {
        // Must come before the seeding, or records from an earlier test would count in the overlap
        // and reference checks.
        TestData.reset();
        cn = id(save("bd_country", "number", "CN", "name", "中国"));
        de = id(save("bd_country", "number", "DE", "name", "德国"));
    }

    /** O1 and O4: end before start, overlap with a stored enabled record of the country, a clean record saves. */
    private void checkDatedSave(String entity) {
        // The stored enabled record for cn covering 2024, which the batch below is checked
        // against.
        save(entity, "country", cn, "startdate", "2024-01-01", "enddate", "2024-12-31", "enable", "1");
        // Id 1 ends on 2025-01-01, before its 2025-12-31 start; id 2 starts on 2024-06-01 with no
        // end, inside the stored 2024 window; id 3 covers 2025 and overlaps nothing.
        OperationResult r = run("save", entity,
                make(entity, "id", 1L, "country", cn, "startdate", "2025-12-31", "enddate", "2025-01-01"),
                make(entity, "id", 2L, "country", cn, "startdate", "2024-06-01"),
                make(entity, "id", 3L, "country", cn, "startdate", "2025-01-01", "enddate", "2025-12-31"));
        assertEquals(List.of(ORDER), errorsOf(r, 1L));
        assertEquals(List.of(CLASH), errorsOf(r, 2L));
        // Here the two failures in the batch do not stop id 3 from saving, unlike O5 and O6.
        assertEquals(List.of(3L), r.getSuccessPkIds());
        assertNotNull(load(entity, 3L));
        assertNull(load(entity, 2L));
    }

    @Test
    public void o1DrcCountrySave() {
        checkDatedSave(DRC);
        // A bill tax config for cn marks that country as in use.
        save("bdtaxr_billtax_configs", "country", cn);
        // Moving saved record 3 from cn to de is refused because of the old country, which is why
        // the message names 中国.
        OperationResult r = run("save", DRC, set(load(DRC, 3L), "country", de));
        assertFalse(r.isSuccess());
        assertEquals("中国已在\"单据计税配置\"配置特定产品，请去除后再保存。", r.getMessage());
        // The stored record still points at cn, so nothing of the refused save was written.
        assertEquals(cn, load(DRC, 3L).getLong("country.id"));
    }

    @Test
    public void o2DrcCountryEnable() {
        // Enabled 2024 record; b (2024-06-01 to 2025-05-31) overlaps it.
        save(DRC, "country", cn, "startdate", "2024-01-01", "enddate", "2024-12-31", "enable", "1");
        DynamicObject b = save(DRC, "country", cn, "startdate", "2024-06-01", "enddate", "2025-05-31", "enable", "0");
        // d and e are both disabled and overlap each other in 2026, while f is open-ended from
        // 2028 and overlaps none.
        DynamicObject d = save(DRC, "country", cn, "startdate", "2026-01-01", "enddate", "2026-12-31", "enable", "0");
        DynamicObject e = save(DRC, "country", cn, "startdate", "2026-06-01", "enddate", "2026-12-31", "enable", "0");
        DynamicObject f = save(DRC, "country", cn, "startdate", "2028-01-01", "enable", "0");
        // All four are enabled in one run; d and e each fail because of the other, so an overlap
        // inside the batch counts against both records.
        OperationResult r = run("enable", DRC, load(DRC, id(b)), load(DRC, id(d)), load(DRC, id(e)), load(DRC, id(f)));
        for (DynamicObject clashing : List.of(b, d, e)) {
            assertEquals(List.of(CLASH), errorsOf(r, id(clashing)));
            // A failed enable leaves the stored flag at "0".
            assertEquals("0", load(DRC, id(clashing)).getString("enable"));
        }
        assertEquals(List.of(id(f)), r.getSuccessPkIds());
        assertEquals("1", load(DRC, id(f)).getString("enable"));
    }

    @Test
    public void o3DrcCountryDelete() {
        DynamicObject used = save(DRC, "country", cn);
        DynamicObject free = save(DRC, "country", de);
        // Only the cn config names a specific entity, so only cn counts as used.
        save("bdtaxr_billtax_configs", "country", cn, "specific_entity", "bd_material");
        save("bdtaxr_billtax_configs", "country", de, "specific_entity", "");
        OperationResult r = run("delete", DRC, load(DRC, id(used)));
        assertFalse(r.isSuccess());
        // The message is compared exactly, including its quote characters.
        assertEquals("中国已在“单据计税配置”配置特定产品，请去除后再删除。", r.getMessage());
        assertNotNull(load(DRC, id(used)));
        assertTrue(run("delete", DRC, load(DRC, id(free))).isSuccess());
        assertNull(load(DRC, id(free)));
    }

    @Test
    public void o4EuproductSave() {
        // The euproduct entity is held to the same dated-save rules as the country entity.
        checkDatedSave("bastax_euproduct");
    }

    @Test
    public void o5TaxareaSave() {
        String area = "bastax_taxarea";
        long g = id(save("bastax_taxareagroup", "name", "华东"));
        // Shanghai belongs to cn and Berlin to de, so the admin division's country can be checked
        // against the record's own country.
        long sh = id(save("bd_admindivision", "name", "上海", "country", cn));
        long berlin = id(save("bd_admindivision", "name", "柏林", "country", de));
        // Stored enabled area for group g and cn, open-ended from 2024.
        save(area, "group", g, "country", cn, "startdate", "2024-01-01", "enable", "1");
        DynamicObject clean = make(area, "id", 3L, "group", g, "country", de, "admindivision", berlin, "startdate", "2024-01-01");
        // Id 1 repeats group g and cn inside the stored validity, so its message joins the group
        // and country names; id 2 picks Berlin (de) on a cn record, and its 2020 dates overlap
        // nothing, so only the mismatch is reported.
        OperationResult r = run("save", area,
                make(area, "id", 1L, "group", g, "country", cn, "admindivision", sh, "startdate", "2025-01-01"),
                make(area, "id", 2L, "group", g, "country", cn, "admindivision", berlin, "startdate", "2020-01-01", "enddate", "2020-12-31"),
                clean);
        assertEquals(List.of("有效期内已存在相同的国家或地区：华东中国。"), errorsOf(r, 1L));
        assertEquals(List.of("行政区划选择的国家或地区与“国家或地区”字段维护的不一致，请重新维护。"), errorsOf(r, 2L));
        // Unlike checkDatedSave, the failures here also stop the clean record, and it is not
        // stored.
        assertTrue(r.getSuccessPkIds().isEmpty());
        assertNull(load(area, 3L));
        // Saved on its own, the same record succeeds.
        assertEquals(List.of(3L), run("save", area, clean).getSuccessPkIds());
    }

    @Test
    public void o6TaxcodeSave() {
        String code = "bastax_taxcode";
        String rows = "entryentity1";
        // The two result records below are seeded with exactly these ids, and the rows refer to
        // them.
        long rate = 1652818108961927168L;
        long min = 1652818532024594432L;
        save("bd_taxcoderesult", "id", rate, "name", "税率");
        save("bd_taxcoderesult", "id", min, "name", "最低税额");
        // Records for the two value-source entities that the rows name.
        save("bos_entityobject", "id", "bd_taxrate");
        save("bos_entityobject", "id", "bd_minimumtax");
        DynamicObject bad = make(code, "id", 1L);
        // Three faults on one record: a rate result with the minimum-tax source, a minimum-tax
        // result with the rate source, and a second minimum-tax row.
        row(bad, rows, "result", rate, "valuetype", "0", "valuesource", "bd_minimumtax");
        // The result is given here as a string, and its check still fires.
        row(bad, rows, "result", String.valueOf(min), "valuetype", "0", "valuesource", "bd_taxrate");
        row(bad, rows, "result", min, "valuetype", "1");
        DynamicObject good = make(code, "id", 2L);
        row(good, rows, "result", rate, "valuetype", "0", "valuesource", "bd_taxrate");
        row(good, rows, "result", min, "valuetype", "0", "valuesource", "bd_minimumtax");
        // A repeated rate result draws no error; only repeated minimum-tax results are flagged.
        row(good, rows, "result", rate, "valuetype", "1");
        OperationResult r = run("save", code, bad, good);
        List<String> errors = errorsOf(r, 1L);
        // All three faults come back joined in a single message for record 1, so each is checked
        // with contains.
        assertEquals(1, errors.size());
        for (String m : List.of("结果为税率，值来源须选择“税率”基础资料。", "结果为最低税额，值来源须选择“最低税额”基础资料。", "存在多条最低税额，请修改。")) {
            assertTrue(errors.get(0), errors.get(0).contains(m));
        }
        // The good record is also left unsaved because its batch had a failure.
        assertTrue(r.getSuccessPkIds().isEmpty());
        assertEquals(List.of(2L), run("save", code, good).getSuccessPkIds());
    }

    @Test
    public void o7HscodeSave() {
        String hs = "bastax_hscode";
        // A preset record, marked by issystem "1".
        DynamicObject preset = save(hs, "number", "0101", "issystem", "1", "enable", "1", "startdate", "2024-01-01");
        // Stored enabled 0202 for 2024 only.
        save(hs, "number", "0202", "enable", "1", "startdate", "2024-01-01", "enddate", "2024-12-31");
        // Id 1 overlaps the stored 0202 in 2024; id 2 has no start date; id 3 starts and ends on
        // the same day; id 4 is 0202 from 2025, after the stored end.
        OperationResult r = run("save", hs, make(hs, "id", 1L, "number", "0202", "enable", "1", "startdate", "2024-06-01", "enddate", "2025-06-01"),
                make(hs, "id", 2L, "number", "0303", "enable", "1"),
                make(hs, "id", 3L, "number", "0404", "enable", "1", "startdate", "2025-01-01", "enddate", "2025-01-01"),
                make(hs, "id", 4L, "number", "0202", "enable", "1", "startdate", "2025-01-01"));
        assertEquals(List.of("在相同有效期范围内，已存在可用状态的海关编码。"), errorsOf(r, 1L));
        assertEquals(List.of("生效日期不能为空。"), errorsOf(r, 2L));
        // A one-day range fails, so the end date must be strictly after the start date.
        assertEquals(List.of(ORDER), errorsOf(r, 3L));
        // As in checkDatedSave, the failures do not stop id 4.
        assertEquals(List.of(4L), r.getSuccessPkIds());
        // Editing the preset record is refused, and the new id 5 in the same batch is not stored
        // either.
        r = run("save", hs, set(load(hs, id(preset)), "name", "changed"), make(hs, "id", 5L, "number", "0505", "startdate", "2025-01-01"));
        assertEquals(List.of("预设的数据不能修改。"), errorsOf(r, id(preset)));
        assertNull(load(hs, 5L));
    }

    @Test
    public void o8SupervisionSave() {
        String sup = "bastax_supervision";
        // Number 10 is preset and number 20 is not.
        save(sup, "number", "10", "issystem", "1");
        save(sup, "number", "20", "issystem", "0");
        OperateOption override = OperateOption.create();
        // With importtype "override", a new record that reuses a preset number is treated as a
        // change to that preset record.
        override.setVariableValue("importtype", "override");
        OperationResult r = run("save", sup, override, make(sup, "id", 1L, "number", "10"));
        assertFalse(r.isSuccess());
        assertEquals(List.of("预设的数据不能修改。"), errorsOf(r, 1L));
        // Adding a valid record 40 does not rescue the batch, and 40 is not stored.
        assertFalse(run("save", sup, override, make(sup, "id", 1L, "number", "10"), make(sup, "id", 4L, "number", "40")).isSuccess());
        assertNull(load(sup, 4L));
        // The same option object is reused with its value changed; number 20 is not preset, so it
        // saves.
        override.setVariableValue("importtype", "overridenew");
        assertTrue(run("save", sup, override, make(sup, "id", 2L, "number", "20")).isSuccess());
        // With no import type set, reusing number 10 is accepted and stored as id 3.
        assertTrue(run("save", sup, make(sup, "id", 3L, "number", "10")).isSuccess());
        assertNotNull(load(sup, 3L));
    }

    @Test
    public void o9TaxprojectSaveAndSubmit() {
        String prj = "bastax_taxproject";
        long org = id(save("bos_org", "name", "核算组织"));
        long tax = id(save("bos_org", "name", "税务组织"));
        long other = id(save("bos_org", "name", "其他组织"));
        // Only the delegation to tax uses view types 10 to 40; the one to other uses 10 to 20.
        save("bos_org_delegation", "fromorg", org, "toorg", tax, "fromviewtype", "10", "toviewtype", "40");
        save("bos_org_delegation", "fromorg", org, "toorg", other, "fromviewtype", "10", "toviewtype", "20");
        // Pairing org with other, whose delegation has the 20 view type, is rejected.
        OperationResult r = run("save", prj, make(prj, "id", 1L, "org", org, "taxorg", other));
        assertTrue(errorsOf(r, 1L).get(0).startsWith("当前核算组织与税务组织间不存在委托关系"));
        DynamicObject p = make(prj, "id", 2L, "org", org, "taxorg", tax);
        String vat = "tdzzsentryentity";
        // Rows 0 and 2 share type 1 and meet without overlap (ends 06-30, starts 07-01); row 1 is
        // type 2 and overlaps both, which is allowed between types.
        row(p, vat, "swyt", "1", "yxqq", "2024-01-01", "yxqz", "2024-06-30");
        row(p, vat, "swyt", "2", "yxqq", "2024-03-01");
        row(p, vat, "swyt", "1", "yxqq", "2024-07-01");
        // Income tax rows for 2024 and from 2025, with no overlap.
        row(p, "sdsentryentity", "sdsyxqq", "2024-01-01", "sdsyxqz", "2024-12-31");
        row(p, "sdsentryentity", "sdsyxqq", "2025-01-01");
        String vatOrder = "土地增值税第2行预征率的“有效期止/降免预征有效期止”不能小于“有效期起/降免预征有效期起”。";
        // Row index 1 gets an end of 2024-02-01, before its 2024-03-01 start; the message counts
        // rows from one and calls it row 2.
        assertEquals(vatOrder, failure(prj, p, vat, 1, "yxqz", "2024-02-01"));
        // Row index 2 moves its start onto 2024-06-30, the end day of row 0 of the same type, so a
        // shared day already counts as an overlap.
        assertEquals("土地增值税参数中，相同税务业态分录的有效期起止不能存在重叠。", failure(prj, p, vat, 2, "yxqq", "2024-06-30"));
        // The same shared-day rule applies to income tax rows: the start moves to 2024-12-31, the
        // first row's end.
        assertEquals("企业所得税参数中，分录的有效期起止不能存在重叠。", failure(prj, p, "sdsentryentity", 1, "sdsyxqq", "2024-12-31"));
        // The failure cases saved only copies, so record 2 is still absent.
        assertNull(load(prj, 2L));
        // The unchanged record passes submit, which stores it with status "B".
        assertTrue(run("submit", prj, p).isSuccess());
        assertEquals("B", load(prj, 2L).getString("status"));
    }

    /** Saves a copy of the record with one entry value changed and returns the failure message. */
    private static String failure(String entity, DynamicObject o, String entry, int row, String key, Object value) {
        // Each case edits this copy, and p is later submitted as is, so the edits must not reach
        // p.
        DynamicObject copy = o.copy(false);
        set(copy.getDynamicObjectCollection(entry).get(row), key, value);
        OperationResult r = run("save", entity, copy);
        assertFalse(r.isSuccess());
        return r.getMessage();
    }

    @Test
    public void o10ReferenceCheckedDelete() {
        // Each pair holds an entity to delete and the entryclass value that tax-rule rows use to
        // point at it; the tax product uses its own key.
        String[][] kinds = {{"bastax_addressterms", "bastax_addresstype"}, {"bastax_party", "bastax_party_type"},
                {"bastax_taxproduct", "bastax_taxproduct"}, {"bastax_process", "bastax_process_type"}};
        for (String[] k : kinds) {
            DynamicObject used = save(k[0], "number", "U1");
            DynamicObject free = save(k[0], "number", "F1");
            DynamicObject rule = make("bdtaxr_tax_rules", "number", "R");
            // valueid is a comma-separated list, and used sits in second place, so the check reads
            // the whole list.
            row(rule, "entryentity", "entryclass", k[1], "valueid", "1," + id(used));
            // free's id appears only under an unrelated entryclass, which does not count as a
            // reference.
            row(rule, "entryentity", "entryclass", "bd_other", "valueid", String.valueOf(id(free)));
            // Stored directly because the rows were added after make.
            store(rule);
            OperationResult r = run("delete", k[0], load(k[0], id(used)));
            assertFalse(k[0], r.isSuccess());
            // The message starts with the number of the blocked record.
            assertEquals("U1: 存在引用不能被删除,“税务规则”引用了此资料数据，请去除后再删除。", r.getMessage());
            assertNotNull(load(k[0], id(used)));
            assertTrue(k[0], run("delete", k[0], load(k[0], id(free))).isSuccess());
            assertNull(load(k[0], id(free)));
        }
    }
}
