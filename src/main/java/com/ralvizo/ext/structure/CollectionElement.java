/*
 * Base for the parts of a MongoDB relation such as schemas, validators and indexes. Each element
 * stores its owning relation, names it as its only container, and keeps a free-form definition.
 * Elements are picked up in snapshots by default.
 */
package com.ralvizo.ext.structure;

import com.fasterxml.jackson.annotation.JsonIgnore;

import liquibase.structure.AbstractDatabaseObject;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;

public class CollectionElement extends AbstractDatabaseObject {
    /**
     * Kept out of JSON output, so serializing an element does not pull in its owning relation.
     */
    @JsonIgnore
    public NoSqlRelation getRelation() {
        return getAttribute("relation", NoSqlRelation.class);
    }

    public void setRelation(NoSqlRelation relation) {
        this.setAttribute("relation", relation);
    }

    public void setDefinition(Object definition) {
        this.setAttribute("definition", definition);
    }

    @Override
    public DatabaseObject[] getContainingObjects() {
        return new DatabaseObject[]{this.getRelation()};
    }

    @Override
    public boolean snapshotByDefault() {
        return true;
    }

    @Override
    public String getName() {
        // Without a name attribute the object type name is returned, so an unnamed element still
        // reports its type through getName and toString.
        String name = getAttribute("name", String.class);
        if (name == null) {
            name = getObjectTypeName();
        }
        return name;
    }

    @Override
    public DatabaseObject setName(String name) {
        this.setAttribute("name", name);
        return this;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public Schema getSchema() {
        return null;
    }
}
