/*
 * Checks that opening a mongodb URL through DatabaseFactory, the way Liquibase opens connections,
 * fails with a licence refusal. It also checks that the refusal names OIDC authentication once
 * liquibase.mongodb.authenticationMechanism is MONGODB-OIDC.
 */
package com.ralvizo.ext.mongodb.database;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvizo.ext.MongoTestSupport;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoServerLauncher;

import java.util.Collections;

import liquibase.Scope;
import liquibase.database.DatabaseFactory;
import liquibase.resource.ClassLoaderResourceAccessor;

import org.junit.jupiter.api.Test;

/**
 * mongodb URLs opened the way Liquibase opens them end in the licence refusal.
 */
class OIDCMongoConnectionWrapperTest {

    private String refusal(String url) {
        // Every optional argument is null, so only the URL and the resource accessor steer the
        // opening.
        Exception failure = assertThrows(Exception.class, () -> DatabaseFactory.getInstance()
                .openConnection(url, null, null, null, null, null, null, new ClassLoaderResourceAccessor()));
        // The refusal text may sit on any wrapped cause, so the messages of the whole chain are
        // joined and searched.
        return MongoTestSupport.messages(failure);
    }

    @Test
    void connectionsNeedAProLicence() throws Exception {
        MongoServer server = MongoServerLauncher.newServer();
        String url = MongoTestSupport.startServer(server, "licence");
        try {
            String plain = refusal(url);
            assertTrue(plain.contains("Failed to open connection: Using 'MongoDB Commercial Extension' requires a valid Liquibase Pro"), plain);

            // The setting lives only in this child scope, so the plain case above keeps the
            // default mechanism.
            String oidc = Scope.child(Collections.singletonMap("liquibase.mongodb.authenticationMechanism", "MONGODB-OIDC"), () -> refusal(url));
            assertTrue(oidc.contains("Failed to open connection: Using 'MongoDB OIDC Authentication' requires a valid Liquibase Pro"), oidc);
        } finally {
            server.shutdown();
        }
    }
}
