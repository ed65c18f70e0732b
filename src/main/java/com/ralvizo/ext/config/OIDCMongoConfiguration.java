/*
 * Declares the liquibase.mongodb settings for connections that authenticate with MONGODB-OIDC: the
 * mechanism, the requested token resource, the environment and the client ID. All four are strings
 * with no default, built once in the static block. OIDCMongoConnectionWrapperTest sets
 * authenticationMechanism in a child scope, and the refusal it gets then names OIDC
 * authentication.
 */
package com.ralvizo.ext.config;

import liquibase.configuration.AutoloadedConfigurations;
import liquibase.configuration.ConfigurationDefinition;

/**
 * Settings of MongoDB connections with MONGODB-OIDC authentication.
 */
public class OIDCMongoConfiguration implements AutoloadedConfigurations {

    public static final ConfigurationDefinition<String> AUTHENTICATION_MECHANISM;
    public static final ConfigurationDefinition<String> OIDC_APPLICATION_ID_URI;
    public static final ConfigurationDefinition<String> ENVIRONMENT;
    public static final ConfigurationDefinition<String> OIDC_CLIENT_ID;

    static {
        ConfigurationDefinition.Builder builder = new ConfigurationDefinition.Builder("liquibase.mongodb");

        // Setting this to MONGODB-OIDC selects OIDC; with no default, an unset value reads as
        // null.
        AUTHENTICATION_MECHANISM = builder.define("authenticationMechanism", String.class)
                .setDescription("Authentication mechanism of the connection; MONGODB-OIDC for OIDC")
                .build();
        OIDC_APPLICATION_ID_URI = builder.define("oidcApplicationIdUri", String.class)
                .setDescription("Application ID URI requested as the OIDC token resource")
                .build();
        ENVIRONMENT = builder.define("environment", String.class)
                .setDescription("OIDC environment; only azure is accepted")
                .build();
        OIDC_CLIENT_ID = builder.define("oidcClientId", String.class)
                .setDescription("Client ID of the OIDC identity")
                .build();
    }
}
