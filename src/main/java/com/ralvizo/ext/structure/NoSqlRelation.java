/*
 * Shared naming and catalog storage for collections and views. The catalog is kept as an
 * attribute, and both setters return the relation for chaining.
 */
package com.ralvizo.ext.structure;

import liquibase.structure.AbstractDatabaseObject;
import liquibase.structure.core.Catalog;

/**
 * Base class for catalog-level MongoDB relations such as collections and views.
 */
public abstract class NoSqlRelation extends AbstractDatabaseObject {
    private String name;

    public Catalog getCatalog() {
        return getAttribute("catalog", Catalog.class);
    }

    public NoSqlRelation setCatalog(Catalog catalog) {
        setAttribute("catalog", catalog);
        return this;
    }

    @Override
    public String getName() {
        // Prefers the field written by setName and falls back to the name attribute when only the
        // attribute was set.
        if (name == null) {
            return getAttribute("name",String.class);
        }
        return name;
    }

    @Override
    public NoSqlRelation setName(String name) {
        this.setAttribute("name", name);
        this.name = name;
        return this;
    }
}
