/*
 * Models a MongoDB view held directly by a catalog, storing its definition as an attribute. It
 * reports no schema and the fixed object type name mongoView.
 */
package com.ralvizo.ext.structure;

import liquibase.structure.CatalogLevelObject;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;

public class MongoView extends NoSqlRelation implements CatalogLevelObject {

    public void setViewDefinition(Object viewDefinition) {
        this.setAttribute("viewDefinition", viewDefinition);
    }

    @Override
    public Schema getSchema() {
        return null;
    }

    @Override
    public String getObjectTypeName() {
        return "mongoView";
    }

    @Override
    public DatabaseObject[] getContainingObjects() {
        return new DatabaseObject[]{this.getCatalog()};
    }
}
