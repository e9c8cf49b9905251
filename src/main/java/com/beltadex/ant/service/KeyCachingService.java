/*
 * Declares an empty class: it has no fields, methods or behavior.
 */
package com.beltadex.ant.service;

public class KeyCachingService {
}
