/*
 * Stand-in for a MongoDB server: mongo-java-server's in-memory backend on 127.0.0.1, at the port
 * given as the first argument (default 27017). It runs until the process is stopped.
 */
package stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.DatabaseResolver;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.backend.memory.MemoryDatabase;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.oplog.Oplog;
import io.netty.channel.Channel;

import java.util.List;

public class MongoServerLauncher {

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        newServer().bind("127.0.0.1", port);
        System.out.println("MongoDB stand-in listening on mongodb://127.0.0.1:" + port);
    }

    /**
     * The in-memory server, whose listCollections honours a filter on the collection's name as
     * MongoDB's does (liquibase-mongodb asks it whether its collections exist).
     */
    public static MongoServer newServer() {
        return new MongoServer(new MemoryBackend() {
            @Override
            public MemoryDatabase openOrCreateDatabase(String databaseName) {
                return new MemoryDatabase(databaseName, getCursorRegistry()) {
                    @Override
                    public Document handleCommand(Channel channel, String command, Document query, DatabaseResolver resolver, Oplog oplog) {
                        Document response = super.handleCommand(channel, command, query, resolver, oplog);
                        Object filter = query.get("filter");
                        if (command.equalsIgnoreCase("listCollections") && filter instanceof Document && ((Document) filter).containsKey("name")) {
                            List<?> collections = (List<?>) ((Document) response.get("cursor")).get("firstBatch");
                            collections.removeIf(collection -> !((Document) filter).get("name").equals(((Document) collection).get("name")));
                        }
                        return response;
                    }
                };
            }
        });
    }
}
