/*
 * Collection element for an index whose unique flag starts as false until setUnique changes it.
 */
package com.ralvizo.ext.structure;

public class MongoIndex extends CollectionElement {
    private static final String UNIQUE_ATTRIBUTE_NAME = "unique";

    public MongoIndex() {
        this.setAttribute(UNIQUE_ATTRIBUTE_NAME, Boolean.FALSE);
    }

    public void setUnique(Boolean unique) {
        this.setAttribute(UNIQUE_ATTRIBUTE_NAME, unique);
    }
}
