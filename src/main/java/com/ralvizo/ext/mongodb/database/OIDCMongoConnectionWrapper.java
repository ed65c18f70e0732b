/*
 * Opens MongoDB connections, choosing between MONGODB-OIDC login and the inherited open path
 * according to the configured authentication mechanism. open reads the OIDC settings from
 * configuration on each call and adds an appName to the driver properties. It then runs the
 * license check for the feature that matches the mechanism. For OIDC it validates the settings,
 * builds a client with an OIDC credential and stores the connection string, client and database in
 * the inherited state. Otherwise it delegates to super.open. Any failure is rethrown as a
 * DatabaseException.
 */
package com.ralvizo.ext.mongodb.database;

import com.ralvizo.ext.config.OIDCMongoConfiguration;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.client.MongoClients;

import java.sql.Driver;
import java.util.Properties;

import liquibase.Scope;
import liquibase.exception.DatabaseException;
import liquibase.ext.mongodb.database.MongoConnection;
import liquibase.ext.mongodb.statement.BsonUtils;
import liquibase.license.LicenseServiceUtils;

/**
 * A wrapper for MongoConnection that adds OIDC authentication capabilities.
 * This class maintains compatibility with the original MongoConnection
 * while adding OIDC functionality.
 */
public class OIDCMongoConnectionWrapper extends MongoConnection {
    /**
     * The feature name passed to the license check when MONGODB-OIDC is selected. FEATURE_NAME is
     * used for every other mechanism.
     */
    private static final String OIDC_FEATURE_NAME = "MongoDB OIDC Authentication";
    private static final String FEATURE_NAME = "MongoDB Commercial Extension";

    /**
     * Ranks above liquibase-mongodb's MongoConnection, which has the same priority otherwise, so
     * that mongodb URLs open through this wrapper.
     */
    @Override
    public int getPriority() {
        return super.getPriority() + 1;
    }

    @Override
    public void open(String url, Driver driverObject, Properties driverProperties) throws DatabaseException {
        try {
            String authMechanism = OIDCMongoConfiguration.AUTHENTICATION_MECHANISM.getCurrentValue();
            String oidcAppIdUri = OIDCMongoConfiguration.OIDC_APPLICATION_ID_URI.getCurrentValue();
            String environment = OIDCMongoConfiguration.ENVIRONMENT.getCurrentValue();
            String oidcClientId = OIDCMongoConfiguration.OIDC_CLIENT_ID.getCurrentValue();
            // appName is set before the branch, so it reaches both the OIDC path and super.open.
            // Its value depends on whether the Pro license is valid.
            driverProperties.put("appName", getAppName(driverProperties, LicenseServiceUtils.isProLicenseValid()));
            String requiredFeature = isOIDCAuthentication(authMechanism) ? OIDC_FEATURE_NAME : FEATURE_NAME;

            // The license check runs before either connection path, so an exception it throws
            // stops both.
            LicenseServiceUtils.checkProLicenseAndThrowException(new String[]{requiredFeature});
            if (isOIDCAuthentication(authMechanism)) {
                // Checks happen before any client is built. For example, environment "AZURE"
                // passes because the comparison ignores case, while "gcp" or null fails.
                validateOIDCParameters(oidcAppIdUri, environment);
                // The connection string must be stored first, because the database name and client
                // settings are read back from it.
                setConnectionString(new ConnectionString(url));

                String dbName = getConnectionString().getDatabase();
                if (dbName == null) {
                    throw new IllegalArgumentException("Database not specified in URL");
                }

                // ENVIRONMENT and TOKEN_RESOURCE tell the driver where to obtain the OIDC token.
                // The application ID URI is supplied as the token resource.
                MongoCredential credential = MongoCredential.createOidcCredential(oidcClientId) // oidcClientId for oidc
                    .withMechanismProperty("ENVIRONMENT", environment)
                    .withMechanismProperty("TOKEN_RESOURCE", oidcAppIdUri);

                // credential is applied after the connection string, so it replaces any credential
                // taken from the URL.
                setMongoClient(
                    MongoClients.create(
                        MongoClientSettings.builder()
                            .applyConnectionString(getConnectionString())
                            .credential(credential)
                            .build()
                    )
                );
                // The database named in the URL is stored with the UUID codec registry from
                // BsonUtils.
                setMongoDatabase(
                    getMongoClient().getDatabase(dbName)
                    .withCodecRegistry(BsonUtils.uuidCodecRegistry())
                );
                Scope.getCurrentScope().getLog(this.getClass()).info("Successfully established OIDC connection");
            } else {
                super.open(url, driverObject, driverProperties);
            }

        } catch (Exception exception) {
            // Every exception, including the DatabaseExceptions from validation and the
            // missing-database IllegalArgumentException, is rewrapped here with a "Failed to open
            // connection" prefix.
            throw new DatabaseException("Failed to open connection: " + exception.getMessage(), exception);
        }
    }

    private boolean isOIDCAuthentication(String authMechanism) {
        // Matching ignores case, and a null mechanism selects the default path.
        return "MONGODB-OIDC".equalsIgnoreCase(authMechanism);
    }

    /**
     * Both conditions are required: a non-empty application ID URI and an environment equal to
     * "azure", ignoring case.
     */
    private void validateOIDCParameters(String oidcAppUri, String environment) throws DatabaseException {
        if (oidcAppUri == null || oidcAppUri.isEmpty()) {
            throw new DatabaseException("OIDC Application ID URI is required when using MONGODB-OIDC authentication");
        }
        if (!"azure".equalsIgnoreCase(environment)) {
            throw new DatabaseException("Environment must be 'azure' when using MONGODB-OIDC authentication");
        }
    }
}
