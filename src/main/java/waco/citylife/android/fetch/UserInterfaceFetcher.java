/*
 * Declares an empty public class with no fields or methods.
 */
package waco.citylife.android.fetch;

public class UserInterfaceFetcher {
}
