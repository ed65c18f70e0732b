/*
 * Collection element for a collection validator, adding nothing to its parent.
 */
package com.ralvizo.ext.structure;

public class Validator extends CollectionElement {
}
