/*
 * Data model with no fields; only a no-argument constructor exists.
 */
package com.bralerex.picstagrab.datamodels;

public class DraftModel {

    public DraftModel() {

    }
}
