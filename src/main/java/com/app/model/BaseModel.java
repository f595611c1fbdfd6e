/*
 * Empty class with no fields or methods, so it adds no behaviour.
 */
package com.app.model;

public class BaseModel {
}
