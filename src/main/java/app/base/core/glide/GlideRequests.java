/*
 * An empty class that declares no fields, constructors or methods.
 */
package app.base.core.glide;

public class GlideRequests {
}
