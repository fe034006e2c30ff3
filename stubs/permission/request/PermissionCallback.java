// Stand-in for the permission-request library's callback (permission.request): the rationale
// dialog calls proceed() to go on with the system request or cancel() to give up.
package permission.request;

public interface PermissionCallback {
    void proceed();

    void cancel();
}
