/*
 * Models a MongoDB collection as a Liquibase database object held directly by a catalog. Its
 * document schema, validator and index list are kept as attributes. It reports no schema, so the
 * catalog is its only container.
 */
package com.ralvizo.ext.structure;

import java.util.ArrayList;
import java.util.List;

import liquibase.structure.CatalogLevelObject;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;

public class Collection extends NoSqlRelation implements CatalogLevelObject {
    /**
     * Seeds an empty index list so getIndexes returns a list callers can add to instead of null.
     */
    public Collection() {
        this.setAttribute("indexes", new ArrayList<CollectionElement>());
    }

    public CollectionElement getDocumentSchema() {
        return getAttribute("documentSchema", CollectionElement.class);
    }

    public DatabaseObject setDocumentSchema(CollectionElement documentSchema) {
        return setAttribute("documentSchema", documentSchema);
    }

    public CollectionElement getValidator() {
        return getAttribute("validator", CollectionElement.class);
    }

    public void setValidator(CollectionElement validator) {
        this.setAttribute("validator", validator);
    }

    public List<CollectionElement> getIndexes() {
        return getAttribute("indexes", List.class);
    }

    public DatabaseObject[] getContainingObjects() {
        return new DatabaseObject[]{getCatalog()};
    }

    public Schema getSchema() {
        return null;
    }
}
