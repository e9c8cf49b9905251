package com.app.core.inject;

/**
 * Marks an object whose {@code @Inject} fields the application fills from its object graph
 * (see ApplicationContext.injectDependencies). Its class must be listed in the module's injects.
 */
public interface Injectable {
}
