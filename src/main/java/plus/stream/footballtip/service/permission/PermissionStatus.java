/*
 * ALLOWED only when the app-ops check returns allowed; every other mode counts as DENIED.
 */
package plus.stream.footballtip.service.permission;

public enum PermissionStatus {
    ALLOWED,
    DENIED
}
