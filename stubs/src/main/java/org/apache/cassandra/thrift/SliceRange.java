/*
 * Stand-in for Cassandra 0.6's Thrift API, which no registry serves: only what CassandraHubStore calls,
 * over the in-memory column store of org.apache.cassandra.thrift.Cassandra.
 */
package org.apache.cassandra.thrift;

public class SliceRange {

    private byte[] start;
    private byte[] finish;

    public void setStart(byte[] start) {
        this.start = start;
    }

    public void setFinish(byte[] finish) {
        this.finish = finish;
    }
}
