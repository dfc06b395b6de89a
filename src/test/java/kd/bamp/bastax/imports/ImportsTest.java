/*
 * Checks how imports of several tax base-data entities behave. Each test seeds records with
 * TestData.save and runs Host.runImport with an import type ("override" or "new") and JSON rows.
 * It then checks the ImportLogger's per-row messages and failures, and queries the Store for what
 * was written. Row indexes passed to getMessages and isFailed are zero-based positions in the
 * submitted row list: index 1 in i3 is the second row, E2. Every test starts from Host.reset(), so
 * record counts such as "two B01 records" depend only on what that test seeded.
 */
package kd.bamp.bastax.imports;

import static kd.bamp.bastax.TestData.id;
import static kd.bamp.bastax.TestData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bamp.bastax.TestData;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.host.Host;
import kd.bos.host.Imports;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/** Jobs I1-I5: imports run through the stand-in host's import, with the plug-ins that the form metadata names. */
public class ImportsTest {

    @Before
    public void setUp() {
        // Clears host state before every test, so records and permissions from one test never
        // reach the next.
        Host.reset();
    }

    /**
     * Parses each literal with fastjson's JSON.parseObject; the tests rely on it accepting the
     * single-quoted keys and values used throughout this class.
     */
    private static List<JSONObject> rows(String... json) {
        return Arrays.stream(json).map(JSON::parseObject).collect(Collectors.toList());
    }

    /**
     * Runs one equality filter on number and returns every match, so callers use size() to count
     * duplicates and get(0) for the first hit.
     */
    private static List<DynamicObject> find(String entity, String number) {
        return Store.find(entity, new QFilter[]{new QFilter("number", "=", number)});
    }

    /**
     * Assumes at least one record carries the number; on an empty result get(0) throws
     * IndexOutOfBoundsException instead of returning null.
     */
    private static String name(String entity, String number) {
        return find(entity, number).get(0).getString("name");
    }

    /**
     * An override import must refuse to change a record whose issystem is "1", while still
     * updating a non-preset record in the same batch; a later "new" import with an existing number
     * adds a record instead of failing.
     */
    @Test
    public void i1BizTypeCodeOverrideDropsPresets() {
        String biz = "bastax_biztypecode";
        save(biz, "number", "B01", "name", "preset", "issystem", "1");
        save(biz, "number", "B02", "name", "old", "issystem", "0");
        ImportLogger log = Host.runImport(biz, "override",
                rows("{'number':'B01','name':'x'}", "{'number':'B02','name':'new'}"));
        // Row 0 (B01) gets exactly one message, prefixed with the row's number, and is marked
        // failed; row 1 is judged only by its stored name.
        assertEquals(List.of("B01: 系统预设数据不可修改。"), log.getMessages(0));
        assertTrue(log.isFailed(0));
        assertEquals("preset", name(biz, "B01"));
        assertEquals("new", name(biz, "B02"));
        // Under import type "new" the existing B01 is not matched as a key, so the row is inserted
        // and two B01 records exist afterwards.
        log = Host.runImport(biz, "new", rows("{'number':'B01','name':'copy'}"));
        assertTrue(log.getFailed().isEmpty());
        assertEquals(2, find(biz, "B01").size());
    }

    /**
     * The hscode override plug-in must offer number and enddate, in that order, as override fields
     * and as the comma-joined default key fields.
     */
    @Test
    public void i2HscodeImport() {
        String hs = "bastax_hscode";
        BatchImportPlugin plugin = Imports.plugin(hs, "override");
        assertEquals(List.of("number", "enddate"),
                plugin.getOverrideFieldsConfig().stream().map(ComboItem::getValue).collect(Collectors.toList()));
        assertEquals("number,enddate", plugin.getDefaultKeyFields());
        save(hs, "number", "0101", "startdate", "2024-01-01", "enddate", "2024-12-31", "enable", "1");
        // Row 0 repeats the seeded number 0101 with other dates, yet no row is reported failed and
        // the store still holds one 0101 record.
        ImportLogger log = Host.runImport(hs, "new", rows(
                "{'number':'0101','startdate':'2024-06-01','enddate':'2025-06-01','enable':'1'}",
                "{'number':'0202','startdate':'2024-01-01','enddate':'2024-12-31','taxrate':'13%,9%'}",
                "{'number':'0303','startdate':'2024-01-01','issystem':'0'}"));
        assertTrue(log.getFailed().isEmpty());
        assertEquals(1, find(hs, "0101").size());
        // Row 0202 omits issystem and is stored with "1"; its taxrate input "13%,9%" is stored as
        // "9%". Row 0303 supplies issystem "0" and keeps it.
        DynamicObject kept = find(hs, "0202").get(0);
        assertEquals("1", kept.getString("issystem"));
        assertEquals("9%", kept.getString("taxrate"));
        assertEquals("0", find(hs, "0303").get(0).getString("issystem"));
    }

    /**
     * Each EU product row names a material by name and number. A matching pair is resolved to the
     * material's id, while a missing material or an empty text value fails the row with its own
     * message and stores nothing.
     */
    @Test
    public void i3EuProductRowsResolved() {
        String eu = "bastax_euproduct";
        // Seeds a bos_entityobject record numbered bd_material, so the row's basedatatype
        // reference by number has a record to resolve against.
        save("bos_entityobject", "id", "bd_material", "number", "bd_material");
        long steel = id(save("bd_material", "number", "M1", "name", "Steel"));
        // Three placeholders in order: product number, base-data name (basedatavalue) and
        // base-data number (basedatanumber).
        String row = "{'number':'%s','materialtype':'1','basedatatype':{'number':'bd_material'},"
                + "'bastax_euproductbase':[{'basedatavalue':'%s','basedatanumber':'%s'}]}";
        // Row 0 (E1: Steel/M1) matches the seeded material. Row 1 (E2: Iron/M9) matches nothing.
        // Row 2 (E3) uses materialtype "2" with an empty textvalue.
        ImportLogger log = Host.runImport(eu, "new", rows(String.format(row, "E1", "Steel", "M1"),
                String.format(row, "E2", "Iron", "M9"),
                "{'number':'E3','materialtype':'2','bastax_euproductbase':[{'textvalue':''}]}"));
        DynamicObject e1 = find(eu, "E1").get(0);
        // The resolved id is read back as a string from the first entry row, which is why steel is
        // converted with String.valueOf before comparing.
        assertEquals(String.valueOf(steel), e1.getDynamicObjectCollection("bastax_euproductbase").get(0).getString("basedatavalueid"));
        assertEquals(List.of("基础资料名称为Iron查不到数据"), log.getMessages(1));
        assertEquals(List.of("文本值不能为空"), log.getMessages(2));
        assertTrue(find(eu, "E2").isEmpty() && find(eu, "E3").isEmpty());
    }

    /**
     * Address-term entry values are resolved against bd_admindivision by name and number: 北京/BJ
     * matches the seeded division, while 上海/SH finds nothing and that row is not saved.
     */
    @Test
    public void i4AddressTermsValuesResolved() {
        String at = "bastax_addressterms";
        long bj = id(save("bd_admindivision", "number", "BJ", "name", "北京", "level", 1));
        String row = "{'number':'%s','entryentity':[{'administrativelevel':'2','value':'%s','valuenumber':'%s'}]}";
        ImportLogger log = Host.runImport(at, "new",
                rows(String.format(row, "A1", "北京", "BJ"), String.format(row, "A2", "上海", "SH")));
        DynamicObject a1 = find(at, "A1").get(0);
        assertEquals(String.valueOf(bj), a1.getDynamicObjectCollection("entryentity").get(0).getString("valueid"));
        // The failure message quotes both the value number (SH) and the value (上海) of the
        // unmatched entry.
        assertEquals(List.of("值编码：SH,值:上海查不到数据。"), log.getMessages(1));
        assertTrue(find(at, "A2").isEmpty());
    }

    /**
     * On supervision the preset row S01 sits at index 1, and its message carries no number prefix,
     * unlike i1. S02 at index 0 also keeps its old name, whereas i1's B02 was updated.
     */
    @Test
    public void i5SupervisionOverrideRefusesPresets() {
        String sv = "bastax_supervision";
        save(sv, "number", "S01", "name", "preset", "issystem", "1");
        save(sv, "number", "S02", "name", "old");
        ImportLogger log = Host.runImport(sv, "override",
                rows("{'number':'S02','name':'new'}", "{'number':'S01','name':'x'}"));
        assertEquals(List.of("预设的数据不能修改。"), log.getMessages(1));
        assertEquals("old", name(sv, "S02"));
        assertEquals("preset", name(sv, "S01"));
    }
}
