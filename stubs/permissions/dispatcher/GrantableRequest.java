// Small replacement for PermissionsDispatcher's GrantableRequest: a pending request that can also be run once granted.
package permissions.dispatcher;

public interface GrantableRequest extends PermissionRequest {

    void grant();
}
