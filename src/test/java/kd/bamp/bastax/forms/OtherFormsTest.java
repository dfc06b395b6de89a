/*
 * Drives the tax product, EU product, address term, process type, bill interface and tax group
 * forms through Host by opening forms and lists, setting values, clicking controls and answering
 * confirmations, then reading back values, control states and messages. setUp seeds two countries
 * and org 100000, whose country is cn, and new records fall back to that org and country.
 * Confirm-driven steps set a value, answer the pending message, then check that the change was
 * either applied or undone with the message cleared. The small helpers read the newest message, a
 * control, a shown list and the rows that list offers.
 */
package kd.bamp.bastax.forms;

import static kd.bamp.bastax.TestData.get;
import static kd.bamp.bastax.TestData.id;
import static kd.bamp.bastax.TestData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/** Jobs F9-F11, F16, F17, F19: tax product, EU product, address terms, process type, bill interface, tax group. */
public class OtherFormsTest {
    private long cn;
    private long de;

    @Before
    public void setUp() {
        // Empties the host before anything is seeded, so that the ids and defaults below start
        // fresh.
        Host.reset();
        cn = id(save("bd_country", "number", "CN", "name", "中国"));
        de = id(save("bd_country", "number", "DE", "name", "德国"));
        // Org 100000 with country cn, the one a new record falls back to when no parent or tree
        // node supplies values.
        save("bos_org", "id", 100000L, "number", "O1", "name", "组织", "country", cn);
    }

    private static String last(FormView v) {
        // The newest message; this fails when no message has been shown, since the index would be
        // -1.
        return v.getMessages().get(v.getMessages().size() - 1);
    }

    private static Control c(FormView v, String key) {
        return v.getControl(key);
    }

    private static ListView shown(FormView v, int i) {
        return (ListView) v.getShownForms().get(i);
    }

    private static DynamicObject[] rows(ListView list) {
        // The records the list would offer under the filters its form set.
        return Host.listRows((ListShowParameter) list.getFormShowParameter());
    }

    @Test
    public void f9TaxProductUnderTreeParent() {
        long o2 = id(save("bos_org", "number", "O2", "name", "二"));
        // The parent lives in org o2 with country de, so values copied from it are easy to tell
        // apart from the defaults.
        long parent = id(save("bastax_taxproduct", "number", "P", "createorg", o2, "useorg", o2, "country", de));
        ListView list = Host.openList("bastax_taxproduct", null);
        // Selecting the parent node before "new" makes the new form take its orgs and country.
        Host.clickTreeNode(list, "treeview", String.valueOf(parent));
        Host.operate(list, "new");
        FormView v = list.getShownForms().get(0);
        assertEquals(o2, get(v, "createorg"));
        assertEquals(o2, get(v, "useorg"));
        assertEquals(de, get(v, "country"));
        assertEquals("5", get(v, "ctrlstrategy"));
        // Setting and then clearing parent clears country and puts both orgs back to org 100000.
        Host.setValue(v, "parent", parent);
        Host.setValue(v, "parent", null);
        assertNull(get(v, "country"));
        assertEquals(100000L, get(v, "createorg"));
        assertEquals(100000L, get(v, "useorg"));
        // Node "0" is the root, so the new record gets the default org and its country cn.
        Host.clickTreeNode(list, "treeview", "0");
        Host.operate(list, "new");
        FormView atRoot = list.getShownForms().get(1);
        assertEquals(100000L, get(atRoot, "createorg"));
        assertEquals(cn, get(atRoot, "country"));
    }

    @Test
    public void f10EuProductRows() {
        // A third country, the only one left unpicked later.
        long fr = id(save("bd_country", "number", "FR", "name", "法国"));
        save("bos_entityobject", "id", "bd_country", "number", "bd_country");
        save("bos_entityobject", "id", "bd_admindivision", "number", "bd_admindivision");
        FormView v = Host.openForm("bastax_euproduct", null, null);
        // With materialtype "1" the basedata value is required and the text value hidden; "2"
        // swaps these further down.
        Host.setValue(v, "materialtype", "1");
        assertTrue(c(v, "basedatavalue").isMustInput());
        assertFalse(c(v, "textvalue").isVisible());
        Host.operate(v, "newentry");
        Host.selectEntryRows(v, "bastax_euproductbase", 0);
        // With no basedata type on the row, the click only shows a prompt.
        Host.click(v, "basedatavalue");
        assertEquals("请先选择基础资料类型", last(v));
        Host.setValue(v, "basedatatype", "bd_country");
        // Setting the type asks for confirmation, and Yes accepts it.
        Host.answer(v, MessageBoxResult.Yes);
        Host.operate(v, "newentry");
        Host.selectEntryRows(v, "bastax_euproductbase", 0);
        Host.click(v, "basedatavalue");
        assertTrue(((ListShowParameter) shown(v, 0).getFormShowParameter()).isMultiSelect());
        // Picking cn and de fills rows 0 and 1 in pick order, with the name in basedatavalue and
        // the number in basedatanumber.
        Host.pickListRows(shown(v, 0), cn, de);
        assertEquals("中国", get(v, "basedatavalue", 0));
        assertEquals("DE", get(v, "basedatanumber", 1));
        Host.click(v, "basedatavalue");
        // The next list offers only fr, because countries already on rows are left out.
        assertEquals(fr, rows(shown(v, 1))[0].getPkValue());
        assertEquals(1, rows(shown(v, 1)).length);
        Host.setValue(v, "basedatatype", "bd_admindivision");
        // Cancel puts bd_country back, clears the prompt and keeps both rows.
        Host.answer(v, MessageBoxResult.Cancel);
        assertEquals("bd_country", get(v, "basedatatype"));
        assertNull(v.getConfirmMessage());
        assertEquals(2, v.getModel().getEntryRowCount("bastax_euproductbase"));
        Host.setValue(v, "basedatatype", "bd_admindivision");
        // Confirming a type change clears every row.
        Host.answer(v, MessageBoxResult.Yes);
        assertEquals(0, v.getModel().getEntryRowCount("bastax_euproductbase"));
        Host.operate(v, "newentry");
        // Changing materialtype also drops the row added just before.
        Host.setValue(v, "materialtype", "2");
        assertEquals(0, v.getModel().getEntryRowCount("bastax_euproductbase"));
        assertTrue(c(v, "textvalue").isMustInput());
        assertFalse(c(v, "basedatavalue").isVisible());
    }

    @Test
    public void f11AddressTermValue() {
        // GD is level 1 and SZ level 2, both in cn.
        long gd = id(save("bd_admindivision", "number", "GD", "name", "广东", "level", 1, "country", cn));
        save("bd_admindivision", "number", "SZ", "name", "深圳", "level", 2, "country", cn);
        FormView v = Host.openForm("bastax_addressterms", null, null);
        Host.operate(v, "newentry");
        // With no level on the row, clicking shows a prompt and opens no list.
        Host.click(v, "value");
        assertEquals("请先选择行政级次。", last(v));
        assertTrue(v.getShownForms().isEmpty());
        Host.setValue(v, "administrativelevel", "2", 0);
        Host.click(v, "value");
        assertEquals("bd_admindivision", shown(v, 0).getBillFormId());
        // With level "2" on the row, the list offers a single division, gd, which is then picked.
        assertEquals(1, rows(shown(v, 0)).length);
        Host.pickListRows(shown(v, 0), gd);
        // The pick writes the name, the number and the id, the last as a string.
        assertEquals("广东", get(v, "value", 0));
        assertEquals("GD", get(v, "valuenumber", 0));
        assertEquals(String.valueOf(gd), get(v, "valueid", 0));
        // Changing the level empties value and valueid, so no value from another level survives.
        Host.setValue(v, "administrativelevel", "1", 0);
        assertEquals("", get(v, "value", 0));
        assertEquals("", get(v, "valueid", 0));
    }

    @Test
    public void f16ProcessTypeSourceRequired() {
        FormView v = Host.openForm("bastax_process_type", null, null);
        FieldEdit edit = v.getControl("datasourcevar");
        // processtype "0" makes datasourcevar required on both the control and its property, and
        // "1" clears both.
        Host.setValue(v, "processtype", "0");
        assertTrue(edit.isMustInput());
        assertTrue(((FieldProp) edit.getProperty()).isMustInput());
        Host.setValue(v, "processtype", "1");
        assertFalse(edit.isMustInput());
        assertFalse(((FieldProp) edit.getProperty()).isMustInput());
        OperateOption option = OperateOption.create();
        // Saving a new form records ADDNEW as operationStatus in the option passed in.
        v.invokeOperation("save", option);
        assertEquals("ADDNEW", option.getVariableValue("operationStatus"));
    }

    @Test
    public void f17BillInterfaceGroups() {
        save("bos_entityobject", "id", "sim_vatinvoice", "number", "sim_vatinvoice");
        FormView v = Host.openForm("bastax_billinterface", null, null);
        // orgkey stays hidden until a service is chosen.
        assertFalse(c(v, "orgkey").isVisible());
        Host.setValue(v, "bill", "sim_vatinvoice");
        // billTaxService sets method to "service" and locks it; orgkey is shown and required, the
        // bill entry key is shown and the tax code key stays hidden.
        Host.setValue(v, "servicename", "billTaxService");
        assertEquals("service", get(v, "method"));
        assertFalse(c(v, "method").isEnabled());
        assertTrue(c(v, "orgkey").isVisible() && c(v, "orgkey").isMustInput() && c(v, "taxbillentrykeykey").isVisible());
        assertFalse(c(v, "taxcodekeykey").isVisible());
        // orgkey is filled so that the switch below can be seen clearing it.
        Host.setValue(v, "orgkey", "org");
        // billTaxLineService sets method to wholeService and unlocks it, clears and hides orgkey,
        // and makes the tax code key required.
        Host.setValue(v, "servicename", "billTaxLineService");
        assertEquals("wholeService", get(v, "method"));
        assertTrue(c(v, "method").isEnabled());
        assertNull(get(v, "orgkey"));
        assertFalse(c(v, "orgkey").isVisible() || c(v, "orgkey").isMustInput());
        assertTrue(c(v, "taxcodekeykey").isMustInput() && c(v, "taxbillentrykeykey").isVisible());
    }

    @Test
    public void f19TaxGroupCodes() {
        // cn has two input codes (jx) and one output code (xx); D1 belongs to de.
        long jx1 = id(save("bastax_taxcode", "number", "J1", "country", cn, "taxcodeproperty", "jx"));
        long jx2 = id(save("bastax_taxcode", "number", "J2", "country", cn, "taxcodeproperty", "jx"));
        long xx = id(save("bastax_taxcode", "number", "X1", "country", cn, "taxcodeproperty", "xx"));
        save("bastax_taxcode", "number", "D1", "country", de, "taxcodeproperty", "xx");
        FormView v = Host.openForm("bastax_taxgroup", null, null);
        Host.operate(v, "newentry");
        Host.setValue(v, "taxcode", jx1, 0);
        Host.operate(v, "newentry");
        // The row-1 lookup offers only the two cn codes not already used: jx1 is on row 0 and D1
        // has another country.
        DynamicObject[] codes = Host.listRows(Host.openF7(v, "taxcode", 1));
        assertEquals(2, codes.length);
        assertFalse(codes[0].getPkValue().equals(jx1) || codes[1].getPkValue().equals(jx1));
        Host.setValue(v, "taxcode", jx2, 1);
        // Two input codes make save return null and only show a message.
        assertNull(Host.operate(v, "save"));
        assertEquals("一个税组不允许存在多条进项属性税码，请修改", last(v));
        Host.setValue(v, "taxcode", xx, 1);
        assertTrue(Host.operate(v, "save").isSuccess());
        // Cancel on a country change keeps cn and clears the prompt.
        Host.setValue(v, "country", de);
        Host.answer(v, MessageBoxResult.Cancel);
        assertEquals(cn, get(v, "country"));
        assertNull(v.getConfirmMessage());
        Host.setValue(v, "country", de);
        // Yes leaves one row with its tax code cleared.
        Host.answer(v, MessageBoxResult.Yes);
        assertEquals(1, v.getModel().getEntryRowCount("entryentity"));
        assertNull(get(v, "taxcode", 0));
        // With no country, the tax code lookup opens nothing and prompts instead.
        Host.setValue(v, "country", null);
        assertNull(Host.openF7(v, "taxcode", 0));
        assertEquals("请先选择国家或地区。", last(v));
        // A code is set while country is null, so changing the country asks again; Cancel puts
        // back the earlier value, null.
        Host.setValue(v, "taxcode", jx1, 0);
        Host.setValue(v, "country", de);
        Host.answer(v, MessageBoxResult.Cancel);
        assertNull(get(v, "country"));
        assertNull(v.getConfirmMessage());
    }
}
