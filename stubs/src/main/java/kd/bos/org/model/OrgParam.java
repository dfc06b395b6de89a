/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.org.model;

/** One org of an org duty (view) call: the org, its parent and the view's number; the call fills in success and msg. */
public class OrgParam {
    private long id;
    private long parentId;
    private String duty;
    private boolean autoMoveSubOrg = true;
    private boolean success;
    private String msg;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public boolean isAutoMoveSubOrg() {
        return autoMoveSubOrg;
    }

    public void setAutoMoveSubOrg(boolean autoMoveSubOrg) {
        this.autoMoveSubOrg = autoMoveSubOrg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
