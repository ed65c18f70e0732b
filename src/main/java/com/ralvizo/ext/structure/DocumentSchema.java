/*
 * Collection element for a document schema, adding nothing to its parent.
 */
package com.ralvizo.ext.structure;

public class DocumentSchema extends CollectionElement {
}
