/*
 * Opens the tax code, tax code type and value dialog forms and the tax code list through Host,
 * then checks defaults, lookup filters, how header changes cascade into detail rows, and how value
 * rows are picked. setUp seeds a country graph: S1 and two tax types under cn, S2 under de, and
 * area group G1 linked to cn through an area; it also seeds three result records and the two
 * value-source entities. Header changes that touch existing rows ask for confirmation first, and
 * each test checks both answers. Row values are filled from lookups and dialogs that open as shown
 * forms and return their picks.
 */
package kd.bamp.bastax.forms;

import static kd.bamp.bastax.TestData.get;
import static kd.bamp.bastax.TestData.id;
import static kd.bamp.bastax.TestData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/** Jobs F1-F8: tax code, tax code type, value dialog and tax code list, opened in the stand-in host. */
public class TaxcodeFormTest {
    private static final String TC = "bastax_taxcode";
    /**
     * The result records are seeded with these ids; setting a row's result to one of them drives
     * the value type and source, while result 7 clears them.
     */
    private static final long RATE = 1652818108961927168L;
    private static final long MIN = 1652818532024594432L;
    private long cn;
    private long sys1;
    private long sys2;
    private long t1;
    private long t2;
    private long g1;
    private long g2;
    private long de;

    @Before
    public void setUp() {
        Host.reset();
        cn = id(save("bd_country", "number", "CN", "name", "中国"));
        de = id(save("bd_country", "number", "DE", "name", "德国"));
        // Org 100000 with country cn, the source of the country default in f1.
        save("bos_org", "id", 100000L, "number", "O1", "name", "组织", "country", cn);
        // S1 belongs to cn and S2 to de; both T1 and T2 belong to S1.
        sys1 = id(save("bd_taxationsys", "number", "S1", "countryid", cn));
        sys2 = id(save("bd_taxationsys", "number", "S2", "countryid", de));
        t1 = id(save("bd_taxcategory", "number", "T1", "taxationsysid", sys1));
        t2 = id(save("bd_taxcategory", "number", "T2", "taxationsysid", sys1));
        g1 = id(save("bastax_taxareagroup", "number", "G1"));
        g2 = id(save("bastax_taxareagroup", "number", "G2"));
        // Only G1 has an area here, in cn; G2 gets one only in f4TaxSystemChangeConfirmedFirst.
        save("bastax_taxarea", "number", "A1", "country", cn, "group", g1);
        save("bd_taxcoderesult", "id", RATE, "number", "R");
        save("bd_taxcoderesult", "id", MIN, "number", "M");
        save("bd_taxcoderesult", "id", 7L, "number", "X");
        save("bos_entityobject", "id", "bd_taxrate", "number", "bd_taxrate");
        save("bos_entityobject", "id", "bd_minimumtax", "number", "bd_minimumtax");
    }

    private static String last(FormView v) {
        return v.getMessages().get(v.getMessages().size() - 1);
    }

    @Test
    public void f1CountryFromCreatingOrg() {
        List<String> forms = List.of(TC, "bastax_taxcode_type", "bastax_taxproduct", "bastax_addressterms", "bastax_drccountry", "bastax_taxgroup");
        for (String f : forms) {
            // Each listed form opens with country cn, taken from the current org.
            assertEquals(f, cn, get(Host.openForm(f, null, null), "country"));
        }
        // Org 999 has no record, so the forms open with no country.
        Host.setOrg(999L);
        for (String f : forms) {
            assertNull(f, get(Host.openForm(f, null, null), "country"));
        }
    }

    @Test
    public void f2TypeCountryLockedOnceUsed() {
        long used = id(save("bastax_taxcode_type", "number", "U", "country", cn));
        long free = id(save("bastax_taxcode_type", "number", "F", "country", cn));
        // Only the type used by C1 is referenced; C2 has no type.
        save(TC, "number", "C1", "taxcodetype", used);
        save(TC, "number", "C2");
        assertTrue(Host.openForm("bastax_taxcode_type", null, null).getControl("country").isEnabled());
        // Once a tax code uses a type, that type's country is locked, while a new or unused type
        // stays editable.
        assertFalse(Host.openForm("bastax_taxcode_type", used, null).getControl("country").isEnabled());
        assertTrue(Host.openForm("bastax_taxcode_type", free, null).getControl("country").isEnabled());
    }

    @Test
    public void f3TaxTypeAndAreaGroupF7() {
        FormView v = Host.openForm(TC, null, null);
        // The tax type lookup is refused before a system is set, returning null with a prompt.
        assertNull(Host.openF7(v, "taxtype", -1));
        assertEquals("请先填写税收制度。", last(v));
        // T3 is under S2, so a count of 2 for S1 shows that the lookup filters by system.
        save("bd_taxcategory", "number", "T3", "taxationsysid", sys2);
        Host.setValue(v, "taxationsys", sys1);
        assertEquals(2, Host.listRows(Host.openF7(v, "taxtype", -1)).length);
        // Groups are offered only when they have an area in the system's country, so S1 (cn) gets
        // G1 only.
        DynamicObject[] groups = Host.listRows(Host.openF7(v, "taxareagroup", -1));
        assertEquals(1, groups.length);
        assertEquals(g1, groups[0].getPkValue());
        Host.setValue(v, "taxationsys", sys2);
        // S2's country de has no area yet, so no group is offered.
        assertEquals(0, Host.listRows(Host.openF7(v, "taxareagroup", -1)).length);
    }

    @Test
    public void f4HeaderChangeWithRows() {
        FormView v = Host.openForm(TC, null, null);
        Host.setValue(v, "taxationsys", sys1);
        // Choosing a system fills the area group on its own.
        assertEquals(g1, get(v, "taxareagroup"));
        Host.setValue(v, "taxareagroup", null);
        // With no rows, changing the tax type resets offsetlogo to false without asking.
        Host.setValue(v, "offsetlogo", true);
        Host.setValue(v, "taxtype", t1);
        assertEquals(false, get(v, "offsetlogo"));
        assertNull(v.getConfirmMessage());
        Host.setValue(v, "offsetlogo", true);
        Host.operate(v, "newentry");
        Host.setValue(v, "taxtype", t2);
        // With a row present, Cancel keeps t1 and the row and clears the prompt.
        Host.answer(v, MessageBoxResult.Cancel);
        assertEquals(t1, get(v, "taxtype"));
        assertNull(v.getConfirmMessage());
        assertEquals(1, v.getModel().getEntryRowCount("entryentity1"));
        Host.setValue(v, "taxtype", t2);
        Host.answer(v, MessageBoxResult.Yes);
        Host.operate(v, "newentry");
        Host.setValue(v, "taxtype", t1);
        // Another change after a confirmed one asks again, so each change is confirmed on its own.
        assertNotNull(v.getConfirmMessage());
    }

    /** A new tax code on S1 (area group G1) with tax type T1, offsetlogo set and two detail rows. */
    private static FormView codeWithRows(long sys, long type) {
        FormView v = Host.openForm(TC, null, null);
        Host.setValue(v, "taxationsys", sys);
        Host.setValue(v, "taxtype", type);
        Host.setValue(v, "offsetlogo", true);
        Host.operate(v, "newentry");
        Host.operate(v, "newentry");
        return v;
    }

    @Test
    public void f4TaxSystemChangeConfirmedFirst() {
        // Gives S2's country an area in G2, so switching systems has a group to move to.
        save("bastax_taxarea", "number", "A2", "country", de, "group", g2);
        FormView yes = codeWithRows(sys1, t1);
        Host.setValue(yes, "taxationsys", sys2);
        // Nothing changes before the answer; the group is still g1.
        assertEquals(g1, get(yes, "taxareagroup"));
        // Yes applies the new system, moves the group to g2, and clears the tax type, the rows and
        // offsetlogo.
        Host.answer(yes, MessageBoxResult.Yes);
        assertEquals(g2, get(yes, "taxareagroup"));
        assertNull(yes.getConfirmMessage());
        assertNull(get(yes, "taxtype"));
        assertEquals(0, yes.getModel().getEntryRowCount("entryentity1"));
        assertEquals(false, get(yes, "offsetlogo"));
        FormView no = codeWithRows(sys1, t1);
        Host.setValue(no, "taxationsys", sys2);
        // Cancel leaves system, group, tax type and both rows as they were.
        Host.answer(no, MessageBoxResult.Cancel);
        assertNull(no.getConfirmMessage());
        assertEquals(g1, get(no, "taxareagroup"));
        assertEquals(sys1, get(no, "taxationsys"));
        assertEquals(t1, get(no, "taxtype"));
        assertEquals(2, no.getModel().getEntryRowCount("entryentity1"));
    }

    @Test
    public void f5ResultSetsValueType() {
        FormView v = Host.openForm(TC, null, null);
        Host.operate(v, "newentry");
        Host.setValue(v, "valuenumber", "9", 0);
        // Result RATE sets value type "0" and source bd_taxrate, and empties the value number
        // typed before.
        Host.setValue(v, "result", RATE, 0);
        assertEquals("0", get(v, "valuetype", 0));
        assertEquals("bd_taxrate", get(v, "valuesource", 0));
        assertEquals("", get(v, "valuenumber", 0));
        Host.setValue(v, "result", MIN, 0);
        assertEquals("bd_minimumtax", get(v, "valuesource", 0));
        // Value type "1" clears the source.
        Host.setValue(v, "valuetype", "1", 0);
        assertNull(get(v, "valuesource", 0));
        // Result 7 clears both the value type and the source.
        Host.setValue(v, "result", 7L, 0);
        assertNull(get(v, "valuetype", 0));
        assertNull(get(v, "valuesource", 0));
        Host.setValue(v, "valuesource", "bd_taxrate", 0);
        Host.setValue(v, "valuenumber", "9", 0);
        // Changing to value type "1" clears the source and empties the value number.
        Host.setValue(v, "valuetype", "1", 0);
        assertNull(get(v, "valuesource", 0));
        assertEquals("", get(v, "valuenumber", 0));
    }

    @Test
    public void f6ValuePickedIntoRow() {
        FormView v = Host.openForm(TC, null, null);
        Host.operate(v, "newentry");
        Host.selectEntryRows(v, "entryentity1", 0);
        // With no result or value type on the row, the click only prompts.
        Host.click(v, "valuenumber");
        assertEquals("请先维护结果和值类型。", last(v));
        Host.setValue(v, "result", 7L, 0);
        // Value type "2" opens the value dialog; OK copies its number into the row's valueId
        // field.
        Host.setValue(v, "valuetype", "2", 0);
        Host.click(v, "valuenumber");
        FormView dialog = v.getShownForms().get(0);
        assertEquals("bastax_value_dialog", dialog.getEntityId());
        Host.setValue(dialog, "valuenumber", "30");
        Host.click(dialog, "btnok");
        assertEquals("30", get(v, "valueId", 0));
        // A rate result needs both a tax system and a tax type before any list is shown.
        Host.setValue(v, "result", RATE, 0);
        Host.click(v, "valuenumber");
        assertEquals("需同时选择税收制度和税种。", last(v));
        // Of the three rates only 13% matches S1, T1 and the enabled flag, so the list offers one
        // row.
        long rate = id(save("bd_taxrate", "name", "13%", "taxationsys", sys1, "taxcategoryid", t1, "enable", "1"));
        save("bd_taxrate", "name", "9%", "taxationsys", sys1, "taxcategoryid", t1, "enable", "0");
        save("bd_taxrate", "name", "6%", "taxationsys", sys1, "taxcategoryid", t2, "enable", "1");
        Host.setValue(v, "taxationsys", sys1);
        Host.setValue(v, "taxareagroup", null);
        Host.setValue(v, "taxtype", t1);
        Host.click(v, "valuenumber");
        ListView list = (ListView) v.getShownForms().get(1);
        assertEquals("bd_taxrate", list.getBillFormId());
        assertEquals(1, Host.listRows((ListShowParameter) list.getFormShowParameter()).length);
        Host.pickListRows(list, rate);
        // The pick writes the rate's name into valuenumber and its id, as a string, into valueId.
        assertEquals("13%", get(v, "valuenumber", 0));
        assertEquals(String.valueOf(rate), get(v, "valueId", 0));
    }

    @Test
    public void f7ValueDialog() {
        // The dialog takes its starting number from the custom parameters.
        FormView d = Host.openForm("bastax_value_dialog", null, Map.of("valuenumber", "3"));
        assertEquals("3", get(d, "valuenumber"));
        Host.setValue(d, "valuenumber", "");
        // An empty value is refused with a prompt.
        Host.click(d, "btnok");
        assertEquals("请维护对应的数值或者金额。", last(d));
        // Exponent notation is refused too, and the dialog stays open.
        Host.setValue(d, "valuenumber", "1e3");
        Host.click(d, "btnok");
        assertEquals("值只能输入数值和金额，请重新维护。", last(d));
        assertFalse(d.isClosed());
        Host.setValue(d, "valuenumber", "12.5");
        Host.click(d, "btnok");
        // A valid number is returned as a map and closes the dialog.
        assertEquals(Map.of("valuenumber", "12.5"), d.getReturnData());
        assertTrue(d.isClosed());
    }

    @Test
    public void f8MaintainClassifyOpensTypeList() {
        ListView list = Host.openList(TC, null);
        // maintainclassify opens the tax code type list in a new main tab.
        Host.operate(list, "maintainclassify");
        ListView types = (ListView) list.getShownForms().get(0);
        assertEquals("bastax_taxcode_type", types.getBillFormId());
        assertEquals(ShowType.MainNewTabPage, types.getFormShowParameter().getOpenStyle().getShowType());
    }
}
