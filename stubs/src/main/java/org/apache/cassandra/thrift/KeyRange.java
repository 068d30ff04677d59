/*
 * Stand-in for Cassandra 0.6's Thrift API, which no registry serves: only what CassandraHubStore calls,
 * over the in-memory column store of org.apache.cassandra.thrift.Cassandra.
 */
package org.apache.cassandra.thrift;

public class KeyRange {

    private String start_key = "";
    private String end_key = "";
    private int count = 100;

    public String getStart_key() {
        return start_key;
    }

    public void setStart_key(String start_key) {
        this.start_key = start_key;
    }

    public String getEnd_key() {
        return end_key;
    }

    public void setEnd_key(String end_key) {
        this.end_key = end_key;
    }

    /**
     * Fixed at 100; Cassandra's has setCount.
     */
    public int getCount() {
        return count;
    }
}
