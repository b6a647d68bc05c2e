/*
 * Joins FragmentWrapper's fragment operations and RequestHost's request control into one type with
 * no members of its own.
 */
package app.fragment;

public interface PermissionFragment extends FragmentWrapper, RequestHost {

}
