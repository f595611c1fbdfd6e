/*
 * Empty class with no fields or methods.
 */
package app.storage.cache;

public class CacheStore {
}
