/*
 * Stand-in for Hector's first Cassandra client API, which no registry serves: only what CassandraHubStore calls,
 * over the in-memory column store of org.apache.cassandra.thrift.Cassandra.
 */
package me.prettyprint.cassandra.service;

public enum CassandraClientPoolFactory {
    INSTANCE;

    private final CassandraClientPool pool = new CassandraClientPool();

    public CassandraClientPool get() {
        return pool;
    }
}
