/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package remote.api.request;

public class RequestParams {
}
