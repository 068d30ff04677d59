/*
 * Stand-in for Hector's first Cassandra client API, which no registry serves: only what CassandraHubStore calls,
 * over the in-memory column store of org.apache.cassandra.thrift.Cassandra.
 */
package me.prettyprint.cassandra.service;

/** Every client it hands out works on the one in-memory store, so none is kept or closed. */
public class CassandraClientPool {

    public CassandraClient borrowClient(String host, int port) {
        return new CassandraClient();
    }

    public void releaseClient(CassandraClient client) {
    }
}
