/*
 * Shared static settings slot that starts as an empty settings object, not null.
 */
package com.app.spadmr.store;

import com.app.rbldmr.model.RblDmrSettings;

public class SpaDmrHolder {

    public static RblDmrSettings settings = new RblDmrSettings();

}
