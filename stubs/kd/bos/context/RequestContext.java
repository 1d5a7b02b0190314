/* Stand-in for the form platform: the current user and org. */
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long userId;
    private long orgId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return userId;
    }

    public long getOrgId() {
        return orgId;
    }

    /** Sets the signed-in user and org, as the host does. */
    public void set(long userId, long orgId) {
        this.userId = userId;
        this.orgId = orgId;
    }
}
