package kd.bamp.bastax.roombase;

import java.util.Map;
import kd.bamp.bastax.TestData;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import org.junit.Test;

public class Issue7ScratchTest {
    @Test
    public void scratch() {
        Host.reset();
        TestData.save("bos_org", "id", 100000L, "number", "A", "name", "Org A", "status", "C");
        PermissionServiceHelper.grantAllOrgs(1L, "bastax_room", "47150e89000000ac");
        long s = TestData.id(TestData.save("bastax_stage", "number", "S", "name", "S", "taxorg", 100000L));
        long b = TestData.id(TestData.save("bastax_building", "number", "B", "name", "B", "taxorg", 100000L, "stage", s));
        long r = TestData.id(TestData.save("bastax_room", "number", "R", "name", "R", "taxorg", 100000L, "stage", s, "building", b));
        FormView page = Host.openForm("bastax_roombase", null, null);
        for (String op : new String[]{"importdata", "exportlist", "importdetails", "exportdetails", "addnew", "refresh"}) {
            Host.operate(page, op);
        }
        Host.clickTreeNode(page, "stagetree", "stage_" + s);
        Host.operate(page, "edit");
        Host.selectRows(page, r);
        for (String op : new String[]{"submit", "audit", "unaudit", "unsubmit", "delete"}) {
            Host.operate(page, op);
            System.out.println(op + " -> " + TestData.load("bastax_room", r));
        }
        Host.clickTreeNode(page, "stagetree", "building_" + b);
        Host.operate(page, "deletenode");
        System.out.println("building after deletenode " + TestData.load("bastax_building", b));
        Host.search(page, "searchap", "");
        Host.click(page, "searchbefore");
        System.out.println(page.getMessages());
        for (FormView f : page.getShownForms()) {
            System.out.println(f.getClass().getSimpleName() + " " + f.getFormShowParameter().getFormId() + " " + f.getEntityId() + " " + f.getFormShowParameter().getCustomParams() + " " + f.getFormShowParameter().getStatus());
        }
        FormView edit = page.getShownForms().get(page.getShownForms().size() - 1);
        System.out.println("edit page shown: " + edit.getShownForms().size() + " " + edit.getMessages());
        edit.close();
        System.out.println(((kd.bos.list.BillList) page.getControl("billlistap")).getRows().size());
    }
}
