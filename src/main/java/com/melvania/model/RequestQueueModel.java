/*
 * An empty class with no fields, constructors or methods beyond the default.
 */
package com.melvania.model;

public class RequestQueueModel {
}
